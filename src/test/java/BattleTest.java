/*
 * Drives real battles through the running GameScreen, holding its lock so the loop thread cannot
 * tick in between, and also tests Bullet alone with single updates. setUp returns to the menu,
 * places two type-0 units at x 16 and 112, empties every wall cell and resets bulletHit. Tests
 * that start a battle get their units and wall from startBattle instead.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle as GameScreen runs it, ticked by hand under its lock, then Bullet's rules on a clear
 * wall with both units fighting.
 */
public final class BattleTest {
    private GameScreen screen;

    @Before
    public void setUp() throws Exception {
        GameTest.start();
        screen = GameTest.screen;
        GameState.currentEnemy = new Enemy((byte)0, 16);
        GameState.nextEnemy = new Enemy((byte)0, 112);
        clearWall();
        GameState.mapOffsetY = 0;
        GameState.bulletHit = false;
    }

    private static void clearWall() {
        for (int r = 0; r < 16; r++)
            java.util.Arrays.fill(GameState.tileFlags[r], (byte)-1);
    }

    /** Picks a unit from the menu and waits for the battle. */
    private void battle() throws Exception {
        // FIRE on the menu opens unit select, and -6 confirms the current choice and loads stage
        // 4.
        GameTest.press(Canvas.FIRE);
        screen.keyPressed(-6);
        GameTest.await(3);
    }

    /** Fires player 1's straight shot and ticks until it stops flying, player 2 kept in its way. */
    private Bullet shoot() {
        GameTest.press(Canvas.FIRE);
        Bullet b = GameState.bullets[GameState.bulletCount - 1];
        // Runs at most 30 ticks, ending as soon as the bullet is struck or dies.
        for (int i = 0; i < 30 && b.state == 1; i++) {
            // Keeping the right unit on the bullet's line undoes its random moves, so the shot can
            // reach it.
            GameState.nextEnemy.posY = b.posY;
            screen.tick();
        }
        return b;
    }

    private static Bullet shot(int x, int y, int kind, boolean right) {
        Bullet b = new Bullet(x, y, (byte)kind, right, 0);
        b.update();
        return b;
    }

    @Test
    public void fireShootsPlayerKindToTheRight() throws Exception {
        battle();
        int level = screen.level;
        synchronized (screen) {
            // Emptying the pool puts the new bullet at index 0, ahead of any shot from the right
            // unit.
            GameState.bulletCount = 0;
            GameTest.press(Canvas.FIRE);
            Bullet b = GameState.bullets[0];
            assertEquals(screen.player1Index, b.kind);
            screen.tick();
            // A unit at x 16 gives a start of 160, so x is held in tenths like y, and one tick
            // adds speedX.
            assertEquals(160 + b.speedX, b.posX);
            assertTrue(b.speedX > 0);
            // Leaving with -7 ends the battle without a kill, so level must stay the same.
            screen.keyPressed(-7);
        }
        GameTest.await(1);
        assertEquals(level, screen.level);
    }

    @Test
    public void wallCellStopsOnlyOneBullet() throws Exception {
        battle();
        synchronized (screen) {
            GameTest.press(Canvas.FIRE);
            Bullet first = GameState.bullets[GameState.bulletCount - 1];
            GameTest.press(Canvas.FIRE);
            Bullet second = GameState.bullets[GameState.bulletCount - 1];
            // The first bullet to reach the solid wall is struck, while the second, following on
            // the same line, still flies.
            for (int i = 0; i < 30 && first.state == 1; i++)
                screen.tick();
            assertEquals(2, first.state);
            assertEquals(1, second.state);
            // This is paint's row arithmetic reversed: y in px minus the scroll, wrapped into
            // 0..127, divided into 8 px rows.
            int row = (first.posY / 10 - GameState.mapOffsetY + 128) % 128 / 8;
            assertEquals(-1, GameState.tileFlags[row][0]);
            screen.keyPressed(-7);
        }
        GameTest.await(1);
    }

    @Test
    public void struckUnitLosesHpAndKillLeadsToMenuAndNextLevel() throws Exception {
        battle();
        int level = screen.level;
        synchronized (screen) {
            clearWall();
            Enemy enemy = GameState.nextEnemy;
            // A large hp keeps player 1 alive against the right unit's random shots.
            GameState.currentEnemy.hp = 10000;
            enemy.hp = 100;
            Bullet b = shoot();
            assertEquals(100 - b.damage, enemy.hp);
            assertEquals(1, enemy.state);
            enemy.hp = 1;
            shoot();
            assertTrue(GameState.enemyKilled);
            assertEquals(2, enemy.state);
            // Within 5 ticks of the kill, keys do nothing and the mode stays at battle.
            GameTest.press(Canvas.FIRE);
            assertEquals(3, GameState.mode);
            for (int i = 0; i < 5; i++)
                screen.tick();
            // After 5 ticks FIRE loads stage 5 back to the menu; player 1 survived, so level
            // alternates and the map is dropped.
            GameTest.press(Canvas.FIRE);
        }
        GameTest.await(1);
        assertEquals(level % 2 + 1, screen.level);
        assertNull(screen.mapImage);
    }

