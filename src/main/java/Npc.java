/*
 * NPC placed on the map by DataLoader.loadWorld. draw paints its animation, or icon 70 when none
 * loads, while it is in view and its state is not 1, and setActive overlays its name and an
 * optional badge. Its frame field holds its array index, used as its target id of type 4.
 */
import javax.microedition.lcdui.Image;

public final class Npc
extends SkillEffect {

    public final void drawAt(int screenX, int screenY) {
        screenY += 5;
        GameCanvas.drawCursorIcon(screenX, screenY - 5);
        Animation animation = GameCanvas.loadAnimation(this.spriteId);
        if (animation != null) {
            AnimationLoader.drawTransformed(animation, screenX, screenY - 5, this.transform);
        } else {
            Image image = GameCanvas.getIcon(70);
            ImageUtil.drawImage(GameCanvas.graphics, image, screenX, screenY, 33);
        }
        // The hit box is the NPC box padded 5 pixels on each side and 10 pixels above, measured
        // from the shifted y.
        if (GameCanvas.gameState == 4 && GameCanvas.checkHitArea(screenX - this.boxWidth / 2 - 5, screenY - this.boxHeight - 10, this.boxWidth + 10, this.boxHeight + 10)) {
            if (MapUnit.isTarget((byte)4, this.frame)) {
                GameCanvas.touchKey = 131072;
            } else {
                MapUnit.targetType = 0;
                GameCanvas.world.offerTarget((byte)4, this.frame, this.posX, this.posY);
            }
        }
    }

    public final void draw() {
        if (this.state == 1) {
            return;
        }
        if (!GameCanvas.soundOn) {
            return;
        }
        if (GameCanvas.isInsideView(this.posX, this.posY, this.boxWidth, this.boxHeight)) {
            this.drawAt(this.posX - TileMap.viewX, this.posY - TileMap.viewY);
            return;
        }
    }

    public final void draw(int x, int y, int anchor, boolean always) {
        if (GameSettings.settingBytes[11] == 0 || always) {
            GameCanvas.noOp();
            PathFinder.drawOutlinedString(GameCanvas.graphics, this.effectName, x, y, 65279, 7453, 33);
        }
    }

    public final void setActive(boolean visible) {
        if (this.state == 1) {
            return;
        }
        if (visible) {
            this.draw(this.posX - TileMap.viewX, this.posY - this.boxHeight - TileMap.viewY, 33, false);
            // Badges 0 to 3 pick tile images 3 to 6 of row 0, drawn two text lines above the box
            // top; -1 shows none.
            if (this.badge >= 0 && this.badge <= 3) {
                Image badgeImage = GameCanvas.getTileImage(0, 3 + this.badge);
                int badgeY = this.posY - TileMap.viewY - this.boxHeight - (GameCanvas.charHeight << 1);
                ImageUtil.drawImage(GameCanvas.graphics, badgeImage, this.posX - TileMap.viewX + 4, badgeY, 24);
            }
        }
    }

    public short tileIndex;
    public byte state;
    public byte badge = -1;
    public short spriteId = -1;
    public byte transform = 0;

    /**
     * Created inactive; loadWorld activates each NPC it reads.
     */
    public Npc() {
        this.active = false;
    }
}
