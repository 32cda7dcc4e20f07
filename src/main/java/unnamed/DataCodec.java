package unnamed;

import java.util.Vector;

/**
 * Text helpers for the price data that GameState.mread reads.
 */
public final class DataCodec {
    public static String[] ee;
    public static String[] gg;

    // Bytes to text, as UTF-8
    public static String toText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            return new String(data);
        }
    }

    // Splits on every occurrence of sep (no regular expressions); empty pieces are kept
    public static String[] split(String text, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(sep, start)) != -1) {
            parts.addElement(text.substring(start, index));
            start = index + sep.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Decodes nothing: the bytes come back as they are
    public static byte[] dc(byte[] data) {
        return data;
    }

    // Decodes nothing: the bytes are left as they are
    public static void applyKey(byte[] data, byte[] key) {
    }
}
