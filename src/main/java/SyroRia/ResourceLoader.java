/*
 * Loads named binary resources from two files. A header gives the entry count, then a name line
 * and a decimal size line for each entry. A data file holds the entries back to back in the same
 * order. All buffers are sized from the header first and then filled from the data file. getData
 * then finds an entry by name.
 */
package SyroRia;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;

class ResourceLoader
{
    public int count = 0;
    public String[] names;
    public int[] sizes;
    private byte[][] data;

    public ResourceLoader()
    {
    }

    public void release()
    {
        for (int i = 0; i < count; i++)
            data[i] = null;
        data = null;
        sizes = null;
        names = null;
    }

    /**
     * Parses decimal digits up to '\r', then discards the following byte: for the bytes "12\r\n"
     * it gives 1, then 12. Non-digit bytes are not rejected.
     */
    private int readInt(InputStream is) throws Exception
    {
        int i = 0;
        for (; ; )
        {
            int b = is.read();
            if (b != '\r')
            {
                i = (i * 10) + b - '0';
            }
            if (b == '\r')
                break;
        }
        is.read();
        return i;
    }
    /**
     * Builds the line one character at a time up to '\r' and discards the byte after it.
     */
    private String readLine(InputStream is) throws Exception
    {
        String s = "";
        for (; ; )
        {
            int b = is.read();
            if (b != '\r')
                s = s + (char)b;
            if (b == '\r')
                break;
        }
        is.read();
        return s;
    }

    /**
     * headFile holds the count, then a name line and a size line for each entry. dataFile holds
     * the data back to back in the same order. Any exception is swallowed, leaving whatever was
     * read so far.
     */
    public void load(String headFile, String dataFile)
    {
        int n = 0;
        try
        {
            String path = "resource:SyroRia\\res\\";
            InputStream is = Connector.openInputStream(path + headFile);
            count = readInt(is);
            names = new String[count];
            sizes = new int[count];
            data = new byte[count][];
            for (int i = 0; i < count; i++)
            {
                names[i] = readLine(is);
                sizes[i] = readInt(is);
                // Buffers are allocated in the header pass, so the data pass only fills them.
                data[i] = new byte[sizes[i]];
                System.gc();
            }
            is.close();
            is = Connector.openInputStream(path + dataFile);
            for (int i = 0; i < count; i++)
            {
                // readFully reads exactly sizes[i] bytes. A short data file throws EOFException,
                // which is swallowed, so later entries keep zero-filled buffers.
                new DataInputStream(is).readFully(data[i], 0, sizes[i]);
                n += sizes[i];
                System.gc();
            }
            is.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Linear search. With duplicate names the first entry wins. Returns null for an unknown name.
     * Calling this after release fails while count is above zero, because names is null.
     */
    public byte[] getData(String name)
    {
        for (int i = 0; i < count; i++)
            if (name.equals(names[i]))
                return data[i];
        return null;
    }
}
