/*
 * Runs the whole game on one Canvas: a thread ticks the state and repaints about every 100 ms,
 * while key presses switch modes or act in battle. Switching modes goes through load, which shows
 * the loading bar until the loader sets loaded. Then tick moves to the stored mode and, for a
 * battle, places the units and the wall. In a battle, each tick scrolls the wall, moves and fires
 * the right unit at random and updates the pooled bullets; once a unit is killed, only endTimer
 * runs. tick, keyPressed and paint are synchronized on the screen, so a step, a key and a frame
 * never interleave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen and its loop. GameState.mode picks what it shows and GameState.lastMode
 * the mode that a running load leads to. It holds the sprites and images that ResourceLoader
 * fills.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Values of GameState.mode; LOADING keeps the bar on screen until the loader is done.
     */
    private static final byte LOADING = 0, MENU = 1, SELECT = 2, BATTLE = 3;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public Sprite selectDown;
    public Sprite[] units = new Sprite[6];
    public Sprite player1;
    public Sprite player2;
    public Sprite winSprite;
    public Image mapImage;
    public Image[] tileImages = new Image[2];
    public Image mapTitle;
    public Sprite[] playerSprites = new Sprite[2];
    public Sprite[] bulletSprites = new Sprite[6];
    public Sprite burstSprite;
    public Sprite deathSprite;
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
    /** Ticks since a unit was killed: deathSprite plays for 5, then the result shows. */
    private int endTimer;

    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        // Stage 3 loads the menu and unit sprites, and the loop thread starts afterwards, so its
        // first tick already sees LOADING.
        load((byte)3, MENU);
        new Thread(this).start();
    }

    /** Starts the loader on stage s behind the loading bar, which then gives way to mode next. */
    private void load(byte s, byte next) {
        // The target mode is stored before the loader starts, so tick can find it as soon as
        // loaded is set.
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
        // The mode leaves LOADING in this same step, so startBattle runs only once per load.
        if (GameState.mode == LOADING && loaded) {
            GameState.mode = GameState.lastMode;
            if (GameState.mode == BATTLE)
                startBattle();
        }
        if (GameState.mode != BATTLE)
            return;
        // After a kill the field freezes and only endTimer counts, which drives both the death
        // animation and the delay on keys.
        if (GameState.enemyKilled) {
            endTimer++;
            return;
        }
        // Scrolls the wall 1 px per tick, wrapping at 128, the field height that paint uses.
        GameState.mapOffsetY = (GameState.mapOffsetY + 1) % 128;
        Enemy e = GameState.nextEnemy;
        // With randomInt non-negative, % 3 - 1 gives -1, 0 or 1 steps, so the unit moves 2 px up,
        // stays, or moves 2 px down.
        move(e, GameState.randomInt() % 3 - 1);
        // About one tick in eight, the right unit fires a straight shot of its own kind to the
        // left.
        if (GameState.randomInt() % 8 == 0)
            fire(e, player2Index, false, 0);
        // A removed bullet is replaced by the last one in the pool and i stays put, so the moved
        // bullet is still updated in this pass; the pool's order is not kept.
        for (int i = 0; i < GameState.bulletCount; ) {
            Bullet b = GameState.bullets[i];
            b.update();
            // A struck bullet shows burstSprite for 3 ticks, counted in phase.
            if (b.state == 0 || b.state == 2 && ++b.phase > 3)
                GameState.bullets[i] = GameState.bullets[--GameState.bulletCount];
            else
                i++;
        }
        // Counting hitFlash down drives the blink in drawUnit, which hides the unit on odd values.
        if (e.hitFlash > 0)
            e.hitFlash--;
        if (GameState.currentEnemy.hitFlash > 0)
            GameState.currentEnemy.hitFlash--;
    }

    /** Places both units, makes the whole wall solid again and empties the pool. */
    private void startBattle() {
        GameState.currentEnemy = new Enemy(player1Index, 16);
        GameState.nextEnemy = new Enemy(player2Index, 112);
        // randomInt() % 2 picks tile image 0 or 1, and paint skips only negative flags, so every
        // cell starts present.
        for (int r = 0; r < 16; r++)
            for (int c = 0; c < 4; c++)
                GameState.tileFlags[r][c] = (byte)(GameState.randomInt() % 2);
        GameState.mapOffsetY = 0;
        GameState.bulletCount = 0;
        GameState.enemyKilled = false;
        endTimer = 0;
        // Sprite.draw advances frame on each call, so the death animation has to restart from its
        // first frame.
        deathSprite.frame = 0;
    }

    /** Moves a unit by steps of 2 px, kept within the field's y 24..128. */
    private void move(Enemy e, int steps) {
        // posY is in tenths, so each step is 20 and the margin is halfHeight times 10; for
        // example, halfHeight 8 keeps posY in 320..1200, a centre of 32..120 px.
        e.posY = Math.max(240 + e.halfHeight * 10,
                          Math.min(1280 - e.halfHeight * 10, e.posY + steps * 20));
    }

    /** Puts a bullet from the unit in the pool, unless the pool is full. */
    private void fire(Enemy e, byte kind, boolean right, int vertDir) {
        if (GameState.bulletCount < GameState.bullets.length)
            GameState.bullets[GameState.bulletCount++] = new Bullet(e.posX, e.posY, kind, right, vertDir);
    }

    protected synchronized void keyPressed(int key) {
        int action = getGameAction(key);
        switch (GameState.mode) {
            case MENU:
                // There are two items: 0 opens unit select and 1 quits; UP and DOWN both just
                // toggle between them.
                if (action == UP || action == DOWN)
                    menuItem = 1 - menuItem;
                else if (action == FIRE && menuItem == 0)
                    GameState.mode = SELECT;
                else if (action == FIRE) {
                    // The loader is stopped before the MIDlet reports itself destroyed.
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                break;
            case SELECT:
                if (action == LEFT)
                    choice = (choice + 5) % 6;
                if (action == RIGHT)
                    choice = (choice + 1) % 6;
                // Raw key codes are compared here, not game actions: -7 goes back to the menu and
                // -6 confirms the choice.
                if (key == -7)
                    GameState.mode = MENU;
                if (key == -6) {
                    player1Index = (byte)choice;
                    player2Index = (byte)(GameState.randomInt() % 6);
                    // Clearing both player sprites makes stage 4 load them again for the new
                    // picks, since GameTest shows the loader fills only empty slots.
                    player1 = player2 = null;
                    load((byte)4, BATTLE);
                }
                break;
            case BATTLE:
                Enemy p = GameState.currentEnemy;
                if (GameState.enemyKilled) {
                    // For 5 ticks after a kill, keys do nothing while the death animation plays.
                    if (endTimer < 5)
                        break;
                    if (p.state == 1) {
                        // If the player's unit survived, level alternates between 1 and 2
                        // (1%2+1=2, 2%2+1=1), and the map images are dropped so a later load
                        // fetches the new level's.
                        level = level % 2 + 1;
                        mapImage = tileImages[0] = tileImages[1] = null;
                    }
                    load((byte)5, MENU);
                } else if (key == -7)
                    load((byte)5, MENU);
                else if (action == UP || action == DOWN)
                    move(p, action == UP ? -4 : 4);
                else if (action == FIRE || action == LEFT || action == RIGHT)
                    fire(p, player1Index, true, action == LEFT ? -1 : action == RIGHT ? 1 : 0);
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
                // progress fills the 100 px frame, so 100 means complete.
                g.fillRect(14, 70, progress, 6);
                break;
            case MENU:
                g.drawImage(menuImage, 0, 0, TOP_LEFT);
                g.drawString(GameState.getLabel(0), 48, 60, TOP_LEFT);
                g.drawString(GameState.getLabel(3), 48, 84, TOP_LEFT);
                // The marker's y follows menuItem, 66 or 90, placing it beside the labels at 60
                // and 84.
                g.fillRect(38, 66 + menuItem * 24, 6, 6);
                break;
            case SELECT:
                for (int i = 0; i < 6; i++)
                    units[i].draw(g, 11 + i * 21, 64, false);
                selectDown.draw(g, 11 + choice * 21, 40, false);
                g.drawString(GameState.getLabel(22), 0, 128, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(GameState.getLabel(20), 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case BATTLE:
                g.drawImage(mapImage, 0, 0, TOP_LEFT);
                // The wall is 4 columns of 8 px from x 48; rows shift by mapOffsetY and wrap at
                // 128, so row 15 at offset 30 draws at (120+30)%128 = 22.
                for (int r = 0; r < 16; r++)
                    for (int c = 0; c < 4; c++)
                        if (GameState.tileFlags[r][c] >= 0)
                            g.drawImage(tileImages[GameState.tileFlags[r][c]], 48 + c * 8,
                                        (r * 8 + GameState.mapOffsetY) % 128, TOP_LEFT);
                drawUnit(g, GameState.currentEnemy, player1, false);
                drawUnit(g, GameState.nextEnemy, player2, true);
                for (int i = 0; i < GameState.bulletCount; i++) {
                    Bullet b = GameState.bullets[i];
                    b.draw(g, b.state == 2 ? burstSprite : bulletSprites[b.kind]);
                }
                // The title image and the unit icons are drawn last, on top of the field.
                g.drawImage(mapTitle, 0, 0, TOP_LEFT);
                playerSprites[0].draw(g, 16, 8, false);
                playerSprites[1].draw(g, 112, 8, false);
                g.drawString(GameState.getLabel(23), 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }

    /**
     * Blinks a unit while hitFlash runs, plays deathSprite once it is killed and shows winSprite
     * over the winner.
     */
    private void drawUnit(Graphics g, Enemy e, Sprite s, boolean flip) {
        int y = e.posY / 10;
        // deathSprite plays only during the first 5 ticks after a kill; after that the killed unit
        // is not drawn at all.
        if (e.state == 2 && endTimer < 5)
            deathSprite.draw(g, e.posX, y, flip);
        if (e.state == 1 && e.hitFlash % 2 == 0)
            s.draw(g, e.posX, y, flip);
        // winSprite sits 14 px above the surviving unit's top edge.
        if (e.state == 1 && GameState.enemyKilled && endTimer >= 5)
            winSprite.draw(g, e.posX, y - e.halfHeight - 14, false);
    }
}
