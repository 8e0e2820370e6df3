public class SkillEffect implements FontHolder {
	
	short frame;
	int effectId;
	String effectName;
	short posX;
	short posY;
	short halfWidth;
	short offsetY;
	boolean active;
	GameCanvas settings = GameCanvas.instance;
	
	public void setActive(boolean value) {
	}

	public void draw() {
		if(effectName.startsWith("_TS_"))
			if(active) {
				int _w = halfWidth<0 ? halfWidth+256:halfWidth;
				int _h = this.offsetY<0 ? this.offsetY+256:this.offsetY;
				int drawX = posX-GameCanvas.tileMap.viewX;
				int drawY = posY-_h-GameCanvas.tileMap.viewY;

				int _id = this.effectId;
				short _tid = frame;
				
				// any single bound passing is enough to draw
				boolean result = false;
				result |= drawX >= -_w;
				result |= drawX <= GameCanvas.screenWidth+_w;
				result |= drawY >= -_h;
				result |= drawY <= GameCanvas.screenHeight;
				
				if(result)
					GameCanvas.tileMap.drawTile(GameCanvas.graphics, _id, drawX, drawY, 1, _tid);
			}
	}
}
