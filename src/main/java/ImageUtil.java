/*
 * Static LCDUI image helpers: loading from resources or bytes, rewriting pixels through getRGB and
 * createRGBImage, and drawing with anchors and clipped source regions. cropImage, setAlpha and
 * stripBackground use isKeyColour, which treats a fixed set of RGB values, black and white among
 * them, as background and makes those pixels fully transparent. createOutlinedText relies on this
 * by painting on black and then stripping it. drawNumber resolves anchors itself with alignX and
 * alignY and then draws each digit through drawRegionImage. drawImageAligned also routes through
 * drawRegionImage.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* 图像工具类 */
public final class ImageUtil implements FontHolder {

	/* 图像缓存句柄 */
	public static Hashtable cache = new Hashtable();

	/**
	 * Returns null on any decoding failure instead of throwing.
	 */
	public final static Image createImageFromBytes(byte[] bytes) {
		try {
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
			return Image.createImage(dataInputStream);
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * A leading slash is added so the path resolves from the resource root. Failures are printed
	 * and return null.
	 */
	public final static Image loadImage(String path) {
		try {
			if (!path.startsWith("/")) {
				path = (new StringBuffer()).append("/").append(path).toString();
			}
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the same instance when the crop covers the whole image. Otherwise it copies the
	 * region and clears key-colour pixels, so a full crop keeps key colours while a partial crop
	 * loses them. The region must lie inside the image, or getRGB throws.
	 */
	public static Image cropImage(Image image, int cropX, int cropY, int cropWidth, int cropHeight) {
		if (cropX == 0 && cropY == 0 && cropWidth == image.getWidth() && cropHeight == image.getHeight()) {
			return image;
		}

		int[] cropBuffer = new int[cropWidth * cropHeight];
		image.getRGB(cropBuffer, 0, cropWidth, cropX, cropY, cropWidth, cropHeight);
		for (int i = 0; i < cropBuffer.length; i++) {
			// Alpha is ignored in the comparison, so a translucent pixel with a key colour is also
			// cleared.
			int colorWithoutAlpha = cropBuffer[i] & 0xFFFFFF;
			if (isKeyColour(colorWithoutAlpha)) {
				cropBuffer[i] = 0;
			}
		}

		final Image croppedImage = Image.createRGBImage(cropBuffer, cropWidth, cropHeight, true);
		return croppedImage;
	}

	/* 创建外边框风格的文本图像 */
	public final static Image createOutlinedText(final String text, final int textColor, final int outlineColor) {
		// Null or empty text returns null.
		if (text != null && text.length() > 0) {
			int width = defaultFont.stringWidth(text);
			// Two extra rows of height leave room for the outline.
			final int height = defaultFont.getHeight() + 2;
			final Image outlineImage = Image.createImage(width, height);
			final Graphics g = outlineImage.getGraphics();
			g.setFont(defaultFont);

			// Black is a key colour, so stripBackground below makes this background transparent.
			// Any text or outline colour equal to a key colour disappears with it.
			g.setColor(0x0);
			g.fillRect(0, 0, width, height);

			/* 描边 */
			g.setColor(outlineColor);
			// Drawing the text shifted one pixel in each of the four directions, with the
			// unshifted copy drawn on top, leaves a one-pixel ring of outlineColor around the
			// glyphs.
			g.drawString(text, 1, 0 , Graphics.TOP | Graphics.LEFT);
			g.drawString(text, 0, 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, -1, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, 0, -1, Graphics.TOP | Graphics.LEFT);

			/* 文字 */
			g.setColor(textColor);
			g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);

			return stripBackground(outlineImage);
		}

		return null;
	}

	/* 绘制图像 */
	public final static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
		if (image == null)
			return;

		GameCanvas.scrollX++;
		graphics.drawImage(image, x, y, anchor);
	}


	/* 按照对齐模式绘制图像 */
	public final static void drawImageAligned(Graphics graphics, Image image, int transform, int alignX, int alignY, int anchor) {
		if (image == null)
			return;
		// alignX and alignY are passed straight through as the destination coordinates,
		// interpreted with the given anchor.
		drawRegionImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, alignX, alignY, anchor);
	}

	/* 绘制图像区域 */
	public final static void drawRegionImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int dstX, int dstY, int anchor) {
		if (image == null)
			return;

		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();

		// An untransformed request for the whole image takes the plain drawImage path.
		if (transform == 0 && srcX == 0 && srcY == 0 && width == imageWidth && height == imageHeight) {
			graphics.drawImage(image, dstX, dstY, anchor);
			return;
		}

		/* 限制传入的区域 */
		if (srcX < 0) {
			srcX = 0;
		}
		if (srcY < 0) {
			srcY = 0;
		}
		if (srcX + width > imageWidth) {
			width = imageWidth - srcX;
		}
		if (srcY + height > imageHeight) {
			height = imageHeight - srcY;
		}

		// Nothing is drawn when clipping leaves an empty area.
		if (width > 0 && height > 0) {
            GameCanvas.scrollY++;
			graphics.drawRegion(image, srcX, srcY, width, height, transform, dstX, dstY, anchor);
		}
		
	}



