/*
 * Holds the game's image sets in static fields, filling them in loadImages and dropping them in
 * unloadImages, while getImageSet maps a numeric id to one set. There are two kinds of set. In a
 * scaled set, each entry is a copy of one source image, requested two pixels larger in each
 * dimension per step. A sheet set is built from every resource index that
 * ResourceCache.indicesMatching returns for a fixed argument. Scaled sets are loaded and released
 * only while SoundManager.getPlayCommand() is below SoundManager.stopCommand, so both methods must
 * see the same outcome of that test, or sets stay loaded or go missing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBank {

	private static Image[] arrowImages;
	private static Image[] barImages;
	private static Image[] boxImages;
	private static Image[] backgroundImages;
	private static Image[] bulletImages;
	private static Image[] buttonImages;
	private static Image[] cursorImages;
	private static Image[] cloudImages;
	private static Image[] effectImages;
	private static Image[] enemyImages;
	private static Image[] frameImages;
	private static Image[] hudImages;
	private static Image[] iconImages;
	private static Image[] itemImages;
	private static Image[] letterImages;
	private static Image[] logoImages;
	private static Image[] menuImages;
	private static Image[] mapImages;
	private static Image[] numberImages;
	private static Image[] panelImages;
	private static Image[] particleImages;
	private static Image[] playerImages;
	private static Image[] stageImages;
	private static Image[] tailImages;
	private static Image[] titleImages;

	/**
	 * Ids 0 to 25 each select one field, except 15, which has no case. Id 15, negative ids and ids
	 * above 25 return null, as does any set that is not loaded.
	 */
	public static Image[] getImageSet(int id) {
		switch (id) {
		case 0:
			return playerImages;
		case 1:
			return enemyImages;
		case 2:
			return itemImages;
		case 3:
			return bulletImages;
		case 4:
			return effectImages;
		case 5:
			return particleImages;
		case 6:
			return iconImages;
		case 7:
			return panelImages;
		case 8:
			return letterImages;
		case 9:
			return numberImages;
		case 10:
			return buttonImages;
		case 11:
			return cursorImages;
		case 12:
			return frameImages;
		case 13:
			return arrowImages;
		case 14:
			return barImages;
		case 16:
			return titleImages;
		case 17:
			return hudImages;
		case 18:
			return menuImages;
		case 19:
			return logoImages;
		case 20:
			return stageImages;
		case 21:
			return boxImages;
		case 22:
			return cloudImages;
		case 23:
			return tailImages;
		case 24:
			return backgroundImages;
		case 25:
			return mapImages;
		}

		return null;
	}

	/**
	 * Clears every slot of the array object itself, not just a field, so any other holder of the
	 * same array loses the images too. A null array is ignored. A collection runs only when
	 * garbageCollect is set and the array exists.
	 */
	private static void releaseImages(Image[] images, boolean garbageCollect) {
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}

			if (garbageCollect) {
				GameScreen.runGarbageCollection();
			}
		}
	}

	/**
	 * The screen height becomes the number of copies in each scaled set, so a height of 320 gives
	 * 320 images per scaled set. The sheet sets further down load whatever the outcome of the
	 * sound test.
	 */
	public static void loadImages(int screenHeight) {
		if (SoundManager.getPlayCommand() < SoundManager.stopCommand) {
			// scaled images
			playerImages = loadImageSet(Jewel.toImageId((byte) 0), screenHeight);
			enemyImages = loadImageSet(Jewel.toImageId((byte) 1), screenHeight);
			itemImages = loadImageSet(Jewel.toImageId((byte) 2), screenHeight);
			effectImages = loadImageSet(Jewel.toImageId((byte) 4), screenHeight);
			bulletImages = loadImageSet(Jewel.toImageId((byte) 3), screenHeight);
			particleImages = loadImageSet(Jewel.toImageId((byte) 5), screenHeight);
			iconImages = loadImageSet(Jewel.toImageId((byte) 6), screenHeight);
			panelImages = loadImageSet(Jewel.toImageId((byte) 7), screenHeight);
			numberImages = loadImageSet(Jewel.toImageId((byte) 9), screenHeight);
			letterImages = loadImageSet(Jewel.toImageId((byte) 8), screenHeight);
			buttonImages = loadImageSet(Jewel.toImageId((byte) 10), screenHeight);
			cursorImages = loadImageSet(Jewel.toImageId((byte) 11), screenHeight);
			frameImages = loadImageSet(Jewel.toImageId((byte) 12), screenHeight);
			barImages = loadImageSet(Jewel.toImageId((byte) 14), screenHeight);
			arrowImages = loadImageSet(Jewel.toImageId((byte) 13), screenHeight);
			hudImages = loadImageSet(Jewel.toImageId((byte) 17), screenHeight);
			stageImages = loadImageSet(Jewel.toImageId((byte) 20), screenHeight);
			titleImages = loadImageSet(Jewel.toImageId((byte) 16), screenHeight);
		}
		// image sets gathered by resource type
		menuImages = loadSlicedSheet((byte) 18);
		logoImages = loadSlicedSheet((byte) 19);
		backgroundImages = loadSlicedSheet((byte) 24);
		tailImages = loadSlicedSheet((byte) 23);
		cloudImages = loadSlicedSheet((byte) 22);
		boxImages = loadSlicedSheet((byte) 21);
		mapImages = loadSlicedSheet((byte) 25);
	}

	/**
	 * Follows the same split as loadImages. Every set is cleared slot by slot and its field
	 * nulled, passing false, so that one collection runs at the end instead of one per set.
	 */
	public static void unloadImages() {
		if (SoundManager.getPlayCommand() < SoundManager.stopCommand) {
			// scaled images
			releaseImages(playerImages, false);
			playerImages = null;
			releaseImages(enemyImages, false);
			enemyImages = null;
			releaseImages(itemImages, false);
			itemImages = null;
			releaseImages(effectImages, false);
			effectImages = null;
			releaseImages(bulletImages, false);
			bulletImages = null;
			releaseImages(particleImages, false);
			particleImages = null;
			releaseImages(iconImages, false);
			iconImages = null;
			releaseImages(panelImages, false);
			panelImages = null;
			releaseImages(numberImages, false);
			numberImages = null;
			releaseImages(letterImages, false);
			letterImages = null;
			releaseImages(buttonImages, false);
			buttonImages = null;
			releaseImages(cursorImages, false);
			cursorImages = null;
			releaseImages(frameImages, false);
			frameImages = null;
			releaseImages(barImages, false);
			barImages = null;
			releaseImages(arrowImages, false);
			arrowImages = null;
			releaseImages(hudImages, false);
			hudImages = null;
			releaseImages(titleImages, false);
			titleImages = null;
			releaseImages(stageImages, false);
			stageImages = null;
		}
		// image sets gathered by resource type
		releaseImages(backgroundImages, false);
		backgroundImages = null;
		releaseImages(menuImages, false);
		menuImages = null;
		releaseImages(logoImages, false);
		logoImages = null;
		releaseImages(tailImages, false);
		tailImages = null;
		releaseImages(cloudImages, false);
		cloudImages = null;
		releaseImages(boxImages, false);
		boxImages = null;
		releaseImages(mapImages, false);
		mapImages = null;
		// now cleanup
		GameScreen.runGarbageCollection();
	}

	/**
	 * Returns null when ResourceCache has no image for the id. Otherwise copy i is requested at
	 * width + 2i by height + 2i: for a 16x16 source, copy 0 is 16x16 and copy 5 is 26x26. A
	 * scaledSize of 0 yields an empty array.
	 */
	private static Image[] loadImageSet(byte propertyId, int scaledSize) {
		Image[] resizedImageSet = null;
		Image sourceImage;
		if ((sourceImage = ResourceCache.getImage(propertyId)) != null) {
			// each copy is two pixels larger than the previous one
			int width = ResourceCache.getWidth(propertyId);
			int height = ResourceCache.getHeight(propertyId);
			resizedImageSet = new Image[scaledSize];
			for (int i = 0; i < resizedImageSet.length; i++) {
				Image scaledImage = GameScreen.downsampleImage(sourceImage,
						width + (i << 1), height + (i << 1));
				resizedImageSet[i] = scaledImage;
			}
		}

		return resizedImageSet;
	}

	/**
	 * Keeps the order of the given indices; an index with no image leaves a null slot.
	 */
	private static Image[] loadImagesById(int[] subImageIndices) {
		int imageCount = subImageIndices.length;
		Image[] images = new Image[imageCount];

		for (int i = 0; i < imageCount; i++) {
			images[i] = ResourceCache.getImage(subImageIndices[i]);
		}

		return images;
	}

	private static Image[] loadSlicedSheet(byte propertyId) {
		Image[] resultImageSet = null;
		int[] indices = null;
		// Any exception from the lookup or the loading is swallowed and the method returns null,
		// so a failed sheet leaves its field null.
		try {
			switch (propertyId) {
			case 18:
				indices = ResourceCache.indicesMatching(256);
				break;
			case 19:
				indices = ResourceCache.indicesMatching(512);
				break;
			case 21:
				indices = ResourceCache.indicesMatching(4096);
				break;
			case 22:
				indices = ResourceCache.indicesMatching(2048);
				break;
			case 23:
				indices = ResourceCache.indicesMatching(1024);
				break;
			case 24:
				indices = ResourceCache.indicesMatching(8192);
				break;
			case 25:
				indices = ResourceCache.indicesMatching(128);
				break;
			default:
			}
			// Ids without a case, such as 20, leave indices null and give a null set.
			if (indices != null) {
				resultImageSet = loadImagesById(indices);
			}
		} catch (Exception e) {
		}
		return resultImageSet;
	}
}
