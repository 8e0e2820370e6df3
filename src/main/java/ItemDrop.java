/**
 * A dropped item drawn as an icon 6 pixels below its position, only while state is 0, it is
 * visible and in view, GameCanvas.soundOn is set and a map is loaded; in game state 4 a hit on it
 * confirms or offers it as a target of type 5.
 */
public final class ItemDrop
extends SkillEffect {
    public final void draw() {
        if (!this.isActive()) return;
        if (!this.visible) return;
        if (!GameCanvas.soundOn) return;
        if (GameCanvas.isInsideView(this.posX, this.posY, this.boxWidth, this.boxHeight) && this.active && GameCanvas.tileMap.columns > 0) {
            int screenX = this.posX - TileMap.viewX;
            int screenY = this.posY - TileMap.viewY + 6;
            UiPainter.drawIcon(screenX, screenY, this.iconType, this.iconIndex, 33);
            // The hit box is a 16x16 square directly above the drawn point; the current target
            // sets touchKey, any other drop is offered as a new target.
            if (GameCanvas.gameState == 4 && GameCanvas.checkHitArea(screenX - 8, screenY - 16, 16, 16)) {
                if (MapUnit.isTarget((byte)5, this.itemId)) {
                    GameCanvas.touchKey = 131072;
                } else {
                    MapUnit.targetType = 0;
                    GameCanvas.world.offerTarget((byte)5, this.itemId, this.posX, this.posY);
                }
            }
        }
    }

    public final void setActive(boolean visible) {
    }

    public final boolean isActive() {
        if (this.state != 0) return false;
        return true;
    }

    short itemId;
    byte iconType;
    byte iconIndex;
    byte frame2;
    byte level;
    byte kind;
    byte state;
    short width;
    short height;
    int value;
    byte slot = -1;
    String label;
    boolean visible = true;
    int id;
    String name;
    short itemType;
    byte count;
    short mapId;
}