	/* 通过数字条带绘制数字 */
	public final static int drawNumber(Graphics graphics, Image image, int value, int x, int y, int frameWidth, int anchor) {
		// Draws value from a digit strip in which digit d starts at d*frameWidth, and returns the
		// total width. Digits are counted first so the whole number can be anchored, then drawn
		// least significant first, rightmost. For example, 305 with frameWidth 8 and TOP|HCENTER
		// at x 100 starts at 88, drawing 5, 0 and 3 at 104, 96 and 88, and returns 24. The sign of
		// a negative value is dropped. A null image returns 0.
		if (image == null)
			return 0;

		// An anchor of 0 is treated as TOP|LEFT.
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}

		final int imageHeight = image.getHeight();

		int temp = value;
		int numberCount = 1;
		temp = Math.abs(temp);
		while (temp > 9) {
			temp /= 10;
			numberCount++;
		}

		x = alignX(x, frameWidth * numberCount, anchor);
		y = alignY(y, imageHeight, anchor);

		for (int i = 0; i < numberCount; i++) {
			final int number = Math.abs(value % 10);
			value /= 10;

			drawRegionImage(graphics, image, number * frameWidth, 0, frameWidth, imageHeight, 0, x + (((numberCount - 1) - i) * frameWidth), y, Graphics.TOP
					| Graphics.LEFT);
		}

