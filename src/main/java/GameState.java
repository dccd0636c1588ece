import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Static state shared across classes. In tileFlags a value of 0 or more is solid, and Bullet sets
 * a struck cell to -1.
 */
public final class GameState {

    // loading progress
    public static int loadProgress = 100;

    public static byte stage = 0;

    // battle flags
    public static boolean enemyKilled = false;

    // UI mode
    public static byte mode = 0;
    public static byte lastMode;

    public static final byte[] directions = { 0, 1, 2, 3 };

    // collision grid: 16 rows x 4 cols of 8px cells
    public static byte[][] tileFlags = new byte[16][4];

    // scroll offset
    public static int mapOffsetY = 0;

    // the two opponents targeted by bullets
    public static Enemy currentEnemy;
    /**
     * Right-facing bullets target nextEnemy, and left-facing ones target currentEnemy.
     */
    public static Enemy nextEnemy;

    // bullets pool
    public static Bullet[] bullets = new Bullet[30];
    public static byte bulletCount = 0;
    public static boolean bulletHit = false;

    // menu/UI text labels
    private static String[] labels = {
        "\u65b0\u6e38\u620f",       // 0: New Game
        "\u7ee7\u7eed\u6e38\u620f", // 1: Continue
        "\u5e2e\u52a9\u8bf4\u660e", // 2: Help
        "\u9000\u51fa",             // 3: Exit
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "\u58f0\u97f3",         // 17: Sound
        "\u8bf7\u7a0d\u5019...",   // 18: Please wait...
        "\u786e\u5b9a",             // 19: OK
        "\u8fd4\u56de",             // 20: Back
        "",
        "\u9009\u62e9",             // 22: Select
        "\u540e\u9000",             // 23: Retreat
        "",
        "\u5f00",                   // 25: On
        "\u5173",                   // 26: Off
        "",
        ""
    };

    /**
     * Ids run 0..28. The empty entries keep the later ids in place, and any other id throws.
     */
    public static final String getLabel(int id) {
        return labels[id];
    }

    /**
     * Returns null when the image cannot be created, rather than throwing.
     */
    public static final Image loadImage(String path) {
        Image img = null;
        try { img = Image.createImage(path); } catch (Exception e) { }
        return img;
    }

    // random for gameplay
    private static Random random = new Random();

    public static int randomInt() {
        // Shifting out the sign bit gives 0..Integer.MAX_VALUE, so -1 becomes 2147483647.
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Unit stat table of seven entries per unit type, or null for an unknown type.
     */
    public static byte[] getUnitStats(byte unitType) {
        // Each call builds a new array, so a caller may change it freely.
        byte[] stats = null;
        switch (unitType) {
            case 0: stats = new byte[]{6, 10, 6, 4, 35, 7, 8}; break;
            case 1: stats = new byte[]{7, 10, 7, 2, 32, 8, 8}; break;
            case 2: stats = new byte[]{7, 10,15, 1, 25,10,10}; break;
            case 3: stats = new byte[]{7, 11, 9, 0, 30, 8, 9}; break;
            case 4: stats = new byte[]{7, 11,15, 4, 28, 9,10}; break;
            case 5: stats = new byte[]{6, 10,11, 4, 30, 8, 9}; break;
        }
        return stats;
    }
}
