/*
 * Creates the GameScreen on the first startApp only, makes it current on every start, and stops
 * its loader when the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one GameScreen and shows it.
 */
public final class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        if (screen == null)
            screen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) {
        screen.loader.stop();
    }
}
