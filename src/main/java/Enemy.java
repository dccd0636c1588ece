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
}
