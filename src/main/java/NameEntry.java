/*
 * Shows an on-screen keyboard for typing a name and moves its cursor from the shared key flags of
 * a BitmapFont. The typed text lives in the font's text field, so drawText shows it wherever the
 * "ABCDE" placeholder is drawn. The grid has 7 columns and 4 rows holding A to Z in row order,
 * with the last two cells of the bottom row joined into one end field. A caller runs update each
 * tick and drawKeyboard to paint, until update returns false when fire is pressed on the end
 * field.
 */
import javax.microedition.lcdui.Graphics;

public final class NameEntry
{
  private int screenWidth;
  private int screenHeight;
  private int gridLeft;
  private int gridRight;
  private int gridTop;
  private int gridBottom;
  private int textX;
  private int textY;
  private BitmapFont font;
  /**
   * Longest text update will build; further letters are ignored.
   */
  private int maxLength;
  /**
   * Cursor cell: column 0-6 and row 0-3; on row 3, columns 5 and 6 both mean the end field.
   */
  private int cursorColumn;
  private int cursorRow;

  public NameEntry(int screenWidth, int screenHeight, int gridLeft, int gridTop, int gridRight, int gridBottom, int textX, int textY, BitmapFont font, String text, int maxLength)
  {
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.gridLeft = gridLeft;
    this.gridTop = gridTop;
    this.gridRight = gridRight;
    this.gridBottom = gridBottom;
    this.textX = textX;
    this.textY = textY;
    this.font = font;
    font.text = text;
    this.maxLength = maxLength;
  }

  public final void drawKeyboard(Graphics g)
  {
    int gridWidth = this.gridRight - this.gridLeft;
    int gridHeight = this.gridBottom - this.gridTop;
    // Cells divide the grid evenly and drop remainders; a 140 x 80 grid gives 20 x 20 cells.
    int cellHeight = gridHeight / 4;
    int cellWidth = gridWidth / 7;
    // Offsets centre a glyph in its cell using the font current on entry, which is font 1 if
    // nothing has changed it since the previous call's setFont(1).
    int offsetX = cellWidth / 2 - this.font.charWidths[this.font.currentFont] / 2;
    int offsetY = cellHeight / 2 - this.font.charHeights[this.font.currentFont] / 2;
    int letter = 65;
    int row;
    int column;
    for (row = 0; row < 4; ++row)
    {
      for (column = 0; column < 7; ++column)
      {
        // the last two cells of the bottom row form the field that ends input
        if ((column >= 5) && (row >= 3))
          continue;
        // Skipping the end-field cells keeps the letter sequence in step with the formula in
        // update: row 3 holds letters 21 to 25, 'V' to 'Z'.
        this.font.drawChar(g, this.gridLeft + offsetX + column * cellWidth, this.gridTop + offsetY + row * cellHeight, (char)letter);
        ++letter;
      }
    }
    this.font.setFont(0);
    // Translation 31 labels the end field; translations 28 and 29 are anchored bottom (32) and
    // right plus bottom (40) over the full screen, and 30 is drawn at textX, textY.
    this.font.drawTranslation(g, this.gridLeft + offsetX + 5 * cellWidth - 2, this.gridTop + offsetY + 3 * cellHeight, 31);
    this.font.drawAligned(g, 0, 0, 28, 32);
    this.font.drawAligned(g, 0, 0, 29, 40);
    this.font.drawTranslation(g, this.textX, this.textY, 30);
    // drawText leaves the clip on the last glyph's cell, so it is reset before the cursor outline
    // is drawn.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.setColor(204, 153, 0);
    // The end field gets one outline two cells wide; any other cell gets a one-cell outline.
    if (((this.cursorColumn == 5) || (this.cursorColumn == 6)) && (this.cursorRow == 3))
    {
      g.drawLine(this.gridLeft + 5 * cellWidth, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + 5 * cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight);
      g.drawLine(this.gridLeft + 5 * cellWidth, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + 5 * cellWidth + cellWidth * 2, this.gridTop + this.cursorRow * cellHeight);
      g.drawLine(this.gridLeft + 5 * cellWidth + cellWidth * 2, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + 5 * cellWidth + cellWidth * 2, this.gridTop + this.cursorRow * cellHeight + cellHeight);
      g.drawLine(this.gridLeft + 5 * cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight, this.gridLeft + 5 * cellWidth + cellWidth * 2, this.gridTop + this.cursorRow * cellHeight + cellHeight);
    }
    else
    {
      g.drawLine(this.gridLeft + this.cursorColumn * cellWidth, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + this.cursorColumn * cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight);
      g.drawLine(this.gridLeft + this.cursorColumn * cellWidth, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + this.cursorColumn * cellWidth + cellWidth, this.gridTop + this.cursorRow * cellHeight);
      g.drawLine(this.gridLeft + this.cursorColumn * cellWidth + cellWidth, this.gridTop + this.cursorRow * cellHeight, this.gridLeft + this.cursorColumn * cellWidth + cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight);
      g.drawLine(this.gridLeft + this.cursorColumn * cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight, this.gridLeft + this.cursorColumn * cellWidth + cellWidth, this.gridTop + this.cursorRow * cellHeight + cellHeight);
    }
    this.font.setFont(1);
    // The typed text starts one cell after the character count of translations[0], measured in the
    // current font's cell width.
    int labelX = this.textX + (this.font.translations[0].length() + 1) * this.font.charWidths[this.font.currentFont];
    this.font.drawLabel(g, labelX, this.textY, this.font.text);
  }

