package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Screen widget: images, a caption or item rows, focus neighbours and
 * pointer handling
 */
public final class Widget {
	public Widget leftNeighbor, rightNeighbor, upNeighbor, downNeighbor;

	private int[] bounds = new int[4];
	private int state;
	public int tag;

	private Vector textLines;
	public boolean active;
	private ItemRow[] rows;
	private BitmapFont font;
	private int[] imageIds;
	public boolean showFocusFrame; // focus frames are drawn only when set
	private static int widgetGlobalId = 0;
	private static int colorH = 0;
	private int iconPositionY;
	private int iconPositionX;
	private Image[] images;
	private int imageHeight;
	private int imageWidth;
	private int actionRow;
	private int actionColumn;
	private int actionCode;

	private int frameIdx;
	private MotionCurve touchArea;
	private static int[] palette;
	private static int paletteTransparency;
	private static boolean paletteReverse;
	public boolean highlighted;
	public boolean selected;

	public static void cyclePalette() {
		if (palette == null) {
			initPalette();
		}
		setHighlightColor(palette[paletteTransparency]);
		if (!paletteReverse) {
			paletteTransparency++;
			if (!(paletteTransparency < palette.length - 1)) {
				paletteReverse = true;
				paletteTransparency = palette.length - 1;
			}
		} else {
			paletteTransparency--;
			if (!(paletteTransparency > 0)) {
				paletteReverse = false;
				paletteTransparency = 0;
			}
		}
	}

	public final void setSelected(boolean activate) {
		if (activate) {
			SoundManager.playEffect(5, false);
		}

		selected = activate;

		if (listener != null) {
			listener.onItemChanged(this, actionColumn, actionRow,
					actionCode, activate);
		}
	}

	private static void initPalette() {
		palette = GameUtil.buildGradient(15, 0xFF0000, 0xFF6666);
		paletteTransparency = 0;
		paletteReverse = false;
	}

	private static void setHighlightColor(int color) {
		colorH = color;
	}

	public final int getImageId(int index) {
		return imageIds[index];
	}

	/*-------------------------------------------------------------------------
	 * Constructor/initializer/setters
	 *-----------------------------------------------------------------------*/

	public Widget(ItemRow[] rows, int x, int y, int imageId0, int imageId1,
			int icon_id, int id) {
		this.rows = rows;
		initialize(x, y, imageId0, imageId1, icon_id);

		tag = id;
	}

	public Widget(int x, int y, int imageId0, int imageId1, int icon_id, int id) {
		initialize(x, y, imageId0, imageId1, icon_id);
		tag = id;
	}

	public Widget(int x, int y, int imageId0, int imageId1, int icon_id,
			int id, BitmapFont f, int label_id) {
		initialize(x, y, imageId0, imageId1, icon_id);
		tag = id;
		font = f;
		setLabel(ResourceCache.getString(label_id));
	}

	public Widget(int x, int y, int imageId0, int imageId1, int icon_id,
			int id, BitmapFont f, String label) {
		initialize(x, y, imageId0, imageId1, icon_id);
		tag = id;
		font = f;
		setLabel(label);
	}

	public Widget(int x, int y, int imageId0, int imageId1, int icon_id) {
		initialize(x, y, imageId0, imageId1, icon_id);
	}

	// replaces the images, keeping the current position
	public final void setImages(int id0, int id1, int icon_id) {
		setImageIds(getX(), getY(), id0, id1, icon_id);
	}

	private void initialize(int x, int y, int imageId0, int imageId1,
			int icon_id) {
		tag = -1;
		iconPositionY = 0;
		iconPositionX = 0;
		frameIdx = -1;

		showFocusFrame = (SoundManager.getPlayCommand() < SoundManager.stopCommand);

		widgetGlobalId++;

		if (palette == null) {
			initPalette();
		}

		leftNeighbor = null;
		rightNeighbor = null;
		upNeighbor = null;
		downNeighbor = null;

		highlighted = false;
		setActive(true);

		parent = null;
		touchMargin = 0;
		touchArea = null;
		state = STATE_ITEM_NORMAL;

		setImageIds(x, y, imageId0, imageId1, icon_id);

		setSelected(false);
		font = BitmapFont.get(2);
	}

	public final void setAction(int row, int column, int code) {
		actionRow = row;
		actionColumn = column;
		actionCode = code;
	}

	public final int getHeight() {
		return GameUtil.rectHeight(bounds);
	}
	public final int getWidth() {
		return GameUtil.rectWidth(bounds);
	}

