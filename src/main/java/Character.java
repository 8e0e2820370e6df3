/*
 * Reads one player's record from a data stream in readFrom, then draws the stacked name labels in
 * setActive and the body, mount and markers in draw. The stance field doubles as a counter: each
 * draw call increments it, and once it passes 60 it becomes -1. After that, draw and setActive
 * both return at once. A settingBytes[7] value of 2 hides every player in both drawing methods.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// player actor variant
public final class Character extends Actor {
	
	/**
	 * Set true by readFrom and false by reset.
	 */
	public boolean loaded;
	public String title = "";
	public String guildName;
	public byte guildRank;

	/**
	 * Fields are read in a fixed order that must match the writer's byte layout. The method
	 * returns true in every case; on IOException the trace is printed, and fields read before the
	 * failure keep their new values.
	 */
	public final boolean readFrom(DataInputStream stream) {

		try {
			actingNow = false;
			loaded = true;
			effectName = stream.readUTF();
			stats[1] = stream.readByte();
			stats[0] = stream.readByte();
			extra = stream.readByte();
			level = stream.readShort();
			health = stream.readInt();
			maxHealth = stream.readInt();
			mountLevel = stream.readByte();
			auxLevel = stream.readByte();
			title = stream.readUTF();
			guildName = stream.readUTF();
			guildRank = stream.readByte();
			byte weapon = stream.readByte();//getGun
			byte fashion = stream.readByte();//getSelfseason
			setPosture(weapon);
			setStance(fashion);

			// The packed int holds x in bits 0-11, y in bits 12-23 and direction in bits 24-31.
			// For example, 0x01003005 gives rawX 5, rawY 3 and direction 1.
			int packedPosition = stream.readInt();
			stats[4] = stream.readByte();
			rank = stream.readByte(); //VIP
			statusFlags = stream.readLong(); //getFlag
			kind = stream.readByte();//getItempeifu
			
			short rawX = (short) (packedPosition & 0xfff);
			short rawY = (short) ((packedPosition >> 12) & 0xfff);
			
			short x = TileMap.toShort(rawX);
			short y = TileMap.toShort(rawY);
			
			placeAt(x, y);
			direction = (byte) (packedPosition >>> 24);
			
			// This box is used by draw for view culling and for the touch hit area.
			width = GameCanvas.world.width;
			height = GameCanvas.world.height;
			setState(0);
			
			GameCanvas.clearHook();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Name labels are stacked upward from above the sprite, and nameY moves up one line after each
	 * label drawn. The effects update runs on every call unless players are hidden or stance is
	 * -1.
	 */
	public final void setActive(boolean onScreen) {
		
		if (GameSettings.settingBytes[7] == 2)
			return;
		if (stance == -1)
			return;

		if (onScreen) {
			// Labels show when the setting is 1, or when this character is the current target.
			if (GameSettings.settingBytes[7] == 1 
					|| MapUnit.targetType == team && MapUnit.targetId == effectId) {
				int ty = height+10;
				// With height 40, posY 200 and viewY 0, ty is 50 and nameY is 140; a mount lowers
				// it to 120.
				int nameY = posY - ty - GameCanvas.tileMap.viewY - 10;
				if (mountLevel > 0)
					nameY -= 20;
				if (effectName != null) {
					boolean outlined = true;
					int color;
					// The base colour comes from the first matching case: red without outline,
					// then 0xfeff below level 21, then green for flag 6, then yellow.
					if (hasFlag(5) 
							|| GameCanvas.world.hasFlag(5) && level >= 21) {//取红名字
						outlined = false;
						color = 0xff0000;
					} else if (level < 21) {
						color = 0xfeff;
					} else if (hasFlag(6)) {//取绿名字
						color = 0x77ff00;
					} else {
						color = 0xffe21d;
					}

					if (GameCanvas.world.hasFlag(6)) {
						if (GameCanvas.world.level >= 21 && level >= 21 && !hasFlag(5) && !GameCanvas.world.hasFlag(5))
							color = 0x77ff00;
						if (GameCanvas.world.level<21 && level >= 21) {
							color = 0x77ff00;
							outlined = true;
						}
					}
					
					// names ending with a listed entry are shown green
					if (GameSettings.settingBytes[1] == 3) {
						if (GameCanvas.world.hasFlag(1)){
							for (int friendIdx = 0; friendIdx < GameCanvas.instance.teamSize; friendIdx++) {
								if (effectName.endsWith(GameCanvas.instance.memberNames[friendIdx])){
									color = 0x77ff00;
									break;
								}
							}
						}
						// Under this filter, only a team match or flag 6 or 5 keeps a non-yellow
						// colour, so the below-21 colour becomes yellow.
						if (color != 0x77ff00 && !hasFlag(6) && !hasFlag(5))
							color = 0xffe21d;
					}
					
					// members of the own guild are shown green
					if (GameSettings.settingBytes[1] == 4) {
						if (GameCanvas.world.title!=null && !GameCanvas.world.title.equals("")
						&& GameCanvas.world.title.equals(guildName)){
							color=0x77ff00;
						}
						if (color != 0x77ff00 && !hasFlag(6) && !hasFlag(5))
							color = 0xffe21d;
					}
					
					if(GameCanvas.tileMap.loaded && hasFlag(6)){
						if(GameCanvas.world.hasFlag(5))
							color = 0xfeff;
					}
					
					GameCanvas.noOp();
					GameCanvas.drawOutlinedText(effectName, posX - GameCanvas.tileMap.viewX, nameY, color, 0, 33, outlined);
					if (hasFlag(1)) {
						Image pVipImg = null;
						if (hasFlag(2))
							pVipImg = GameCanvas.getTileImage(0, 11);
						else
							pVipImg = GameCanvas.getTileImage(0, 12);
						
						// The VIP icon sits to the right of the centred name, half the text width
						// plus 5 from its centre.
						ImageUtil.drawRegionImage(GameCanvas.graphics, pVipImg, 0, 0, pVipImg.getWidth(), pVipImg.getHeight(), 0, posX - GameCanvas.tileMap.viewX + PathFinder.stringWidth(effectName) / 2 + 5,  nameY - 14, 20);
					}
					
					if(rank > 0) {
						Image rankImg = null;
						if(rank == 1) {
							rankImg = GameCanvas.getTileImage(0, 17);
						} else rankImg = GameCanvas.getTileImage(0, 18);
						
						// The rank icon sits left of the name; rank 1 uses tile 17 and any higher
						// rank uses tile 18.
						ImageUtil.drawImage(GameCanvas.graphics, rankImg, posX - GameCanvas.tileMap.viewX - (PathFinder.stringWidth(effectName)>>1) - 2 - rankImg.getWidth(), nameY - 3 - rankImg.getHeight(), 20);
					}
					
					// This step is two pixels less than a full line, so the guild label sits
					// slightly closer to the name.
					nameY -= GameCanvas.charHeight - 2;
				}

				if (GameSettings.settingBytes[19] == 0 && guildName != null	&& !guildName.equals("")) {
					String guildLabel = guildName + (hasFlag(4) ? "的会长" : "");
					GameCanvas.drawOutlinedText(guildLabel, posX
							- GameCanvas.tileMap.viewX, nameY,
							0xf5b01b, 0, 33, true);
					if(guildRank > 0)
						UiPainter.drawIcon(posX
								- GameCanvas.tileMap.viewX - PathFinder.stringWidth(guildLabel) / 2 - 6, nameY - 3, 6, guildRank, 40);
					nameY -= GameCanvas.charHeight;
				}
				
				// The title is skipped when it is empty or equals the listed literal. fontScale is
				// set to 0 only for this text and restored afterwards.
				if (title != null && !title.equals("") && !title.equals("Không") && GameSettings.settingBytes != null &&
						GameSettings.settingBytes[10] == 0) {
					UiPainter.fontScale = 0;
					UiPainter.drawTextWithColor(title, posX - GameCanvas.tileMap.viewX, nameY, 33, UiPainter.colorAt(11));
					nameY -= GameCanvas.charHeight;
					UiPainter.fontScale = 1;
				}
				
				GameCanvas.noOp();
			}
			// These run whenever the character is on screen, whichever labels the settings allow.
			drawName();
			drawEffects();
		}
		
		updateEffects(onScreen);
	}
	
	// character impl
	public final void draw() {
		if(stance==-1)//不显示玩家
			return;
		// With stance at 60, this call raises it to 61 and draws; the next call sees 61, sets -1
		// and stops.
		if(stance>60){
			stance=-1;
			return;
		}
		int scrX, scrY;
		
		stance++;
		
		// This check comes after the increment, so the counter still advances while players are
		// hidden.
		if (GameSettings.settingBytes[7] == 2)
			return;
		
		switch(state) {
			case 0:
				setFrame(0);
				break;
			
			case 1:
				// Mounted characters use frame 0 when in state 1 instead of frame 3.
				setFrame(mountLevel > 0 ? 0 : 3);
				break;
				
			default:
				break;
		}
		
		if (!GameCanvas.isInsideView(posX, posY, width, height))
			return;
		
		scrX = posX - GameCanvas.tileMap.viewX;
		scrY = posY - GameCanvas.tileMap.viewY;
		
		GameCanvas.drawCursorIcon(scrX, scrY);
		
		if (isDead()) {
			AnimationLoader.drawAt(GameCanvas.loadAnimation(3504), scrX, scrY);
		}
		else {
			transform = direction == 1 ? (byte) 2 : 0;
			
			drawMarker(scrX, scrY);
			
			// When a mount is drawn, the body is raised by the same 20 pixels.
			if(drawMount(scrX, scrY - 20))
				scrY -= 20;
			
			drawIndicator(scrX, scrY, false);
			
			AnimationLoader.drawPose(getAnimation(), scrX, scrY, frameState, direction == 1, stats);
			
			drawIndicator(scrX, scrY, true);
			AnimationLoader.advance(getAnimation(), frameState);
			
			if (kind > 0) {
				// The row (kind-1)/5, capped at 2, picks tile 54 to 56, and (kind-1)%5+1 icons are
				// centred 65 pixels above. Kind 7 gives tile 55 and two icons.
				int ix = (kind - 1) / 5;
				if (ix > 2)
					ix = 2;
				Image img = GameCanvas.getTileImage(0, 54 + ix);
				int iw = img.getWidth();
				ix = (kind - 1) % 5 + 1;

				for (int j = 0; j < ix; j++)
					ImageUtil.drawImage(GameCanvas.graphics, img,
							scrX - ((iw + 3) * ix) / 2
								+ j * (iw + 3) + 2, scrY - 65, 20);
			}
		}
		
		// In game state 4, a touch inside the box above the sprite sets bit 17 of touchKey.
		if (GameCanvas.gameState == 4)
			if (GameCanvas.checkHitArea(scrX - width / 2, scrY - height - 10, width,
					height + 14) && isActive())
				GameCanvas.touchKey = 1 << 17;
	}
	
	/**
	 * This resets only Actor state; it does not clear the name, position or loaded flag that reset
	 * clears.
	 */
	public final void startNextAction() {
		super.reset();
	}
	
	public final void reset() {
		super.reset();
		effectId = 0;
		effectName = "";
		posX = 0;
		posY = 0;
		loaded = false;
		health = 1;
	}
	
	/**
	 * Passes 1 to Actor, then clears the fields through reset.
	 */
	public Character() {
		super((byte)1);
		reset();
	}
}
