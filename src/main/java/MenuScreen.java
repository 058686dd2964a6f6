import javax.microedition.lcdui.Graphics;

import app.engine.GameImage;
import app.engine.GameScreen;

/*
 * CLASS FUNCTION:
 * The main menu: UP and DOWN move, FIRE or the left soft key chooses
 */
public class MenuScreen extends GameScreen {

    /**
     * Positions matter: drawItems and choose test the indices 0 to 8, with items 1 to 3 being the
     * settings, so an item moved here must move in both.
     */
    static final String[] items = {
        "Play", "Boarder", "Sound", "Vibration", "Instructions", "High scores", "Credits", "Submit score", "Exit"
    };

    /** The game's id at the score server */
    static final int gameId = 1;

    /** Screens the items lead to */
    GameScreen gameScreen;
    GameScreen helpScreen;
    GameScreen scoreScreen;
    GameScreen creditScreen;
    GameScreen sentScreen;
    GameScreen failedScreen;

    /** Base URL of the score server (the JAD's Score-URL) */
    String scoreUrl;

    PlayerData playerData;
    HighScoreTable highScores;
    BitmapFont textRenderer;
    GameImage canvasImage;

    /** Index of the chosen item */
    int selected;

    /** Canvas needs clear (larger than 128x128) */
    int needsClear;

    public MenuScreen() {
        super("menu");
    }

    /*
     * MEMBER FUNCTION: onShow
     * Draws the menu when it is shown
     */
    public void onShow() {
        this.playerData = (PlayerData) this.getValue("playerdata");
        this.highScores = (HighScoreTable) this.getValue("highscores");
        // The renderer and playerData must be in place before drawItems, which uses both.
        this.textRenderer = new BitmapFont();
        this.drawItems();
        // Only a screen over 128 pixels in either direction gets one full black fill, on the next
        // paint, outside the clipped menu image.
        if (this.getWidth() > 128 || this.getHeight() > 128) {
            this.needsClear = 1;
        }
        // paint and keyPressed do nothing until this is set; onHide clears it again.
        this.dirty = true;
    }

    /*
     * MEMBER FUNCTION: onHide
     * Releases the menu's images when it is left
     */
    public void onHide() {
        this.dirty = false;
        this.canvasImage = null;
        this.textRenderer = null;
    }

    /*
     * MEMBER FUNCTION: drawItems
     * Writes the items, with their settings, into the menu image; the chosen one between > and <
     */
    void drawItems() {
        this.canvasImage = new GameImage("screen.mbp");
        for (int i = 0; i < items.length; i++) {
            String line = items[i];
            if (i == 1) {
                // Shown one-based: choose cycles boarder through 0 to 2, so the menu reads 1 to 3.
                line = line + ": " + (this.playerData.boarder + 1);
            }
            if (i == 2) {
                line = line + (this.playerData.soundOn > 0 ? ": on" : ": off");
            }
            if (i == 3) {
                line = line + (this.playerData.vibrationOn == 1 ? ": on" : ": off");
            }
            if (i == this.selected) {
                line = ">" + line + "<";
            }
            // Centred on x 64 at 4 pixels a character: ">Play<" (6 characters) starts at 40. Rows
            // are 13 apart from y 4, so item 8 sits at y 108.
            this.textRenderer.drawString(this.canvasImage, line, 64 - (line.length() << 2), 4 + i * 13);
        }
    }

    public void paint(Graphics g) {
        if (!this.dirty) {
            return;
        }
        if (this.needsClear == 1) {
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.needsClear = 0;
        }
        g.setClip(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
        this.canvasImage.draw(g, this.centerX, this.centerY);
    }

    public void keyPressed(int keyCode) {
        if (!this.dirty) {
            return;
        }
        int action = this.getGameAction(keyCode);
        if (action == UP) {
            // Adding length - 1 keeps the sum from going negative, since % of a negative number is
            // negative in Java: from item 0, UP gives (0 + 8) % 9 = 8.
            this.selected = (this.selected + items.length - 1) % items.length;
        }
        if (action == DOWN) {
            this.selected = (this.selected + 1) % items.length;
        }
        // Key code -6 is the left soft key named in the class comment.
        if (action == FIRE || keyCode == -6) {
            this.choose();
        }
        // dirty is false once onHide has run, so the image is rebuilt only for a menu still in
        // use; this also redraws after UP and DOWN.
        if (this.dirty) {
            this.drawItems();
        }
    }

    /*
     * MEMBER FUNCTION: choose
     * Does what the chosen item says: a setting changes in place, the others leave the menu
     */
    void choose() {
        if (this.selected == 0) {
            // Play always starts a fresh run at level 0 with no score.
            this.playerData.score = 0;
            this.playerData.level = 0;
            this.leaveTo(this.gameScreen);
        }
        if (this.selected == 1) {
            this.playerData.boarder = (this.playerData.boarder + 1) % 3;
        }
        if (this.selected == 2) {
            // Flips between 0 and 1; startGame sets both flags to 1, so the first choice turns
            // them off.
            this.playerData.soundOn = 1 - this.playerData.soundOn;
        }
        if (this.selected == 3) {
            this.playerData.vibrationOn = 1 - this.playerData.vibrationOn;
        }
        if (this.selected == 4) {
            this.leaveTo(this.helpScreen);
        }
        if (this.selected == 5) {
            this.leaveTo(this.scoreScreen);
        }
        if (this.selected == 6) {
            this.leaveTo(this.creditScreen);
        }
        if (this.selected == 7) {
            // Any exception from the submission shows failedScreen; sentScreen follows only a
            // submission that returned.
            try {
                this.highScores.submitOnline(this.scoreUrl, gameId);
                this.leaveTo(this.sentScreen);
            } catch (Exception e) {
                this.leaveTo(this.failedScreen);
            }
        }
        if (this.selected == 8) {
            // Exit leaves to no screen; the exit test expects the menu to be gone after it.
            this.leaveTo(null);
        }
    }
}
