/*
 * Keeps settings, a score and twelve 12-character names, and moves them to and from one 302-byte
 * record in the RMS store "SA2PRO". save packs each decimal digit of the score into its own byte
 * with a per-digit multiplier and a checksum; load reverses this and zeroes the score when the
 * checksum fails. Slots 0..9 of names form a list that addName fills and containsName searches,
 * and slot 10 holds the name being edited.
 */
package SyroRia;

import javax.microedition.rms.RecordStore;

public class SaveData {

    public static int gems;
    public static int extraScore;
    public static int keys;
    public static int bonusCounter;
    public static int soundOff;
    public static int vibrationOff;
    public static int selectedCharacter;
    public static int mode;
    private static int[] scores;
    public static int difficulty;
    public boolean newBestScore;
    public String[] names;
    private static final int MAX_ROWS = 12;

    /**
     * Every new instance resets these statics, overwriting any values an earlier load set. Each
     * name starts as twelve spaces, which addName treats as a free slot.
     */
    public SaveData() {
        soundOff = 0;// byte
        vibrationOff = 0;// byte
        keys = 0;// byte
        mode = 0;// byte
        scores = new int[2];
        scores[0] = 0;
        scores[1] = 0;
        difficulty = 0;// byte
        extraScore = 0;// int
        newBestScore = false;
        names = new String[MAX_ROWS];
        for (int i = 0; i < MAX_ROWS; i++) {
            names[i] = "            ";
        }
    }

    public String getEditName() {
        // trim removes the padding that setEditName adds.
        return names[10].trim();
    }

    public void setEditName(String name) {
        names[10] = padName(name);
    }

    public int getScore() {
        return scores[0];
    }

    public void setScore(int score) {
        scores[0] = score;
    }

    public void clearName(int dest) {
        // dest must be 0 or 1, since names has 12 entries.
        names[10 + dest] = "            ";
    }

    public String padName(String name) {
        // Longer names come back unchanged, and save stores only their first 12 characters.
        while (name.length() < 12) {
            name = name + ' ';
        }
        return name;
    }

    public boolean containsName(String name) {
        name = padName(name);
        // Only slots 0..9 are searched, so the edit slots never match.
        for (int i = 0; i < 10; i++) {
            if (name.compareTo(names[i]) == 0) {
                return true;
            }
        }
        return false;
    }

    public void addName(String name) {
        name = padName(name);
        if (containsName(name)) {
            return;
        }
        int slot;
        // Takes the first all-space slot; if all ten slots are taken, the name is dropped.
        for (slot = 0; slot < 10; slot++) {
            if (names[slot].compareTo("            ") == 0) {
                break;
            }
        }
        if (slot == 10) {
            return;
        }
        names[slot] = name;
    }

    /**
     * Opens the store, creating it if needed. With no record the fields keep their current values
     * and it returns true; any store failure returns false.
     */
    public boolean load() {
        RecordStore store;
        int recordCount;
        
        try {
            store = RecordStore.openRecordStore("SA2PRO", true);
        } catch (Exception e) {
            return false;
        }
        
        try {
            recordCount = store.getNumRecords();
        } catch (Exception e) {
            return false;
        }
        
        if (recordCount != 0) { // Record exists          
            byte[] data = new byte[302];
            try {
            	store.getRecord(1, data, 0);
            } catch (Exception e) {
                return false;
            }
            
            // Each byte is one digit times its multiplier (6, 7, 8, 14, 2, 6, 3 from millions
            // down), so the bytes 6, 14, 24, 56, 10, 36, 21 give 1234567.
            mode = data[0];
            int i = data[1] / 6 * 1000000;
            int j = data[2] / 7 * 100000;
            int k = data[3] / 8 * 10000;
            int l = data[4] / 14 * 1000;
            int i1 = data[5] / 2 * 100;
            int j1 = data[6] / 6 * 10;
            int k1 = data[7] / 3;
            // For the bytes above the sum is 167, stored as byte -89. A mismatch zeroes only the
            // score; the other fields still load.
            byte check = (byte)(data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7] & 255);
            if(check != data[13])// data corrupted
            	scores[0] = 0;
            else
            	scores[0] = i + j + k + l + i1 + j1 + k1;
            vibrationOff = data[8];
            soundOff = data[9];
            gems = data[10];
            keys = data[11];
            difficulty = data[12];
            // Each character takes two bytes, low byte first, so 12 names of 12 characters end at
            // 14 + 288 = 302, the record size. A zero low byte reads back as a space.
            int cursor = 14; // names follow the checksum byte
            try {
                for (int s2 = 0; s2 < MAX_ROWS; s2++) {
                    StringBuffer nameBuffer = new StringBuffer("            ");
                    for (int j2 = 0; j2 < 12; j2++) {
                        if (data[cursor] != 0) {
                            nameBuffer.setCharAt(j2, (char)((data[cursor] & 0xff) | data[cursor + 1] << 8));
                        } else {
                            nameBuffer.setCharAt(j2, ' ');
                        }
                        cursor += 2;
                    }
                    names[s2] = nameBuffer.toString();
                }
                System.gc();
            } catch (Exception x) {}
        }
        
        try {
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean save() {
        RecordStore store;
        
        try {
            store = RecordStore.openRecordStore("SA2PRO", true);
        } catch (Exception e) {
            return false;
        }
        
        byte[] data = new byte[302];
        data[0] = (byte)mode;
        int k = scores[0];
        // Digit times multiplier is at most 9 * 14 = 126, which fits a signed byte.
        data[1] = (byte)(k / 1000000 * 6);
        k %= 1000000;
        data[2] = (byte)(k / 100000 * 7);
        k %= 100000;
        data[3] = (byte)(k / 10000 * 8);
        k %= 10000;
        data[4] = (byte)(k / 1000 * 14);
        k %= 1000;
        data[5] = (byte)(k / 100 * 2);
        k %= 100;
        data[6] = (byte)(k / 10 * 6);
        k %= 10;
        data[7] = (byte)(k * 3);
        data[8] = (byte)vibrationOff;
        data[9] = (byte)soundOff;
        data[10] = (byte)gems;
        data[11] = (byte)keys;
        data[12] = (byte)difficulty;
        k = data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7];
        data[13] = (byte)(k & 255);
        int cursor = 14;
        for (int i = 0; i < MAX_ROWS; i++) {
            for (int i1 = 0; i1 < 12; i1++) {
                char c = names[i].charAt(i1);
                byte byte1 = (byte)(c >> 8);
                byte byte2 = (byte)(c & 255);
                data[cursor++] = byte2;
                data[cursor++] = byte1;
            }

        }

        int recordCount;
        try {
        	recordCount = store.getNumRecords();
        } catch (Exception e) {
            return false;
        }
        
        // A store holding exactly one record has it overwritten at id 1; otherwise the record is
        // added.
        if (recordCount == 1) {
            try {
            	store.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
            	store.addRecord(data, 0, data.length);
            } catch (Exception e) {
                return false;
            }
        }
        
        try {
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
