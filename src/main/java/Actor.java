/*
 * Drives one combat participant each game frame, moving it, running its queued actions and drawing
 * its extras. update() runs one of three branches: it counts down a wait, works on the head of the
 * action queue, or walks toward targetX/targetY. readAction queues an ActionInfo, and
 * startNextAction turns its text into a list of animation sequence numbers in stepQueue.
 * applyAction plays those numbers one per call, and dropAction and endAction chain to the next
 * queued action. Movement uses four directions and, for far targets, a tile route followed by
 * followPath. The statusFlags bitmask gates death, stun, slowdown, status icons and status
 * animations.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base combat participant representing both the player and monsters.  Contains
 * shared state such as position and animation frame plus higher level logic
 * for movement and combat resolution.
 */
public class Actor extends SkillEffect implements GameConstants {

    /**
     * Path as array of node arrays:
     * route[n] = {x, y} for each waypoint (in tile coordinates).
     * Consumed by followPath().
     */
    protected byte[][] route = null;
    /**
     * Set by moveTowards when a tile route is found. Cleared when the route's end is no longer
     * within 32 of the goal, and by endAction.
     */
    private boolean routing; // true while the route is being followed

    public static final byte[] defaultRanges     = {40, 40, 40};
    public static final byte[] defaultWeights    = {1, 1, 1};

    public byte stance;

    /**
     * Each pair is {shifted flag index, animation id}. drawEffects draws only the first pair, in
     * array order, whose shifted flag is set.
     */
    private static int[][] statusAnimations = {
        {1, 8031}, {2, 8030}, {6, 8020}, {7, 8029},
        {8, 8024}, {4, 8032}, {5, 8033}, {3, 8034}
    };

    public static final int[] shakeEffectIds = {
        8003, 8006, 8009, 8012
    };

    /**
     * Direction index 0..3 maps to steps (0,-1), (1,0), (0,1), (-1,0). faceTowards,
     * findPassableDir and setFrame all use this numbering.
     */
    public static final byte[] dirDx = {0, 1, 0, -1};
    public static final byte[] dirDy = {-1, 0, 1, 0};

    protected byte rank = 0;

    public byte mountLevel = -1;
    public byte auxLevel = -1;
    public byte kind = 0;

    /** Name or title displayed above the sprite. */
    public String label;
    public short level;
    public byte team;
    public short width, height;
    public int health = 1;
    public int maxHealth = 100;
    /**
     * Bit n is tested by hasFlag(n) and bit n+21 by hasShiftedFlag(n). Bit 0 forces death in
     * isDead, bit 5 means stunned, and bit 12 halves speed and enables drawIndicator.
     */
    public long statusFlags;
    public boolean busy;

    public byte direction;

    public byte speed = 5;
    boolean visible;
    byte cooldown;
    byte transform = 0;
    /**
     * setState(4) sets this to 5. While it is positive, update only counts it down, and on
     * reaching zero it calls endAction.
     */
    private byte waitTimer;
    public Vector effects = new Vector();
    /**
     * FIFO of ActionInfo entries. Only element 0 is ever worked on, and dropAction removes it.
     */
    private Vector pendingActions = new Vector();
    /**
     * Slot entries whose delay, lifetime and animation progress drawEffects advances and expires.
     */
    public Vector projectiles = new Vector();
    /**
     * Integer animation sequence numbers taken from the current action. applyAction consumes them
     * from the front, one per call.
     */
    Vector stepQueue = new Vector();
    public short targetX;
    public short targetY;
    public int state;
    public boolean actingNow;
    /**
     * Animation cursor handed to AnimationLoader. Index 0 holds the current sequence number that
     * the movement and hit checks compare against.
     */
    public short[] frameState = new short[3];
    public byte extra;
    private boolean pendingSkip;
    byte idleTimer, animTimer;
    /**
     * Index 0 is an offset added in setStance, setFrame and ActionInfo. Index 1 selects the shared
     * animation, index 2 holds posture and index 3 holds stance.
     */
    public byte[] stats = new byte[5];

    /**
     * Creates a new actor of the specified team.
     */
    public Actor(byte team) {
        this.team = team;
    }

