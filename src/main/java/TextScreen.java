/*
 * Runs one of several screens chosen by screenMode: 0 a message, 1 a text summary with unusedVoid
 * and level, 2 the high-score list, 3 a score check, 4 paged help, 5 animated text strips, 6 name
 * entry and 7 an image faded in and out. onShow fetches the shared PlayerData and HighScoreTable,
 * loads images and prerenders text into canvasImage; paint draws the mode each frame, while
 * keyPressed only sets flags and counters that paint consumes. A nonzero finished makes paint
 * leave for nextScreen, after which onHide saves scores in mode 2, passes the entered name on in
 * mode 6 and releases resources.
 */
import javax.microedition.lcdui.Graphics;

import app.engine.DeviceFeedback;
import app.engine.GameImage;
import app.engine.GameScreen;
import app.engine.SoundPlayer;

public class TextScreen
  extends GameScreen
{
  /**
   * screenMode and the public fields are read in onShow, so they must be set before the screen is
   * shown.
   */
  public TextScreen()
  {
    super("textscr");
    this.linesPerPage = 12;
    this.scrollY = 0; }

  PlayerData playerData;
  HighScoreTable highScores;
  public String imageFile;
  public String title;
  public String musicFile;
  public String storeName;
  public String messageText;
  /**
   * Help lines per page; with a background image it also sets the text canvas height to
   * linesPerPage*12.
   */
  public int linesPerPage;
  public int scrollY;
  public int reserved5;
  public int textY = 56;

  public int screenMode;
  /**
   * In mode 1: 1 adds texts[1] with unusedVoid, 2 adds texts[2] with level+1, 3 adds both.
   */
  public int endingType;
  public int backgroundColor;
  GameScreen menuScreen;
  GameScreen highScoreScreen;
  /**
   * Starts as the previous screen; mode 3 replaces it by the menu or high-score screen.
   */
  GameScreen nextScreen;
  long startTime;
  long elapsedTime;
  short paletteColor;
  int finished;
  /**
   * Mode 7 sequence: 1 rising, 0 holding, 2 falling, 3 done.
   */
  int fadeState;
  int fadeLevel;
  BitmapFont textRenderer;
  GameImage canvasImage;
  GameImage textImage;
  GameImage[] creditFrames;
  GameImage[] spareFrames;
  GameImage loadingImage;
  GameImage arrowImage;
  GameImage tempImage;
  short[] pixelBuffer;
  short[] sourcePixels;
  SoundPlayer musicPlayer;
  int timeTick;
  long lastFrameTime;
  /**
   * Set by a key and cleared by paint: in mode 4 it requests the next help page, in mode 6 it
   * confirms the current character.
   */
  int redrawFlag;
  int leftFlag;
  int rightFlag;
  int inputChanged;
  byte[] nameBuffer;
  public String pendingName;
  public int nameLength;
  int currentChar;
  int cursorPos;
  int keyPressCount;
  int pageCount;
  int needsClear;
  /**
   * Time since lastFrameTime in 32 ms units, the step used by the fade and strip animations.
   */
  long frameDelta;
  int drawX2;
  int drawY2;
  int animIndex;
  int animPhase;
  int creditStep;
  int reserved4;
  int reserved1;
  int reserved2;
  int reserved3;
  /**
   * True once a score was inserted in mode 2, so onHide writes the table.
   */
  boolean scoreSaved;
  /**
   * 64 nondecreasing entries read by drawCredits at animIndex; indexes 0-7 stay 0.
   */
  static final byte[] stepTable;

  static {
    byte[] table = new byte[64];
    table[8]=1; table[9]=1; table[10]=1; table[11]=2; table[12]=2;
    table[13]=3; table[14]=3; table[15]=4; table[16]=4; table[17]=5;
    table[18]=6; table[19]=6; table[20]=7; table[21]=8; table[22]=9;
    table[23]=9; table[24]=10; table[25]=11; table[26]=12; table[27]=13;
    table[28]=14; table[29]=15; table[30]=16; table[31]=17; table[32]=18;
    table[33]=19; table[34]=21; table[35]=22; table[36]=23; table[37]=24;
    table[38]=25; table[39]=27; table[40]=28; table[41]=29; table[42]=31;
    table[43]=32; table[44]=33; table[45]=35; table[46]=36; table[47]=38;
    table[48]=39; table[49]=40; table[50]=42; table[51]=43; table[52]=45;
    table[53]=46; table[54]=48; table[55]=49; table[56]=51; table[57]=53;
    table[58]=54; table[59]=56; table[60]=57; table[61]=59; table[62]=60;
    table[63]=62;
    stepTable = table;
  }

  /**
   * The strip is drawn 64 px below centre plus twice stepTable[animIndex], so index 0 rests at
   * offset 0 and index 63 lies 124 px lower. Phase 1 lowers the index to 0, the next call switches
   * to phase 2, which raises it to 63; reaching 63 advances creditStep, wrapping from 5 to 0, and
   * starts phase 1 again, so each strip rises, sinks and is replaced.
   */
  void drawCredits(Graphics g) {
    this.drawX2 = this.centerX + 32;
    this.drawY2 = this.centerY + 64 + (stepTable[this.animIndex] << 1);
    if (this.creditStep == 0) { this.creditFrames[0].draw(g, this.drawX2, this.drawY2); }
    if (this.creditStep == 1) { this.creditFrames[1].draw(g, this.drawX2, this.drawY2); this.creditFrames[5].draw(g, this.drawX2, this.drawY2 + 16); }
    if (this.creditStep == 2) { this.creditFrames[2].draw(g, this.drawX2, this.drawY2); this.creditFrames[6].draw(g, this.drawX2, this.drawY2 + 16); }
    if (this.creditStep == 3) { this.creditFrames[3].draw(g, this.drawX2, this.drawY2); this.creditFrames[5].draw(g, this.drawX2, this.drawY2 + 16); }
    if (this.creditStep == 4) { this.creditFrames[4].draw(g, this.drawX2, this.drawY2); this.creditFrames[8].draw(g, this.drawX2, this.drawY2 + 16); }
    if (this.creditStep == 5) { this.creditFrames[9].draw(g, this.drawX2, this.drawY2 + 8); }
    if (this.animPhase == 0) { this.animIndex = 0; this.animPhase = 2; }
    if (this.animPhase == 1) {
      this.animIndex = (int)(this.animIndex - this.frameDelta);
      if (this.animIndex < 0) { this.animIndex = 0; this.animPhase = 0; }
    }
    if (this.animPhase == 2) {
      this.animIndex = (int)(this.animIndex + this.frameDelta);
      if (this.animIndex > 63) { this.animIndex = 63; this.creditStep++; if (this.creditStep > 5) { this.creditStep = 0; } this.animPhase = 1; }
    }
  }

/**
 * Clearing dirty first keeps paint and keyPressed off the resources released below; any exception
 * is swallowed.
 */
public void onHide()
{
  try {
    this.dirty = false;
    if ((this.screenMode == 2) && this.scoreSaved) this.highScores.saveScores(this.storeName);
    // The edited bytes become HighScoreTable.submittedName, for a later mode 2 screen to insert.
    if (this.screenMode == 6) this.highScores.decodeName(this.nameBuffer);
    if (this.screenMode == 4) this.textImage = null;
    if (this.musicPlayer != null) {
      this.musicPlayer.stop();
      this.musicPlayer = null;
    }
    this.sourcePixels = null;
    this.pixelBuffer = null;
    this.arrowImage = null;
    this.canvasImage = null;
    this.creditFrames = null;
    this.loadingImage = null;
    this.textRenderer = null;
    this.nameBuffer = null;
    System.gc();
  } catch (Exception e) {
  }
}

public void paint(Graphics g)
{
  if (!this.dirty) return;
  try {
    long nowTime = System.currentTimeMillis();
    this.timeTick = (int)System.currentTimeMillis() >> 4;
    // Milliseconds become 32 ms units, and lastFrameTime advances only when a unit elapsed, so
    // frames 20 ms apart give 0 then 1 instead of always 0.
    this.frameDelta = nowTime - this.lastFrameTime;
    this.frameDelta >>= 5;
    if (this.frameDelta > 0L) this.lastFrameTime = nowTime;
    // Set in onShow for displays wider or taller than 128 px: the screen is blacked out once and
    // the map image drawn.
    if (this.needsClear == 1) {
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (this.playerData.mapImage != null)
        this.playerData.mapImage.draw(g, this.centerX - 24, this.centerY - 40);
      this.needsClear = 0;
    }
    g.setClip(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    if (this.finished > 0) {
      this.loadingImage.draw(g, this.centerX + 45, this.centerY + 120);
      leaveTo(this.nextScreen);
      return;
    }
    if (this.screenMode == 4) {
      if (this.textImage != null) this.textImage.draw(g, this.centerX, this.centerY);
      this.canvasImage.draw(g, this.centerX, this.centerY + this.scrollY);
      // The new page is drawn into canvasImage after it was painted, so it shows on the next
      // frame.
      if (this.redrawFlag == 1) {
        this.canvasImage.setBackground(this.paletteColor);
        drawHelpPage(this.keyPressCount);
        this.redrawFlag = 0;
      }
      return;
    }
    if (this.screenMode == 7) {
      this.elapsedTime = System.currentTimeMillis() - this.startTime;
      fadePixels(this.pixelBuffer, this.sourcePixels, this.fadeLevel);
      this.canvasImage.setPixels(this.pixelBuffer);
      // Centres the image in 128 px: a 96 px wide image is shifted (128-96)>>1 = 16 px.
      this.canvasImage.draw(g, this.centerX + (128 - this.canvasImage.getWidth() >> 1), this.centerY + (128 - this.canvasImage.getHeight() >> 1));
      // After 4096 ms the fade-out starts even if no key was pressed or the fade-in is still
      // running.
      if (this.elapsedTime > 4096L) this.fadeState = 2;
      if (this.fadeState == 1) {
        this.fadeLevel = (int)(this.fadeLevel + this.frameDelta);
        if (this.fadeLevel >= 15) { this.fadeLevel = 15; this.fadeState = 0; }
      }
      if (this.fadeState == 2) {
        this.fadeLevel = (int)(this.fadeLevel - this.frameDelta);
        if (this.fadeLevel <= 0) { this.fadeState = 3; this.fadeLevel = 0; }
      }
      if (this.fadeState == 3) { this.finished = 1; }
      return;
    }
    if (this.screenMode == 6) { drawNameEntry(g); return; }
    this.canvasImage.draw(g, this.centerX, this.centerY);
    if (this.screenMode != 5) return;
    drawCredits(g);
  } catch (Exception e) {
  }
}

public void keyPressed(int keyCode) {
  if (!this.dirty) return;
  int action = getGameAction(keyCode);
  if (this.screenMode == 4) {
    // Key code -7 or star leaves at once; any other key turns the page, and one on the last page
    // finishes.
    if ((keyCode == -7) || (keyCode == KEY_STAR)) {
      this.finished = 1;
      return;
    }
    this.keyPressCount += 1;
    if (this.keyPressCount < this.pageCount) {
      this.redrawFlag = 1;
    }
    else this.finished = 1;

    return;
  }

  if (this.screenMode == 5) {
    if ((action == FIRE) || (keyCode == -6) || (keyCode == -7) || (keyCode == KEY_STAR)) {
      this.finished = 1;
    }
    return;
  }
  if (this.screenMode == 7) {
    // A key only cuts the hold short; during the fade-in it is ignored.
    if (this.fadeState == 0) this.fadeState = 2;
    return;
  }
  if (this.screenMode == 6) {
    handleKey(action);
    return;
  }
  this.finished = 1;
}

/**
 * Cycles currentChar around a ring: UP goes a..z, 0..9, space, back to a, and DOWN runs it
 * backwards, e.g. 'a' gives space, space gives '9', '0' gives 'z'. Every call writes currentChar
 * into nameBuffer at cursorPos; LEFT, RIGHT and FIRE only raise flags for drawNameEntry.
 */
void handleKey(int action)
{
  if (action == UP) {
    this.currentChar += 1;
    if (this.currentChar > 122) this.currentChar = 48;
    if ((this.currentChar > 57) && (this.currentChar < 97)) this.currentChar = 32;
    if (this.currentChar == 33) this.currentChar = 97;
  }
  if (action == DOWN) {
    this.currentChar -= 1;
    if ((this.currentChar > 57) && (this.currentChar < 97)) this.currentChar = 32;
    if (this.currentChar == 31) this.currentChar = 57;
    if ((this.currentChar > 32) && (this.currentChar < 48)) this.currentChar = 122;
  }
  if (action == LEFT) { this.leftFlag = 1; this.inputChanged = 1; }
  if (action == RIGHT) { this.rightFlag = 1; this.inputChanged = 1; }
  if (action == FIRE) { this.redrawFlag = 1; this.inputChanged = 1; }
  this.nameBuffer[this.cursorPos] = (byte)this.currentChar;
}

// Darkens each 4-bit colour channel of the source by (15 - fadeLevel), clamped at zero, into pixels.
public static void fadePixels(short[] pixels, short[] source, int fadeLevel)
{
  // Works on the inverted pixel, where darkening becomes adding inv with saturation at 15; red and
  // blue (0x0F0F) and green (0x00F0) are summed separately so an overflow lands in the spare bit
  // above its channel (0x1010 or 0x0100).
  int inv = 15 - fadeLevel;
  int mask1 = 0x0F0F;
  int mask2 = 0x00F0;
  int mask3 = 0x1010;
  int mask4 = 0x0100;
  short add1 = (short)(inv + (inv << 8));
  short add2 = (short)(inv << 4);
  int idx = 0;
  // Processes exactly 128x128 pixels, so both arrays need at least 16384 entries.
  for (int row = 0; row < 128; row++) {
    for (int col = 0; col < 128; col++)
    {
      short pixel = (short)(source[idx] ^ 0xFFFF);
      short green = (short)((pixel & mask2) + add2);
      short redBlue = (short)((pixel & mask1) + add1);

      short carry1 = (short)(green & mask4);
      short carry2 = (short)(redBlue & mask3);

      // carry - (carry >> 4) turns a set overflow bit into 0xF over its channel; re-inverting then
      // gives 0. Example, inv 5: channel 10 inverts to 5, sums to 10, result 5; channel 3 inverts
      // to 12, sums to 17, result 0. The top nibble is forced to ones.
      pixels[idx] = (short)(0xF000 | (short)(((green | carry1 - (carry1 >> 4)) & mask2) + ((redBlue | carry2 - (carry2 >> 4)) & mask1)) ^ 0xFFFF);

      idx++;
    }
  }
}

/**
 * Help text starts at texts[8]; page p shows up to linesPerPage lines from index 8+p*linesPerPage,
 * fewer on the last page, 10 px apart, each at x = 64 - 4*length.
 */
void drawHelpPage(int page) {
  int numEntries;
  if (this.playerData.textCount - 8 - page * this.linesPerPage < 
    this.linesPerPage) {
    numEntries = this.playerData.textCount - 8 - page * this.linesPerPage;
  } else {
    numEntries = this.linesPerPage;
  }
  for (int i = 0; i < numEntries; i++) {
    String line = this.playerData.texts[(i + page * this.linesPerPage + 8)];
    this.textRenderer.drawString(this.canvasImage, line, 64 - (line.length() << 2), i * 10);
  }
}

public void onShow()
{
  DeviceFeedback.setLights(0, 100);
  this.playerData = ((PlayerData)getValue("playerdata"));
  this.highScores = ((HighScoreTable)getValue("highscores"));
  try
  {
    this.scoreSaved = false;
    this.nextScreen = getPrevious();
    this.finished = 0;
    this.tempImage = new GameImage("loading.mbp");
    this.loadingImage = this.tempImage.crop(0, 0, 38, 8);
    this.tempImage = null;
    System.gc();
    if (this.screenMode == 4) {
      // Keeps the top four bits of each 8-bit channel under a 0xF000 prefix: 0x336699 becomes
      // 0xF369.
      this.paletteColor = (short)(61440 + ((this.backgroundColor & 0xFF0000) >> 20 << 8) + ((this.backgroundColor & 0xFF00) >> 12 << 4) + ((this.backgroundColor & 0xFF) >> 4));
      // Without an image the text fills a 128x128 canvas; with one, a canvas linesPerPage*12 px
      // tall is drawn over the image at scrollY.
      if ((this.imageFile == null) || (this.imageFile == "")) {
        this.canvasImage = new GameImage(128, 128, this.paletteColor);
      }
      else {
        this.textImage = new GameImage(this.imageFile);
        this.canvasImage = new GameImage(128, this.linesPerPage * 12, this.paletteColor);
      }
    } else {
      this.canvasImage = new GameImage(this.imageFile);
    }
    // sourcePixels keeps the original while the canvas shows pixelBuffer, which fadePixels fills;
    // fadeLevel 0 starts fully dark.
    if (this.screenMode == 7) {
      this.pixelBuffer = new short[16384];
      this.sourcePixels = this.canvasImage.getPixels();
      this.canvasImage.setPixels(this.pixelBuffer);
      this.fadeState = 1;
      this.fadeLevel = 0;
    }
    if (this.screenMode < 7) {
      this.textRenderer = new BitmapFont();
      if (this.screenMode == 0)
        this.textRenderer.drawString(this.canvasImage, this.messageText, 64 - (this.messageText.length() << 2), this.textY);
      if (this.screenMode == 1) {
        this.textRenderer.drawString(this.canvasImage, this.playerData.texts[0], 64 - (this.playerData.texts[0].length() << 2), this.textY);
        if (this.endingType == 1) {
          String line = this.playerData.texts[1] + ": " + this.playerData.unusedVoid;
          this.textRenderer.drawString(this.canvasImage, line, 64 - (line.length() << 2), this.textY + 24);
        }
        if (this.endingType == 2) {
          String line = this.playerData.texts[2] + ": " + (this.playerData.level + 1);
          this.textRenderer.drawString(this.canvasImage, line, 64 - (line.length() << 2), this.textY + 24);
        }
        if (this.endingType == 3) {
          String line = this.playerData.texts[1] + ": " + this.playerData.unusedVoid;
          this.textRenderer.drawString(this.canvasImage, line, 64 - (line.length() << 2), this.textY + 16);
          String line2 = this.playerData.texts[2] + ": " + (this.playerData.level + 1);
          this.textRenderer.drawString(this.canvasImage, line2, 64 - (line2.length() << 2), this.textY + 32);
        }
        this.textRenderer.drawString(this.canvasImage, this.playerData.texts[3], 64 - (this.playerData.texts[3].length() << 2), this.textY + 48);
      }
      if (this.screenMode == 2) {
        // A name left by a mode 6 screen is inserted once; zeroing the score and clearing
        // submittedName prevent a second insertion.
        this.pendingName = this.highScores.submittedName;
        if (this.pendingName != null) {
          this.highScores.insertScore(this.pendingName, this.playerData.score);
          this.highScores.submittedName = null;
          this.pendingName = null;
          this.playerData.score = 0;
          this.scoreSaved = true;
        }
        this.textRenderer.drawString(this.canvasImage, this.playerData.texts[5], 64 - (this.playerData.texts[5].length() << 2), this.textY);
        for (int i = 0; i < this.highScores.entryCount; i++)
          this.textRenderer.drawString(this.canvasImage, i + 1 + " " + this.highScores.names[i] + " " + this.highScores.scores[i], 16, this.textY + 14 + i * 8);
      }
      if (this.screenMode == 3) {
        this.textRenderer.drawString(this.canvasImage, this.playerData.texts[4], 64 - (this.playerData.texts[4].length() << 2), this.textY + 16);
        // A qualifying score leads to the high-score screen, otherwise to the menu, and
        // setPrevious is set to the same target.
        if (this.highScores.qualifies(this.playerData.score) > 0) {
          setPrevious(this.highScoreScreen);
          this.nextScreen = this.highScoreScreen;
        } else {
          setPrevious(this.menuScreen);
          this.nextScreen = this.menuScreen;
        }
      }
      if (this.screenMode == 4) {
        // Example: 30 help lines at 12 per page give 30/12+1 = 3 pages.
        this.pageCount = (this.playerData.helpLineCount / this.linesPerPage + 1);
        drawHelpPage(0);
      }
      if (this.screenMode == 5) {
        this.tempImage = new GameImage("credtext.mbp");
        this.creditFrames = new GameImage[10];
        for (int i = 0; i < 10; i++) this.creditFrames[i] = this.tempImage.crop(0, i * 8, 64, 8);
        this.tempImage = null;
        this.creditStep = 0;
        // Starting at index 63 in phase 1 makes the first strip rise from the lowest offset.
        this.animIndex = 63;
        this.animPhase = 1;
      }
      if (this.screenMode == 6) {
        this.arrowImage = new GameImage("arrow2.mbp");
        this.paletteColor = (short)(61440 + ((this.backgroundColor & 0xFF0000) >> 20 << 8) + ((this.backgroundColor & 0xFF00) >> 12 << 4) + ((this.backgroundColor & 0xFF) >> 4));
        this.textImage = new GameImage(72, 8, this.paletteColor);
        this.textRenderer.drawString(this.canvasImage, this.messageText, 64 - (this.messageText.length() << 2), this.textY);
        this.textRenderer.drawString(this.textImage, "a b c d e", 0, 0);
        this.nameBuffer = new byte[this.nameLength];
        // The name starts as consecutive letters from 'a', so currentChar matches slot 0.
        for (int i = 0; i < this.nameLength; i++) this.nameBuffer[i] = (byte)(97 + i);
        this.currentChar = 97;
        this.cursorPos = 0;
      }
    }
    System.gc();
    if ((this.playerData.soundOn > 0) && 
      (this.musicFile != "") && (this.musicFile != null)) {
      this.musicPlayer = new SoundPlayer(this.musicFile);
      this.musicPlayer.playLoop();
    }

    this.startTime = System.currentTimeMillis();
    this.lastFrameTime = this.startTime;
    this.timeTick = 0;
    this.keyPressCount = 0;
    this.reserved1 = 0;
    this.leftFlag = (this.rightFlag = this.inputChanged = this.redrawFlag = 0);
    if ((getWidth() > 128) || (getHeight() > 128)) this.needsClear = 1;
    // Set last, so paint and keyPressed act only once every resource above exists.
    this.dirty = true;
  } catch (Exception e) {
  }
}

/**
 * Applies the flags from handleKey once per frame: LEFT and RIGHT move the cursor within 0 to
 * nameLength-1 and reload currentChar from that slot; FIRE advances, or on the last slot finishes.
 */
void drawNameEntry(Graphics g) {
  this.canvasImage.draw(g, this.centerX, this.centerY);
  if (this.leftFlag == 1) {
    if (this.cursorPos > 0) this.cursorPos -= 1;
    this.currentChar = this.nameBuffer[this.cursorPos];
  }
  if (this.rightFlag == 1) {
    if (this.cursorPos < this.nameLength - 1) this.cursorPos += 1;
    this.currentChar = this.nameBuffer[this.cursorPos];
  }
  if (this.redrawFlag == 1) {
    if (this.cursorPos < this.nameLength - 1) this.cursorPos += 1; else
      this.finished = 1;
    this.currentChar = this.nameBuffer[this.cursorPos];
  }
  this.leftFlag = (this.rightFlag = this.redrawFlag = this.inputChanged = 0);
  this.textImage.setBackground(this.paletteColor);
  for (int i = 0; i < this.nameLength; i++)
    this.textRenderer.drawChar(this.textImage, i << 4, 0, (char)this.nameBuffer[i]);
  this.canvasImage.draw(g, this.centerX, this.centerY);
  this.textImage.draw(g, this.centerX + 32, this.centerY + this.textY + 24);
  this.arrowImage.draw(g, this.centerX + 32 + (this.cursorPos << 4), this.centerY + this.textY + 32);
}
}
