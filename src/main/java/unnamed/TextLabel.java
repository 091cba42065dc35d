/*
 * Drawable that pairs a string with a BitmapFont. The constructors take the font as an object or a
 * slot number, and the text literally or from ResourceCache's string table. measure caches the
 * width and line height once at construction. If the text or the font is null, both sizes stay 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel implements Drawable
{

  public TextLabel(String i_text)
  {
    this.font = BitmapFont.get(2);
    this.text = i_text;

    measure();
  }

  public TextLabel(String i_text, BitmapFont font )
  {
    this.font = font;
    this.text = i_text;

    measure();
  }

  public TextLabel(int i_asset, BitmapFont font )
  {
    this.font = font;
    this.text = ResourceCache.getString (i_asset);

    measure();
  }

  public TextLabel(int i_asset, int i_font )
  {
    this.font = BitmapFont.get(i_font);
    this.text = ResourceCache.getString (i_asset);

    measure();
  }

  public TextLabel(String i_text, int i_font )
  {
    this.font = BitmapFont.get(i_font);
    this.text = i_text;

    measure();
  }

  /**
   * Runs only from the constructors, so the sizes reflect the font and text at that moment.
   */
  private void measure()
  {
    if(text == null || font == null) return;

    this.textWidth = this.font.getStringWidth(text);
    this.textHeight = this.font.getLineHeight();
  }

  public final int getHeight()
  {
    return this.textHeight;
  }

  public final int getWidth()
  {
    return this.textWidth;
  }

  /**
   * xx and yy are the top-left of the text, as BitmapFont.drawString expects.
   */
  public final void paintAt(Graphics g, int xx, int yy)
  {
    this.font.drawString(g, this.text, xx, yy);
  }

  private BitmapFont font;
  private String text;
  private int textWidth,
              textHeight;

}
