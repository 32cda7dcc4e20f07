package unnamed;

/**
 * Links of the purchase channel taken from /bin/l1.bin's recommend texts, and whether the hero
 * purchase was closed by the player.
 */
public final class ChannelSettings {
    public static String[] links = new String[8];
    public static boolean closed = false;
}
