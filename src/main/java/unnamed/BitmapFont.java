/*
 * Renders text from one sprite-sheet image, with the glyph layout read from a companion descriptor
 * stream. initFonts fills a four-slot static table once, deriving each descriptor path from its
 * image path; a slot is left null when the image or the descriptor read fails. Drawing and
 * measuring both scan the glyph rows linearly for every character. drawString clips to one glyph
 * cell and draws the whole sheet offset so only that cell shows. The width methods subtract
 * spacing per character, the same step drawString uses to advance x.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

  /**
   * Returns false when the image is missing or any read throws, and loadFont then discards the
   * instance. maxAdvance is only ever raised here, starting from 0.
   */
  private boolean loadGlyphs(int i_asset, String i_desc)
  {
    this.sheet = ResourceCache.getImage(i_asset);
    if(this.sheet == null) return false;

    DataInputStream dataStream = new DataInputStream(SoundManager.getResource(SoundManager.toResourcePath(i_desc, true)));

    try
    {
      // leading value of the descriptor is not used
      dataStream.readInt();
      // The header is six big-endian ints in this fixed order, read right after the skipped
      // leading int.
      this.rowCount = dataStream.readInt();
      this.spacing = dataStream.readInt();
      this.baseline = dataStream.readInt();
      this.clipTop = dataStream.readInt();
      this.trim = dataStream.readInt();
      this.lineHeight = dataStream.readInt();

      this.glyphChars = new char[this.rowCount][];
      this.glyphAdvances = new int[this.rowCount][];
      this.glyphCounts = new int[this.rowCount];

      // Each row is a count followed by that many (char, int advance) pairs. The glyphs of a row
      // lie left to right in one horizontal strip of the sheet, which is why drawString sums the
      // advances that precede a match.
      for(int i = 0; i < this.rowCount; ++i)
      {
        this.glyphCounts[i] = dataStream.readInt();
        this.glyphChars[i] = new char[this.glyphCounts[i]];
        this.glyphAdvances[i] = new int[this.glyphCounts[i]];

        for(int j = 0; j < this.glyphCounts[i]; ++j)
        {
          this.glyphChars[i][j] = dataStream.readChar();
          this.glyphAdvances[i][j] = dataStream.readInt();

          if(this.maxAdvance < this.glyphAdvances[i][j]) this.maxAdvance = this.glyphAdvances[i][j];
        }
      }

      dataStream.close();
    }
    catch (Exception exception)
    {
      // Garbage collection runs on both the failure and success paths.
      GameScreen.runGarbageCollection();
      return false;
    }

    GameScreen.runGarbageCollection();
    return true;
  }

  /**
   * The descriptor path swaps ".png" for ".dsc", e.g. "/x.png" becomes "/x.dsc". If the play
   * command is at or past stopCommand, or that resource is absent, slashes are removed and "/rff_"
   * is prefixed, giving "/rff_x.dsc". For asset -1, getPath returns null, so the slot stays null.
   */
  private static void loadFont(int i_font, int i_asset)
  {
    String s_path, s_desc;
    StringBuffer buf;

    if((s_path = ResourceCache.getPath(i_asset)) != null)
    {
      s_desc = s_path.substring(0, s_path.length() - ".png".length()) + ".dsc";

      if(SoundManager.getPlayCommand() >= SoundManager.stopCommand)
      {
        s_desc = SoundManager.removeChar(s_desc, '/');
        buf = new StringBuffer();
        s_desc = buf.append("/rff_").append(s_desc).toString();
      }
      else if(!GameUtil.resourceExists(SoundManager.toResourcePath(s_desc, true)))
      {
        s_desc = SoundManager.removeChar(s_desc, '/');
        buf = new StringBuffer();
        s_desc = buf.append("/rff_").append(s_desc).toString();
      }

      fonts[i_font] = new BitmapFont();
      if(!fonts[i_font].loadGlyphs(i_asset, s_desc)) fonts[i_font] = null;
    }
  }

  /**
   * Returns null for a slot that failed to load. Calling it before initFonts throws, because the
   * table is still null.
   */
  public static BitmapFont get(int i_font)
  {
    return BitmapFont.fonts[i_font];
  }

  /**
   * The null check makes this run once. Slot 3 is given asset -1, so it always stays null.
   */
  public static void initFonts()
  {
    if(fonts == null)
    {
      fonts = new BitmapFont[4];

      loadFont(0, 59);
      loadFont(1, 60);
      loadFont(2, 61);
      loadFont(3, -1);
    }
  }

  public final void drawString(Graphics g, String text, int xx, int yy)
  {
    int charAdvance, cellYStart, i, j;

    boolean found = false;

    for(i = 0; i < text.length(); ++i)
    {
      found = false;

      for(j = 0; j < this.rowCount; ++j)
      {
        charAdvance = 0;

        // This is the vertical offset of row j in the sheet. For example, lineHeight 12, baseline
        // 10, spacing 2 and j=1 give 12 + 9 = 21, so the sheet is drawn at yy-21.
        cellYStart = (j * this.lineHeight) + (this.baseline - this.spacing + 1);

        for(int k = 0; k < this.glyphCounts[j]; ++k)
        {
          if(this.glyphChars[j][k] != text.charAt(i))
          {
            charAdvance += this.glyphAdvances[j][k];
            continue;
          }

          // Pushing and popping the clip keeps the narrowed clip from affecting later drawing.
          GameScreen.pushClip(g);

          // The clip is advance minus trim wide and lineHeight minus clipTop tall, starting
          // clipTop below yy.
          g.clipRect(xx, yy + this.clipTop, this.glyphAdvances[j][k] - this.trim, this.lineHeight - this.clipTop);
          GameScreen.drawImage(g, this.sheet, xx - charAdvance, yy - cellYStart, 0);

          GameScreen.popClip(g);

          found = true;
          break;
        }

        if(found) break;
      }

      // A character with no glyph gets width 0, so x moves back by spacing.
      xx += this.getCharWidth(text.charAt(i)) - spacing;
    }
  }

  public final int getStringWidth(String text)
  {
    int width = 0;

    for(int i = 0; i < text.length(); ++i) width += this.getCharWidth(text.charAt(i)) - this.spacing;

    return width;
  }

  /**
   * Matches the clip height drawString uses for a glyph cell.
   */
  public final int getLineHeight()
  {
    return this.lineHeight - this.clipTop;
  }

  /**
   * The first match wins, so a character listed in two rows takes the earlier row's advance.
   * Unknown characters return 0.
   */
  private int getCharWidth(char c)
  {
    for(int i = 0; i < this.rowCount; ++i)
    {
      for(int j = 0; j < this.glyphCounts[i]; ++j)
      {
        if(this.glyphChars[i][j] == c) return this.glyphAdvances[i][j] - this.trim;
      }
    }

    return 0;
  }

  /**
   * Subtraction binds before >>, so this is (screen width - text width) / 2. Text wider than the
   * screen gives a negative x.
   */
  public final int getCenteredX(String text)
  {
    return GameScreen.getScreenWidth() - this.getStringWidth(text) >> 1;
  }

  /**
   * Only end is clamped. With "abcdef", offset 4 and length 5, end becomes 6 and two characters
   * are measured. A negative offset throws from charAt.
   */
  public final int getSubstringWidth(String text, int offset, int length)
  {
    int width = 0,
        strLength = text.length(),
        end = offset + length;

    if(end > strLength) end = strLength;

    for(int i = offset; i < end; ++i) width += this.getCharWidth(text.charAt(i)) - this.spacing;

    return width;
  }

  private int lineHeight,
              clipTop,
              rowCount,
              baseline,
              trim,
              spacing;

  private char glyphChars[][];

  private int glyphAdvances[][], glyphCounts[];

  private Image sheet;

  /**
   * The largest raw advance in the descriptor, before trim is subtracted.
   */
  public int maxAdvance;

  private static BitmapFont[] fonts;

}
