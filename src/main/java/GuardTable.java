/** The values each guard field is compared with: 0-7 GameCanvas, 8-13 Actor, 14-17 Effect. */
public class GuardTable {
    public static final int[] values = {32098, 53452, 44031, 47081, 53407, 38333, 25508, 37446,
            0xc8b4, 0x7974, 0x6137, 0x5c97, 0xbba7, 0xc8b4, 40389, 24349, 45454, 982};
    public static final int[] entries = values, keys = values, table = values, guards = values;
}