    /** Main update routine executed each game loop. */
    public void update() {
        // This local shadows the field so the walking branch below uses the slowed and clamped
        // value.
        byte speed = getSpeed();
        // A team-2 actor is skipped when the monster table is missing, its effectId is out of
        // range, or its entry is passive. Actors of other teams are skipped when effectId is 0.
        if (team == 2) {
            if (Monster.monsters == null || effectId >= Monster.monsters.length
                    || Monster.monsters[effectId].passive == 1) {
                return;
            }
        } else if (effectId == 0) {
            return;
        }

        if (cooldown > 0) {
            cooldown--;
        }

        // cooldown still ticks for a dead actor, but nothing else runs after it is put in state 5.
        if (isDead()) {
            setState(5);
            return;
        }

        if (waitTimer > 0) {
            waitTimer--;
            if (waitTimer == 0) {
                endAction();
            }
        } else if (actingNow && pendingActions != null && pendingActions.size() > 0) {
            ActionInfo action = (ActionInfo) pendingActions.elementAt(0);
            if (action != null) {
                // Action type 0 gives state 2 and every other type gives state 3.
                state = action.actionType == 0 ? 2 : 3;
                // A type-3 action with a projectile needs no target, so it plays its next step
                // directly.
                if (action.actionType == 3 && action.projectileId > 0) {
                    applyAction(action, null);
                } else {
                    if (team == 1 || action.targetKind == 1) {
                        this.stance = 0;
                    }
                    Actor target = null;
                    // Target kind 0 is the world and kind 1 is looked up in the player table by
                    // the decimal string of targetId. Kind 2 indexes the monster array after a
                    // bounds check. Any other kind leaves target null, so the action is dropped.
                    switch (action.targetKind) {
                        case 0:
                            target = GameCanvas.world;
                            break;
                        case 1:
                            target = (Character) GameCanvas.playerTable.get(action.targetId + "");
                            break;
                        case 2:
                            if (Monster.monsters != null && action.targetId < Monster.monsters.length) {
                                target = Monster.monsters[action.targetId];
                            }
                            break;
                    }
                    if (target == null) {
                        dropAction();
                    } else {
                        boolean inView;
                        // An acting actor outside the view drops its action, unless the target is
                        // the world.
                        if (!(inView = GameCanvas.isInsideView(posX, posY, width, height))
                                && action.targetKind != 0) {
                            dropAction();
                        } else {
                            boolean inDistance = MathUtil.distance(posX, posY, target.posX, target.posY) <= action.range;
                            // Out of range means approach. The exception is a kind-2 target that
                            // is dead and whose monster entry is aggressive, which falls through
                            // to the hit branch even when far away.
                            if (!inDistance && (action.targetKind != 2 || !target.isDead() || !Monster.monsters[action.targetId].aggressive)) {
                                // Movement waits for an interruptible animation point: team 1
                                // below sequence 6, team 2 not in sequence 3, or the animation
                                // finished. It also moves when off screen.
                                if ((team == 1 && frameState[0] < 6) || (team == 2 && frameState[0] != 3) || AnimationLoader.isFinished(getAnimation(), frameState) || !inView) {
                                    if (!inView) {
                                        // Only world targets reach this point off screen, and the
                                        // actor snaps onto the target instead of walking.
                                        placeAt(target.posX, target.posY);
                                    } else {
                                        // Team-2 actors chase at twice their speed.
                                        int factor = team == 2 ? 2 : 1;
                                        moveTowards(target.posX, target.posY, getSpeed() * factor);
                                    }
                                }
                            } else {
                                // Hit feedback fires only on the frame isSpecialReady reports. On
                                // that frame the target gets its effects and may turn to counter.
                                if (isSpecialReady()) {
                                    if (target.team == 2) {
                                        target.showDamage(3030);
                                    }
                                    target.showDamage(3038);
                                    target.counterAttack(this);
                                    // Floating effect text is added only once the last step has
                                    // been taken from stepQueue.
                                    if (stepQueue.size() == 0) {
                                        target.addEffectText(action.effect, action.effectValue);
                                    }
                                }
                                faceTowards((int) target.posX, (int) target.posY);
                                // Pinning the walk target to the current position stops the idle
                                // branch from walking after the action ends.
                                this.targetX = this.posX;
                                this.targetY = this.posY;
                                // This uses the same interruptible-point test as the approach
                                // above. It keeps the next step from cutting off a running attack
                                // sequence.
                                if ((team == 1 && frameState[0] < 6) || (team == 2 && frameState[0] != 3) || AnimationLoader.isFinished(getAnimation(), frameState)) {
                                    applyAction(action, target);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Idle branch: take one step of the slowed speed toward targetX/targetY. When no axis
            // can close in, findPassableDir returns false and the action ends.
            boolean canMove = findPassableDir(targetX, targetY, speed, true);
            if (canMove) {
                if (hasShiftedFlag(1)) {
                    this.setState(0);
                } else {
                    this.posX += Actor.dirDx[direction] * speed;
                    this.posY += dirDy[direction] * speed;
                    if (team == 0) {
                        GameCanvas.world.moved = true;
                    }
                    setState(1);
                }
            } else {
                endAction();
            }
        }

        // With world flag 11 clear, every actor is offered as a target, except that only team 2 is
        // offered while MapUnit.targetType is 4. With flag 11 set, only the monster whose
        // typeIndex equals playerSlot is offered.
        if (!GameCanvas.world.hasFlag(11)) {
            if (MapUnit.targetType != 4 || team == 2) {
                GameCanvas.world.offerTarget(team, effectId, posX, posY);
            }
        } else if (team == 2 && ((Monster) this).typeIndex == GameCanvas.playerSlot) {
            GameCanvas.world.offerTarget(team, effectId, posX, posY);
        }
        // The hit box spans width centred on posX and height above posY, converted to screen space
        // with the view offset. A touch there on the active target sets touchKey.
        if (GameCanvas.checkHitArea(posX - width / 2 - TileMap.viewX,
                posY - height - TileMap.viewY, width, height) && isActive()) {
            GameCanvas.touchKey = 131072;
        }
    }

    /**
     * Only a living, idle team-2 actor reacts to an attack. It faces the attacker and enters state
     * 4, which starts the five-tick wait in update.
     */
    public final boolean counterAttack(Actor attacker) {
        if (!(!actingNow && health > 0)) {
            return false;
        } else if (team != 2) {
            return false;
        } else {
            faceTowards((int) attacker.posX, (int) attacker.posY);
            this.setState(4);
            return true;
        }
    }

    /**
     * Probes the point dist pixels ahead in direction dir through GameCanvas.isPassable.
     */
    public final boolean canMoveTo(int dir, int dist, boolean obstacle) {
        return GameCanvas.isPassable(posX + dirDx[dir] * dist, posY + dirDy[dir] * dist, obstacle);
    }

    /**
     * Teams 2 and 3 face only left or right. Others face along the axis with the larger gap, and
     * ties go vertical: dx=5 and dy=5 gives up or down.
     */
    public final void faceTowards(int x, int y) {
        if (team == 2 || team == 3) {
            direction = posX > x ? (byte) 3 : (byte) 1;
        } else {
            direction = (Math.abs(posX - x) > Math.abs(posY - y)) ? (posX > x ? (byte) 3 : (byte) 1) : (posY > y ? (byte) 0 : (byte) 2);
        }
    }

    public final void clearPending() {
        effects.removeAllElements();
        pendingActions.removeAllElements();
        stepQueue.removeAllElements();
        projectiles.removeAllElements();
        actingNow = false;
    }

    /**
     * The flag-5 icon comes first, then shifted flags 21..54 as icon frames 0..33. Icons fill rows
     * of four (drawn%4 gives the column and drawn/4 the row), and drawing stops after six. For
     * example, the fifth icon (drawn=4) lands at column 0, row 1.
     */
    public final void drawIcons(int x, int y) {
        if (isDead()) {
            return;
        }
        byte drawn = 0;
        if (hasFlag(5)) {
            UiPainter.drawIcon(x + drawn * UiPainter.padding, y + drawn / 4 * UiPainter.padding, 5, 0, 20);
            drawn++;
        }
        for (int slot = 21; slot < 55; slot++) {
            if (hasFlag(slot)) {
                int frame = slot - 21;
                if (drawn > 5) {
                    return;
                }
                UiPainter.drawIcon(x + drawn % 4 * UiPainter.padding, y + (drawn / 4) * UiPainter.padding, 5, frame, 20);
                drawn++;
            }
        }
    }

    /**
     * Team 2, and frames 4001..4039, fire on sequence 3 with frameState[1]==3 and
     * frameState[2]==0. Everyone else fires on sequence 6 or above with frameState[1]==1 and
     * frameState[2]==0.
     */
    public final boolean isSpecialReady() {
        if (!(team == 2 || frame > 4000 && frame < 4040)) {
            if (frameState[0] >= 6 && frameState[1] == 1 && frameState[2] == 0) {
                return true;
            }
        } else if (frameState[0] == 3 && frameState[1] == 3 && frameState[2] == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when MapUnit's current target type and id match this actor's team and effectId.
     */
    public final boolean isActive() {
        if (MapUnit.targetType != team || MapUnit.targetId != effectId) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws animation 9009+mountLevel and returns false when no mount is set. Frames 4001..4039
     * pick seq by direction: up gives 2, down gives 1, others give 0. Otherwise sequence 2, 5 or
     * above 20 gives seq 2, and sequence 1 or 4 gives seq 1. The transform is applied only for seq
     * 0.
     */
    public final boolean drawMount(int x, int y) {
        if (mountLevel > 0) {
            Animation animation = GameCanvas.loadAnimation(9009 + mountLevel);
            int seq = 0;
            if (frame > 4000 && frame < 4030) {
                if (direction == 0) {
                    seq++;
                    seq++;
                } else if (direction == 2) {
                    seq++;
                }
            } else if (!(frameState[0] != 2 && frameState[0] != 5 && frameState[0] <= 20)) {
                seq++;
                seq++;
            } else if (frameState[0] == 1 || frameState[0] == 4) {
                seq++;
            }
            AnimationLoader.drawLooped(animation, x, y, seq, seq == 0 ? transform : 0);
            // A positive auxLevel adds the base 9009 animation on top of the mount.
            if (auxLevel > 0) {
                AnimationLoader.drawAt(GameCanvas.loadAnimation(9009), x, y);
            }
            return true;
        } else {
            return false;
        }
    }

    public final void drawMarker(int x, int y) {
        // Flag 14 takes precedence, so 13 is shown only when 14 is clear.
        if (hasFlag(14)) {
            AnimationLoader.drawAt(GameCanvas.loadAnimation(3506), x, y);
        } else if (hasFlag(13)) {
            AnimationLoader.drawAt(GameCanvas.loadAnimation(3505), x, y);
        }
    }

    /**
     * Requires flag 12. The front pass draws only when facing direction 0, while a back pass
     * (front false) always draws. The offsets depend on the current sequence, or otherwise on
     * facing.
     */
    public final void drawIndicator(int x, int y, boolean front) {
        if (!hasFlag(12)) {
            return;
        }
        if (!front || direction == 0) {
            Animation animation = GameCanvas.loadAnimation(3043);
            int seq = 0;
            if (frameState[0] == 1 || frameState[0] == 4) {
                seq++;
                y -= 0 + height;
            } else if (frameState[0] == 2 || frameState[0] == 5) {
                seq++;
                seq++;
                y += 30;
            } else if (direction == 1) {
                x -= width;
                y -= 20;
            } else {
                y -= 20;
                x += width;
            }
            AnimationLoader.drawLooped(animation, x, y, seq, transform);
        }
    }

    public final void drawEffects() {
        if (isDead()) {
            return;
        }
        if (projectiles.size() > 0) {
            int x = posX - TileMap.viewX;
            int y = posY - TileMap.viewY;
            int i = 0;
            while (i < projectiles.size()) {
                Slot slot = (Slot) projectiles.elementAt(i);
                if (slot != null) {
                    boolean done;
                    // A delayed slot only counts down and is not drawn until its delay reaches
                    // zero.
                    if (slot.delay > 0) {
                        slot.delay--;
                        done = false;
                    } else {
                        Animation animation = GameCanvas.loadAnimation(slot.id);
                        int drawY = y;
                        if (mountLevel > 0) {
                            drawY -= 20;
                        }
                        if (slot.id == 8024 || slot.id == 8029) {
                            drawY -= 20;
                        }
                        AnimationLoader.drawLayers(animation, x, drawY, slot.values, false);
                        done = false;
                        // A slot with a positive lifetime ends when that count hits zero. A slot
                        // created with lifetime 0 ends when AnimationLoader.advance reports its
                        // animation complete.
                        if (slot.lifetime > 0) {
                            slot.lifetime--;
                            if (slot.lifetime == 0) {
                                done = true;
                            }
                        }
                        if (!done) {
                            done = AnimationLoader.advance(animation, slot.values) && slot.lifetime == 0;
                        }
                    }
                    if (!done) {
                        i++;
                        continue;
                    }
                }
                // finished or empty entries are removed, one per call
                projectiles.removeElementAt(i);
                break;
            }
        }
        // Only one status animation is drawn per frame, the first set flag in statusAnimations
        // order. 8024 and 8029 are raised 20 more, like projectiles with those ids.
        for (int n = 0; n < statusAnimations.length; n++) {
            if (hasShiftedFlag(statusAnimations[n][0])) {
                Animation animation = GameCanvas.loadAnimation(statusAnimations[n][1]);
                int x = posX - TileMap.viewX;
                int y = posY - TileMap.viewY;
                if (mountLevel > 0) {
                    y -= 20;
                }
                if (statusAnimations[n][1] == 8024 || statusAnimations[n][1] == 8029) {
                    y -= 20;
                }
                AnimationLoader.drawAt(animation, x, y);
                return;
            }
        }
    }

    /**
     * Each particle is drawn at steps 0, 3, ... 24, nine frames in all, and removed once step
     * reaches 27. Its x shifts opposite to the facing direction by the step amount.
     */
    public final void updateEffects(boolean draw) {
        if (effects.size() <= 0) {
            return;
        }
        if (isDead()) {
            effects.removeAllElements();
            return;
        }
        Particle particle;
        for (int index = 0; index < effects.size(); index++) {
            if ((particle = (Particle) effects.elementAt(index)).delay > 0) {
                particle.delay--;
            } else if (particle.step < 27) {
                if (draw) {
                    GameCanvas.drawMarker(posX - TileMap.viewX - dirDx[direction] * particle.step, posY - TileMap.viewY, particle.value, particle.step, particle.type, team == 0);
                }
                particle.step += 3;
            } else {
                // The index is decremented so the element shifted into this slot is not skipped.
                effects.removeElementAt(index--);
            }
        }
    }

    public final boolean hasFlag(int flag) {
        if ((statusFlags & (1L << flag)) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifts by 21, so statusAnimations flags 1..8 test bits 22..29 and drawIcons' slot s is
     * shifted flag s-21.
     */
    public final boolean hasShiftedFlag(int flag) {
        flag += 21;
        if ((statusFlags & (1L << flag)) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifted flag 2 or flag 12 halves speed with integer division, so 5 becomes 2. Any result
     * outside 0..7 is replaced by 7.
     */
    public final byte getSpeed() {
        byte speed = this.speed;
        if (hasShiftedFlag(2) || hasFlag(12)) {
            speed /= 2;
        }
        return speed <= 7 && speed >= 0 ? speed : (byte) 7;
    }

    /**
     * Code 0 is ignored, and otherwise the code becomes a projectile animation on this actor with
     * no delay.
     */
    public final void showDamage(int code) {
        if (code == 0) {
            return;
        } else {
            addProjectile((short) code, 0, 0);
            return;
        }
    }

    /**
     * Non-positive ids are ignored. The kind argument is not stored.
     */
    public final void addProjectile(int id, int delay, int kind) {
        if (id <= 0) {
            return;
        } else {
            projectiles.addElement(new Slot(id, (byte) delay, (byte) 0));
            return;
        }
    }

    public final void randomizeIdle() {
        idleTimer = (byte) MathUtil.randomRange(1, 5);
        animTimer = 0;
    }

    /**
     * Dead actors and effect 6 add no text.
     */
    public final void addEffectText(byte effect, short value) {
        if (isDead() || effect == 6) {
            return;
        } else {
            effects.addElement(new Particle(value, effect, (byte) 0));
            return;
        }
    }

    public final boolean isStunned() {
        if (hasFlag(5)) {
            return true;
        }
        return false;
    }

    /**
     * Has a side effect: flag 0 forces health to 0 before the check.
     */
    public final boolean isDead() {
        if (hasFlag(0)) {
            health = 0;
        }
        if (health <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a goal more than 32 away (Chebyshev) that is passable, the actor routes along tiles. For
     * example, going from (100,100) to (200,100) is 100 away, so it routes. A closer goal, or an
     * impassable one, becomes the direct walk target. Either way at most one step of dist is then
     * taken.
     */
    public final void moveTowards(int x, int y, int dist) {
        if (hasShiftedFlag(1)) {
            return;
        }
        if (MathUtil.chebyshevDistance(posX, posY, x, y) > 32 && GameCanvas.isPassable(x, y, team == 2 || hasFlag(10))) {
            if (routing) {
                // An existing route is kept only while its last waypoint, converted from tiles by
                // <<4, is within 32 of the goal.
                if (route != null && MathUtil.chebyshevDistance(route[route.length - 1][0] << 4, route[route.length - 1][1] << 4, x, y) <= 32) {
                    followPath(dist);
                } else {
                    routing = false;
                }
            }
            if (!routing) {
                // Tiles are 16 pixels. The goal is passed as a flat tile index, x/16 +
                // (y/16)*columns.
                route = GameCanvas.instance.getTileData(posX / 16, posY / 16, x / 16 + y / 16 * GameCanvas.tileMap.columns, team == 2 || hasFlag(10));
                if (route != null && route.length > 0) {
                    routing = true;
                    // Setting the target to the current spot makes followPath's closeness check
                    // pass, so with a positive dist it picks the first waypoint at once.
                    targetX = posX;
                    targetY = posY;
                    followPath(dist);
                } else {
                    // With no route, the actor is placed directly on the goal.
                    placeAt((short) x, (short) y);
                }
            }
        } else {
            targetX = (short) x;
            targetY = (short) y;
            routing = false;
            route = null;
        }
        boolean avoidMonsters = team != 0 || hasFlag(10);
        boolean canStep = findPassableDir(targetX, targetY, dist, avoidMonsters) && canMoveTo(direction, dist, avoidMonsters);
        if (canStep) {
            posX += Actor.dirDx[direction] * dist;
            posY += Actor.dirDy[direction] * dist;
            if (team == 0) {
                GameCanvas.world.moved = true;
            }
            // Walking uses sequence 3, or 2 for teams 2 and 3, and 0 while mounted. setFrame then
            // adjusts the sequence for facing.
            int n = 3;
            if (team == 2 || team == 3) {
                n = 2;
            } else if (mountLevel > 0) {
                n = 0;
            }
            setFrame(n);
        }
    }

    /**
     * Determines if there is a passable direction for movement towards the
     * specified target. Returns true when a direction is found and updates
     * the actor's direction accordingly.
     */
    private boolean findPassableDir(int tx, int ty, int dist, boolean obstacle) {
        // Shifted flag 1 blocks all movement.
        if (hasShiftedFlag(1)) {
            return false;
        }
        // Axis priority flips every 100 frames, horizontal first and then vertical first. This
        // lets an actor blocked on one axis try the other. An axis counts only when the gap is at
        // least dist. For example, at (100,50) heading to (60,50) with dist 5, posX >= 65, so it
        // goes left if passable.
        if ((GameCanvas.frameCounter / 100) % 2 == 0) {
            if ((posX >= tx + dist) && canMoveTo(3, dist, obstacle)) {
                direction = 3;
            } else if (posX <= tx - dist && canMoveTo(1, dist, obstacle)) {
                direction = 1;
            } else if (posY >= ty + dist && canMoveTo(0, dist, obstacle)) {
                direction = 0;
            } else if (posY <= ty - dist && canMoveTo(2, dist, obstacle)) {
                direction = 2;
            } else {
                return false;
            }
        } else {
            if (posY >= ty + dist && canMoveTo(0, dist, obstacle)) {
                direction = 0;
            } else if (posY <= ty - dist && canMoveTo(2, dist, obstacle)) {
                direction = 2;
            } else if (posX >= tx + dist && canMoveTo(3, dist, obstacle)) {
                direction = 3;
            } else if (posX <= tx - dist && canMoveTo(1, dist, obstacle)) {
                direction = 1;
            } else {
                return false;
            }
        }
        return true;
    }

    /** Sets the actor state and any associated timers. */
    public final void setState(int value) {
        // Only state 4 has a side effect, the five-tick wait.
        state = value;
        switch (state) {
            case 4:
                waitTimer = 5;
                break;
        }
    }

    /**
     * On the first step of an action started with a non-zero type, pendingSkip spawns the action's
     * projectile on this actor and its hit effect on the target. Each call then plays the next
     * queued sequence, and an empty queue drops the action.
     */
    private void applyAction(ActionInfo itemInfo, Actor target) {
        if (stepQueue.size() > 0) {
            if (pendingSkip) {
                pendingSkip = false;
                if (itemInfo.projectileId > 0) {
                    addProjectile(itemInfo.projectileId, itemInfo.projectileDelay, 0);
                }
                if (itemInfo.hitEffectId > 0 && target != null) {
                    target.addProjectile(itemInfo.hitEffectId, itemInfo.hitEffectDelay, 0);
                }
            }
            setFrame(((Integer) stepQueue.elementAt(0)).intValue());
            stepQueue.removeElementAt(0);
        } else {
            dropAction();
        }
    }

    /**
     * Does nothing while an action is already running. Team-2 type-0 actions get the single
     * sequence 3, and all others expand their text.
     */
    private void startNextAction() {
        if (pendingActions.size() > 0) {
            ActionInfo action = (ActionInfo) pendingActions.elementAt(0);
            if (!actingNow) {
                if (isDead()) {
                    pendingActions.removeAllElements();
                    return;
                }
                if (action.actionType == 0) {
                    if (team == 2) {
                        stepQueue.addElement(new Integer(3));
                    } else {
                        parseQueue(action.text);
                    }
                } else {
                    pendingSkip = true;
                    parseQueue(action.text);
                }
                actingNow = true;
            }
        }
    }

    /**
     * Splits on ',' (char 44) into integers. Each value gets +5 unless the team is 2, so "1,2"
     * queues 6 and 7 for a non-monster. A non-numeric or empty piece makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final void parseQueue(String data) {
        int offset = team == 2 ? 0 : 5;
        int start = 0;
        int comma = data.indexOf(44);
        while (comma != -1) {
            int val = Integer.parseInt(data.substring(start, comma)) + offset;
            stepQueue.addElement(new Integer(val));
            start = comma + 1;
            comma = data.indexOf(44, start);
        }
        int val = Integer.parseInt(data.substring(start)) + offset;
        stepQueue.addElement(new Integer(val));
    }

    public void reset() {
        actingNow = false;
        route = null;
        direction = 0;
        clearPending();
    }

    /** Moves the actor towards the given coordinates or teleports. */
    private void moveToward(short x, short y) {
        targetX = x;
        targetY = y;
        if (Math.abs(targetX - posX) > GameCanvas.screenWidth || Math.abs(targetY - posY) > GameCanvas.screenHeight) {
            posY = targetY;
            posX = targetX;
        }
    }

    public final void setPosture(byte posture) {
        // Negative postures are stored as 0.
        if (posture < 0) {
            posture = 0;
        }
        stats[2] = posture;
    }

    public final void setStance(byte stance) {
        // Non-positive stances are replaced by stats[0]+1.
        if (stance <= 0) {
            stance = (byte) (stats[0] + 1);
        }
        stats[3] = stance;
    }

    public void readAction(DataInputStream stream) throws IOException {
        // World-targeted actions for a different world id are read from the stream and then
        // discarded. Others are queued and started if the actor is idle.
        ActionInfo info = new ActionInfo(stream, team, effectId, stats[0]);
        if (info.targetKind == 0 && info.targetId != GameCanvas.world.effectId) {
            return;
        } else {
            pendingActions.addElement(info);
            startNextAction();
            return;
        }
    }

    public final void drawName() {
        if (!isDead() && health > 0) {
            if (label != null && label.length() > 0) {
                String label = this.label;
                int length = label.length();
                // Centres the framed box over the actor using half the label length in character
                // widths, three character widths above the sprite top.
                int x = posX - TileMap.viewX - (length / 2) * GameCanvas.charWidth;
                int y = posY - TileMap.viewY - (3) * GameCanvas.charWidth - height;
                byte charHeight = GameCanvas.charHeight;
                UiPainter.drawFramedBoxAlt(x, y, (length + 1) * GameCanvas.charWidth, charHeight);
                UiPainter.drawTextWithColor(this.label, x + GameCanvas.charWidth / 2, y, 20, 0);
            }

        }
    }

    public final void setPosition(short x, short y, byte state) {
        // Coordinates pass through TileMap.toShort. They are applied when the actor is off screen
        // or idle, and ignored while it acts on screen.
        short newX = TileMap.toShort(x);
        short newY = TileMap.toShort(y);
        if (!GameCanvas.isInsideView(this.posX, this.posY, width, height)) {
            moveToward(newX, newY);
            return;
        } else if (!actingNow) {
            moveToward(newX, newY);
            return;
        } else {
            return;
        }
    }

    /** Advances along the waypoint path. Returns true when end-of-route reached. */
    public final boolean followPath(int dist) {
        if (route == null) {
            return true;
        } else {
            // A new waypoint is chosen only once the actor is within dist of its current target.
            // Waypoints set to (0,0) are treated as consumed.
            if (MathUtil.chebyshevDistance(posX, posY, targetX, targetY) < dist) {
                for (int index = 0; index < route.length; index++) {
                    if (route[index][0] == 0 && route[index][1] == 0) {
                        if (index == route.length - 1) return true;
                        // waypoint already consumed, move to next
                    } else {
                        // Waypoints are tile coordinates, and the walk target is the tile centre,
                        // tile*16+8.
                        int wx = (route[index][0] << 4) + 8;
                        int wy = (route[index][1] << 4) + 8;
                        // A waypoint closer than dist to the current target is consumed without
                        // stopping, and the loop moves on to the next one.
                        if (MathUtil.chebyshevDistance(targetX, targetY, wx, wy) >= dist) {
                            targetX = (short) wx;
                            targetY = (short) wy;
                            route[index][0] = 0;
                            route[index][1] = 0;
                            if (team == 0) {
                                MapUnit.mirrorDisabled = false;
                                // For team 0, mirrorDisabled is set when the next waypoint differs
                                // from the current tile on both axes while the actor faces up or
                                // down.
                                if (index + 1 < route.length && posX / 16 != (int) route[index + 1][0] && posY / 16 != (int) route[index + 1][1]) {
                                    if (direction % 2 == 0) {
                                        MapUnit.mirrorDisabled = true;
                                    }
                                }
                            }
                            return false;
                        }
                        // reached this waypoint
                        if (index == route.length - 1) {
                            route[index][0] = 0;
                            route[index][1] = 0;
                            return true;
                        }
                        route[index][0] = 0;
                        route[index][1] = 0;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Requires a non-empty pendingActions, since Vector.removeElementAt(0) throws
     * ArrayIndexOutOfBoundsException otherwise.
     */
    private void dropAction() {
        pendingActions.removeElementAt(0);
        stepQueue.removeAllElements();
        endAction();
    }

    /**
     * Team 0 does not chain to the next queued action here, but other teams go idle and start the
     * next one. A dead actor keeps its state and flags apart from those cleared above.
     */
    public void endAction() {
        busy = false;
        pendingSkip = false;
        routing = false;
        if (isDead()) {
            return;
        } else {
            setState(0);
            if (team != 0) {
                actingNow = false;
                startNextAction();
            }
            return;
        }
    }

    public final Animation getAnimation() {
        // Teams 2 and 3, and frames 4001..4039, load the animation by frame id. Others use the
        // shared animation selected by stats[1].
        return team == 2 || team == 3 || frame > 4000 && frame < 4040 ? GameCanvas.loadAnimation(frame) : AnimationLoader.sharedAnimations[stats[1]];
    }

    /**
     * Moving the target too keeps update's walking branch from stepping away.
     */
    public final void placeAt(short x, short y) {
        posX = x;
        posY = y;
        targetX = x;
        targetY = y;
    }

    /** Sets the animation frame based on movement direction and state. */
    public final void setFrame(int frame) {
        // Teams 2 and 3 use the sequence as given. Frames 4001..4039 collapse it: 6 and above
        // become 3, and 3..5 become 2. For 0..2, a still-running sequence 0 or 1 is kept, and
        // otherwise a random pick is made between 0 and 1.
        if (team == 2 || team == 3) {
            AnimationLoader.setSequence(getAnimation(), frameState, (short) frame);
        } else if (this.frame > 4000 && this.frame < 4040) {
            if (frame >= 6) {
                frame = 3;
            } else if (frame >= 3) {
                frame = 2;
            } else if (frame >= 0) {
                if ((frameState[0] == 1 || frameState[0] == 0) && !AnimationLoader.isFinished(getAnimation(), frameState)) {
                    frame = frameState[0];
                } else {
                    frame = MathUtil.randomRange(0, 4) == 4 ? (short) 1 : (short) 0;
                }
            }
            AnimationLoader.setSequence(getAnimation(), frameState, (short) frame);
        } else {
            // For other actors, sequence 18 adds stats[0], and facing up adds 15 to any sequence
            // of 6 or more. Below 6, facing down adds 1 and facing up adds 2, so sequence 3 facing
            // up becomes 5.
            if (frame >= 6) {
                if (frame == 18) {
                    frame += stats[0];
                }
                if (direction == 0) {
                    frame += 15;
                }
            } else if (direction == 2) {
                frame++;
            } else if (direction == 0) {
                frame++;
                frame++;
            }
            AnimationLoader.setSequence(getAnimation(), frameState, (short) frame);
        }
    }

    /**
     * Removes the +15 that setFrame adds to sequences of 6 or more when facing direction 0.
     */
    public final int adjustForFacing(int frame) {
        if (direction == 0) {
            frame += -15;
        }
        return frame;
    }
}
