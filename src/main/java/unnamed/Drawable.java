package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ресурс для рисования
 */
public interface Drawable {
	
	/**
	 * Вернуть ширину ресурса
	 * 
	 * @return	количество пикселей
	 */
	int getWidth();
	
	/**
	 * Вернуть высоту ресурса
	 * 
	 * @return	количество пикселей
	 */
	int getHeight();
	
	/**
	 * Нарисовать ресурс
	 *
	 * @param g			графический контекст
	 * @param x			координата по оси X
	 * @param y			координата по оси Y
	 */
	public void paintAt(Graphics g, int x, int y);
}
