/*
 * Keeps each sprite's raw image bytes and mask bytes in static fields, so drawing code can reach
 * them without an instance. loadSprites fills them by name from a ResourceLoader whose data is
 * already loaded. releaseSprites clears them again so the garbage collector can reclaim the
 * memory; the arrays are null before the first load and after a release.
 */
package SyroRia;

class SpriteData {
     static byte[] floorBin;
    static byte[] backBin;
    static byte[] wallBin;
    static byte[] wallMask;
    static byte[] cratesBin;
    static byte[] cratesMask;
    static byte[] craneBin;
    static byte[] craneMask;
    static byte[] logoBin;
    static byte[] logoMask;
    static byte[] fontBin;
    static byte[] fontMask;
    static byte[] jumpsBin;
    static byte[] jumpsMask;
    static byte[] livesBin;
    static byte[] livesMask;
    static byte[] hatBin;
    static byte[] hatMask;
    static byte[] bombBin;
    static byte[] bombMask;
    static byte[] charBin;
    static byte[] charMask;
    
    /**
     * floor and back come without a mask, while every other graphic has a .bin and a .mask. The
     * player sprite depends on SaveData.selectedCharacter, which must be 0 to 5: 1 loads
     * woman2.bin and woman2.mask.
     */
    static void loadSprites(ResourceLoader resources){
        System.gc();

        floorBin = resources.getData("floor.bin");
        backBin = resources.getData("back.bin");

        wallBin = resources.getData("wall.bin");
        wallMask = resources.getData("wall.mask");


        cratesBin = resources.getData("crates.bin");
        cratesMask = resources.getData("crates.mask");

        craneBin = resources.getData("crane.bin");
        craneMask = resources.getData("crane.mask");

        logoBin = resources.getData("logo.bin");
        logoMask = resources.getData("logo.mask");

        fontBin = resources.getData("font.bin");
        fontMask = resources.getData("font.mask");

        jumpsBin = resources.getData("jumps.bin");
        jumpsMask = resources.getData("jumps.mask");

        livesBin = resources.getData("lives.bin");
        livesMask = resources.getData("lives.mask");

        hatBin = resources.getData("hat.bin");
        hatMask = resources.getData("hat.mask");
		
        bombBin = resources.getData("bomb.bin");
        bombMask = resources.getData("bomb.mask");

        charBin = resources.getData(characterNames[SaveData.selectedCharacter]+".bin");
        charMask = resources.getData(characterNames[SaveData.selectedCharacter]+".mask");
        
        System.gc();
    }
    
    /**
     * Setting each reference to null before gc lets the arrays be collected once no other code
     * holds them; loadSprites must run again before sprites are drawn.
     */
    static void releaseSprites(){
    	cratesMask = null;
    	floorBin = null;
    	cratesBin = null;
    	
    	backBin = null;

    	wallBin = null;
    	wallMask = null;


    	cratesBin = null;
    	cratesMask = null;

    	craneBin = null;
    	craneMask = null;

    	logoBin = null;
    	logoMask = null;

    	fontBin = null;
    	fontMask = null;

    	jumpsBin = null;
    	jumpsMask = null;

    	livesBin = null;
    	livesMask = null;

    	bombBin = null;
    	bombMask = null;

		hatBin = null;
		hatMask = null;
		
    	charBin = null;
    	charMask = null;
    	
    	System.gc();
    }
    
    /**
     * File name stems for the selectable characters, indexed by SaveData.selectedCharacter.
     */
    private final static String characterNames[] = {"man","woman2","man3","man2","woman","man4"};   
}
