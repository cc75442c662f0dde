/*
 * Draws text from bitmap font sheets, loads the strings for one locale from a bundled file, plays
 * MIDI tracks and records which keys are held. A caller builds it with the screen size and font
 * count, then calls setLocale, which reads that locale's section of /level/trad.txt into
 * translations and then measures every line for each font; drawing by index depends on those
 * widths. The key flags and digitKeys are public and shared: screens that own this object forward
 * key events to onKeyPress and onKeyRelease, poll the flags, and call resetKeys once a press has
 * been handled. Up to three music slots are filled by loadMusic and driven by playTrack,
 * pauseMusic and resumeMusic.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class BitmapFont
{
	/**
	 * Screen size; drawAligned and drawNumber align within this whole area before adding their x
	 * and y.
	 */
	private int width;
	private int height;
	
	/**
	 * Shown by drawText in place of the string "ABCDE"; NameEntry edits it.
	 */
	public String text;
	
	public boolean cheatActivated = false;
	/**
	 * Positions reached so far in the two cheat sequences; a key that doesn't match the next
	 * expected code sends the position back to 0.
	 */
	private int cheatIndex1;
	private int cheatIndex2;
	
	private static final int[] cheatSequence1 = { 52, 54, 50, 56, 52, 54, 50, 56 };
	private static final int[] cheatSequence2 = { 50, 52, 56, 54, 54, 56, 52, 50, 53 };
	
	/**
	 * Pairs of key codes: entries 0-1 set leftHeld, 2-3 rightHeld, 4-5 upHeld, 6-7 downHeld, 8-9
	 * fireHeld and 10-11 actionHeld.
	 */
	private static final int[] keyCodes = { -1, 1, -2, 6, -3, 2, -4, 5, -5, -6, -7, -8 };
	
	/**
	 * Held state of the digit keys, indexed by key code minus 48, so codes 48 to 57 map to 0 to 9.
	 */
	public boolean[] digitKeys;
	
	public boolean leftHeld = false;
	public boolean rightHeld = false;
	public boolean upHeld = false;
	public boolean downHeld = false;
	public boolean fireHeld = false;
	public boolean actionHeld = false;
	
	/**
	 * Capacity of translations and of each row of lineWidths.
	 */
	public static int maxTranslations = 350;
	
	/**
	 * Static, so every instance reads and writes the same locale.
	 */
	private static String locale;
	
	public String[] translations;
	
	private int translationCount;
	
	public int currentFont;
	
	private int fontCount;
	private Image[] fontImages;
	/**
	 * Per-font glyph cell size, derived from the sheet image in computeWidths; these arrays hold
	 * three fonts, so fontCount must not exceed 3.
	 */
	public int[] charWidths;
	public int[] charHeights;
	/**
	 * Per-font horizontal step after a glyph and after a blank, both set by computeWidths.
	 */
	private int[] advanceWidths;
	private int[] spaceWidths;
	/**
	 * Pixel width of each translation line per font, indexed [font][line].
	 */
	private int[][] lineWidths;
	
	private InputStream[] midiStreams;
	private Player[] players;
	
	/**
	 * Last slot passed to playTrack, or -1 before any track has started; resumeMusic and
	 * pauseMusic act on it.
	 */
	private int currentTrack;
	
	public boolean audioEnabled = false;
	public boolean audioReady = true;
	
	public BitmapFont(int width, int height, int fontCount)
	{
		this.digitKeys = new boolean[10];
		this.charWidths = new int[3];
		this.charHeights = new int[3];
		this.advanceWidths = new int[3];
		this.spaceWidths = new int[3];
		
		this.text = "";
		
		this.width = width;
		this.height = height;
		
		this.currentFont = 0;
		this.fontCount = fontCount;
		this.fontImages = new Image[fontCount];
		// One try covers the whole loop, so the first image that fails to load stops the loop and
		// leaves the later entries null.
		try
		{
			for (int i = 0; i < fontCount; ++i)
			{
				this.fontImages[i] = Image.createImage("/pak/RegularFont" + i + ".png");
			}
		}
		catch (Exception e)
		{
			System.out.println("Didnt find the font file (.png)");
		}
		// The locale comes from IronBreak.language first, then the device's microedition.locale
		// property, then "en"; the strings themselves are only read when setLocale runs.
		locale = IronBreak.language;
		if (locale == null) {
			locale = System.getProperty("microedition.locale");
		}
		if (locale == null) {
			locale = "en";
		}
		this.translations = new String[maxTranslations];
		this.lineWidths = new int[3][maxTranslations];
		
		this.audioEnabled = true;
		this.currentTrack = -1;
		this.midiStreams = new InputStream[3];
		this.players = new Player[3];
		for (int j = 0; j < 3; ++j) {
			this.players[j] = null;
		}
		resetKeys();
		
		System.gc();
	}
	
	public final void onKeyPress(int keyCode)
	{
		if (cheatSequence1[cheatIndex1] == keyCode)
		{
			++cheatIndex1;
			if (cheatIndex1 == cheatSequence1.length) {
				cheatIndex1 = 0;
			}
		}
		else
		{
			cheatIndex1 = 0;
		}
		// Completing this sequence sets cheatActivated and restarts matching; a key that breaks it
		// clears the flag, including the next key after completion unless that key is the
		// sequence's first code. A mismatch restarts at 0 without testing the same key against the
		// first element.
		if (cheatSequence2[cheatIndex2] == keyCode)
		{
			++cheatIndex2;
			if (cheatIndex2 == cheatSequence2.length)
			{
				cheatActivated = true;
				cheatIndex2 = 0;
			}
		}
		else
		{
			cheatIndex2 = 0;
			cheatActivated = false;
		}
		// Each action flag is raised by either of its two codes and stays set until onKeyRelease
		// or resetKeys.
		if ((keyCode == keyCodes[0]) || (keyCode == keyCodes[1])) {
			leftHeld = true;
		}
		if ((keyCode == keyCodes[2]) || (keyCode == keyCodes[3])) {
			rightHeld = true;
		}
		if ((keyCode == keyCodes[4]) || (keyCode == keyCodes[5])) {
			upHeld = true;
		}
		if ((keyCode == keyCodes[6]) || (keyCode == keyCodes[7])) {
			downHeld = true;
		}
		if ((keyCode == keyCodes[8]) || (keyCode == keyCodes[9])) {
			fireHeld = true;
		}
		if ((keyCode == keyCodes[10]) || (keyCode == keyCodes[11])) {
			actionHeld = true;
		}
		if ((keyCode >= 48) && (keyCode <= 57)) {
			digitKeys[(keyCode - 48)] = true;
		}
	}
	
	public final void onKeyRelease(int keyCode)
	{
		if ((keyCode == keyCodes[0]) || (keyCode == keyCodes[1])) {
			leftHeld = false;
		}
		if ((keyCode == keyCodes[2]) || (keyCode == keyCodes[3])) {
			rightHeld = false;
		}
		if ((keyCode == keyCodes[4]) || (keyCode == keyCodes[5])) {
			upHeld = false;
		}
		if ((keyCode == keyCodes[6]) || (keyCode == keyCodes[7])) {
			downHeld = false;
		}
		if ((keyCode == keyCodes[8]) || (keyCode == keyCodes[9])) {
			fireHeld = false;
		}
		if ((keyCode == keyCodes[10]) || (keyCode == keyCodes[11])) {
			actionHeld = false;
		}
		if ((keyCode >= 48) && (keyCode <= 57)) {
			digitKeys[(keyCode - 48)] = false;
		}
	}
	
	/**
	 * Clears every held flag so a press already handled isn't seen again on the next poll; cheat
	 * progress and cheatActivated are kept.
	 */
	public final void resetKeys()
	{
		for (int i = 0; i < 10; ++i) {
			digitKeys[i] = false;
		}
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		fireHeld = false;
		actionHeld = false;
	}
	
	public final void setLocale(String newLocale)
	{
		locale = newLocale;
		// Strings must be loaded before computeWidths, which measures translationCount lines.
		loadTranslations();
		for (int i = 0; i < this.fontCount; ++i) {
			computeWidths(i);
		}
	}
	
	// reads the lines following the "[locale]" section header up to the next '['
	private boolean loadTranslations()
	{
		// Lines are stored from index 0 on each load, so a new locale overwrites the previous
		// strings.
		this.translationCount = 0;
		
		int length = locale.length();
		
		byte[] buffer = new byte[1];
		// The header is compared byte by byte for locale.length() bytes only and the rest up to
		// ']' is skipped, so a header "[en_GB]" matches locale "en".
		byte[] localeBytes = locale.getBytes();
		
		InputStream stream = getClass().getResourceAsStream("/level/trad.txt");
		
		boolean found = false;
		try
		{
			while (!found)
			{
				// a locale with no section header fails at end of stream
				if (stream.read(buffer) < 0) {
					throw new EOFException();
				}
				// 91 and 93 are the ASCII codes of '[' and ']'; any '[' met while searching starts
				// a header comparison.
				if (buffer[0] == 91)
				{
					found = true;
					for (int j = 0; j < length; ++j)
					{
						stream.read(buffer);
						if (buffer[0] != localeBytes[j])
						{
							j = length;
							found = false;
						}
					}
					while (buffer[0] != 93) {
						stream.read(buffer);
					}
				}
			}
			String line = "";
			
			// These two reads skip the two-byte line break after the header, so the file is
			// expected to use CR LF line ends.
			stream.read(buffer);
			stream.read(buffer);
			while (buffer[0] != 91)
			{
				stream.read(buffer);
				// On a CR (13) the LF and the next line's first byte are read, the finished line
				// is stored, and that first byte begins the new line below unless it is the '['
				// that ends the section.
				if (buffer[0] == 13)
				{
					stream.read(buffer);
					stream.read(buffer);
					
					this.translations[this.translationCount] = line;
					line = "";
					
					++this.translationCount;
					if (this.translationCount == maxTranslations) {
						System.out.println("iNofTrads>MAXNOFTRADS !! make MAXNOFTRADS bigger !(MultiOutPut Class)");
					}
				}
				if (buffer[0] != 91) {
					line = line + (char)buffer[0];
				}
			}
			stream.close();
			
			// Returns true once a section is read; an IOException, including the EOFException for
			// a locale with no section, returns false with the lines read so far counted.
			return true;
		}
		catch (IOException e)
		{
			System.out.println("ERROR: chargement trad.txt");
		}
		return false;
	}
	
	private void computeWidths(int font)
	{
		// The sheet is a grid of 13 columns by 5 rows, so a 130 x 60 image gives 10 x 12 cells and
		// a space width of 10 / 2 + 1 = 6.
		this.charWidths[font] = (this.fontImages[font].getWidth() / 13);
		this.charHeights[font] = (this.fontImages[font].getHeight() / 5);
		
		this.advanceWidths[font] = this.charWidths[font];
		
		this.spaceWidths[font] = (this.advanceWidths[font] / 2 + 1);
		// Only a line's last character decides the 3-pixel pad: with 10-pixel glyphs "OK" measures
		// 23, while "OK " measures 26 with no pad.
		boolean endsWithGlyph = false;
		for (int i = 0; i < this.translationCount; ++i)
		{
			this.lineWidths[font][i] = 0;
			for (int j = 0; j < this.translations[i].length(); ++j)
			{
				endsWithGlyph = false;
				if (this.translations[i].charAt(j) == ' ')
				{
					this.lineWidths[font][i] += this.spaceWidths[font];
				}
				else
				{
					endsWithGlyph = true;
					this.lineWidths[font][i] += this.advanceWidths[font];
				}
			}
			if (endsWithGlyph) {
				this.lineWidths[font][i] += 3;
			}
		}
	}
	
	/**
	 * Bit 0x8 right-aligns, 0x20 bottom-aligns, 0x2 centres horizontally and 0x1 vertically; the
	 * centring bits are tested last, so they win over 0x8 and 0x20. The index must name a loaded
	 * line.
	 */
	public final void drawAligned(Graphics g, int x, int y, int index, int anchor)
	{
		if (index < maxTranslations)
		{
			int offsetX = 0;
			int offsetY = 0;
			if ((anchor & 0x8) != 0) {
				offsetX = this.width - this.lineWidths[this.currentFont][index];
			}
			if ((anchor & 0x20) != 0) {
				offsetY = this.height - this.charHeights[this.currentFont];
			}
			if ((anchor & 0x2) != 0) {
				// Subtraction binds tighter than >>, so this is (width - lineWidth) / 2: a
				// 176-pixel width and a 60-pixel line give 58.
				offsetX = this.width - this.lineWidths[this.currentFont][index] >> 1;
			}
			if ((anchor & 0x1) != 0) {
				offsetY = this.height - this.charHeights[this.currentFont] >> 1;
			}
			drawTranslation(g, offsetX + x, offsetY + y, index);
		}
	}
	
	public final void drawTranslation(Graphics g, int x, int y, int index)
	{
		if (index < maxTranslations) {
			drawText(g, x, y, this.translations[index]);
		}
	}
	
	/**
	 * Draws one glyph per character left to right from x, with y as the top of the cells; space
	 * and '*' only advance by the space width.
	 */
	public final void drawText(Graphics g, int x, int y, String string)
	{
		// "ABCDE" is a placeholder for the text being entered
		if (string.compareTo("ABCDE") == 0) {
			string = this.text;
		}
		int length = string.length();
		for (int k = 0; k < length; ++k) {
			boolean blank = false;
			int glyph;
			int sourceX;
			if ((glyph = string.charAt(k)) == 32)
			{
				blank = true;
			}
			else
			{
				blank = false;
				// Glyph index: 'a'-'z' map to 0-25, 'A'-'Z' to 26-51, '0'-'9' to 52-61, '-' to 62,
				// '.' to 63 and '@' to 64; other codes are used unchanged.
				if ((glyph >= 97) && (glyph <= 122))
				{
					glyph -= 97;
				}
				else if ((glyph >= 65) && (glyph <= 90))
				{
					glyph -= 39;
				}
				else if ((glyph >= 48) && (glyph <= 57))
				{
					glyph += 4;
				}
				else
				{
					if (glyph == 42) {
						blank = true;
					}
					if (glyph == 45) {
						glyph = 62;
					}
					if (glyph == 46) {
						glyph = 63;
					}
					if (glyph == 64) {
						glyph = 64;
					}
				}
			}
			// Index to cell: 'B' (66) becomes 27, which is column 27 % 13 = 1 and row 27 / 13 = 2
			// of the sheet.
			sourceX = glyph % 13 * this.charWidths[this.currentFont];
			
			int sourceY = glyph / 13 * this.charHeights[this.currentFont];
			
			if (!blank)
			{
				// The clip limits drawing to one cell, and the whole sheet is drawn shifted so the
				// chosen cell lands at x, y; the clip stays set afterwards, so callers drawing
				// other shapes reset it.
				g.setClip(x, y, this.charWidths[this.currentFont], this.charHeights[this.currentFont]);
				g.drawImage(this.fontImages[this.currentFont], x - sourceX, y - sourceY, 0);
				x += this.advanceWidths[this.currentFont];
			}
			else
			{
				x += this.spaceWidths[this.currentFont];
			}
		}
	}
	
	public final void drawChar(Graphics g, int x, int y, char c)
	{
		drawText(g, x, y, new StringBuffer().append(c).toString());
	}
	
	public final void drawLabel(Graphics g, int x, int y, String string)
	{
		drawText(g, x, y, string);
	}
	
	/**
	 * Width is one cell plus one advance per extra decimal digit: 1234 divides three times, giving
	 * 4 cells; anchor bits act as in drawAligned.
	 */
	public final void drawNumber(Graphics g, int x, int y, int value, int anchor)
	{
		int offsetX = 0;
		int offsetY = 0;
		int remaining = value;
		
		int textWidth = this.charWidths[this.currentFont];
		while (remaining > 9)
		{
			remaining /= 10;
			
			textWidth += this.advanceWidths[this.currentFont];
		}
		if ((anchor & 0x8) != 0) {
			offsetX = this.width - textWidth;
		}
		if ((anchor & 0x20) != 0) {
			offsetY = this.height - this.charHeights[this.currentFont];
		}
		if ((anchor & 0x2) != 0) {
			offsetX = this.width - textWidth >> 1;
		}
		if ((anchor & 0x1) != 0) {
			offsetY = (this.height - this.charHeights[this.currentFont]) >> 1;
		}
		drawLabel(g, offsetX + x, offsetY + y, new StringBuffer().append(value).toString());
	}
	
	/**
	 * Values outside 0 to fontCount - 1 are ignored and the current font stays in use.
	 */
	public final void setFont(int font)
	{
		if (font == this.currentFont) {
			return;
		}
		if ((font < 0) || (font >= this.fontCount)) {
			return;
		}
		this.currentFont = font;
	}
	
	/**
	 * Realizes and prefetches a MIDI player for slot 0-2; loop makes it repeat endlessly,
	 * otherwise it plays once. Media and I/O errors end the method without a message.
	 */
	public final void loadMusic(String path, boolean flag, boolean loop, int slot) {
		try {
			this.midiStreams[slot] = getClass().getResourceAsStream(path);
			this.players[slot] = Manager.createPlayer(this.midiStreams[slot], "audio/midi");
			this.players[slot].realize();
			this.players[slot].prefetch();
			
			if (loop) {
				this.players[slot].setLoopCount(-1);
			} else {
				this.players[slot].setLoopCount(1);
			}
		} catch (MediaException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}
	
	public final void resumeMusic()
	{
		if (this.currentTrack != -1) {
			playTrack(this.currentTrack);
		}
	}
	
	/**
	 * Does nothing for slots 3 and up, empty slots, or when audioEnabled is false; otherwise the
	 * slot becomes currentTrack for resumeMusic and pauseMusic.
	 */
	public final void playTrack(int track)
	{
		if (track >= 3) {
			return;
		}
		if (this.players[track] == null) {
			return;
		}
		if (!this.audioEnabled) {
			return;
		}
		this.currentTrack = track;
		try
		{
			this.players[track].start();
		}
		catch (MediaException e)
		{
			System.out.println("Start musix exc: " + e);
		}
	}
	
	/**
	 * Stops rather than closes the player, so resumeMusic can start the same player again.
	 */
	public final void pauseMusic()
	{
		if (this.currentTrack != -1) {
			stopTrack(this.currentTrack);
		}
	}
	
	private void stopTrack(int track)
	{
		try
		{
			this.players[track].stop();
		}
		catch (MediaException e)
		{
			System.out.println("Stop musix exc: " + e);
		}
	}
}
