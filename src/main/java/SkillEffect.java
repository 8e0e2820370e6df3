/**
 * A tile drawn at a map position when its name starts with "_TS_" and it is active. Negative box
 * sizes are read as unsigned bytes by adding 256. effectId selects the tile set and frame is
 * passed as the transform. The tile is drawn when any one of the four screen-bound tests passes.
 */
public class SkillEffect implements FontHolder {
	
	short frame;
	int effectId;
	String effectName;
	short posX;
	short posY;
	short boxWidth;
	short boxHeight;
	boolean active;
	GameCanvas game = GameCanvas.instance;
	
	public void setActive(boolean value) {
	}

	public void draw() {
		if(effectName.startsWith("_TS_"))
			if(active) {
				int width = boxWidth<0 ? boxWidth+256:boxWidth;
				int height = this.boxHeight<0 ? this.boxHeight+256:this.boxHeight;
				int drawX = posX-TileMap.viewX;
				int drawY = posY-height-TileMap.viewY;

				int tileSetId = this.effectId;
				short transform = frame;
				
				// any single bound passing is enough to draw
				boolean result = false;
				result |= drawX >= -width;
				result |= drawX <= GameCanvas.screenWidth+width;
				result |= drawY >= -height;
				result |= drawY <= GameCanvas.screenHeight;
				
				if(result)
					GameCanvas.tileMap.drawTile(GameCanvas.graphics, tileSetId, drawX, drawY, 1, transform);
			}
	}
}
