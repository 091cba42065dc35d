/*
 * Holds one game piece's numeric type and screen position, and draws it centred in its cell from
 * images in ResourceCache. toImageId maps type codes to image ids for both draw and
 * computeMaxSize; a code with no mapping gives -1 and is not drawn. setX and setY fix the base
 * position, and each draw of the piece image recomputes drawX and drawY from that base.
 * computeMaxSize must run before getMaxWidth or getMaxHeight are read, which otherwise return 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Jewel {
	/**
	 * Type code; -1 marks an empty cell, see isEmpty.
	 */
	public byte type;
	
	/**
	 * Every code that toImageId maps; computeMaxSize scans only these codes, so the maxima cover
	 * only the types listed here.
	 */
	private static final byte[] typeCodes = { 
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
		10, 11, 12, 13, 14,
		16,
		17,
		20 
		};
	

	public boolean active = false;

	/**
	 * Координата для отрисовки по оси X
	 */
	public int drawX;

	/**
	 * Координата для отрисовки по оси Y
	 */
	public int drawY;

	/**
	 * Опорная (изначальная) координата фишки по оси X
	 */
	private int baseX;

	/**
	 * Опорная (изначальная) координата фишки по оси Y
	 */
	private int baseY;

	/**
	 * Ширина области фишки, по которой центрируется изображение
	 */
	public int cellWidth;

	/**
	 * Высота области фишки, по которой центрируется изображение
	 */
	public int cellHeight;

	public boolean selected;

	/**
	 * Нужно ли подсвечивать фишку
	 */
	public boolean highlighted;
	
	/**
	 * Максимальная ширина
	 */
	private static int maxWidth;
	
	/**
	 * Максимальная высота
	 */
	private static int maxHeight;

	/**
	 * Вычислить максимальные габариты фишки
	 */
	public static void computeMaxSize() {
		// Starts below any real size so the first scanned image always replaces it.
		maxHeight = maxWidth = -1;

		for( int i = 0; i < typeCodes.length; ++i ) {
			byte jt = toImageId( typeCodes[ i ] );

			if ( maxWidth < ResourceCache.getWidth( jt ) ) {
				maxWidth = ResourceCache.getWidth( jt );
			}

			if ( maxHeight < ResourceCache.getHeight( jt ) ) {
				maxHeight = ResourceCache.getHeight( jt );
			}
		}
	}
	
	/**
	 * Вернуть максимальную ширину фишки в пикселях
	 * 
	 * @return	ширина
	 */
	public static final int getMaxWidth()
	{
		return maxWidth;
	}

	/**
	 * Вернуть максимальную высоту фишки в пикселях
	 * 
	 * @return	высота
	 */
	public static final int getMaxHeight()
	{
		return maxHeight;
	}
	
	/**
	 * Возвращает ID изображения для типа фишки
	 * @param type
	 * @return - ID изображения
	 */
	public static byte toImageId( byte type ) {
		byte id = -1;
		switch ( type ) {
			case 0:
				id = 15;
				break;
			case 1:
				id = 7;
				break;
			case 2:
				id = 1;
				break;
			case 3:		
				id = 14;
				break;
			case 4:
				id = 16;
				break;
			case 5:
				id = 21;
				break;
			case 6:
				id = 18;
				break;
			case 7:
				id = 19;
				break;
			case 8:
				id = 22;
				break;
			case 9:
				id = 20;
				break;
			case 10:
				id = 12;
				break;
			case 11:
				id = 10;
				break;
			case 12:
				id = 9;
				break;
			case 13:
				id = 11;
				break;
			case 14:
				id = 13;
				break;
			case 17:
				id = 2;
				break;
			case 16:
				id = 8;
				break;
			case 20:
				id = 23;
				break;
				
		}
		
		return id;
		
	}


	/**
	 * Swaps codes 0-4 with 5-9 by a shift of five, e.g. 3 gives 8 and 8 gives 3; any other code
	 * comes back unchanged.
	 */
	public static byte toAlternateType( byte type )
	{
		switch( type ) {
			case 0:
				return 5;
			case 1:
				return 6;
			case 2:
				return 7;
			case 3:
				return 8;
			case 4:
				return 9;
			case 5:
				return 0;
			case 6:
				return 1;
			case 7:
				return 2;
			case 8:
				return 3;
			case 9:
				return 4;
		}
		return type;
	}

	public static final boolean isBasicType( byte t ) {
		switch( t ) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return true;
		}
		return false;
	}

	/**
	 * Sets base and draw coordinate together; drawTypeImage always offsets from the base, so
	 * repeated draws never accumulate offsets.
	 */
	public final void setX( int x ) {
		drawX = x;
		baseX = x;
	}

	public final void setY( int y ) {
		drawY = y;
		baseY = y;
	}

	public final boolean isPowerType() {
		switch( type ) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return true;
		}

		return false;
	}

	public final boolean isBasic() {
		switch( type ) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return true;
		}

		return false;
	}

	public final boolean isWildcard() {
		if ( type == 17 ) {
			return true;
		}

		return false;
	}

	public final boolean isBomb() {
		if ( type == 16 ) {
			return true;
		}

		return false;
	}
	
	public final boolean isEmpty() {
		if ( type == -1 ) {
			return true;
		}

		return false;
	}

	public final boolean isStar() {
		if ( type == 20 ) {
			return true;
		}

		return false;
	}

	/**
	 * True for wildcard 17, power codes 10-14, bomb 16 and star 20; false for everything else,
	 * including empty.
	 */
	public final boolean isSpecial() {
		if ( !isWildcard() && !isPowerType() && !isBomb() && !isStar() ) {
			return false;
		}

		return true;
	}

	/**
	 * Нарисовать подсветку фишки
	 * @param g
	 * @param enableThisClass
	 */
	public final void drawHighlight( Graphics g, boolean enableThisClass )
	{
		if ( enableThisClass && highlighted ) {
			// Here 17 is an image id passed straight through, not a type code; drawAnchor false
			// leaves drawX and drawY as the piece image set them.
			drawTypeImage( g, 17, false ); // рисуем подсветку
		}
	}

	/**
	 * Нарисовать фишку
	 * @param g
	 */
	public final void draw( Graphics g ) {
		// toImageId returns -1 for unmapped codes, including the empty type -1, so nothing is
		// drawn for them.
		byte imgId = 0;

		if ( ( imgId = toImageId( type ) ) == -1 ) {
			return;
		}
		
		drawTypeImage( g, imgId, true );
	}

	private void drawTypeImage( Graphics g, int imgId, boolean drawAnchor )
	{
		Image img = null;
		// With no image, nothing is drawn and drawX and drawY keep their previous values.
		if ( ( img = ResourceCache.getImage( imgId ) ) == null ) {
			return;
		}

		int xOffset = 0;
		int yOffset = 0;

		int imgWidth = ResourceCache.getWidth( imgId );
		int imgHeight = ResourceCache.getHeight( imgId );

		// Centres the image on the cell using half the size difference, rounded down: an image 40
		// wide in a 32 cell gives xOffset 4 and draws at baseX - 4; one 28 wide gives -2 and draws
		// at baseX + 2.
		if ( imgWidth != cellWidth ) {
			if ( imgWidth > cellWidth ) {
				xOffset = ( imgWidth - cellWidth ) >> 1;
			}
			else {
				xOffset = -( ( cellWidth - imgWidth ) >> 1 );
			}
		}

		if ( imgHeight != cellHeight ) {
			if ( imgHeight > cellHeight ) {
				yOffset = ( imgHeight - cellHeight ) >> 1;
			}
			else {
				yOffset = -( ( cellHeight - imgHeight ) >> 1 );
			}
		}

		int drawableX = baseX;
		int drawableY = baseY;

		drawableX -= xOffset;
		drawableY -= yOffset;

		// Only the piece image updates the anchor, so drawX and drawY hold its top-left corner,
		// not the highlight's.
		if ( drawAnchor ) {
			drawX = drawableX;
			drawY = drawableY;
		}
		
		GameScreen.drawImage( g, img, drawableX, drawableY, 0 );
	}
}
