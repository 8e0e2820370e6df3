/*
 * Builds a sprite animation from a weapon resource file or from an in-memory byte array. Both use
 * four sections: source images with optional alpha masks, crop rectangles, frame piece lists, and
 * a sequence section that is read and discarded. Each crop gets an "imageId,x,y,w,h" key in
 * frameKeys and is cut only once into the shared AnimationLoader.pieceCache, which also adds up
 * the cropped pixel area. draw looks up each piece in frames through frameKeys and the cache, and
 * places it relative to the given point.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
	/** 动画所需的所有子图片的引用 */
	private Vector frameKeys = new Vector();
	/** 动画所需的切片信息总数据 */
	private short[][] frames;

	/** 通过武器资源id加载其动画数据 */
	public SpriteAnimation(int weaponId) {
		DataInputStream in = null;

		// 武器数据由武器的资源id找到
		try {
			// 加载动画数据
			in = new DataInputStream(
					GameCanvas.gameApp.openResource(ResourcePaths.WEAPON_DIR + weaponId + ".k"));

			// 第一部分数据，每个id需要加载的图片资源id
			byte num = in.readByte();

			// Each row of pic holds an image resource id and a mask id; a negative mask id means
			// no mask is applied.
			Image image[] = new Image[num];
			short pic[][] = new short[num][2];
			for (int i = 0; i < num; i++) {
				pic[i][0] = in.readShort(); //需要加载的子图片资源
				pic[i][1] = in.readShort(); //子图片透明通道资源
				byte skipCount = in.readByte(); // 不用管的数据，暂时先这么读着
				for (byte j = 0; j < skipCount; j++) { // 不用管的数据，暂时先这么读着
					in.readShort();
				}
				in.readByte(); // 不用管的数据，暂时先这么读着

				image[i] = ImageUtil.loadPng(ResourcePaths.WEAPON_DIR + pic[i][0]);
				if (pic[i][1] >= 0) {
						image[i] = ImageUtil.applyAlphaMask(image[i],
						ImageUtil.loadPng(ResourcePaths.WEAPON_DIR + pic[i][1]),
						255);
				}
			}

			String tag = null;
			final String comma = ",";
			short cutCount = in.readShort();

			// 第二部分数据 裁剪的图片
			for (int i = 0; i < cutCount; i++) {
				// 每个裁剪的索引，相当于图片id
				short index = (short) in.readByte();
				// 每个裁剪的起点
				int x = (short) in.readUnsignedByte();
				int y = (short) in.readUnsignedByte();
				// 每个裁剪的大小
				int w = (short) in.readUnsignedByte();
				int h = (short) in.readUnsignedByte();

				// Builds the cache key from the source image id and the rectangle; for example, id
				// 12 with crop 0,16,32,32 gives "12,0,16,32,32". The same crop from any animation
				// therefore reuses one cached image.
				tag = ("" + pic[index][0] + comma);
				tag += (x + comma);
				tag += (y + comma);
				tag += (w + comma);
				tag += (h);

				frameKeys.addElement(tag);

				// 判断缓存中是否存在
				if (!AnimationLoader.pieceCache.containsKey(tag)) {
					// 创建小瓷砖图片
					Image subImage = ImageUtil.cropImage(image[index], x,
							y, w, h);
					// 统计像素面积
					AnimationLoader.piecePixelCount += (w * h);
					// 缓存
					AnimationLoader.pieceCache.put(tag, subImage);
				}
			}

			// 第三部分数据 图片序列数据
			in.readByte(); // 不用管的数据，暂时先这么读着
			// 有几帧
			short frameCount = in.readShort();
			for (int i = 0; i < frameCount; i++) {
				// 每帧有几个图片组成
				short count = (short) in.readByte();
				// Each pass replaces frames, so after the loop it holds only the pieces of the
				// final frame, and that is what draw renders.
				frames = new short[count][4];
				for (int m = 0; m < count; m++) {
					// 每张图片
					frames[m][0] = in.readShort(); // 图片引用
					frames[m][1] = in.readShort(); // 图片起点x，相对坐标
					frames[m][2] = in.readShort(); // 图片起点y，相对坐标
					// Column 0 indexes frameKeys and column 3 picks a row of
					// Animation.rotationTable in draw.
					frames[m][3] = (short) in.readByte(); // 旋转变换
				}//每张图片结束
			}//每帧结束

			// 第四部分数据  指示图片
			short seqCount = (short) in.readByte();
			for (int i = 0; i < seqCount; i++) {
				short seqLength = (short) in.readByte();
				for (int j = 0; j < seqLength; j++) {
					in.readShort();
					in.readByte();
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure frames becomes empty, so draw renders nothing.
			frames = new short[0][];
			return;
		} finally {
			try {
				// A failure while closing is ignored, including when in is still null because
				// opening the resource failed.
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** 从字节数组加载动画数据 */
	public SpriteAnimation(byte[] animationData) throws IOException {

		// Here the images come inline as length-prefixed PNG byte blocks instead of separate
		// resource files.
		ByteArrayInputStream bis = new ByteArrayInputStream(animationData);
		DataInputStream in = new DataInputStream(bis);
		try {

			// 第一部分数据，每个id需要加载的图片资源id
			short imageIds[] = new short[in.readByte()];
			Image image[] = new Image[imageIds.length];
			byte[] bytes;
			for (int i = 0; i < image.length; i++) {
				imageIds[i] = in.readShort();

				bytes = new byte[in.readShort()];
				in.readFully(bytes);
				image[i] = ImageUtil.createImageFromBytes(bytes);

			}

			int maskId;
			// Each mask is applied to the first image whose id matches; a mask with no matching id
			// is dropped.
			for (int j = 0, c = in.readByte(); j < c; j++) {
				maskId = in.readShort();

				bytes = new byte[in.readShort()];
				in.readFully(bytes);
				Image maskImage = ImageUtil.createImageFromBytes(bytes);
				for (int k = 0; k < image.length; k++) {
					if (maskId == imageIds[k]) { // 如果是匹配
						image[k] = ImageUtil.applyAlphaMask(image[k], maskImage, 255);
						break;
					}
				}

			}

			String tag = null;
			final String comma = ",";
			// A short is skipped, then the pic table is read only so its ids can build cache keys.
			in.readShort();
			int length = in.readByte();
			// 第二部分数据 裁剪的图片
			short pic[][] = new short[length][2];
			for (int i = 0; i < length; i++) {
				pic[i][0] = in.readShort(); //需要加载的子图片资源
				pic[i][1] = in.readShort(); //子图片透明通道资源
				byte skipCount = in.readByte(); // 不用管的数据，暂时先这么读着
				for (byte j = 0; j < skipCount; j++) { // 不用管的数据，暂时先这么读着
					in.readShort();
				}
				in.readByte(); // 不用管的数据，暂时先这么读着
			}

			int cutCount = in.readShort();

			for (int i = 0; i < cutCount; i++) {
				// 每个裁剪的索引，相当于图片id
				short index = (short) in.readByte();
				// 每个裁剪的起点
				int x = (short) in.readUnsignedByte();
				int y = (short) in.readUnsignedByte();
				// 每个裁剪的大小
				int w = (short) in.readUnsignedByte();
				int h = (short) in.readUnsignedByte();

				// The crop index selects a row of pic, not of imageIds, so both tables are
				// expected to be in the same order.
				tag = ("" + pic[index][0] + comma);
				tag += (x + comma);
				tag += (y + comma);
				tag += (w + comma);
				tag += (h);

				frameKeys.addElement(tag);

				// 判断缓存中是否存在
				if (!AnimationLoader.pieceCache.containsKey(tag)) {
					// 创建小瓷砖图片
					Image subImage = ImageUtil.cropImage(image[index], x,
							y, w, h);
					// 统计像素面积
					AnimationLoader.piecePixelCount += (w * h);
					// 缓存
					AnimationLoader.pieceCache.put(tag, subImage);
				}
			}

			// 第三部分数据 图片序列数据
			in.readByte(); // 不用管的数据，暂时先这么读着
			// 有几帧
			short frameCount = in.readShort();
			for (int i = 0; i < frameCount; i++) {
				// 每帧有几个图片组成
				short count = (short) in.readByte();
				frames = new short[count][4];
				for (int m = 0; m < count; m++) {
					// 每张图片
					frames[m][0] = in.readShort(); // 图片引用
					frames[m][1] = in.readShort(); // 图片起点x，相对坐标
					frames[m][2] = in.readShort(); // 图片起点y，相对坐标
					frames[m][3] = (short) in.readByte(); // 旋转变换
				}//每张图片结束
			}//每帧结束

			// 第四部分数据  指示图片
			short seqCount = (short) in.readByte();
			for (int i = 0; i < seqCount; i++) {
				short seqLength = (short) in.readByte();
				for (int j = 0; j < seqLength; j++) {
					in.readShort();
					in.readByte();
				}
			}

			in.close();
			bis.close();
			return;
		} catch (IOException e) {
			in.close();
			bis.close();
			frames = new short[0][];
			return;
		}

	}

	/**
	 * 输出到屏幕上
	 * @param x
	 * @param y
	 * @param transform
	 */
	public final void draw(int x, int y, int transform) {
		// For each piece, the offset stored in frames is passed through ImageUtil.transformX and
		// transformY with the same transform. The rotation is looked up as rotationTable[piece
		// rotation][transform].
		Image image = null;
		for (int j = 0; j < frames.length; j++) {
			image = (Image) AnimationLoader.pieceCache.get(frameKeys.elementAt(frames[j][0]));
			ImageUtil.drawImageAligned(GameCanvas.graphics, image,
					Animation.rotationTable[frames[j][3]][transform], x
							+ ImageUtil.transformX(transform,
									frames[j][1],
									frames[j][2]), y
							+ ImageUtil.transformY(transform,
									frames[j][1],
									frames[j][2]), 3);
		}
	}

}
