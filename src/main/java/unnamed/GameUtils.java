/*
 * Shared helpers for random numbers and for loading images and sprite sheets from the resource
 * path, logging and returning null when loading fails.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils {
    private static Random random = new Random();

	private static StringBuffer pathBuffer = new StringBuffer();

	static final int randomModThree(int guard) {
		// nextInt can be negative, so the result ranges from -2 to 2.
		return random.nextInt() % 3;
	}

	static final Image loadImage(String name) {
		pathBuffer.setLength(0);
		pathBuffer.append(MainCanvas.resourcePath).append(name);
		Image img = null;
		try {
			img = Image.createImage(pathBuffer.toString());
		} catch (Throwable e) {
			Logger.log("Common.createImage(" + name + ") exception : " + e.getMessage());
		}
		System.gc();
		return img;
	}

	static final Sprite loadSprite(String name, int cols, int rows) {
		Sprite resultSprite;
		try {
			Image img = loadImage(name);
			// The image is cut into cols by rows equal frames, so 96 by 32 with 3 and 1 gives 32
			// by 32 frames; a null image or a zero count throws and ends up as a null result.
			int fw = img.getWidth() / cols;
			int fh = img.getHeight() / rows;
			resultSprite = new Sprite(img, fw, fh);
		} catch (Throwable ex) {
			Logger.log("Common.createSprite(" + name + ", " + cols + ", " + rows + ") exception : " + ex.getMessage());
			resultSprite = null;
		}
		System.gc();
		return resultSprite;
	}

	static final int randomBelow(int range) {
		if (range == 1) {
			return 0;
		}
		// The absolute remainder gives 0 to range - 1; range 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % range);
	}
}
