/*
 * Models one projectile. The constructor sets size, damage and velocity from the weapon kind. Each
 * update moves it, then tests wall cells, then the opposing enemy, then the playfield bounds. draw
 * renders it at its stored position divided by ten. It shares GameState's tileFlags grid,
 * mapOffsetY, the two enemy references and the kill and hit flags, clearing a wall cell or
 * lowering enemy hp when struck.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet {
    public byte kind;
    public byte state; // 0:dead 1:flying 2:hit
    public int posX; // *10 precision
    public int posY;
    public byte damage;
    public int halfWidth;
    public int halfHeight;
    public boolean facingRight;
    public short speedX;
    public short speedY;
    public byte phase;

    public Bullet(int originX, int originY, byte kind,
                  boolean facingRight, int vertDir) {
        this.posX = originX * 10;
        this.posY = originY;
        this.kind = kind;
        this.state = 1;
        this.facingRight = facingRight;
        this.phase = 0;

        /* weapon kind determines size, damage, and base speed */
        int baseSpeed = 0;
        // A kind outside 0..5 leaves size, damage and baseSpeed at 0, so the bullet never moves.
        switch (kind) {
            case 0:
                halfWidth = 5; halfHeight = 2; damage = 28;
                baseSpeed = 77;
                break;

            case 1:
                halfWidth = 10; halfHeight = 1; damage = 30;
                baseSpeed = 78;
                break;

            case 2:
                halfWidth = 4; halfHeight = 3; damage = 43;
                baseSpeed = 80;
                break;

            case 3:
                halfWidth = 9; halfHeight = 2; damage = 33;
                baseSpeed = 79;
                break;

            case 4:
                halfWidth = 5; halfHeight = 4; damage = 38;
                baseSpeed = 75;
                break;

            case 5:
                halfWidth = 5; halfHeight = 5; damage = 32;
                baseSpeed = 73;
                break;
        }
        // Worked example: kind 2 with vertDir 1 gives speedX 80*96/100 = 76 and speedY 80*26/100 =
        // 20. A left-facing bullet then flips speedX to -76.
        setSpeed(baseSpeed, vertDir);
        if (!this.facingRight)
            speedX = (short)(-speedX);
    }

    private void setSpeed(int speed, int vertDir) {
        // A vertDir other than -1, 0 or 1 matches no case and leaves both speeds at 0.
        switch (vertDir) {
            case -1: speedX = (short)(speed * 96 / 100);
                     speedY = (short)(-speed * 26 / 100); break;
            case  0: speedX = (short)speed; speedY = 0; break;
            case  1: speedX = (short)(speed * 96 / 100);
                     speedY = (short)(speed * 26 / 100); break;
        }
    }

    public final void draw(Graphics g, Sprite sprite) {
        sprite.draw(g, posX / 10, posY / 10, !facingRight);
    }

    public final void update() {
        switch (state) {
            case 1: // flying
                posX += speedX;
                posY += speedY;
                if (hitWall()) {
                    state = 2;
                    return;
                }
                // Right-facing bullets test nextEnemy and left-facing ones test currentEnemy.
                // hitWall runs first, so a destroyed wall cell stops the bullet before it can
                // reach the enemy.
                if (hitEnemy(facingRight ? GameState.nextEnemy
                                         : GameState.currentEnemy)) {
                    state = 2;
                    return;
                }
                // Bounds are in tenths: X must stay within 0..1280 in the travel direction and Y
                // within 240..1280. Leaving them sets state 0, not the hit state 2.
                if (posY < 240 || posY > 1280
                    || (facingRight ? posX > 1280 : posX < 0))
                    state = 0;
                break;
        }
    }

    private boolean hitWall() {
        /* project bullet position to tile grid coordinates */
        int tileX = posX / 10 + (facingRight ? halfWidth : -halfWidth) - 48;
        if (tileX < 0 || tileX > 32)
            return false;

        int tileY = posY / 10 - GameState.mapOffsetY;

        try {
            int gridX = tileX / 8;
            // A negative row wraps by adding 128 (16 rows of 8). For example, tileY -10 becomes
            // 118/8 = row 14.
            int gridY = (tileY >= 0 ? tileY : tileY + 128) / 8;
            // A non-negative flag marks a solid cell. Setting it to -1 destroys it, so later
            // bullets pass through.
            if (GameState.tileFlags[gridY][gridX] >= 0) {
                GameState.tileFlags[gridY][gridX] = -1;
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    private boolean hitEnemy(Enemy enemy) {
        /* only check against the enemy that's in the bullet's forward area */
        if (facingRight) {
            // The enemy is tested only near the far side: posX of at least 1050 going right, or at
            // most 350 going left.
            if (posX < 1050) return false;
        } else {
            if (posX > 350) return false;
        }
        if (enemy.state != 1)
            return false;

        int dx = Math.abs(posX - enemy.posX * 10);
        int dy = Math.abs(posY - enemy.posY);
        int totalW = halfWidth + enemy.halfWidth;
        int totalH = halfHeight + enemy.halfHeight;

        // Worked example: halfWidth 5 plus enemy halfWidth 7 is 12, so a hit needs dx below 120
        // tenths.
        if (dx < totalW * 10 && dy < totalH * 10) {
            enemy.hitFlash = 4;
            enemy.hp -= damage;
            if (enemy.hp <= 0) {
                enemy.state = 2; // die
                GameState.enemyKilled = true;
            }
            // bulletHit is set only by right-facing bullets, while enemyKilled is set for either
            // direction.
            if (facingRight)
                GameState.bulletHit = true;
            return true;
        }
        return false;
    }
}
