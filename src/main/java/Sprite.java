import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image strip of equal frames side by side. The point (refX, refY) of a frame lands on the x, y it
 * is drawn at. A missing image makes the constructor throw.
 */
public final class Sprite {
    private Image image;
    private int frames;
    private int width;
    private int refX;
    private int refY;
    /** Frame drawn next; each draw moves it on, so a sprite of several frames animates. */
    public int frame;

    public Sprite(String path, int frames, int refX, int refY) {
        this.image = GameState.loadImage(path);
        this.frames = frames;
        this.width = image.getWidth() / frames;
        this.refX = refX;
        this.refY = refY;
    }

    public final void draw(Graphics g, int x, int y, boolean flip) {
        g.drawRegion(image, frame * width, 0, width, image.getHeight(),
                     flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
                     x - (flip ? width - refX : refX), y - refY, Graphics.TOP | Graphics.LEFT);
        frame = (frame + 1) % frames;
    }
}
