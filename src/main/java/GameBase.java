import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the sprites and images that ResourceLoader fills.
 */
public abstract class GameBase extends Canvas {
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
}
