/**
 * One of the two units of a battle. posX is in whole pixels, posY in tenths like Bullet's.
 */
public final class Enemy {
    public byte state; // 1:fighting 2:killed
    public int posX;
    public int posY;
    public int halfWidth;
    public int halfHeight;
    public byte hitFlash;
    public int hp;

    /**
     * A fighting unit of the given type at x, mid-field, sized and with hit points from
     * GameState.getUnitStats.
     */
    public Enemy(byte type, int x) {
        byte[] stats = GameState.getUnitStats(type);
        this.state = 1;
        this.posX = x;
        this.posY = 760;
        this.halfWidth = stats[0];
        this.halfHeight = stats[1];
        this.hp = stats[4];
    }
}
