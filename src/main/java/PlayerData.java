import app.engine.GameImage;
import app.engine.ResourceUtil;

/**
 * CLASS FUNCTION:
 * Player state shared between screens, plus header data read by loadMap.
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

    /** Header values read by loadMap */
    short headerX;
    /** Header values read by loadMap */
    short headerY;
    /** Header values read by loadMap */
    short headerW;
    /** Header values read by loadMap */
    short headerH;

    /** Names read by loadMap */
    String[] mapNames;

    /** Number of names read by loadMap */
    int nameCount;
    
    /** Header byte 3 read by loadMap */
    int mapVersion;

    GameImage mapImage;

    /** Reads a resource header and the list of names that follows it. */
    public void loadMap(String filename) {
        int nameLen = 0;
        byte[] header = ResourceUtil.readResourceRange(filename, 8, 0);
        int mapLen = ((header[0] & 255) << 8) + (header[1] & 255);
        byte nameCount = header[2];
        this.nameCount = nameCount;
        mapVersion = header[3];
        headerX = header[4];
        headerY = header[5];
        headerW = header[6];
        headerH = header[7];

        {
            mapNames = new String[nameCount];
            {
                byte[] nameData = ResourceUtil.readResourceRange(filename, mapLen - 8, 8);
                int offset = 0;

                // Each name is stored as a length byte followed by its characters
                for(byte i = 0; i < nameCount; i++) {
                    nameLen = nameData[offset++];
                    mapNames[i] = new String(nameData, offset, nameLen - 1);
                    offset += nameLen;
                }

                System.gc();
            }
        }
    }
}
