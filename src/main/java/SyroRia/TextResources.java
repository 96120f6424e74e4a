package SyroRia;

import java.io.InputStream;

import javax.microedition.io.Connector;

public class TextResources {

    public static final int FORMAT_VERSION = 1;
    public static String locale;
    public static String text1;
    public static String text2;
    public static String text3;
    public static String text4;
    public static String text5;
    public static String text6;
    public static String text7;
    public static String text8;
    public static String text9;
    public static String text10;
    public static String text11;
    public static String text12;
    public static String text13;
    public static String text14;
    public static String text15;
    public static String text16;
    public static String text18;
    public static String text17;
    public static String text19;
    public static String text20;
    public static String text21;
    public static String text22;
    public static String text23;
    public static String text24;
    public static String text25;
    public static String text26;
    public static String text27;
    public static String text28;
    public static String text29;
    public static String text30;
    public static String text31;
    public static String text32;
    public static String text33;
    public static String text34;
    public static String text35;
    public static String text36;
    public static String text37;
    public static String text38;
    public static String text39;
    public static String text40;
    public static String text41;
    public static String text42;
    public static String text43;
    public static String text44;
    public static String text45;
    public static String text46;
    public static String text47;
    public static String text48;
    public static String text49;
    public static String text50;
    public static String text51;
    public static String[] menuItems;
    public static String text52;
    public static String text53;
    public static String text54;
    public static String text55;
    public static String text56;
    public static String text57;
    public static String text58;
    public static String text59;
    public static String text60;
    public static String text61;
    private InputStream stream;

    public TextResources() {
        menuItems = new String[6];
        locale = System.getProperty("microedition.locale");
        System.gc();
        
        // Fall back to English when the locale is missing or not a two-letter code
        if (locale == null || (locale.length() != 2)) {
            locale = "en";
        }
        locale += ".txt";
        try {
            this.stream = Connector.openInputStream("resource:SyroRia\\res\\" + locale);
        } catch (Exception e) {
            try {
                this.stream = Connector.openInputStream("resource:SyroRia\\res\\en.txt");
            } catch (Exception e1) {}
        }
        this.loadAll();
        System.gc();
    }

    private void loadAll() {
        try {
            this.stream.skip(2L); // skip the two-byte file header
            text1 = this.readEntry();
            text2 = this.readEntry();
            text3 = this.readEntry();
            text4 = this.readEntry();
            text5 = this.readEntry();
            text6 = this.readEntry();
            text7 = this.readEntry();
            text8 = this.readEntry();
            text9 = this.readEntry();
            text7 = this.readEntry();
            text10 = this.readEntry();
            text11 = this.readEntry();
            text12 = this.readEntry();
            text13 = this.readEntry();
            text14 = this.readEntry();
            text15 = this.readEntry();
            text9 = this.readEntry();
            text16 = this.readEntry();
            text17 = this.readEntry();
            text18 = this.readEntry();
            text17 = this.readEntry();
            text19 = this.readEntry();
            text20 = this.readEntry();
            text21 = this.readEntry();
            text22 = this.readEntry();
            text23 = this.readEntry();
            text24 = this.readEntry();
            text25 = this.readEntry();
            text26 = this.readEntry();
            text27 = this.readEntry();
            text28 = this.readEntry();
            text29 = this.readEntry();
            text30 = this.readEntry();
            text31 = this.readEntry();
            text32 = this.readEntry();
            text33 = this.readEntry();
            text34 = this.readEntry();
            text35 = this.readEntry();
            text36 = this.readEntry();
            text37 = this.readEntry();
            text38 = this.readEntry();
            text39 = this.readEntry();
            text40 = this.readEntry();
            text41 = this.readEntry();
            text42 = this.readEntry();
            text43 = this.readEntry();
            text44 = this.readEntry();
            text45 = this.readEntry();
            text46 = this.readEntry();
            text47 = this.readEntry();
            text48 = this.readEntry();
            text49 = this.readEntry();
            text50 = this.readEntry();
            text51 = this.readEntry();
            menuItems[0] = this.readEntry();
            menuItems[1] = this.readEntry();
            menuItems[2] = this.readEntry();
            menuItems[3] = this.readEntry();
            menuItems[4] = this.readEntry();
            text52 = this.readEntry();
            text53 = this.readEntry();
            text54 = this.readEntry();
            text55 = this.readEntry();
            text56 = this.readEntry();
            text57 = this.readEntry();
            text58 = this.readEntry();
            text59 = this.readEntry();
            text60 = this.readEntry();
            text61 = this.readEntry();
            this.stream.close();
            this.stream = null;
            System.gc();
        } catch (Exception e) {}
    }

    private String readEntry() throws Exception {
        String entry = "";
        int b1;
        do {
            b1 = this.stream.read();
            int b2 = this.stream.read() << 8;
            if (b1 != '\u0009' && b1 != '\r' && b1 != '\n' && b1 != 0) {
                b1 |= b2;
                entry += (char) b1;
            }
        } while (b1 != '\u0009' && b1 != '\r');
        if (b1 == '\u0009') {
            this.stream.skip(2L);
        }
        return entry;
    }

}
