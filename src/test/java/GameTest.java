/*
 * Runs the real MIDlet headless in MicroEmulator once per JVM and shares the resulting GameScreen
 * with BattleTest through static helpers. Tests act through key codes, then poll GameState and the
 * screen's loaded flag, because loads run on their own thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Starts GameMIDlet once through MicroEmulator and drives GameScreen through its keys.
 */
public final class GameTest {
    static GameScreen screen;

    /** Starts the game once per JVM, then puts it back in the menu and waits there. */
    static void start() throws Exception {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            // Polls up to 100 times, 50 ms apart, for the MIDlet's screen to become current.
            for (int i = 0; screen == null && i < 100; i++, Thread.sleep(50))
                screen = (GameScreen)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        synchronized (screen) {
            // Modes above 1 are unit select and battle; a LOADING mode is left alone, and await
            // then waits for it to end in the menu.
            if (GameState.mode > 1)
                GameState.mode = 1;
        }
        await(1);
    }

    /** Waits until the screen shows the mode and no load runs. */
    static void await(int mode) throws Exception {
        // Waits at most about 5 s (100 polls of 50 ms), then asserts the mode.
        for (int i = 0; (GameState.mode != mode || !screen.loaded) && i < 100; i++)
            Thread.sleep(50);
        assertEquals(mode, GameState.mode);
    }

    static void press(int gameAction) {
        // Converts the game action into this device's key code.
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void startLoadsMenuAndUnits() {
        assertEquals(100, screen.progress);
        assertNotNull(screen.menuImage);
        assertNotNull(screen.selectDown);
        assertNotNull(screen.units[5]);
    }

    @Test
    public void unitSelectLoadsBattleForPickedUnitsAndLevel() throws Exception {
        press(Canvas.FIRE);
        // -7 goes from unit select straight back to the menu, with no load.
        screen.keyPressed(-7);
        assertEquals(1, GameState.mode);
        press(Canvas.FIRE);
        // choice keeps the last confirmed pick, which equals player1Index, so two RIGHT presses
        // move two places on.
        int pick = (screen.player1Index + 2) % 6;
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        // Setting both to another sprite checks that confirming clears them and that the load
        // refills them with the picked units.
        screen.player1 = screen.player2 = screen.selectDown;
        screen.keyPressed(-6);
        await(3);
        assertEquals(pick, screen.player1Index);
        assertSame(screen.units[pick], screen.player1);
        assertSame(screen.units[screen.player2Index], screen.player2);
        assertNotNull(screen.mapImage);
        assertNotNull(screen.tileImages[1]);
        assertNotNull(screen.deathSprite);
    }

    @Test
    public void stopMarksProgressComplete() {
        // loadProgress reads 0 while no load runs, and stop sets it to 100.
        assertEquals(0, GameState.loadProgress);
        ((GameMIDlet)MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        assertEquals(100, GameState.loadProgress);
    }

    @Test
    public void repeatedStageLoadsOnlyEmptySlots() throws Exception {
        Sprite unit = screen.units[0];
        screen.units[3] = null;
        // Stage 5 refills only the empty units[3] and keeps the existing units[0].
        screen.loader.start((byte)5);
        await(1);
        assertSame(unit, screen.units[0]);
        assertNotNull(screen.units[3]);
    }

    @Test
    public void missingImageLeavesSlotNullAndStageGoesOn() throws Exception {
        // With level 3 the map images are missing, so those slots stay null while the stage still
        // loads deathSprite.
        screen.level = 3;
        screen.mapImage = screen.tileImages[0] = null;
        screen.deathSprite = null;
        screen.loader.start((byte)4);
        await(1);
        assertNull(screen.mapImage);
        assertNull(screen.tileImages[0]);
        assertNotNull(screen.deathSprite);
        // Restores level 1 for later tests.
        screen.level = 1;
    }

    @Test
    public void unitStatsAndRandomRules() {
        // Unit types run from 0 to 5, so type 6 has no stats.
        assertNull(GameState.getUnitStats((byte)6));
        for (int i = 0; i < 1000; i++)
            assertTrue(GameState.randomInt() >= 0);
    }
}