		return frameWidth * numberCount;
	}

	/* 根据绘图标记获取基准点 X */
	public static int alignX(int x, int size, int anchor) {
		// Converts an anchored x to a left edge. Horizontally centred anchors subtract half the
		// size and right anchors subtract the full size. Any other combination, including VCENTER
		// with LEFT or RIGHT, leaves x unchanged.
		switch (anchor) {
		case Graphics.VCENTER | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.HCENTER:
		case Graphics.TOP | Graphics.HCENTER:
			x -= size / 2;
			break;
		case Graphics.BOTTOM | Graphics.RIGHT:
		case Graphics.TOP | Graphics.RIGHT:
			x -= size;
			break;
		}

		return x;
	}

	/* 根据绘图标记获取基准点 Y */
	public static int alignY(int y, int size, int anchor) {
		// Bottom anchors subtract the full size, for example y 50 with height 10 gives 40.
		// VCENTER|HCENTER subtracts half. Other VCENTER combinations and top anchors leave y
		// unchanged.
		switch (anchor) {
		case Graphics.BOTTOM | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.RIGHT:
		case Graphics.BOTTOM | Graphics.LEFT:
			y -= size;
			break;
		case Graphics.VCENTER | Graphics.HCENTER:
			y -= size / 2;
			break;
		}

		return y;
	}

	/* 根据变换类型换算 X 坐标 */
	public final static int transformX(int transform, int x, int y) {
		// Each case picks x, -x, y or -y. Together with transformY this gives an offset's new
		// coordinates, for example TRANS_ROT180 maps (3, 5) to (-3, -5). TRANS_NONE and unlisted
		// values return x.
		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT180:
			return x;

		case Sprite.TRANS_MIRROR:
		case Sprite.TRANS_ROT180:
			return -x;

		case Sprite.TRANS_MIRROR_ROT270:
			return y;
		case Sprite.TRANS_ROT90:
			return -y;
		case Sprite.TRANS_ROT270:
			return y;

		case Sprite.TRANS_MIRROR_ROT90:
			return -y;
		}
		return x;

	}

	/* 根据变换类型换算 Y 坐标 */
	public final static int transformY(int transform, int x, int y) {
		// TRANS_NONE and unlisted values return y unchanged.
		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT270:
			return x;
		case Sprite.TRANS_MIRROR_ROT90:
			return -x;
		case Sprite.TRANS_MIRROR_ROT180:
			return -y;
		case Sprite.TRANS_MIRROR:
			return y;
		case Sprite.TRANS_ROT90:
			return x;

		case Sprite.TRANS_ROT180:
			return -y;
		case Sprite.TRANS_ROT270:
			return -x;
		}

		return y;
	}




	/* 应用图像透明遮罩 */
	public static Image applyAlphaMask(Image orgImage, Image alphaMask, int alphaLevel) {
		// The blue channel of each mask pixel becomes the alpha of the matching image pixel,
		// scaled by alphaLevel/255 unless either value is 255. For example, mask 128 with level
		// 128 gives 16384/255 = 64. The AND keeps the RGB and can only lower alpha. Both images
		// are walked by flat index, so the mask must not have more pixels than the image.
		int[] orgPixels = new int[orgImage.getWidth() * orgImage.getHeight()];
		int[] mskPixels = new int[alphaMask.getWidth() * alphaMask.getHeight()];

		orgImage.getRGB(orgPixels, 0, orgImage.getWidth(), 0, 0, orgImage.getWidth(), orgImage.getHeight());
		alphaMask.getRGB(mskPixels, 0, alphaMask.getWidth(), 0, 0, alphaMask.getWidth(), alphaMask.getHeight());

		for (int i = 0; i < mskPixels.length; i++) {
			mskPixels[i] = (mskPixels[i] & 0x000000FF);

			if ((mskPixels[i] != 255) && (alphaLevel != 255)) {
				mskPixels[i] = (mskPixels[i] * alphaLevel) / 255;
			}

			mskPixels[i] <<= 24;
			mskPixels[i] |= 0x00FFFFFF;

			orgPixels[i] &= mskPixels[i];
		}

		final Image newImage = Image.createRGBImage(orgPixels, orgImage.getWidth(), orgImage.getHeight(), true);
		return newImage;
	}

	/* 应用透明度 */
	public static Image setAlpha(Image image, int alpha) {
		// A null image returns null. Key-colour pixels become fully transparent, and every other
		// pixel keeps its RGB with alpha scaled. For example, alpha 128 on an opaque pixel gives
		// 255*128/255 = 128.
		if (image == null) {
			return null;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int[] rgb = new int[imageWidth * imageHeight];
		image.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);

		for (int i = 0; i < rgb.length; i++) {
			int colorWithoutAlpha = rgb[i] & 0xFFFFFF;

			if (isKeyColour(colorWithoutAlpha)) {
				rgb[i] = 0;
			} else {
				int oldAlpha = rgb[i] >>> 24;
				int newAlpha = (oldAlpha * alpha / 255) << 24;
				rgb[i] = newAlpha | colorWithoutAlpha;
			}
		}

		return Image.createRGBImage(rgb, imageWidth, imageHeight, true);
	}













	/* 创建一纯色图像（固定 20x20） */
	public static Image createSolidImage(int width, int height, int colour) {
		// colour is used as ARGB, so its top byte sets the alpha.
		final int[] buffer = new int[20 * 20];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = colour;
		}
		return Image.createRGBImage(buffer, 20, 20, true);
	}

	/* 去除背景色 */
	public static Image stripBackground(Image oldImage) {
		final int[] rgb = new int[oldImage.getWidth() * oldImage.getHeight()];
		oldImage.getRGB(rgb, 0, oldImage.getWidth(), 0, 0, oldImage.getWidth(), oldImage.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			final int colour = rgb[i] & 0xffffff;

			if (isKeyColour(colour)) {
				rgb[i] = 0; // 转换为透明
			}
		}

		final Image newImage = Image.createRGBImage(rgb, oldImage.getWidth(), oldImage.getHeight(), true);
		return newImage;
	}

	/* 变换是否交换宽高 */
	public final static boolean swapsAxes(int transform) {
		// True for the four transforms that turn a region by 90 or 270 degrees, where its width
		// and height trade places.
		return (transform == Sprite.TRANS_MIRROR_ROT270) || (transform == Sprite.TRANS_ROT90)
				|| (transform == Sprite.TRANS_ROT270) || (transform == Sprite.TRANS_MIRROR_ROT90);
	}

	/* 是否为透明关键色 */
	private static boolean isKeyColour(int colour) {
		// Compares RGB only; every caller masks off alpha first.
		return (colour == 0x0 || colour == 0xff00 || colour == 0xffffff || colour == 0xfcfcfc || colour == 0xf8fcf8);
	}

	/* 加载 PNG */
	public final static Image loadPng(String name) {
		try {
			// The name is turned into a rooted path ending in .png. Unlike loadImage, failures are
			// swallowed silently and return null.
			if (!name.startsWith("/")) {
				name = (new StringBuffer("/")).append(name).toString();
			}
			if (!name.endsWith(".png")) {
				name = (new StringBuffer(name)).append(".png").toString();
			}
			return Image.createImage(name);
		} catch (Exception e) {
		}
		return null;
	}

}