	public final int getX() {
		return bounds[0];
	}

	public final int getY() {
		return bounds[1];
	}

	public final void setPosition(int x, int y) {
		// -2 centers horizontally, -3 centers vertically
		if (x == -2) {
			x = (GameScreen.getScreenWidth() - imageWidth) >> 1;
		}
		if (y == -3) {
			y = (GameScreen.getScreenHeight() - imageHeight) >> 1;
		}
		GameUtil.setRect(bounds, x, y, GameUtil.rectWidth(bounds),
				GameUtil.rectHeight(bounds));
	}

	private void setImageIds(int x, int y, int imageId0, int imageId1,
			int icon_id) {
		if (imageId0 == 0) {
			imageId0 = -1;
		}
		if (imageId1 == 0) {
			imageId1 = -1;
		}
		if (icon_id == 0) {
			icon_id = -1;
		}

		imageIds = new int[3];
		imageIds[0] = imageId0;
		imageIds[1] = imageId1;
		imageIds[2] = icon_id;

		if (imageId0 != -1
				&& icon_id != -1) {
			images = new Image[3];
			images[0] = ResourceCache.getImage(imageId0);
			images[1] = ResourceCache.getImage(imageId1 != -1 ? imageId1 : imageId0);
			images[2] = ResourceCache.getImage(icon_id);
		}
		if (imageId0 != -1
				&& imageId1 != -1
				&& icon_id == -1) {
			images = new Image[2];
			images[0] = ResourceCache.getImage(imageId0);
			images[1] = ResourceCache.getImage(imageId1);
		}
		if (imageId0 != -1
				&& imageId1 == -1
				&& icon_id == -1) {
			images = new Image[1];
			images[0] = ResourceCache.getImage(imageId0);
			iconPositionX = 1;
			iconPositionY = 1;
		} // a single image is offset while pressed
		
		// the widget is drawn only if any image id was given
		visible = !(imageId0 == -1
				&& imageId1 == -1
				&& icon_id == -1);

		// determine the maximum size of the images
		imageHeight = 0;
		imageWidth = 0;
		if (imageId0 != -1
				|| imageId1 != -1
				|| icon_id != -1) {
			for (int i = 0; i < images.length; i++) {
				if (images[i].getWidth() > imageWidth) {
					imageWidth = images[i].getWidth();
				}
				if (images[i].getHeight() > imageHeight) {
					imageHeight = images[i].getHeight();
				}
			}
		}

		// -2 centers horizontally, -3 centers vertically
		if (x == -2) {
			x = (GameScreen.getScreenWidth() - imageWidth) >> 1;
		}
		if (y == -3) {
			y = (GameScreen.getScreenHeight() - imageHeight) >> 1;
		}
		GameUtil.setRect(bounds, x, y, imageWidth, imageHeight);
	}

	public final void setTouchOffset(int touchHeader, int touchBody) {
		if (touchArea == null) {
			touchArea = new MotionCurve();
		}
		touchArea.setHold(touchHeader, touchBody);
	}

	public final void setActive(boolean active) {
		this.active = active;
		state = (active) ? STATE_ITEM_NORMAL : STATE_ITEM_DISABLED;
	}

	private void setLabel(String label) {
		textLines = new Vector();
		GameUtil.wrapTextLines(textLines, font, label,
				GameUtil.percentOf(95, getWidth()));
	}

	private void drawFocus(Graphics g, Image i, int x, int y) {
		if (!showFocusFrame || !active) // ignore when the item is disabled
			return; // don't draw selection hint when not active in the first place

		if (highlighted) {
			int w = i.getWidth();
			int h = i.getHeight();
			if (frameIdx != -1) {
				GameScreen.drawSprite(g, frameIdx, x, y, 0);
			} else { // draw straight rectangle
				g.setColor(colorH);
				g.drawRect(x - 1, y - 1, w + 2, h + 2);
				g.drawRect(x - 2, y - 2, w + 2, h + 2);
			}
		}
	}

	public boolean visible;

	/*-------------------------------------------------------------------------
	 * Drawing
	 *-----------------------------------------------------------------------*/

