/*
 * Wraps an image from ResourceCache as a Drawable, keeping its size from construction and drawing
 * it at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite implements Drawable {
    private Image image;
    private int width;
    private int height;

    public ImageSprite(int s) {
        image = ResourceCache.getImage(s);
        updateSize();
    }

    /**
     * A missing image leaves width and height at 0.
     */
    private void updateSize() {
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final void paintAt(Graphics g, int x, int y) {
        GameScreen.drawImage(g, image, x, y, 0);
    }
}
