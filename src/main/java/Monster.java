/*
 * Monsters share per-type data through parallel static arrays that DataLoader.loadWorld fills, and
 * spawn copies one type's row into an instance from the monsters array. draw runs the per-frame
 * behaviour for the current state: it picks animation frames, lets state 4 walk in 8-pixel steps
 * within 140 pixels of home, and offers the monster as a target when hit in game state 4.
 * setHealth applies health updates: a rise snaps the monster home, a drop to zero starts a death
 * cooldown and sometimes sets wandering, which makes the body shift 20 pixels each frame it is in
 * view. Engaged-target keys of the form team,effectId are removed as the monster leaves play.
 */
import javax.microedition.lcdui.Image;

public final class Monster
extends Actor {
    Monster() {
        super((byte)2);
    }

    /**
     * Entry i of every array describes the same type; loadWorld fills all of them except images,
     * in record order.
     */
    public static short[] ids     = null; // Monster ID
    public static String[] names   = null; // Tên quái
    public static Image[] images  = null; // Hình quái
    public static short[] levels  = null; // Lv
    public static int[] maxHealths  = null; // HP
    public static byte[] types   = null; // Loại quái
    public static short[] widths  = null; // Chiều rộng
    public static short[] heights  = null; // Chiều cao
    public static byte[] imageIds    = null; // ID hình quái
    public static byte[] sizes    = null; // Kích thước quái
    public static byte[] ranks   = null; // Cấp bậc quái
    public static byte[] flags  = null; // Trạng thái quái

    public static void startNextAction() {
    }

    /**
     * Draws effectName as outlined text at x, y; setActive uses it to label the selected target.
     */
    public final void draw(int x, int y, int anchor) {
        GameCanvas.noOp();
        PathFinder.drawOutlinedString(GameCanvas.graphics, this.effectName, x, y, 16711680, 7453, 33);
    }

    /**
     * effectId receives the slot number from loadWorld and becomes the monster's id for targeting.
     * The frame is the image id plus 4000, so image 3 gives 4003, and the random draw decides
     * whether the monster starts mirrored.
     */
    public final void spawn(byte effectId, byte index, int x, int y, int direction) {
        this.reset();
        this.actingNow = false;
        this.effectId = effectId;
        this.typeIndex = index;
        this.speed = 4;
        this.width = widths[this.typeIndex];
        this.height = heights[this.typeIndex];
        this.effectName = names[this.typeIndex];
        this.level = levels[this.typeIndex];
        this.maxHealth = maxHealths[this.typeIndex];
        this.extra = sizes[this.typeIndex];
        this.passive = flags[this.typeIndex];
        this.homeX = TileMap.toShort(x);
        this.homeY = TileMap.toShort(y);
        this.placeAt(this.homeX, this.homeY);
        this.direction = (byte)direction;
        this.frame = (short)(imageIds[this.typeIndex] + 4000);
        this.transform = MathUtil.randomRange(0, 1) == 0 ? (byte)2 : 0;
    }

    /**
     * Passive monsters are never drawn. Out of view, the monster jumps straight to its target
     * position without drawing, and a dead monster whose cooldown has run out is skipped.
     */
    public final void draw() {
        if (this.passive == 1) {
            return;
        }
        if (!GameCanvas.soundOn || !GameCanvas.isInsideView(this.posX, this.posY, this.width, this.height)) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            return;
        }
        if (this.health <= 0 && this.cooldown <= 0) {
            return;
        }
        switch (this.state) {
            case 0: {
                // Once the current frame is neither 0 nor 1, or its animation has finished, a draw
                // of 1 from randomRange(0, 15) flips the facing and, if there is no target, picks
                // frame 1.
                if (this.frameState[0] != 1 && this.frameState[0] != 0 || AnimationLoader.isFinished(this.getAnimation(), this.frameState)) {
                    boolean turn = MathUtil.randomRange(0, 15) == 1;
                    if (turn) {
                        this.transform = this.transform == 0 ? (byte)2 : 0;
                    }
                    this.setFrame(turn && !this.hasTarget ? 1 : 0);
                }
                break;
            }
            case 1: {
                this.setFrame(2);
                break;
            }
            case 4: {
                this.setFrame(4);
                // Walking stops while the timer is spent or frame is 4027. Facing left checks the
                // point just beyond the left half of the body; facing right checks only posX+8;
                // both also keep within 140 pixels of home.
                if (this.idleTimer <= 0 || this.frame == 4027) break;
                --this.idleTimer;
                if (this.transform == 2) {
                    if (GameCanvas.isPassable(this.posX - this.width / 2 - 8, this.posY, false) && MathUtil.distance(this.posX - 8, this.posY, this.homeX, this.homeY) <= 140) {
                        this.posX -= 8;
                        this.targetX = this.posX;
                    }
                    break;
                }
                if (!GameCanvas.isPassable(this.posX + 8, this.posY, false) || MathUtil.distance(this.posX + 8, this.posY, this.homeX, this.homeY) > 140) break;
                this.posX += 8;
                this.targetX = this.posX;
                break;
            }
            case 5: {
                this.setFrame(5);
                break;
            }
        }
        // Directions 1 and 3 override any random facing chosen above.
        if (this.direction == 1) {
            this.transform = 2;
        } else if (this.direction == 3) {
            this.transform = 0;
        }
        // Each frame in view, a wandering dead monster moves 20 pixels against its facing and 20
        // up, then turns round.
        if (this.isDead() && this.wandering) {
            if (GameCanvas.isInsideView(this.posX, this.posY, this.width, this.height)) {
                this.posX -= this.transform == 2 ? 20 : -20;
                this.posY = (short)(this.posY - 20);
                this.placeAt(this.posX, this.posY);
                this.transform = this.transform == 2 ? (byte)0 : 2;
            }
        }
        int screenX = this.posX - TileMap.viewX;
        int screenY = this.posY - TileMap.viewY;
        if (this.health > 0) {
            GameCanvas.drawCursorIcon(screenX, screenY);
        }
        AnimationLoader.drawLayers(this.getAnimation(), screenX, screenY, this.frameState, this.transform == 2);
        // The hit box is width wide, centred on the drawn point, with its top height-10 pixels
        // above it.
        if (GameCanvas.gameState == 4 && GameCanvas.checkHitArea(screenX - this.width / 2, screenY - this.height + 10, this.width, this.height)) {
            if (MapUnit.isTarget((byte)2, this.effectId)) {
                GameCanvas.touchKey = 131072;
            } else {
                MapUnit.targetType = 0;
                GameCanvas.world.offerTarget(this.team, this.effectId, this.posX, this.posY);
            }
        }
        // The last frame of the state-5 animation is held once it finishes.
        if (this.frameState[0] == 5 && AnimationLoader.isFinished(this.getAnimation(), this.frameState)) return;
        AnimationLoader.advance(this.getAnimation(), this.frameState);
    }

    public final void setActive(boolean active) {
        if (active) {
            // The name label is drawn only for the selected target, when not passive, not in state
            // 5 and setting byte 12 is 0; updateEffects runs whatever the flag.
            if (MapUnit.targetType == this.team && MapUnit.targetId == this.effectId && this.passive != 1 && this.state != 5) {
                int nameY = this.posY - TileMap.viewY - this.height;
                if (GameSettings.settingBytes[12] == 0) {
                    this.draw(this.posX - TileMap.viewX, nameY, 33);
                }
            }
            this.drawName();
            this.drawEffects();
        }
        this.updateEffects(active);
    }

    /**
     * super.reset runs first so the later fields and the snap to home are not overwritten; health
     * stays 0 until setHealth supplies a value.
     */
    public final void reset() {
        super.reset();
        this.aggressive = false;
        this.actingNow = false;
        this.setFrame(0);
        this.placeAt(this.homeX, this.homeY);
        this.idleTimer = 0;
        this.cooldown = 0;
        this.health = 0;
    }

    public final void setHealth(int targetId, int newHealth, boolean aggressive, int statusBits) {
        // Key in the form used by engagedTargets, e.g. team 2 and effectId 7 give "2,7".
        String doneKey = new StringBuffer().append("").append(this.team).append(",").append(this.effectId).toString();
        if (this.cooldown > 0) {
            return;
        }
        // Any rise in health, including the first positive value after a death, ends wandering and
        // returns the monster home.
        if (newHealth > 0 && this.health < newHealth) {
            this.cooldown = 0;
            this.wandering = false;
            this.placeAt(this.homeX, this.homeY);
            if (GameCanvas.world.engagedTargets.containsKey(doneKey)) {
                GameCanvas.world.engagedTargets.remove(doneKey);
            }
        }
        if (newHealth <= 0 && this.health > 0) {
            // Death cooldown is 14 for level 10 or below and 42 above; while it runs, further
            // updates are ignored.
            this.cooldown = (byte)(this.level <= 10 ? 14 : 42);
            if (MathUtil.randomRange(0, 4) == 1) {
                this.wandering = true;
                this.game.shakeTimer = 4;
            } else {
                this.wandering = false;
            }
            this.statusFlags = 0L;
            this.clearPending();
        }
        this.health = newHealth;
        this.aggressive = aggressive;
        // The status bits are stored starting at bit 21, e.g. 1 becomes 2097152.
        this.statusFlags = statusBits << 21;
        this.hasTarget = targetId > 0;
        // With a target the monster keeps its place; without one, its engagement is dropped once
        // out of view and a living monster returns home with its status cleared.
        if (targetId > 0) {
            return;
        }
        if (GameCanvas.world.engagedTargets.containsKey(doneKey)) {
            if (!GameCanvas.isInsideView(this.posX, this.posY, this.width, this.height)) {
                GameCanvas.world.engagedTargets.remove(doneKey);
            }
        }
        if (this.isDead()) return;
        this.placeAt(this.homeX, this.homeY);
        this.statusFlags = 0L;
        this.clearPending();
    }

    /**
     * Index into the static type arrays, set by spawn.
     */
    public byte typeIndex;
    /**
     * Spawn point; resets return here and walking is limited to 140 pixels from it.
     */
    private short homeX;
    private short homeY;
    private boolean hasTarget;
    public boolean aggressive = false;
    boolean wandering = false;

    /**
     * Monster instances indexed by slot number, filled by GameCanvas.allocMonsters.
     */
    static Monster[] monsters;
    /**
     * Copied from the type's flags; 1 hides the monster and its label.
     */
    byte passive;
}
