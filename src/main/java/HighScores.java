/*
 * Keeps an eight-entry high-score table with names and stores it in the "IronBreak" record store.
 * Indices 5 to 12 of scores form the table in ascending order, lowest at 5, with names 0 to 7
 * moved in step; indices 0 to 4 are extra values reached only through getRawScore and setRawScore.
 * The constructor fills defaults and loadRecords then replaces them from record 1, writing the
 * defaults first when the store is empty; saveRecords writes the whole state back.
 */
import javax.microedition.rms.RecordStore;

public final class HighScores
{
  private String[] names;
  private int nameOffset = 0;
  private int entryCount = this.nameOffset + 8;
  private int[] scores;
  private int scoreOffset = 5;
  /**
   * Field initialisers run in order, so entryCount is 0 + 8 = 8 and totalEntries is 5 + 8 = 13.
   */
  private int totalEntries = this.scoreOffset + 8;

  public HighScores()
  {
    this.names = new String[this.entryCount];
    for (int i = 0; i < this.entryCount; ++i) {
      this.names[i] = "AAA";
    }
    this.scores = new int[this.totalEntries];
    for (int i = 0; i < this.scoreOffset; ++i) {
      this.scores[i] = 0;
    }
    for (int i = this.scoreOffset; i < this.totalEntries; ++i) {
      this.scores[i] = 1000;
    }
    loadRecords();
  }

  /**
   * Overwrites the lowest entry, then swaps it upward while the next entry is strictly lower: in a
   * table of eight 1000s, 1500 swaps seven times and ends at index 12.
   */
  public final void insertScore(int score, String name)
  {
    if (isHighScore(score))
    {
      int i = this.scoreOffset;
      int j = this.nameOffset;
      // the new entry replaces the lowest one and bubbles up
      this.scores[this.scoreOffset] = score;
      this.names[this.nameOffset] = name;
      for (int k = i; k < this.totalEntries - 1; ++k)
      {
        if (this.scores[(k + 1)] < this.scores[k])
        {
          int swapScore = this.scores[k];
          this.scores[k] = this.scores[(k + 1)];
          this.scores[(k + 1)] = swapScore;

          String swapName = this.names[j];
          this.names[j] = this.names[(j + 1)];
          this.names[(j + 1)] = swapName;
        } else {
          // Setting k past the end stops the loop once the entry is in place.
          k = this.totalEntries;
        }
        ++j;
      }
    }
  }

  /**
   * The score must beat the current lowest; a tie doesn't qualify.
   */
  public final boolean isHighScore(int score) {
    return this.scores[this.scoreOffset] < score;
  }

  /**
   * Index 0 is the lowest entry and 7 the highest.
   */
  public final String getName(int index) {
    return this.names[(this.nameOffset + index)];
  }

  public final int getScore(int index) {
    return this.scores[(this.scoreOffset + index)];
  }

  /**
   * Record 1 holds the entry count in two 7-bit bytes, four bytes per score, the name count, then
   * a two-byte length and the bytes of each name; the counts read here drive the loops and must
   * not exceed 13 and 8.
   */
  private void loadRecords() {
    try {
      RecordStore store = RecordStore.openRecordStore("IronBreak", true);
      if (store.getNumRecords() <= 0) {
        // saveRecords opens the store again and adds record 1, so getRecord(1) below finds the
        // defaults.
        saveRecords();
      }
      byte[] data = store.getRecord(1);
      int pos = 2;
      this.totalEntries = (data[0] * 128 + data[1]);
      for (int k = 0; k < this.totalEntries; ++k) {
        // Example: bytes 0, 0, 11, 92 give 0 * 16384 + 11 * 128 + 92 = 1500.
        this.scores[k] = (data[(pos + 1)] * 16384 + data[(pos + 2)] * 128 + data[(pos + 3)]);

        // the first byte of each score holds its sign
        if (data[pos] == 1)
        {
          this.scores[k] = -this.scores[k];
        }
        pos += 4;
      }
      this.entryCount = (data[pos] * 128 + data[(pos + 1)]);
      pos += 2;
      for (int k = 0; k < this.entryCount; ++k)
      {
        int length = data[pos] * 128 + data[(pos + 1)];
        pos += 2;
        byte[] nameBytes = new byte[length];
        for (int i = 0; i < length; ++i)
          nameBytes[i] = data[(pos++)];
        this.names[k] = new String(nameBytes);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // Any exception is only printed, leaving the values read so far and the defaults for the
      // rest.
      System.out.println("In loadInfo(recstore): Exception caught:" + e);
    }
  }

  public final int getRawScore(int index) {
    return this.scores[index];
  }

  public final void saveRecords()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("IronBreak", true);

      // A one-byte placeholder creates record 1 so that setRecord below has a record to replace.
      if (store.getNumRecords() <= 0)
        store.addRecord(new byte[1], 0, 1);
      int namesSize = 0;
      for (int j = 0; j < this.entryCount; ++j) {
        namesSize += 2 + this.names[j].length();
      }
      byte[] data = new byte[2 + this.totalEntries * 4 + 2 + namesSize];

      int pos = 0;
      data[pos++] = (byte) (this.totalEntries / 128);
      data[pos++] = (byte) (this.totalEntries % 128);
      for (int m = 0; m < this.totalEntries; ++m) {
        int score = this.scores[m];
        // sign byte followed by three 7-bit groups
        if (score < 0) {
          data[pos++] = 1;
          score = -score;
        }
        else {
          data[pos++] = 0;
        }
        // 1500 is written as 0, 0, 11, 92; magnitudes must stay below 128 * 16384 = 2,097,152 for
        // the top group to fit the 7-bit layout.
        data[pos++] = (byte) (score / 16384);
        data[pos++] = (byte) ((score & 0x3FFF) >> 7);
        data[pos++] = (byte) (score & 0x7F);
      }

      data[pos++] = (byte) (this.entryCount / 128);
      data[pos++] = (byte) (this.entryCount % 128);

      for (int m = 0; m < this.entryCount; ++m) {
        byte[] nameBytes = this.names[m].getBytes();
        int length = nameBytes.length;
        data[pos++] = (byte) (length / 128);
        data[pos++] = (byte) (length % 128);
        for (int i = 0; i < length; ++i) {
          data[pos++] = nameBytes[i];
        }
      }
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("In saveInfo(recstore): Exception caught:" + e);
    }
  }

  public final void setRawScore(int index, int value) {
    // Only the extra slots below scoreOffset can be set here; table entries change only through
    // insertScore.
    if (index < this.scoreOffset)
      this.scores[index] = value;
  }
}
