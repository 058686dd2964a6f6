/*
 * Keeps a fixed-size high-score table as parallel name and score arrays, filled with placeholders
 * by resetScores and kept in descending order by insertScore. loadScores and saveScores move the
 * table to and from a record store as one version byte followed by one XOR-chained 9-byte record
 * per entry, so resetScores must size the arrays before a load. submitOnline packs the top entry
 * and a computeChecksum value into an encoded hex string sent in an HTTP GET. submittedName
 * carries a name from decodeName to the caller that inserts it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class HighScoreTable
{
  /**
   * Set only by resetScores; it bounds every loop and fixes how many records are read and written.
   */
  public int entryCount;
  public String[] names;
  public int[] scores;
  public String submittedName;
  public byte saveVersion;
  RecordStore recordStore;
  byte[] recordBuffer = null;
  byte[] flagBuffer = null;
  byte[] codeBytes = null;
  static final int[] hashFactors = { 1, 2, -1, -2, 2, -1, 1, -2 };
  static final int[] hashOffsets = { -2313, 2, 1121, 121214, -3132, 612, -121, 2215 };

  /**
   * names[0] needs at least five characters or charAt throws; IOExceptions from the network
   * propagate after the finally block closes the stream and connection.
   */
  void submitOnline(String baseUrl, int gameId)
    throws IOException
  {
    int check = computeChecksum(this.names[0], this.scores[0]);
    String name = this.names[0];
    this.codeBytes = new byte[12];
    // Bytes 0-3 hold the checksum big-endian, byte 4 a fixed value and byte 5 the XOR of bytes
    // 0-4; bytes 6-10 take the low 8 bits of the first five name characters and byte 11 their XOR.
    this.codeBytes[0] = (byte)((check & 0xFF000000) >> 24);
    this.codeBytes[1] = (byte)((check & 0xFF0000) >> 16);
    this.codeBytes[2] = (byte)((check & 0xFF00) >> 8);
    this.codeBytes[3] = (byte)(check & 0xFF);
    this.codeBytes[4] = 5;
    this.codeBytes[5] = (byte)(this.codeBytes[0] ^ this.codeBytes[1] ^ this.codeBytes[2] ^ this.codeBytes[3] ^ this.codeBytes[4]);
    for (int i = 0; i < 5; i++) { this.codeBytes[(6 + i)] = (byte)name.charAt(i); }
    this.codeBytes[11] = (byte)(this.codeBytes[6] ^ this.codeBytes[7] ^ this.codeBytes[8] ^ this.codeBytes[9] ^ this.codeBytes[10]);
    String hexStr = "";
    byte key = 123;
    int i = 0;
    // Each byte is XORed with the previous encoded byte (123 for the first) and appended as two
    // lowercase hex digits, zero-padded below 16, giving 24 characters.
    do {
      this.codeBytes[i] = (byte)(this.codeBytes[i] ^ key);
      key = this.codeBytes[i];
      int unsigned = this.codeBytes[i] & 0xFF;
      if (unsigned < 16) hexStr = hexStr + '0';
      hexStr = hexStr + Integer.toHexString(unsigned);
      i++; } while (i < 12);

    HttpConnection c = null;
    InputStream is = null;
    try {
      c = (HttpConnection)Connector.open(baseUrl + "/addscore.php?data=" + hexStr + "&g=" + gameId);

      is = c.openInputStream();
      c.getType();
      int len = (int)c.getLength();
      // The body is read only to drain the response; its contents are discarded.
      if (len > 0) {
        byte[] responseData = new byte[len];
        is.read(responseData);
      } else {
        int ch;
        while ((ch = is.read()) != -1);
      }
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      if (c != null)
        c.close();
    }
  }

  void idle()
  {
  }

  void noop() {
  }

  /**
   * Inserts before the first entry with a strictly lower score and shifts the rest down, so the
   * last entry drops off and ties go below equal scores. Example: 500, 300, 100 plus 300 become
   * 500, 300, 300.
   */
  void insertScore(String name, int score) {
    for (int i = 0; i < this.entryCount; i++) {
      if (score <= this.scores[i]) continue;
      for (int j = this.entryCount - 1; j > i; j--) {
        this.names[j] = this.names[(j - 1)];
        this.scores[j] = this.scores[(j - 1)];
      }
      this.names[i] = name;
      this.scores[i] = score;
      i = this.entryCount;
    }
  }

  int qualifies(int score)
  {
    for (int i = 0; i < this.entryCount; i++)
      if (score > this.scores[i]) return 1;
    return 0;
  }

  /**
   * Record 1 is saveVersion and records 2 to entryCount+1 are the entries; a missing store or too
   * few records throws into the catch, leaving unread entries unchanged.
   */
  void loadScores(String name) {
    try {
      this.recordStore = RecordStore.openRecordStore(name, false);
      int numRecords = this.recordStore.getNumRecords();
      this.recordBuffer = new byte[9];
      this.flagBuffer = new byte[1];
      if (numRecords > 0) {
        this.recordStore.getRecord(1, this.flagBuffer, 0);
        this.saveVersion = this.flagBuffer[0];
        for (int i = 0; i < this.entryCount; i++) {
          this.recordStore.getRecord(i + 2, this.recordBuffer, 0);
          // Runs from the last byte down so each byte is XORed with its still-encoded predecessor,
          // undoing the chain built in saveScores.
          for (int j = 8; j >= 1; j--) {
            int bits = this.recordBuffer[j] ^ this.recordBuffer[(j - 1)];
            this.recordBuffer[j] = (byte)bits;
          }
          this.names[i] = new String(this.recordBuffer, 0, 5);
          this.scores[i] = (((this.recordBuffer[5] & 0xFF) << 24) + ((this.recordBuffer[6] & 0xFF) << 16) + ((this.recordBuffer[7] & 0xFF) << 8) + (this.recordBuffer[8] & 0xFF));
        }
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e) {
      System.out.println("load highscores " + e.toString());
    }
  }

  void saveScores(String name) {
    int allKarma = 1;
    // Nothing is written while every name is still the "karma" literal that resetScores assigns.
    for (int i = 0; i < this.entryCount; i++) if (this.names[i] != "karma") allKarma = 0;
    if (allKarma == 1) return;
    try
    {
      this.recordStore.closeRecordStore();
    }
    catch (Exception e) {
    }
    try {
      // Deleting and recreating restarts record IDs at 1, matching the IDs loadScores reads.
      RecordStore.deleteRecordStore(name);
    } catch (Exception e) {
    }
    try {
      this.recordStore = RecordStore.openRecordStore(name, true);
      this.recordStore.getNumRecords();
      this.recordBuffer = new byte[9];
      this.flagBuffer = new byte[1];
      this.flagBuffer[0] = this.saveVersion;
      this.recordStore.addRecord(this.flagBuffer, 0, 1);

      for (int i = 0; i < this.entryCount; i++) {
        System.arraycopy(this.names[i].getBytes(), 0, this.recordBuffer, 0, 5);
        this.recordBuffer[5] = (byte)((this.scores[i] & 0xFF000000) >> 24);
        this.recordBuffer[6] = (byte)((this.scores[i] & 0xFF0000) >> 16);
        this.recordBuffer[7] = (byte)((this.scores[i] & 0xFF00) >> 8);
        this.recordBuffer[8] = (byte)(this.scores[i] & 0xFF);
        // Chains forward: each byte is XORed with the already encoded byte before it.
        for (int k = 1; k < 9; k++) {
          int bits = this.recordBuffer[k] ^ this.recordBuffer[(k - 1)];
          this.recordBuffer[k] = (byte)bits;
        }

        this.recordStore.addRecord(this.recordBuffer, 0, 9);
      }
      this.recordStore.closeRecordStore();
    }
    catch (Exception e) {
      System.out.println("savehighscores " + e.toString());
    }
  }

  /**
   * Example: "karma" sums to 524, divisor 536, quotient 265; score 100 gives 53865, chosen 1,
   * result ((53865*2+2)<<3)+1 = 861857. A sum+12 that is a multiple of 1000 makes the divisor 0
   * and throws ArithmeticException.
   */
  int computeChecksum(String name, int score) {
    int seed = 1337;
    int offset = 12;
    int sum = 0;
    for (int i = 0; i < name.length(); i++) sum += name.charAt(i);
    int divisor = (sum + offset) % 1000;
    int quotient = seed % divisor;
    int remainder = score * divisor + quotient;

    int chosen = remainder & 0x7;
    // Shift binds looser than +, so the offset is added before shifting and the low three bits of
    // the result equal chosen.
    return (remainder * hashFactors[chosen] + hashOffsets[chosen] << 3) + chosen;
  }

  void decodeName(byte[] bytes)
  {
    this.submittedName = new String(bytes);
  }

  /**
   * Example: count 3, start 100, decrement 60 give 100, 40, 0, since scores are floored at zero.
   */
  void resetScores(int count, int startScore, int decrement)
  {
	this.entryCount = count;
    this.names = new String[this.entryCount];
    this.scores = new int[this.entryCount];
    for (int i = 0; i < this.entryCount; i++) {
      this.names[i] = "karma";
      this.scores[i] = startScore;
      startScore -= decrement;
      if (startScore < 0) startScore = 0;
    }
  }
}
