/*
 * Loads a binary tile map with its tile sets and placed objects, and paints the visible part of
 * the map each frame with the sprites on it. load hands the bytes to readMap, which reads the
 * tile-set ids, the frames to clear, the cell grid and the object codes, then loads each set
 * through loadTileSet and turns the object codes into sprites with buildSprites. When fullRedraw
 * is set, paint keeps the ground in a wrapping off-screen buffer that paintRegion and clipRegion
 * fill only for newly exposed columns and rows, and copies it to the screen in up to four pieces;
 * otherwise it draws each visible cell directly. Sprites are then layered over the ground, and the
 * static viewX and viewY offsets are shared by all drawing code.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements FontHolder {

	/**
	 * Indexed [row][column], and each int packs bits: 31 blocks passage, 28-30 orientation, 21-27
	 * tile set id, 13-20 tile index. A value of -1 is an empty cell, painted black.
	 */
	int[][] tiles;//地图中的数据

	/**
	 * Each long packs bits 0-11 tile set id, 12-14 transform (also used as the start frame) and
	 * 15-27 the index of the cell the object stands on.
	 */
	private long[] objectCodes;//地图中的对象，编号+方向+位置
	/**
	 * Read as signed bytes in readMap, so each is at most 127.
	 */
	int columns, rows;//列数，行数。
	short pixelWidth, pixelHeight;
	/**
	 * paintRegion and the black fills use the literal 16 and shifts by 4, so they assume this
	 * value.
	 */
	short tileSize = 16;//地表图块图片宽，高
	Image titleImage;
	short spawnTile ;
	/** 缓存画布是否已完整绘制. */
	boolean dirty = true;
	/** id到地面图片资源映射. */
	private Hashtable tileSetsById = new Hashtable();
	
	/**
	 * Keyed by the decimal string of a tile set id; each SkillEffect holds the set's flags in
	 * effectId and its width and height in posX and posY.
	 */
	private Hashtable tileInfoById = new Hashtable();
	
	/**
	 * Animations keyed like tileSetsById; readMap removes the frame set of any id found here, so
	 * drawSprite draws these instead.
	 */
	Hashtable tileImagesById = new Hashtable();
	Vector effectSprites = new Vector();
	/**
	 * Objects whose id has no frame set, which includes ids replaced by an animation; paint draws
	 * them before the exits.
	 */
	private Vector staticSprites = new Vector();
	/**
	 * After readMap each entry whose resource loaded is set to -1.
	 */
	private short[] tileSetIds = null;
	boolean loaded = false;

	/**
	 * View top-left in map pixels; static, so every map and sprite reads the same offset.
	 */
	static int viewY;
	static int viewX;
	//视图的尺寸.
	int viewWidth, viewHeight;
	public String mapName;
	short entryTile;
	private GameCanvas owner;
	/**
	 * Draws into the buffer copied by drawClipped; it must be set before paint runs with
	 * fullRedraw.
	 */
	Graphics canvasGraphics;
	Image mapImage;
	
	/**
	 * Inclusive tile column and row range currently held in the buffer.
	 */
	private int cachedLeft, cachedRight, cachedTop, cachedBottom;
	/**
	 * Buffer size in pixels; buffer positions are map pixels modulo these.
	 */
	int regionWidth, regionHeight;
	
	private Vector cachedSprites = new Vector();
	/**
	 * 地图的绘图标记.
	 */
	boolean fullRedraw;
	/**
	 * Kept sorted by ascending posY and rebuilt every fourth frame.
	 */
	private Vector visibleSprites = new Vector();
	private Vector animatedSprites = new Vector();
	/**
	 * Tile indexes (row times columns plus column) of exits; exitNames is parallel and exitCount
	 * says how many are used.
	 */
	public short[] exitTiles;
	String[] exitNames;
	public byte exitCount;
	/**
	 * Only stores the owner; map data arrives later through load.
	 */
	public TileMap(int screenWidth, GameCanvas owner) {
		this.owner = owner;
	}

	/**
	 * Clamps into 0..columns-1, e.g. columns 20 and index 45 give 5; a negative index gives a
	 * negative remainder, clamped to 0.
	 */
	public final int tileColumn(int tileIndex) {
		int col = tileIndex % columns;
		if (col <= 0) {
			col = 0;
		}
		if (col >= columns - 1) {
			col = columns - 1;
		}
		return col;
	}

	/**
	 * With columns 20, index 45 gives row 2; an index past the last row clamps to rows-1.
	 */
	public final int tileRow(int tileIndex) {
		int row = tileIndex / columns;
		if (row <= 0) {
			row = 0;
		}
		if (row >= rows - 1) {
			row = rows - 1;
		}
		return row;
	}

	private void drawClipped(int srcX, int srcY, int width, int height, int destX, int destY) {
		ImageUtil.drawRegionImage(GameCanvas.graphics, this.mapImage, srcX, srcY, width, height, 0, destX, destY,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * With drawLabel false it draws animation 6003 at each visible exit, otherwise the exit name
	 * in a box 20 pixels above the tile; posX is the tile's horizontal centre and posY its bottom
	 * edge, in screen pixels.
	 */
	public final void drawExits(boolean drawLabel) {
		for (int i = 0; i < this.exitCount; i++) {
			int posX = (exitTiles[i] + 0) % columns * tileSize - viewX + tileSize / 2;
			int posY = (exitTiles[i] + 0) / columns * tileSize - viewY + tileSize;
			boolean inScreen = GameCanvas.isInsideView(posX - tileSize / 2 + viewX, posY - tileSize / 2 + viewY, tileSize, tileSize);
			if (inScreen) {
				if (!drawLabel) {
					Animation sprite = GameCanvas.loadAnimation(6003);
					AnimationLoader.drawAt(sprite, posX, posY);
				} else {
					if (exitNames != null)
						GameCanvas.instance.painter.drawTextBox(posX, posY - tileSize - 20,exitNames[i], Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * The result equals (short) value: the shift and exact division by 16 change only bits above
	 * 16, which the cast drops, e.g. 70000 gives 4464.
	 */
	public static short toShort(int value) {
		return (short) ((value << 4) / 16);
	}

	public final void paint() {
		if (GameCanvas.world == null) {
			return;
		}
		// Without a world or anything to render the whole frame is skipped, ground included.
		if (GameCanvas.renderList == null || GameCanvas.renderList.size() == 0) {
			return;
		}
		int a = this.tileSize;
	
		// With no grid the ground is skipped but sprites are still drawn.
		if (tiles == null) {
		} else if (!this.fullRedraw) {

			// Direct path: clears the view, then draws w/a+2 columns and h/a+2 rows from the tile
			// under viewX, viewY, the extra two covering partial tiles at both edges; a 176-pixel
			// view gives 13 columns.
			int w = this.viewWidth;
			int h = this.viewHeight;
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);

			// 绘制地面数据.
			int baseColumn = viewX / a;
			int baseRow = viewY / a;
			int rowIndex = baseRow;
			for (; rowIndex < baseRow + h / a + 2; rowIndex++) {
				int columnIndex = baseColumn;
				for (; columnIndex < baseColumn + w / a + 2; columnIndex++) {
					if (columnIndex < 0 || rowIndex < 0 || rowIndex >= this.rows || columnIndex >= this.columns) {
						continue;
					}
					int x = columnIndex * a - viewX;
					int y = rowIndex * a - viewY;
					int cell = tiles[rowIndex][columnIndex];
					if (cell == -1) {
						GameCanvas.graphics.setColor(0);
						GameCanvas.graphics.fillRect(x, y, 16, 16);
					} else {
						drawTile(GameCanvas.graphics, cell >> 21 & 0x7f,
								x, y, cell >> 13 & 0xff, cell >> 28 & 7 );
					}
				}
			}
		} else {
		
			int offsetX = viewX & 0xffffffff;
			int offsetY = viewY & 0xffffffff;
			int firstColumn = offsetX / this.tileSize;
			int lastColumn = firstColumn + this.viewWidth / this.tileSize + 1;
			int firstRow = offsetY / this.tileSize;
			int lastRow = firstRow + this.viewHeight / this.tileSize + 1;
			int toColumn;
			int from;
			// dirty is false right after a load, so the whole visible range is painted once and
			// recorded as cached.
			if (!this.dirty) {
				this.paintRegion(firstColumn, firstRow, lastColumn, lastRow);
				this.cachedLeft = firstColumn;
				this.cachedTop = firstRow;
				this.cachedRight = lastColumn;
				this.cachedBottom = lastRow;
				this.dirty = true;
			}
			// Only columns that entered the view are painted; with cached 0..11 and a view now at
			// 1..12, from and toColumn are both 12.
			if (this.cachedLeft != firstColumn) {
				if (this.cachedLeft < firstColumn) {
					from = this.cachedRight + 1;
					toColumn = lastColumn;
				} else {
					from = firstColumn;
					toColumn = this.cachedLeft - 1;
				}
				this.paintRegion(from, firstRow, toColumn, lastRow);
				this.cachedLeft = firstColumn;
				this.cachedRight = lastColumn;
			}
			// Same for rows, using the new column range so corners exposed by a diagonal move are
			// also filled.
			if (this.cachedTop != firstRow) {
				int toRow;
				if (this.cachedTop < firstRow) {
					from = this.cachedBottom + 1;
					toRow = lastRow;
				} else {
					from = firstRow;
					toRow = this.cachedTop - 1;
				}
				this.paintRegion(firstColumn, from, lastColumn, toRow);
				this.cachedTop = firstRow;
				this.cachedBottom = lastRow;
			}
			// tiles paint end.
			int startX = viewX % this.regionWidth;
			int startY = viewY % this.regionHeight;
			int endX = (viewX + this.viewWidth) % this.regionWidth;
			int endY = (viewY + this.viewHeight) % this.regionHeight;
			this.owner.setStatus("移画布前...");
			if (endX > startX) {
				if (endY > startY) {// xlarger, ylarger
					this.drawClipped(startX, startY, this.viewWidth, this.viewHeight, 0, 0);
				} else {// xlarger, ysmaller
					this.drawClipped(startX, startY, this.viewWidth, this.viewHeight - endY, 0, 0);
					this.drawClipped(startX,  0, this.viewWidth, endY, 0, this.viewHeight - endY);
				}
			} else {
				if (endY > startY) {// xsmaller, ylarger
					this.drawClipped(startX, startY, this.viewWidth - endX, this.viewHeight, 0, 0);
					this.drawClipped(0, startY, endX, this.viewHeight, this.viewWidth - endX, 0);
				} else {// xsmaller, ysmaller
					this.drawClipped(startX, startY, this.viewWidth - endX, this.viewHeight - endY, 0, 0);
					this.drawClipped(startX, 0, this.viewWidth - endX, endY, 0, this.viewHeight - endY);
					this.drawClipped(0, startY, endX, this.viewHeight - endY, this.viewWidth - endX, 0);
					this.drawClipped(0, 0, endX, endY, this.viewWidth - endX, this.viewHeight - endY);
				}
			}
		}
		GameCanvas.instance.setStatus("画完地表");
		// Static objects are drawn with their stored frame before exits and sorted sprites.
		if (!this.staticSprites.isEmpty()) {
			for (int i = 0; i < this.staticSprites.size(); i++) {
				SkillEffect staticSprite = (SkillEffect) this.staticSprites.elementAt(i);
				this.drawSprite(staticSprite, staticSprite.posX - viewX, staticSprite.posY - viewY,
						staticSprite.frame);
			}
		}
		GameCanvas.instance.setStatus("动态层");
		this.drawExits(false);
		GameCanvas.instance.setStatus("绘制物件后");
		
		// While auto-moving, a 3x3 red dot marks the centre of each visible cell found in
		// world.route, whose entries are column, row pairs.
		int tileX = this.viewWidth;
		int tileY = this.viewHeight;
		int baseCol = viewX / this.tileSize;
		int baseRow = viewY / this.tileSize;
		for (int rowIndex = baseRow; rowIndex < baseRow + tileY / this.tileSize + 2; rowIndex++) {
			int columnIndex = baseCol;
			for (; columnIndex < baseCol + tileX / this.tileSize + 2; columnIndex++) {
				if (columnIndex < 0 || rowIndex < 0 || rowIndex >= this.rows || columnIndex >= this.columns) {
					continue;
				}
				int x = columnIndex * this.tileSize - viewX;
				int y = rowIndex * this.tileSize - viewY;
				// 标记路径经过的图块.
				if (GameCanvas.world != null &&MapUnit.autoMoving&&GameCanvas.world.route!=null) {
					GameCanvas.graphics.setColor(0xff0000);
					for(int v=0;v<GameCanvas.world.route.length;v++)
						if(GameCanvas.world.route[v][0] == columnIndex&&GameCanvas.world.route[v][1] == rowIndex){
							GameCanvas.graphics.fillRect(x+a/2-1, y+a/2-1, 3, 3);
							break;
						}
					
				}
			}
		}
		
		// 绘制所有角色.
		GameCanvas.world.paint();
		// Between rebuilds the previous lists are reused, so a sprite added to renderList can take
		// up to three frames to appear.
		if (GameCanvas.frameCounter % 4 == 0) {
			int i = 0;
			// 按Y坐标排序，生成新的显示列表，角色在下可能会跑到上面去.
			this.visibleSprites.removeAllElements();
			this.animatedSprites.removeAllElements();
			SkillEffect sprite = null;
			for (i = 0; i < GameCanvas.renderList.size(); i++) {
				sprite = (SkillEffect) GameCanvas.renderList.elementAt(i);

				// 判断是否在画布绘制区内.
				int boxWidth = (int) (sprite.boxWidth < 0 ? sprite.boxWidth + 256 : sprite.boxWidth);
				int boxHeight = sprite.boxHeight < 0 ? sprite.boxHeight + 256 : (int) sprite.boxHeight;
				int baseX = sprite.posX;
				int baseY = sprite.posY;
				boolean inScreen = GameCanvas.isInsideView(baseX + boxWidth / 2, baseY, boxWidth, boxHeight);
				if (inScreen) {
					// 过滤出动画和非动画的角色.
					if (sprite instanceof Actor && ((Actor) sprite).hasFlag(10)) {
						this.animatedSprites.addElement(sprite);
						continue;
					}
					// 快速查找在列表中的位置.
					int lo = 0;
					int hi = this.visibleSprites.size() - 1;
					int index = 0;
					int mid = 0;
					while (lo <= hi) {
						mid = lo + (hi - lo) / 2;
						SkillEffect cur = (SkillEffect) this.visibleSprites.elementAt(mid);
						if (cur.posY < sprite.posY) {
							index = mid + 1;
							lo = index;
						} else {
							hi = mid - 1;
						}
					}
					this.visibleSprites.insertElementAt(sprite, index);
				}
			}
		}

		for (int i = 0; i < this.visibleSprites.size(); i++) {
			try {
				SkillEffect sprite = (SkillEffect) this.visibleSprites.elementAt(i);

				// Map objects, named with _TS_ by buildSprites, skip the second view test; an
				// exception from one draw is caught so the rest still draw.
				if (sprite != null
						&& (sprite.effectName.startsWith("_TS_") || GameCanvas.isInsideView(
								sprite.posX, sprite.posY, sprite.boxWidth, sprite.boxHeight))) {
					sprite.draw();
				}
			}catch(Exception e){}
		}
		if (!this.effectSprites.isEmpty()) {
			for (int i = 0; i < this.effectSprites.size(); i++) {
				SkillEffect effectSprite = (SkillEffect) this.effectSprites.elementAt(i);
				this.drawSprite(effectSprite, effectSprite.posX - viewX, effectSprite.posY - viewY, 0);
			}
		}
		// 绘制动画物件.
		for (int i = 0; i < this.animatedSprites.size(); i++) {
			SkillEffect animatedSprite = (SkillEffect) this.animatedSprites.elementAt(i);
			if (animatedSprite != null) {
				animatedSprite.draw();
			}
		}

		GameCanvas.instance
				.setStatus(this.visibleSprites.size() + "," + this.animatedSprites.size() + "," + this.effectSprites.size() + ","
						+ this.staticSprites.size() + "动画后");
		// Sprite activity is set from the view after drawing, for the next frame.
		this.updateSpriteStates();

		GameCanvas.instance.painter.flushText();
		GameCanvas.instance.setStatus("前景层后");
	
	}

	/**
	 * Looks up info and frames by the decimal string of tileSetId and draws nothing if either is
	 * missing. Type 0 draws frame tileIndex as a tileSize square; type 1 draws nothing; type 2
	 * draws an object part; type 3 has no case here, so nothing is drawn.
	 */
	public final void drawTile(Graphics target, int tileSetId, int x, int y, int tileIndex, int orientation) {
		String idKey = "";
		idKey += tileSetId;
		SkillEffect tileInfo = (SkillEffect) tileInfoById.get(idKey);

		FrameImageSet tileSet = (FrameImageSet) (tileSetsById.get(idKey));
		if (tileInfo == null || tileSet == null) {
			return;
		}
		int flags;
		int yOffset;
		int playerX;
		short width;
		short height;
		int playerY;
		flags = tileInfo.effectId;
		// Bits 3-10 of the flags.
		yOffset = (flags >> 3) & 0xff;
		width = tileInfo.posX;
		height = tileInfo.posY;
		playerX = 0;
		playerY = 0;
		// Player position in screen pixels, for the closeness test below.
		if (GameCanvas.world != null) {
			playerX = GameCanvas.world.posX - viewX;
			playerY = GameCanvas.world.posY - viewY;
		}
		switch (tileType(flags)) {
		case 1:
			return;
		case 0://region tile
			Image img;
			if ((img = tileSet.getFrame(tileIndex)) != null) {
				ImageUtil.drawRegionImage(target, img, 0, 0, this.tileSize, this.tileSize, orientation, x, y, Graphics.TOP
						| Graphics.LEFT);
			}
			return;
		case 2:
			switch(tileIndex){
			case 0:
				// Part 0 uses frame 1 when there are two or more frames, moved down by height
				// minus yOffset, else frame 0 at the cell.
				Image srcBuffer = tileSet.getFrameCount() > 1 ? tileSet.getFrame(1) : tileSet.getFrame(0);
				int offset = tileSet.getFrameCount() > 1 ? height - yOffset : 0;
				ImageUtil.drawRegionImage(target, srcBuffer, 0, 0, srcBuffer.getWidth(), srcBuffer.getHeight(),
						orientation, x, y + offset, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				if (yOffset > 0) {
					Image rect = tileSet.getFrame(0);
					ImageUtil.drawRegionImage(target, rect, 0, 0, rect.getWidth(), rect.getHeight(), orientation, x, y,
							Graphics.TOP | Graphics.LEFT);
					// When the player is within the object's larger side of its top-left,
					// highlighted is true only if the player is outside its width-by-height box.
					if (GameCanvas.world != null && MathUtil.distance(x, y, playerX, playerY) <= ((width > height) ? width : height)) {
						GameCanvas.world.highlighted = !ResourceUtil.isPointInRect(playerX, playerY, x, y, width, height);
					}
				}
				break;

			}
			return;
		}

		return;

	}

	/**
	 * Draws only ids with an animation, centred on the box horizontally and 14 pixels above baseY.
	 */
	private void drawSprite(SkillEffect sprite, int baseX, int baseY, int frame) {
		String id = "";
		id += sprite.effectId;
		if (tileImagesById.containsKey(id)) {
			int x = baseX + sprite.boxWidth / 2;
			int y = baseY - 14;
			int width = sprite.boxWidth;
			int height = sprite.boxHeight;
			if (GameCanvas.isInsideView(sprite.posX + width / 2 - 1, sprite.posY - 14, width, height)) {
				AnimationLoader.drawTransformed( (Animation) tileImagesById.get("" + sprite.effectId), x, y, frame);
			}
		}
	}

	/** 由标志位得到图块类型：0 普通图块，1 不绘制，2 物件，3 换色图块. */
	private int tileType(int flags) {
		// Bits are tested in order: flags 2 gives 0, 3 gives 1, 5 gives 3, 1 gives 2.
		if ((flags & 0x1) == 0x0) {
			return 0;
		} else if ((flags >> 1 & 0x1) == 0x1) {
			return 1;
		} else if ((flags >> 2 & 0x1) == 0x1) {
			return 3;
		} else {
			return 2;
		}
	}
	
	/**
	 * Bit 31 clear means passable; there is no bounds check, so column and row must be in range.
	 */
	public final boolean isPassable(int column, int row)
	{
		return (tiles[row][column] >> 31 & 0x1) == 0x0;
	}
	
	/**
	 * Each object becomes a sprite placed at the left edge and bottom of its cell: index 45 with
	 * 20 columns gives column 5, row 2, posX 80, posY 48. It goes to renderList unless its set is
	 * a single-frame FrameImageSet, and to staticSprites when it has no set.
	 */
	public final void buildSprites() {
		for (int i = 0; i < this.objectCodes.length; i++) {
			SkillEffect sprite = new SkillEffect();
			long code = this.objectCodes[i];
			sprite.effectName = "_TS_" + code;
			int id = (int) code & 0xfff;
			sprite.effectId = id;
			sprite.frame = (byte) (code >> 12 & 0x7);
			int tileIndex = (int) (code >> 15 & 0x1fff);
			SkillEffect tileInfo = (SkillEffect) this.tileInfoById.get("" + id);
			sprite.active = (tileInfo != null);
			Object set = this.tileSetsById.get("" + id);
			short column = (short) tileColumn(tileIndex);
			short row = (short) tileRow(tileIndex);
			sprite.posX = (short) (column * this.tileSize);
			sprite.posY = (short) ((row + 1) * this.tileSize);
			if (tileInfo != null) {
				sprite.boxWidth = tileInfo.posX;
				sprite.boxHeight = tileInfo.posY;
			}
			if (set != null ) {
				if (!(set instanceof FrameImageSet) || ((FrameImageSet) set).getFrameCount() != 1) {
					GameCanvas.renderList.addElement(sprite);
				}
			} else {
                this.staticSprites.addElement(sprite);
                    
			}
		}

	}

	/**
	 * Null or empty bytes or an empty path leave the map as it was; any exception leaves whatever
	 * readMap had already set.
	 */
	public final void load(final byte[] input, final String path) {
		if (input == null) {
			return;
		} else if (input.length == 0) {
			return;
		} else if (path == null || path.equals("")) {
			return;
		}
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(input);
			dis = new DataInputStream(bais);
			this.readMap(dis, path);
		} catch (Exception ex) {
		} finally {
			try {
				dis.close();
				bais.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads a byte count and that many short ids; a byte group count, each group a tile set id
	 * byte, a frame count and frame bytes; column and row bytes; the cells as ints row by row; a
	 * short count and that many longs. Then each set is loaded from path/id.bin.
	 */
	private void readMap(DataInputStream dis, String path) {
		byte[] clearedTileSets = null;
		byte[][] clearedFrames = null;
		try {
			byte count = dis.readByte();
			Vector tileIds = new Vector();
			int i = 0;
			for (; i < count; ++i) {
				short tileId = dis.readShort();
				tileIds.addElement(new Integer(tileId));
			}
			this.tileSetIds = new short[tileIds.size()];
			for (i = 0; i < this.tileSetIds.length; i++) {
				this.tileSetIds[i] = ((Integer) tileIds.elementAt(i)).shortValue();
			}
			byte groupCount = dis.readByte();
			clearedTileSets = new byte[groupCount];
			byte i1;
			i = 0;
			clearedFrames = new byte[groupCount][];
			for (; i < clearedFrames.length; ++i) {
				clearedTileSets[i] = dis.readByte();
				byte frameCount = dis.readByte();
				clearedFrames[i] = new byte[frameCount];
				for (i1 = 0; i1 < clearedFrames[i].length; ++i1) {
					clearedFrames[i][i1] = dis.readByte();
				}
			}
			this.columns = dis.readByte();
			this.rows = dis.readByte();
			this.pixelWidth = (short) (this.columns * tileSize);
			this.pixelHeight = (short) (this.rows * tileSize);
			this.tiles = new int[this.rows][this.columns];

			int j = 0;for (byte n = 0; j < this.rows; ++j) {
				for (n = 0; n < this.columns; ++n) {
					this.tiles[j][n] = dis.readInt();
				}
			}

			this.objectCodes = new long[dis.readShort()];
			for (i = 0; i < this.objectCodes.length; ++i) {
				this.objectCodes[i] = dis.readLong();
			}
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		// Only frame sets are cleared here; tileInfoById keeps earlier entries until clear runs.
		this.tileSetsById.clear();
		for (int i = 0; i < this.tileSetIds.length; i++) {
			short id = this.tileSetIds[i];
			byte[] tile = MathUtil.readResource(path + "/" + id + ".bin");

			if (tile != null && tile.length > 1) {

				String key = this.tileSetIds[i] + "";
				FrameImageSet tileSet = loadTileSet(key, tile);
				Animation anim = null;
				// An animation with the same id replaces the frame set, while the set's info stays
				// registered.
				if ((anim = GameCanvas.loadAnimation(id)) != null) {
					tileSetsById.remove(key);
					tileImagesById.put("" + id, anim);
				}
				// Group ids are bytes, so only tile set ids up to 127 can have frames cleared.
				for (int j = 0; j < clearedTileSets.length; j++) {
					if (this.tileSetIds[i] == clearedTileSets[j] && tileSet != null) {
						for (int k = 0; k < clearedFrames[j].length; k++) {
							tileSet.clearFrame(clearedFrames[j][k], null);
						}

					}
				}
				this.tileSetIds[i] = -1;
			}
		}

		buildSprites();
		// Forces the next paint to fill the whole buffer.
		if (this.fullRedraw) {
			this.dirty = false;
		}
	}

	/**
	 * Reads an int of flags, short width and height, then a byte count of colour lists each with a
	 * byte count of ints, then the type's frame data. On any read failure returns null without
	 * registering the key.
	 */
	public final FrameImageSet loadTileSet(String key, byte[] tileSetData) {
		ByteArrayInputStream bais = new ByteArrayInputStream(tileSetData);
		DataInputStream dis = new DataInputStream(bais);
		SkillEffect tileInfo = new SkillEffect();
		FrameImageSet tileSet = new FrameImageSet();
		try {
			tileInfo.effectId = dis.readInt();
			int flags = tileInfo.effectId;
			tileInfo.posX = dis.readShort();
			tileInfo.posY = dis.readShort();
			short width=tileInfo.posX;
			short height=tileInfo.posY;
			int[][] colors = new int[dis.readByte()][];
			
			for (int i = 0; i < colors.length; ++i) {
				colors[i] = new int[dis.readByte()];
				
				for (int j = 0; j < colors[i].length; ++j) {
					colors[i][j] = dis.readInt();
				}
			}
			switch (tileType(flags)) {
			case 0:
				tileSet.load(dis);
				// Frame 0 is a strip cut into tileSize pieces, indexed later by the cell's tile
				// index.
				tileSet.splitStrip(tileSet.getFrame(0), this.tileSize);
				break;
			case 1:
				break;
			case 2:
				tileSet.load(dis);
				break;
			case 3:
				// 按调色表替换已加载图素的颜色.
				short srcTileSetId = dis.readShort();
				byte mode = (byte) (dis.readByte() + 1);
				Image srcImage = ((FrameImageSet) this.tileSetsById.get(srcTileSetId + "")).getFrame(0);
				int[] newColorData = new int[width * height];
				srcImage.getRGB(newColorData, 0, width, 0, 0, width, height);
				for (int i = 0; i < newColorData.length; ++i) {
					int base = newColorData[i];
					int colorIndex = ResourceUtil.indexOfInt(base, colors[0]);
					newColorData[i] = colors[mode + 1][colorIndex];
				}Image[] frames;
				(frames = new Image[1])[0] = Image.createRGBImage(newColorData, width, height, true);
				tileSet.setFrames(frames);
				break;
			}
			tileSetsById.put(key, tileSet);
			tileInfoById.put(key, tileInfo);
			return tileSet;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				dis.close();
				bais.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws an inclusive tile range into the buffer at map pixels modulo the buffer size, then
	 * redraws objects over it through clipRegion.
	 */
	private void paintRegion(int colStart, int rowStart, int colEnd, int rowEnd) {
		int j;
		int i;
		for (j = rowStart; j <= rowEnd; ++j) {
			for (i = colStart; i <= colEnd; ++i) {
				int index=(i < 0 || i >= this.columns || j < 0 || j >= this.rows) ? -1
					: (j * this.rows + i);
				if (index != -1) {
					int x = (i << 4) % this.regionWidth;
					int y = (j << 4) % this.regionHeight;
					int partId=tiles[j][i];
					if(partId== -1){
						canvasGraphics.setColor(0);
						canvasGraphics.fillRect(x,y, 16, 16);
					}else
						drawTile(canvasGraphics, partId >> 21 & 0x7f, x, y,partId >> 13 & 0xff, partId >> 28 & 0x7);
				}
			}
		}
		int left = colStart << 4;
		int top = rowStart << 4;
		int right = (colEnd + 1) << 4;
		int bottom = (rowEnd + 1) << 4;
		// Next buffer-wrap boundary after the left and top edges, e.g. left 80 with regionWidth
		// 192 gives 192; clip rectangles are split there so each lies within one wrap.
		int middleX = (left / this.regionWidth + 1) * this.regionWidth;
		int middleY = (top / this.regionHeight + 1) * this.regionHeight;
		// A full fill is split on both axes as needed; otherwise a single column or row strip is
		// split in two when it crosses a wrap.
		if (!this.dirty) {
			if (left % this.regionWidth != 0 && top % this.regionHeight != 0) {
				this.clipRegion(left, top, middleX - left, middleY - top);
				this.clipRegion(middleX, top, right - middleX, middleY - top);
				this.clipRegion(left, middleY, middleX - left, bottom - middleY);
				this.clipRegion(middleX, middleY, right - middleX, bottom - middleY);
			} else if (left % this.regionWidth == 0 && top % this.regionHeight != 0) {
				this.clipRegion(left, top, right - left, middleY - top);
				this.clipRegion(left, middleY, right - left, bottom - middleY);
			} else if (left % this.regionWidth != 0 && top % this.regionHeight == 0) {
				this.clipRegion(left, top, middleX - left, bottom - top);
				this.clipRegion(middleX, top, right - middleX, bottom - top);
			} else {
				this.clipRegion(left, top, right - left, bottom - top);
			}
		} else if (colStart == colEnd && top % this.regionHeight > 0) {
			this.clipRegion(left, top, right - left, middleY - top);
			this.clipRegion(left, middleY, right - left, bottom - middleY);
		} else if (rowStart == rowEnd && left % this.regionWidth > 0) {
			this.clipRegion(left, top, middleX - left, bottom - top);
			this.clipRegion(middleX, top, right - middleX, bottom - top);
		} else {
			this.clipRegion(left, top, right - left, bottom - top);
		}
	}

	/**
	 * Sprites outside the view are marked inactive and those inside active.
	 */
	private void updateSpriteStates() {
		for (int i = 0; i < this.visibleSprites.size(); i++) {
			SkillEffect sprite = (SkillEffect) this.visibleSprites.elementAt(i);
			boolean onScreen = GameCanvas.isInsideView(sprite.posX, sprite.posY, sprite.boxWidth, sprite.boxHeight);
			sprite.setActive(onScreen);

		}
		for (int i = 0; i < this.animatedSprites.size(); i++) {
			SkillEffect sprite = (SkillEffect) this.animatedSprites.elementAt(i);

			boolean onScreen = GameCanvas.isInsideView(sprite.posX, sprite.posY, sprite.boxWidth, sprite.boxHeight);

			sprite.setActive(onScreen);
		}

	}

	/**
	 * Empties the caches and sprite lists and blacks out the buffer in fullRedraw mode; tiles and
	 * objectCodes are kept.
	 */
	public final void clear() {
		tileInfoById.clear();
		cachedSprites.removeAllElements();
		tileImagesById.clear();
		effectSprites.removeAllElements();
		staticSprites.removeAllElements();
		tileSetsById.clear();
		visibleSprites.removeAllElements();
		animatedSprites.removeAllElements();
		owner.hintLines = null;
		if (this.fullRedraw) {
			if (this.canvasGraphics != null) {
				this.canvasGraphics.setColor(0);
				this.canvasGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
			}
		}
	}

	/**
	 * Clips the buffer to the given map-pixel rectangle reduced modulo the buffer size, draws each
	 * object whose footprint meets it, then resets the clip to the whole buffer.
	 */
	private void clipRegion(int x, int y, int clipWidth, int clipHeight) {
		if (objectCodes != null) {
			// 边界取值.
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}

			this.canvasGraphics.setClip(x % this.regionWidth, y % this.regionHeight, clipWidth, clipHeight);

			for (int i = 0; i < this.objectCodes.length; i++) {
				long code = this.objectCodes[i];
				int id = (int) code & 0xfff;
				int transform = (int) (code >> 12 & 0x7);
				int tileIndex = (int) (code >> 15 & 0x1fff);
				String key = "" + id;
				if (this.tileInfoById == null || !this.tileInfoById.containsKey(key)) {
					continue;
				}
				SkillEffect tileInfo = (SkillEffect) this.tileInfoById.get(key);
				if (tileInfo == null) {
					continue;
				}
				// 切图.
				int objWidth = tileInfo.posX;
				int objHeight = tileInfo.posY;
				if (objWidth < 0) {
					objWidth += 256;
				}
				if (objHeight < 0) {
					objHeight += 256;
				}
				// The object's bottom is aligned with its cell's bottom: row 2 and height 40 give
				// 48 minus 40, or 8.
				int src_x = tileColumn(tileIndex) * this.tileSize;
				int src_y = (tileRow(tileIndex) + 1) * this.tileSize - objHeight;
				int src_w, src_h;
				// For transforms that swap axes the footprint's width and height are exchanged.
				if (ImageUtil.swapsAxes(transform)) {
					src_w = objHeight;
					src_h = objWidth;
				} else {
					src_w = objWidth;
					src_h = objHeight;
				}
				if (ResourceUtil.collidesWithBox(src_x, src_y, src_w, src_h, x, y, clipWidth, clipHeight)) {
					// Position relative to the wrap holding x and y: regionWidth 192, x 200 and
					// src_x 208 give 16; part 0 of the object is drawn there.
					int a = src_x - x/ this.regionWidth * this.regionWidth;
					int b = src_y - y / this.regionHeight * this.regionHeight;
					this.drawTile(this.canvasGraphics, id, a, b, 0, transform);
					continue;
				}
			}
		}
		this.canvasGraphics.setClip(0, 0, this.regionWidth, this.regionHeight);
	}
}