  /**
   * Returns false only when fire is pressed on the end field; otherwise true, meaning entry goes
   * on.
   */
  public final boolean update()
  {
    boolean changed = false;
    // Up and digits 1, 4, 7 step the column back, wrapping from 0 to 6; on the end field the
    // column is set to 5 first so the step lands on 4, treating the field as one cell.
    if ((this.font.upHeld) || (this.font.digitKeys[1]) || (this.font.digitKeys[4]) || (this.font.digitKeys[7]))
    {
      changed = true;
      if ((this.cursorRow == 3) && (this.cursorColumn == 6))
        this.cursorColumn = 5;
      this.cursorColumn -= 1;
      if (this.cursorColumn < 0)
        this.cursorColumn = 6;
    }
    // Down and digits 3, 6, 9 step the column forward, wrapping from 6 to 0; from the end field
    // the column is set to -1 so it lands on 0, and from row 3 column 4 it reaches the end field.
    if ((this.font.downHeld) || (this.font.digitKeys[3]) || (this.font.digitKeys[6]) || (this.font.digitKeys[9]))
    {
      changed = true;
      if ((this.cursorRow == 3) && (this.cursorColumn == 5))
        this.cursorColumn = -1;
      this.cursorColumn += 1;
      if (this.cursorColumn > 6)
        this.cursorColumn = 0;
    }
    // Left and digits 1, 2, 3 move up a row, right and digits 7, 8, 9 move down, both with wrap;
    // digits 1, 3, 7 and 9 therefore move diagonally.
    if ((this.font.leftHeld) || (this.font.digitKeys[1]) || (this.font.digitKeys[2]) || (this.font.digitKeys[3]))
    {
      changed = true;
      this.cursorRow -= 1;
      if (this.cursorRow < 0)
        this.cursorRow = 3;
    }
    if ((this.font.rightHeld) || (this.font.digitKeys[7]) || (this.font.digitKeys[8]) || (this.font.digitKeys[9]))
    {
      changed = true;
      this.cursorRow += 1;
      if (this.cursorRow > 3)
        this.cursorRow = 0;
    }
    if ((this.font.fireHeld) || (this.font.digitKeys[5]))
    {
      changed = true;
      // selecting the end field finishes the entry
      if (((this.cursorColumn == 5) || (this.cursorColumn == 6)) && (this.cursorRow == 3))
        return false;
      // The end-field return above happens before resetKeys, leaving fire held for the caller. The
      // letter is 'A' + column + 7 * row: row 1, column 2 gives 65 + 2 + 7 = 74, 'J'.
      if (this.font.text.length() < this.maxLength)
        this.font.text = this.font.text + (char)(0x41 + this.cursorColumn + this.cursorRow * 7);
    }
    if (this.font.actionHeld)
    {
      // Clearing only actionHeld makes each press delete one character; it doesn't set changed, so
      // other flags stay held.
      this.font.actionHeld = false;
      if (this.font.text.length() > 0)
        this.font.text = this.font.text.substring(0, this.font.text.length() - 1);
    }
    // Clearing all flags after a move or a letter makes one press act once, however many ticks the
    // key stays down.
    if (changed)
      this.font.resetKeys();
    return true;
  }
}
