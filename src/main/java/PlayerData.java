import app.engine.GameImage;
import app.engine.ResourceUtil;

/**
 * CLASS FUNCTION:
 * Player state shared between screens, plus header data read by loadText.
 */
public class PlayerData {
    /** Passed to the tile map together with distance on reset */
    int baseY;
    /** Accumulated distance down the track */
    int distance;
    /** Player X offset on screen; steering keeps it within 0-104 */
    int screenX;
    /** Player Y offset on screen; in the air it is baseOffset - jumpOffsets[jumpProgress] */
    int screenY;
    /** Ground Y for the player: 64 on reset, 32 normally, 24 while stunTimer is nonzero */
    int baseOffset;

    int unusedR;
    int unusedO;
    /**
     * Index into playerFrames: 0-2 steering, 3 sliding, 7 airborne, 8-12 tricks, 13 stunned, 14-15
     * crashed.
     */
    int animFrame;
    /** Nonzero after touching a type 5 tile; counts up on type 0 tiles until cleared */
    int stunTimer;

    /** Set on type 3 tiles; advances screenX instead of input-driven movement */
    int sliding;
    /** Forward rate: increments by tickDelta up to 24; capped at 16 on type 1 tiles, reduced while crashed */
    int speed;
    /**  Score */
    int score;

    /** Crash state: 0=playing, 1=crashed (until crashTimer expires) */
    int crashed;
    /** Time since the crash */
    int crashTimer;
    /** Jump state: 0=grounded, 1=airborne. Triggered by jump tiles */
    int jumping;
    /** Jump arc progress (0-63 index into jumpOffsets table); incremented by tickDelta × 2 */
    int jumpProgress;
    /** Trick in progress: 0=none, otherwise 1, 2 or 5 */
    int trickType;
    /** Elapsed ticks into the trick */
    int trickTimer;
    /** Ticks required (4 or 15) */
    int trickDuration;

    int unusedVoid;
    int unusedQ;
    /** Current track, 0-4 */
    int level;
    /** Chosen boarder: selects board sprites and palette */
    int boarder;

    int unusedInt;
    /** Sound effects play when nonzero */
    int soundOn;

    /** Vibrates on crash when 1 */
    int vibrationOn;

    /** Header values read by loadText */
    short headerX;
    /** Header values read by loadText */
    short headerY;
    /** Header values read by loadText */
    short headerW;
    /** Header values read by loadText */
    short headerH;

    /** Texts read by loadText: the screens' words, then from index 8 the help lines */
    String[] texts;

    /** Number of texts read by loadText */
    int textCount;
    
    /** Number of help lines, header byte 3 read by loadText */
    int helpLineCount;

    GameImage mapImage;

    /** Reads a resource header and the list of names that follows it. */
    public void loadText(String filename) {
        int nameLen = 0;
        // The first 8 bytes hold the total length (big-endian), text count, help line count, then
        // four header values.
        byte[] header = ResourceUtil.readResourceRange(filename, 8, 0);
        // The length includes the header, e.g. bytes 0x01 0x2C give 300, leaving 292 bytes of
        // names from offset 8.
        int mapLen = ((header[0] & 255) << 8) + (header[1] & 255);
        // Counts are read as signed bytes, so they range 0-127.
        this.textCount = header[2];
        helpLineCount = header[3];
        headerX = header[4];
        headerY = header[5];
        headerW = header[6];
        headerH = header[7];

        {
            texts = new String[textCount];
            {
                byte[] nameData = ResourceUtil.readResourceRange(filename, mapLen - 8, 8);
                int offset = 0;

                // Each name is stored as a length byte followed by its characters
                for(byte i = 0; i < textCount; i++) {
                    // The string takes nameLen - 1 bytes but offset skips nameLen, so each entry
                    // has one byte after its text; e.g. length 6 gives 5 characters in a 7-byte
                    // entry.
                    nameLen = nameData[offset++];
                    // Decoded with the platform default encoding.
                    texts[i] = new String(nameData, offset, nameLen - 1);
                    offset += nameLen;
                }

                System.gc();
            }
        }
    }
}