    @Test
    public void speedsPerKindAndAngledSplit() {
        short[] speeds = {77, 78, 80, 79, 75, 73};
        for (int kind = 0; kind < 6; kind++)
            assertEquals(speeds[kind], new Bullet(0, 0, (byte)kind, true, 0).speedX);
        Bullet up = new Bullet(0, 0, (byte)0, true, -1);
        // An angled shot has speedX 73 and speedY of 20 in the direction of vertDir, and right =
        // false negates x.
        assertEquals(73, up.speedX);
        assertEquals(-20, up.speedY);
        Bullet leftDown = new Bullet(0, 0, (byte)0, false, 1);
        assertEquals(-73, leftDown.speedX);
        assertEquals(20, leftDown.speedY);
        // Kind 6 and vertDir 2 lie outside the known values, and both give a bullet with zero
        // speed.
        Bullet unknownKind = new Bullet(0, 0, (byte)6, true, 0);
        Bullet unknownDir = new Bullet(0, 0, (byte)0, true, 2);
        assertEquals(0, unknownKind.speedX | unknownKind.speedY | unknownDir.speedX | unknownDir.speedY);
    }

    @Test
    public void wallRowsWrapAndOutsideGridIsNoHit() {
        GameState.mapOffsetY = 30;
        GameState.tileFlags[15][0] = 0;
        // y 22 px less the offset is row -1, which wraps to row 15.
        assertEquals(2, shot(40, 220, 0, true).state);
        assertEquals(-1, GameState.tileFlags[15][0]);
        GameState.mapOffsetY = 0;
        GameState.tileFlags[15][0] = 0;
        // A shot at y 128 px, the field's bottom edge, does not strike the cell set in row 15.
        assertEquals(1, shot(40, 1280, 0, true).state);
    }

    @Test
    public void onlyForwardZoneAndFightingUnitAreStruck() {
        Enemy right = GameState.nextEnemy;
        Enemy left = GameState.currentEnemy;
        right.posX = 100;
        // x 90 falls short of the zone in front of the unit at 100, so there is no hit and hp
        // stays at 35.
        assertEquals(1, shot(90, right.posY, 0, true).state);
        assertEquals(35, right.hp);
        // From x 100 the shot hits, taking 28 of type 0's hp and setting bulletHit.
        assertEquals(2, shot(100, right.posY, 0, true).state);
        assertEquals(7, right.hp);
        assertTrue(GameState.bulletHit);
        GameState.bulletHit = false;
        left.posX = 40;
        assertEquals(1, shot(45, left.posY, 0, false).state);
        left.posX = 16;
        assertEquals(2, shot(30, left.posY, 0, false).state);
        assertEquals(7, left.hp);
        // A hit on the left unit leaves bulletHit unset.
        assertFalse(GameState.bulletHit);
        left.state = 2;
        // A killed unit is no longer struck.
        assertEquals(1, shot(30, left.posY, 0, false).state);
        // A wall cell where the unit stands takes the shot first.
        left.state = 1;
        // Row 9 covers y 76 px, which is the unit's posY of 760 in tenths.
        GameState.tileFlags[9][0] = 0;
        Bullet b = new Bullet(30, left.posY, (byte)0, false, 0);
        b.halfWidth = -30;
        b.update();
        assertEquals(-1, GameState.tileFlags[9][0]);
        assertEquals(7, left.hp);
    }

    @Test
    public void bulletPastFieldEdgesIsDead() {
        GameState.currentEnemy.state = GameState.nextEnemy.state = 2;
        // With both units killed nothing can be struck; y 23 px and 129 px, x 125 moving right and
        // x 5 moving left all lie past the edges and end the shot.
        assertEquals(0, shot(100, 230, 0, true).state);
        assertEquals(0, shot(100, 1290, 0, true).state);
        assertEquals(0, shot(125, 760, 0, true).state);
        assertEquals(0, shot(5, 760, 0, false).state);
        // x -20 moving right is not treated as past an edge.
        assertEquals(1, shot(-20, 760, 0, true).state);
    }
}
