/*
 * Lays out drawables in one horizontal row, keeping a running total width and the tallest item's
 * height as items are added. It then paints them left to right, each centred vertically within
 * that height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemRow {
	public int totalWidth;
	private Vector items;
	public int maxHeight;

	public ItemRow() {
		items = new Vector();
		maxHeight = 0;
		totalWidth = 0;
	}

	public final void addItem(Drawable item) {
		if (items != null) {
			items.addElement(item);
			// update total item width and height
			totalWidth += item.getWidth();
			int highestItem = 0;
			for (int i = 0; i < items.size(); i++) {
				Drawable slot = (Drawable) items.elementAt(i);
				if (highestItem < slot.getHeight()) {
					highestItem = slot.getHeight();
				}
			}
			maxHeight = highestItem;
		}
	}

	public final void paintRow(Graphics g, int startX, int startY) {
		if (items != null) {
			int nextX = startX;
			for (int i = 0; i < items.size(); i++) {
				Drawable slot = (Drawable) items.elementAt(i);
				// With maxHeight 20 and an item 12 high, the item is drawn 4 pixels below startY.
				slot.paintAt(g, nextX, startY + ((maxHeight - slot.getHeight()) >> 1));
				nextX += slot.getWidth();
			}
		}
	}

	public final int getCenteredX() {
		// A screen 240 wide and a row 180 wide give 30; a row wider than the screen gives a
		// negative x.
		return (GameScreen.getScreenWidth() - totalWidth) >> 1;
	}

	public static void clearItems(Drawable[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; array[i++] = null)
				;
		}
	}

	public static void addAllItems(ItemRow row, Drawable[] array) {
		if (row != null && array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					row.addItem(array[i]);
				}
			}
		}
	}
}
