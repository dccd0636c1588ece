import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen and its loop. GameState.mode picks what it shows and GameState.lastMode
 * the mode that a running load leads to.
 */
public final class GameScreen extends GameBase implements Runnable {
    private static final byte LOADING = 0, MENU = 1, SELECT = 2, BATTLE = 3;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public boolean loaded;
    public int progress;
    public Image menuImage;
    public byte player1Index;
    public byte player2Index;
    public int level = 1;
    public ResourceLoader loader = new ResourceLoader(this);
    private GameMIDlet midlet;
    private int menuItem;
    private int choice;

    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        load((byte)3, MENU);
        new Thread(this).start();
    }

    /** Starts the loader on stage s behind the loading bar, which then gives way to mode next. */
    private void load(byte s, byte next) {
        GameState.lastMode = next;
        GameState.mode = LOADING;
        loader.start(s);
    }

    public final void run() {
        while (true) {
            tick();
            repaint();
            try { Thread.sleep(100L); } catch (InterruptedException e) { }
        }
    }

    /** One step of the game loop. */
    synchronized void tick() {
        if (GameState.mode == LOADING && loaded)
            GameState.mode = GameState.lastMode;
    }

    protected synchronized void keyPressed(int key) {
        int action = getGameAction(key);
        switch (GameState.mode) {
            case MENU:
                if (action == UP || action == DOWN)
                    menuItem = 1 - menuItem;
                else if (action == FIRE && menuItem == 0)
                    GameState.mode = SELECT;
                else if (action == FIRE) {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                break;
            case SELECT:
                if (action == LEFT)
                    choice = (choice + 5) % 6;
                if (action == RIGHT)
                    choice = (choice + 1) % 6;
                if (key == -7)
                    GameState.mode = MENU;
                if (key == -6) {
                    player1Index = (byte)choice;
                    player2Index = (byte)(GameState.randomInt() % 6);
                    player1 = player2 = null;
                    load((byte)4, BATTLE);
                }
                break;
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        switch (GameState.mode) {
            case LOADING:
                g.drawString(GameState.getLabel(18), 64, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawRect(14, 70, 100, 6);
                g.fillRect(14, 70, progress, 6);
                break;
            case MENU:
                g.drawImage(menuImage, 0, 0, TOP_LEFT);
                g.drawString(GameState.getLabel(0), 48, 60, TOP_LEFT);
                g.drawString(GameState.getLabel(3), 48, 84, TOP_LEFT);
                g.fillRect(38, 66 + menuItem * 24, 6, 6);
                break;
            case SELECT:
                for (int i = 0; i < 6; i++)
                    units[i].draw(g, 11 + i * 21, 64, false);
                selectDown.draw(g, 11 + choice * 21, 40, false);
                g.drawString(GameState.getLabel(22), 0, 128, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(GameState.getLabel(20), 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }
}
