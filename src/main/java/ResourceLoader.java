/**
 * Background resource loader thread — loads menu, unit and map assets
 * on a separate thread while reporting progress.
 */
public final class ResourceLoader implements Runnable {

    /**
     * stop clears this reference and forces GameState.loadProgress to 100.
     */
    private Thread thread = null;
    private GameScreen canvas;
    private byte stage = 0; // 3/5=menu and units, 4=battle assets

    public ResourceLoader(GameScreen g) {
        this.canvas = g;
    }

    /**
     * loaded and progress are reset before the thread starts, so the screen never sees the
     * previous finished state for the new stage.
     */
    public final void start(byte s) {
        // stage must be assigned before thread.start below, because run reads it as soon as the
        // thread begins.
        this.thread = new Thread(this);
        canvas.loaded = false;
        this.stage = s;
        // Only canvas.progress is advanced by run. The shared loadProgress stays at 0 until stop
        // sets it to 100.
        canvas.progress = GameState.loadProgress = 0;
        thread.start();
    }

    public final void stop() {
        this.thread = null;
        GameState.loadProgress = 100;
    }

    /**
     * Every asset is loaded only if its slot is still null. Repeated starts therefore reuse what
     * is already loaded and only fill gaps, with progress rising in steps of ten.
     */
    public final void run() {
        try {
            // Any stage other than 3, 4 or 5 skips all loading and goes straight to the finishing
            // steps.
            switch (this.stage) {
                case 3:
                case 5:
                    if (canvas.menuImage == null)
                        canvas.menuImage = GameState.loadImage("/menu.png");
                    canvas.progress = 30;
                    if (canvas.selectDown == null)
                        canvas.selectDown = new Sprite("/sel_down.png", 4, 6, 0);
                    
                    canvas.progress = 40;
                    if (canvas.units[0] == null)
                        canvas.units[0] = new Sprite("/unit0.png", 2, 7, 12);
                    canvas.progress = 50;
                    if (canvas.units[1] == null)
                        canvas.units[1] = new Sprite("/unit1.png", 2, 9, 12);
                    canvas.progress = 60;
                    if (canvas.units[2] == null)
                        canvas.units[2] = new Sprite("/unit2.png", 2, 11, 12);
                    canvas.progress = 70;
                    if (canvas.units[3] == null)
                        canvas.units[3] = new Sprite("/unit3.png", 2, 9, 13);
                    canvas.progress = 80;
                    if (canvas.units[4] == null)
                        canvas.units[4] = new Sprite("/unit4.png", 2, 8, 12);
                    canvas.progress = 90;
                    if (canvas.units[5] == null)
                        canvas.units[5] = new Sprite("/unit5.png", 2, 13, 11);
                    canvas.progress = 100;
                    break;

                case 4:
                    // Both players reuse unit sprites chosen by index, so stage 3 or 5 must have
                    // filled units first. If those are null, null is copied and retried on the
                    // next stage-4 run.
                    if (canvas.player1 == null)
                        canvas.player1 = canvas.units[canvas.player1Index];
                    if (canvas.player2 == null)
                        canvas.player2 = canvas.units[canvas.player2Index];
                    if (canvas.winSprite == null)
                        canvas.winSprite = new Sprite("/win.png", 1, 16, 0);
                    canvas.progress = 10;

                    if (canvas.mapImage == null)
                        canvas.mapImage = GameState.loadImage("/map" + canvas.level + ".png");
                    canvas.progress = 30;

                    if (canvas.tileImages[0] == null)
                        canvas.tileImages[0] = GameState.loadImage("/tile" + canvas.level + "0.png");
                    if (canvas.tileImages[1] == null)
                        canvas.tileImages[1] = GameState.loadImage("/tile" + canvas.level + "1.png");
                    if (canvas.mapTitle == null)
                        canvas.mapTitle = GameState.loadImage("/maptitle.png");
                    canvas.progress = 40;

                    if (canvas.playerSprites[0] == null)
                        canvas.playerSprites[0] = new Sprite("/p1.png", 1, 15, 0);
                    if (canvas.playerSprites[1] == null)
                        canvas.playerSprites[1] = new Sprite("/p2.png", 1, 15, 0);
                    canvas.progress = 50;

                    if (canvas.bulletSprites[0] == null)
                        canvas.bulletSprites[0] = new Sprite("/bullet0.png", 1, 8, 3);
                    if (canvas.bulletSprites[1] == null)
                        canvas.bulletSprites[1] = new Sprite("/bullet1.png", 1, 12, 2);
                    canvas.progress = 60;

                    if (canvas.bulletSprites[2] == null)
                        canvas.bulletSprites[2] = new Sprite("/bullet2.png", 1, 9, 3);
                    if (canvas.bulletSprites[3] == null)
                        canvas.bulletSprites[3] = new Sprite("/bullet3.png", 1, 13, 2);
                    canvas.progress = 70;

                    if (canvas.bulletSprites[4] == null)
                        canvas.bulletSprites[4] = new Sprite("/bullet4.png", 1, 11, 5);
                    if (canvas.bulletSprites[5] == null)
                        canvas.bulletSprites[5] = new Sprite("/bullet5.png", 1, 17, 6);
                    canvas.progress = 80;

                    if (canvas.burstSprite == null)
                        canvas.burstSprite = new Sprite("/bulletburst.png", 3, 4, 5);
                    if (canvas.deathSprite == null)
                        canvas.deathSprite = new Sprite("/death.png", 5, 6, 8);
                    // Stage 4 stops at 90; the shared finish below raises progress to 100.
                    canvas.progress = 90;
                    break;
            }
        } catch (Exception e) {
            // ignore loading errors
        }

        // This is reached even after a Sprite constructor throws. A failure partway still reports
        // 100 and sets loaded, leaving later slots null for the next start to fill.
        canvas.progress = 100;
        // Resetting stage to 0 means a second run without start does no loading.
        this.stage = 0;
        // Full progress stays visible for half a second before loaded flips to true.
        try { Thread.sleep(500L); } catch (InterruptedException ex) { }
        canvas.loaded = true;
    }
}