	public final void paint(Graphics g) {
		int imageX, imageY;
		if (!visible) { // non-data button, just ignore
			return;
		}
		imageX = 0;
		imageY = 0;

		/*
		 * Draw the images if they are provided
		 */
		if (images != null) {
			if (images.length > 1) { // multi-state image set
				Image image;
				if ((image = images[state < images.length ? state : 0]) != null) {
					int drawX = bounds[0];
					int drawY = bounds[1];
					GameScreen.drawImage(g, image, drawX, drawY, 0);
					drawFocus(g, image, drawX, drawY); // show focus frame when
														// highlighted
				}
			} else { // single image
				switch (state) { // offset image while in "pressed" state
				case 1: // "pressed"
					imageX += iconPositionX;
					imageY += iconPositionY;
					break;
				default:
				}
				Image image;
				if ((image = images[0]) != null) {
					int drawX = imageX + bounds[0];
					int drawY = imageY + bounds[1];
					GameScreen.drawImage(g, image, drawX, drawY, 0);
					drawFocus(g, image, drawX, drawY); // show focus frame when
														// highlighted
				}
			}
		}

		/*
		 * Draw the item rows if there are any
		 */
		if (rows != null) {
			int lineY = 0; // measure the height of all the lines to be drawn
			for (int i = 0; i < rows.length; i++) {
				ItemRow line = rows[i];
				lineY += line.maxHeight;
			}

			lineY = ((GameUtil.rectHeight(bounds) - lineY) >> 1) - 1; // center
																		// the
																		// text
																		// block
																		// vertically
			for (int i = 0; i < rows.length; i++) {
				// always centered in the containing box
				ItemRow line = rows[i];
				int lineWidth = line.totalWidth;
				line.paintRow(g, imageX + bounds[0]
						+ ((GameUtil.rectWidth(bounds) - lineWidth) >> 1), imageY
						+ bounds[1] + lineY);
				lineY += line.maxHeight;
			}
		}

		/*
		 * Draw the caption text
		 */
		if (textLines != null) {
			BitmapFont drawFont;
			boolean drawText = true;

			drawFont = font;
			/*
			 * While the touch hold is active the alternate font is used; without
			 * one the caption is not drawn
			 */
			if (touchArea != null) {
				touchArea.tickHold();
				if (touchArea.isHolding()) {
					if (altFont == null) {
						drawText = false;
					} else {
						drawFont = altFont;
					}
				}
			}

			/*
			 * The line height is taken from the draw font, not the default one
			 */
			if (drawText && textLines.size() > 0) {
				int lineHeight = drawFont.getLineHeight();
				int heightCaption = lineHeight * textLines.size();
				int stage = 0;
				for (int i = 0; i < textLines.size(); stage += drawFont.getLineHeight(), i++) {
					String titleLabel = (String) textLines.elementAt(i);
					int offsetX = drawFont.getStringWidth(titleLabel);
					drawFont.drawString(g, titleLabel, imageX
							+ bounds[0]
							+ ((GameUtil.rectWidth(bounds) - offsetX) >> 1),
							stage + imageY + bounds[1]
									+ ((GameUtil.rectHeight(bounds) - heightCaption) >> 1));
				}
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * Button logic and methods
	 *-----------------------------------------------------------------------*/

	private static final int STATE_ITEM_DISABLED = 2;
	private static final int STATE_ITEM_NORMAL = 0;
	private static final int STATE_ITEM_PRESSED = 1;

	public int touchMargin;
	public ItemCallback listener;
	public Widget parent;
	public BitmapFont altFont;

	public final void handlePointer(int status, int x, int y) {
		if (!visible) { // non-data button, just ignore
			return;
		}
		if (active) { // if the component can respond
			boolean inside = false;
			if (touchMargin > 0) { // margin -> add offset to the input
									// coordinates)
				inside = GameUtil.rectContainsMargin(bounds, touchMargin, x, y);
			} else {
				inside = GameUtil.rectContains(bounds, x, y);
			}
			if (inside) {
				switch (status) {
				case TouchInput.POINTER_STATUS_NONE:
					state = STATE_ITEM_NORMAL;
					break;
				case TouchInput.POINTER_STATUS_PRESSED:
					state = STATE_ITEM_PRESSED;
					break;
				case TouchInput.POINTER_STATUS_DRAGGED:
					state = STATE_ITEM_PRESSED;
					break;
				case TouchInput.POINTER_STATUS_RELEASED:
					state = STATE_ITEM_NORMAL;
					setSelected(true);
					break;
				}
			} else { // release the selection if it was previously
						// pressed
				state = STATE_ITEM_NORMAL;
			}
		} else { // inactive menu button
			state = STATE_ITEM_DISABLED;
		}
	}

	public final void release() {
		// if the item has been pressed and released while inside, select it
		if (selected) {
			setSelected(false); // assume it has been released now
			if (tag != -1) {
				GameController.onItemActivated(this, tag); // execute command
			}
		}
	}
}
