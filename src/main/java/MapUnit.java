/*
 * Controls the locally steered unit on the tile map. It reads the unit's identity, stats, status,
 * skills and routes from data streams, runs a per-frame state machine, and paints the unit with
 * its labels. The states are idle 0, walking 1, melee 2, skill cast 3, dead 5 and
 * approach-then-interact 6. Targeting lives in static fields: offerTarget scores each candidate,
 * trackTarget follows the chosen one with a marker, and interact or useSkill turn it into an
 * action. Routes from readRoute or a touch become a node array in beginRoute, which nextNode,
 * isAtNode, arriveAtNode and stepMove consume, while checkMapExits requests a map change near exit
 * tiles.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MapUnit extends Actor implements FontHolder {
  public String guildName;
  public byte guildIcon;
  public int experience;
  public int experienceMax;
  /**
   * Frames left before the next melee combo starts; stepWait counts it down and reloads it from
   * attackDelays[0] after a combo ends.
   */
  private byte attackDelay;
  /**
   * Armed by setState when state 2 is entered from another state and cleared by endAction;
   * stepWait does nothing while it is false.
   */
  private boolean attackReady;
  boolean highlighted;
  public int mana;
  public int maxMana;
  /**
   * Cached portrait built from the animation and stats; update rebuilds it only when stats[3] no
   * longer equals previewKey.
   */
  public Image previewImage;
  private byte previewKey;



  /**
   * Cast progress counter: stepAction raises it by one per frame up to castDuration, and endAction
   * or beginMove set it straight to castDuration, which also hides the cast bar.
   */
  private byte castTicks;
  private byte castDuration;

  /**
   * Skill cast phase: 0 before the server is told, 1 after sendUseSkill, 2 once the caster and
   * target effects have been spawned, so each happens once per cast.
   */
  private byte castPhase;
  public String title = "";

  public int honor;
  public String honorTitle;

  /**
   * Route legs as {mapId, tileIndex} pairs; checkMapExits overwrites a reached leg with -1,-1 and
   * followPath starts the leg whose map matches the current one.
   */
  protected int[][] routeWaypoints;
  public SkillInfo[] skills;
  /**
   * Index into skills of the skill being cast, or -1 when useSkill found no matching skillId.
   */
  private byte currentSkill;
  /**
   * Keys are "type,id" strings such as "2,17" with an empty value; offerTarget doubles the pick
   * range for any key present here.
   */
  public Hashtable engagedTargets;
  public boolean moved;
  public static boolean autoMoving;

  /**
   * After walkStep has to turn around an obstacle, it counts down three steps and then restores
   * heading to direction.
   */
  private byte detourTicks;
  /**
   * Walking heading 0..3, used as an index into dirDx and dirDy by walkStep.
   */
  private byte heading;
  /**
   * Which way walkStep turns first when blocked; it is flipped whenever the third attempt is the
   * one that works.
   */
  private boolean turnClockwise;
  /**
   * When true, paint does not mirror the sprite for direction 1; arriveAtNode sets it before
   * diagonal turns.
   */
  static boolean mirrorDisabled;
  /**
   * Current target kind, shared by every instance: 1 is a player in playerTable, 2 is a monster in
   * Monster.monsters, 4 is an entry of npcArray, 5 is a drop in mapItems, and 0 is none.
   */
  static byte targetType;
  static int targetId;
  /**
   * Distance of the current target when it was picked; 0 means nothing has been scored since the
   * last resetTarget.
   */
  private static int targetDistance;
  /**
   * Base pick radius in pixels, indexed by target type; the static block fills it.
   */
  private static int[] targetRanges;
  private static int markerX;
  private static int markerY;
  /**
   * When set, the next trackTarget moves the marker only halfway toward the target, so a new
   * target makes the marker glide instead of jump.
   */
  private static boolean markerJump;
  /**
   * "type,id" keys that offerTarget refuses while the ignore countdown runs; tickCooldowns clears
   * it when the countdown reaches zero.
   */
  private Hashtable ignoredTargets;
  /**
   * Frames left in the ignore window opened by key 2048; while it is above zero, nearer candidates
   * can replace the current target.
   */
  private static byte ignoreTicks;

  private static byte ignoreDuration;

  /**
   * Width and height set here are used for name placement in drawOverlay and for the view test in
   * drawTargetMarker.
   */
  MapUnit() {
    super((byte) 0);
    this.honorTitle = "";

    this.honor = 0;
    this.routeWaypoints = null;
    this.engagedTargets = new Hashtable();

    this.game = GameCanvas.instance;
    this.width = 40;
    this.height = 45;

    this.ignoredTargets = new Hashtable();
  }


  public final void checkMapExits() {
    for (byte exitIndex = 0; exitIndex < GameCanvas.tileMap.exitCount; exitIndex++) {
      // The % and / bind tighter than <<, so a tile index becomes its top-left pixel: with 20
      // columns, tile 45 gives column 5 and row 2, that is (80, 32).
      int tileX = GameCanvas.tileMap.exitTiles[exitIndex] % GameCanvas.tileMap.columns << 4;
      int tileY = GameCanvas.tileMap.exitTiles[exitIndex] / GameCanvas.tileMap.columns << 4;
      // Exits trigger around the bottom-centre of the tile, within 16 px while a route runs and
      // within 8 px otherwise.
      if (GameCanvas.isWithinRange(tileX + 8, tileY + 16, this.visible ? 16 : 8)) {
        if (this.visible && this.routeWaypoints != null) {
          for (int waypoint = 0; waypoint < this.routeWaypoints.length; waypoint++) {
            if (GameCanvas.currentMapId == this.routeWaypoints[waypoint][0]) {
              // A route leg on this map whose tile is more than 60 px from this exit means the
              // route does not lead through this exit, so the method stops here.
              if (MathUtil.distance(tileX, tileY, this.routeWaypoints[waypoint][1] % GameCanvas.tileMap.columns << 4, this.routeWaypoints[waypoint][1] / GameCanvas.tileMap.columns << 4) > 60) {
                return;
              }

              if (GameCanvas.instance.exitFlags[exitIndex] != 0) {
                this.game.openDialog("Ba\u0323n kh\u00f4ng \u0111u\u0309 \u0111i\u00ea\u0300u ki\u00ea\u0323n", true);
                return;
              }

              // Marks the leg as used; a route with a single leg also ends, since there is nothing
              // left to follow after the exit.
              this.routeWaypoints[waypoint][0] = -1;
              this.routeWaypoints[waypoint][1] = -1;
              if (this.routeWaypoints.length == 1) {
                this.visible = false;
                this.endAction();
              }
            }
          }
        }

        // A unit below the exit's minimum level that is not following a route gets a dialog or a
        // confirmation text, at most once per 60-frame exitWarningTimer window. While that timer
        // runs, nothing happens and the loop moves on to the next exit.
        if (this.level < GameCanvas.instance.exitMinLevels[exitIndex] && !this.visible) {
          if (!GameCanvas.textBoxOpen && this.game.exitWarningTimer <= 0) {
            if (GameCanvas.instance.exitFlags[exitIndex] != 0) {
              this.game.openDialogStyled("Ba\u0323n kh\u00f4ng \u0111u\u0309 \u0111i\u00ea\u0300u ki\u00ea\u0323n", true, (byte) 2);
              return;
            }

            this.game.exitWarningTimer = 60;
            this.endAction();
            this.game.openText("V\u01a1\u0301i \u0111\u0103\u0309ng c\u00e2\u0301p hi\u00ea\u0323n ta\u0323i cu\u0309a ba\u0323n t\u01a1\u0301i tr\u01b0\u01a1\u0300ng ca\u0309nh na\u0300y kha\u0301 nguy hi\u00ea\u0309m, co\u0301 ch\u0103\u0301c ba\u0323n mu\u00f4\u0301n \u0111i kh\u00f4ng? ", (byte) 2);
          }

        } else {
          // Level is high enough, or a route is running: the loader is shown at zero progress, the
          // exit is sent, and the method returns, so at most one exit request goes out per call.
          DataLoader.request(true, DataLoader.loadStep, true, true, null);
          DataLoader.setProgress(0);
          GameCanvas.messenger.sendMapExit(exitIndex);
          if (this.visible && this.routeWaypoints == null) {
            this.visible = false;
          }

          return;
        }
      }
    }
  }


  /**
   * Ends route following: clears the route and the target, then lets a type-4 target within 24 px
   * be talked to automatically, but only for level 18 or below and without flag 11.
   */
  public final void finishRoute() {
    this.visible = false;
    autoMoving = false;
    this.route = null;
    resetTarget();
    this.game.updateFrame();

    if (targetType == 4 && !hasFlag(11)) {
      Npc npc = GameCanvas.npcArray[targetId];

      if (GameCanvas.isWithinRange(npc.posX, npc.posY, 24) && this.level <= 18) {
        GameCanvas.messenger.sendTalkToNpc(npc);
      }
    }

    this.endAction();
  }

  public final void update() {
    // A running route clears busy so manual walking in walkStep does not compete with route steps.
    if (this.visible) {
      this.busy = false;
    }

    // With flag 11 set, no route, a live unit and a monster target, the auto-fight slots are tried
    // in order. The first positive, non-special id that useSkill accepts ends the search; if none
    // is accepted and the unit is idle, interact starts melee.
    if (hasFlag(11) && !this.visible) {
      if (!isDead() && targetType == 2) {
        AutoFightSettings hud = GameCanvas.instance.autoFightSettings;
        int slot = 0;

        boolean skillUsed;
        while (true) {
          if (slot < hud.slotIds.length) {
            if (isSpecialId(hud.slotIds[slot]) || hud.slotIds[slot] <= 0 || !GameCanvas.world.useSkill(hud.slotIds[slot])) {
              ++slot;
              continue;
            }

            skillUsed = true;
          } else {
            skillUsed = false;
          }

          break;
        }

        if (!skillUsed && this.state == 0) {
          this.interact();
        }
      }
    }

    if (hasFlag(1)) {
      this.endAction();
    }

    // stats[3] acts as the cache key for the portrait, so a change there forces a new render.
    if (this.previewKey != this.stats[3]) {
      this.previewImage = AnimationLoader.renderPreview(this.getAnimation(), this.stats);
      this.previewKey = this.stats[3];
    }

    switch (this.state) {
      case 0:
        this.setFrame(0);
        return;
      case 1:
        this.walkStep();
        return;
      case 2:
        this.stepWait();
        return;
      case 3:
        this.stepAction();
        return;
      default:
        return;
      case 5:
        return;
      case 6:
        // State 6 walks toward an NPC or drop until the Chebyshev distance is 16 px or less, then
        // faces it, acts on it, ends the action and drops its engaged key.
        switch (targetType) {
          case 4:
            Npc npc = GameCanvas.npcArray[targetId];
            if (MathUtil.chebyshevDistance(this.posX, this.posY, npc.posX, npc.posY) > 16) {
              autoMoving = true;
              this.moveTowards(npc.posX, npc.posY, this.getSpeed());
              return;
            }

            this.faceTowards(npc.posX, npc.posY);
            GameCanvas.messenger.sendTalkToNpc(npc);
            this.endAction();
            this.engagedTargets.remove(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString());
            return;
          case 5:
            // Drops are found by itemId in mapItems; if no drop matches, the state is left as it
            // is.
            for (int index = 0; index < this.game.mapItems.size(); ++index) {
              ItemDrop drop;
              if ((drop = (ItemDrop) this.game.mapItems.elementAt(index)).itemId == targetId) {
                if (MathUtil.chebyshevDistance(this.posX, this.posY, drop.posX, drop.posY) > 16) {
                  autoMoving = true;
                  this.moveTowards(drop.posX, drop.posY, this.getSpeed());
                  return;
                }

                this.faceTowards(drop.posX, drop.posY);
                this.game.collectMonster(drop);
                this.endAction();
                this.engagedTargets.remove(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString());
                return;
              }
            }

            return;
          default:
            this.endAction();
            return;
        }
    }
  }

  /**
   * Players are valid when canInteract allows them, with messages shown; monsters are valid when
   * their index is in bounds and their health is above zero; every other type is invalid. Any
   * failure also ends the action and removes the engaged key.
   */
  private boolean validateTarget() {
    boolean valid = false;
    switch (targetType) {
      case 1:
        valid = this.canInteract((Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString()), true);
        break;
      case 2:
        if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
          valid = Monster.monsters[targetId].health > 0;
        }
    }

    if (!valid) {
      this.endAction();
      this.engagedTargets.remove(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString());
    }

    return valid;
  }

  /**
   * Name colour for another character. With world flag 1 set, a team member's name blinks between
   * two values every three frames (frameCounter / 3 % 2); otherwise an attackable character gets
   * one value and everyone else 0.
   */
  public static int pickColor(Character character) {
    if (GameCanvas.world.hasFlag(1)) {
      for (int index = 0; index < GameCanvas.instance.teamSize; ++index) {
        if (character.effectName.endsWith(GameCanvas.instance.memberNames[index])) {
          return GameCanvas.frameCounter / 3 % 2 == 0 ? 65280 : 16777215;
        }
      }
    }

    return GameCanvas.world.canInteract(character, false) ? 16711680 : 0;
  }

  /**
   * Checks run in a fixed order and the first one that decides wins. A missing, unloaded or dead
   * target is refused; then flag 9 on either side; then the flag 6 rules with the level-21
   * threshold; then the same-guild rule; then the team rule. showMessage only controls whether the
   * matching warning dialog opens.
   */
  private boolean canInteract(Character target, boolean showMessage) {
    if (target != null && target.loaded && !target.isDead()) {
      if (hasFlag(9)) {
        if (showMessage) {
          GameCanvas.instance.openDialog(GameTextResources.attackWarnings[0], false);
        }

        return false;
      } else if (target.hasFlag(9)) {
        if (showMessage) {
          GameCanvas.instance.openDialog(GameTextResources.attackWarnings[1], false);
        }

        return false;
      } else {
        // A unit with flag 6 needs level 21 and may then act only on targets with flag 5; a
        // warning string is built around the number 21.
        if (hasFlag(6)) {
          if (this.level < 21) {
            if (showMessage) {
              GameCanvas.instance.openDialog(new StringBuffer().append(GameTextResources.attackWarnings[2]).append(21).append(
                GameTextResources.attackWarnings[3]).toString(), false);
            }

            return false;
          } else {
            return target.hasFlag(5);
          }
        } else if (target.hasFlag(6)) {
          // A flag-6 target is refused whenever the tile map is loaded; otherwise it is allowed
          // only when this unit has flag 5 and the target is level 21 or higher.
          if (!GameCanvas.tileMap.loaded) {
            if (hasFlag(5) && target.level >= 21) {
              return true;
            } else {
              if (showMessage) {
                GameCanvas.instance.openDialog(GameTextResources.attackWarnings[4], false);
              }

              return false;
            }
          } else {
            return false;
          }
        } else if (GameSettings.settingBytes[1] != 4
            || this.guildName == null
            || this.guildName.equals("")
            || !this.guildName.equals(target.guildName)) {
          if (!hasFlag(1)) {
            return true;
          } else {
            // With flag 1 set, any character whose name ends with a team member's name is refused.
            for (int index = 0; index < GameCanvas.instance.teamSize; ++index) {
              if (target.effectName.endsWith(GameCanvas.instance.memberNames[index])) {
                return false;
              }
            }

            return true;
          }
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }


  /**
   * The auto-fight loop in update skips these ids.
   */
  public static boolean isSpecialId(int id) {
    return id == 1 || id == 1001 || id == 2001;
  }

  private void stepAction() {
    autoMoving = false;
    // The cast timer runs out before anything else happens; until then each frame only counts.
    if (this.castTicks < this.castDuration) {
      ++this.castTicks;
    } else if (this.currentSkill >= 0 && this.currentSkill < this.skills.length) {
      // Skill kinds 0, 3, 4 and 5 need no target and go to the else branch; every other kind
      // closes in on the target and acts on it.
      if (this.skills[this.currentSkill].skillKind != 0
          && this.skills[this.currentSkill].skillKind != 3
          && this.skills[this.currentSkill].skillKind != 4
          && this.skills[this.currentSkill].skillKind != 5) {
        switch (targetType) {
          case 0:
            this.endAction();
            break;
          case 1:
            Character character;
            if ((character = (Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString()))
                != null && character.loaded) {
              if (character.isDead()) {
                this.engagedTargets.remove(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString());
              }

              // Out of skill range, the unit steps toward the target and returns without advancing
              // the cast. For example, a range of 60 with the target 80 px away only moves the
              // unit. It gives up only when neither its own tile nor the target's tile is
              // passable.
              if (!GameCanvas.isWithinRange(character.posX, character.posY, this.skills[this.currentSkill].range)) {
                if (!GameCanvas.isPassable(this.posX, this.posY, this.hasFlag(10)) && !GameCanvas.isPassable(character.posX, character.posY, this.hasFlag(10))) {
                  this.endAction();
                  return;
                }

                this.moveTowards(character.posX, character.posY, this.getSpeed());
                return;
              }

              if (this.isSpecialReady()) {
                character.showDamage(3038);
              }

              // Phase 1 is set by the send block below, so the caster and target effects appear on
              // the frame after the skill is sent, and only once.
              if (this.castPhase == 1) {
                this.castPhase = 2;
                if (this.skills[this.currentSkill].casterEffectId > 0) {
                  this.addProjectile(this.skills[this.currentSkill].casterEffectId, this.skills[this.currentSkill].casterEffectDelay,
                      0);
                }

                if (this.skills[this.currentSkill].targetEffectId > 0) {
                  character.addProjectile(this.skills[this.currentSkill].targetEffectId,
                      this.skills[this.currentSkill].targetEffectDelay, 0);
                }
              }

              this.faceTowards(character.posX, character.posY);
            }
            break;
          case 2:
            if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
              Monster monster = Monster.monsters[targetId];
              if (!GameCanvas.isWithinRange(monster.posX, monster.posY, this.skills[this.currentSkill].range)) {
                this.moveTowards(monster.posX, monster.posY, this.getSpeed());
                return;
              }

              if (this.isSpecialReady()) {
                monster.showDamage(3038);
                monster.counterAttack(this);
                // A random roll of 0..9: 2 or 3 makes the monster pick a random idle; any other
                // value has a 1-in-20 chance of a 2-frame flash and a 1-in-10 chance of a 4-frame
                // shake.
                switch (MathUtil.randomRange(0, 9)) {
                  case 2:
                  case 3:
                    monster.randomizeIdle();
                    break;
                  default:
                    if (MathUtil.randomRange(0, 19) == 1) {
                      this.game.flashTimer = 2;
                    }

                    if (MathUtil.randomRange(0, 9) == 1) {
                      this.game.shakeTimer = 4;
                    }
                }
              }

              if (this.castPhase == 1) {
                this.castPhase = 2;
                if (this.skills[this.currentSkill].casterEffectId > 0) {
                  this.addProjectile(this.skills[this.currentSkill].casterEffectId, this.skills[this.currentSkill].casterEffectDelay,
                      0);
                }

                if (this.skills[this.currentSkill].targetEffectId > 0) {
                  monster.addProjectile(this.skills[this.currentSkill].targetEffectId,
                      this.skills[this.currentSkill].targetEffectDelay, 0);
                }
              }

              this.faceTowards(monster.posX, monster.posY);
            }
        }
      } else if (this.castPhase == 1) {
        this.castPhase = 2;
        if (this.skills[this.currentSkill].casterEffectId > 0) {
          this.addProjectile(this.skills[this.currentSkill].casterEffectId, this.skills[this.currentSkill].casterEffectDelay, 0);

          // A caster effect listed in shakeEffectIds shakes the view for 4 frames plus the effect
          // delay.
          for (int index = 0; index < Actor.shakeEffectIds.length; ++index) {
            if (this.skills[this.currentSkill].casterEffectId == Actor.shakeEffectIds[index]) {
              this.game.shakeTimer = (byte) (4 + this.skills[this.currentSkill].casterEffectDelay);
            }
          }
        }
      }

      // First frame after the cast time: the skill is sent with the current target and the first
      // queued frame is shown. From then on, nextAction takes the next frame each time the
      // animation finishes.
      if (this.castPhase == 0) {
        this.castPhase = 1;
        SkillInfo skill = this.skills[this.currentSkill];
        GameCanvas.messenger.sendUseSkill(skill.skillId, targetType, targetId);
        this.nextAction();
      }

      GameCanvas.clearHook();
      if (AnimationLoader.isFinished(this.getAnimation(), this.frameState)) {
        this.nextAction();
      }
    } else {
      this.endAction();
    }
  }

  /**
   * Shows the next queued frame. When the queue is empty, the cast ends, and a target that still
   * validates is carried into melee state 2.
   */
  private void nextAction() {
    if (this.stepQueue.size() > 0) {
      this.setFrame(((Integer) this.stepQueue.elementAt(0)).intValue());
      this.stepQueue.removeElementAt(0);
    } else {
      this.endAction();
      if (this.validateTarget()) {
        this.setState((byte) 2);
      }

    }
  }

  private void stepWait() {
    autoMoving = false;
    if (!this.attackReady) {
      return;
    } else if (this.attackDelay > 0) {
      --this.attackDelay;
      this.setFrame(0);
    } else {
      switch (targetType) {
        case 0:
          this.endAction();
          break;
        case 1:
          Character character;
          if ((character = (Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString()))
              != null && character.loaded) {
            // Melee reach comes from attackRanges indexed by stats[0]; out of reach, the unit
            // moves closer, or ends the action when both tiles are impassable.
            if (!GameCanvas.isWithinRange(character.posX, character.posY, attackRanges[this.stats[0]])) {
              if (!GameCanvas.isPassable(this.posX, this.posY, this.hasFlag(10)) && !GameCanvas.isPassable(character.posX, character.posY, this.hasFlag(10))) {
                this.endAction();
                return;
              }

              this.moveTowards(character.posX, character.posY, this.getSpeed());
              return;
            }

            if (this.isSpecialReady()) {
              // Frames from 6 up are combo frames, so the value sent is the combo step: frame 6
              // gives 1 and frame 7 gives 2, adjusted for facing.
              GameCanvas.messenger.sendAttackAction(1, character.effectId, this.adjustForFacing(this.frameState[0] - 6 + 1));
              character.showDamage(3038);
              // A queue of size 1 means the finishing frame is the one still waiting, so the extra
              // 3030 effect marks the last hit of the combo.
              if (this.stepQueue.size() == 1) {
                character.showDamage(3030);
              }
            }
          }
          break;
        case 2:
          if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
            Monster monster = Monster.monsters[targetId];
            if (!GameCanvas.isWithinRange(monster.posX, monster.posY, attackRanges[this.stats[0]])) {
              this.moveTowards(monster.posX, monster.posY, this.getSpeed());
              return;
            }

            if (this.isSpecialReady()) {
              monster.counterAttack(this);
              if (this.stepQueue.size() == 1) {
                monster.showDamage(3030);
              }

              monster.showDamage(3038);
              switch (MathUtil.randomRange(0, 9)) {
                case 2:
                case 3:
                  monster.randomizeIdle();
                  break;
                default:
                  if (MathUtil.randomRange(0, 19) == 1) {
                    this.game.flashTimer = 2;
                  }

                  if (MathUtil.randomRange(0, 9) == 1) {
                    this.game.shakeTimer = 4;
                  }
              }

              GameCanvas.messenger.sendAttackAction(2, targetId, this.adjustForFacing(this.frameState[0] - 6 + 1));
            }
          }
      }

      // When the animation finishes, a queued frame plays next. With the queue empty and no combo
      // running, a still-valid target starts a combo; a combo that just ended loads the pause
      // between combos.
      if (AnimationLoader.isFinished(this.getAnimation(), this.frameState)) {
        if (this.stepQueue.size() > 0) {
          this.setFrame(((Integer) this.stepQueue.elementAt(0)).intValue());
          this.stepQueue.removeElementAt(0);
        } else if (this.frameState[0] < 6) {
          if (this.validateTarget()) {
            this.setFrame(6);
            // Example: a roll of 3 queues frames 7, 8 and 9 and then 18 + stats[0], after frame 6
            // is shown now.
            int comboLength = MathUtil.randomRange(1, 4);

            // queue the follow-up combo frames, ending with the job's finishing frame
            for (int step = 0; step < comboLength; ++step) {
              this.stepQueue.addElement(new Integer(step + 6 + 1));
              if (step == comboLength - 1) {
                this.stepQueue.addElement(new Integer(18 + this.stats[0]));
              }
            }
          } else {
            this.endAction();
          }
        } else {
          this.attackDelay = (byte) GameCanvas.toTicks(attackDelays[0]);
        }

      }
    }
  }


  private boolean walkStep() {
    // The walking frame is 3, or 0 while mounted.
    this.setFrame(this.mountLevel > 0 ? 0 : 3);
    if (!this.busy) {
      return false;
    } else {
      int dir = this.heading;

      // try the current heading, then turn step by step around obstacles
      for (int attempt = 0; attempt < 4; ++attempt) {
        if (!this.canMoveTo(dir, this.getSpeed(), this.hasFlag(10))) {
          // Blocked directions are tried in a fixed order. From heading 0, clockwise tries 0, 1,
          // 3, 2 and counter-clockwise tries 0, 3, 1, 2, so both sides come before reversing.
          dir = this.turnClockwise ? (dir + 1 + attempt) % 4 : (dir + 3 - attempt) % 4;
        } else {
          if (attempt > 0) {
            this.detourTicks = 3;
          }

          if (attempt == 2) {
            this.turnClockwise = !this.turnClockwise;
          }

          this.heading = (byte) dir;
          break;
        }
      }

      // The detour lasts three steps, then heading returns to direction, the way the player is
      // steering.
      if (this.detourTicks > 0 && --this.detourTicks == 0) {
        this.heading = this.direction;
      }

      // When all four directions were blocked, heading is unchanged and this check fails, so the
      // unit stays put and moved is not set.
      if (!this.canMoveTo(this.heading, this.getSpeed(), this.hasFlag(10))) {
        return false;
      } else {
        this.posX += dirDx[this.heading] * this.getSpeed();
        this.posY += dirDy[this.heading] * this.getSpeed();
        this.moved = true;
        return true;
      }
    }
  }

  public final void drawCastBar() {
    // The bar shows only while the cast timer is still counting, so a cancelled or finished cast
    // hides it.
    if (this.castDuration > 0 && this.castTicks < this.castDuration) {
      UiPainter.drawMiniBar(this.castTicks, this.castDuration);
    }

  }

  public final boolean useSkill(int skillId) {
    // Refused while a cast is running or when no skills are loaded; currentSkill is reset before
    // the search.
    if (!this.isCasting() && this.skills != null && this.skills.length > 0) {
      this.castPhase = 0;
      this.currentSkill = -1;

      for (byte index = 0; index < this.skills.length; ++index) {
        if (this.skills[index].skillId == skillId) {
          this.currentSkill = index;
          break;
        }
      }

      if (this.currentSkill == -1) {
        GameCanvas.clearHook();
        return false;
      }

      // A skill with cooldown left or a mana cost above current mana is refused; only the
      // not-found and cooldown cases call clearHook.
      if (this.skills[this.currentSkill].skillCooldown > 0) {
        GameCanvas.clearHook();
        return false;
      }

      if (this.skills[this.currentSkill].manaCost > this.mana) {
        return false;
      }

      boolean ready;
      // Targeted kinds need validateTarget to pass; self kinds instead stop any running route by
      // clearing visible.
      if (this.currentSkill < 0
          || this.currentSkill >= this.skills.length
          || this.skills[this.currentSkill].skillKind != 0
          && this.skills[this.currentSkill].skillKind != 3
          && this.skills[this.currentSkill].skillKind != 4
          && this.skills[this.currentSkill].skillKind != 5) {
        ready = this.validateTarget();
      } else {
        if (this.visible) {
          this.visible = false;
        }

        ready = true;
      }

      if (!ready) {
        return false;
      }

      this.engagedTargets.put(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString(), "");

      // The skill's step list becomes the frame queue that stepAction and nextAction consume.
      this.parseQueue(this.skills[this.currentSkill].steps);

      this.castTicks = 0;
      this.castDuration = this.skills[this.currentSkill].castDuration;
      // Cooldown is stored in ticks converted from seconds; tickCooldowns counts it down and
      // useSkill refuses it until it reaches 0.
      this.skills[this.currentSkill].skillCooldown = GameCanvas.toTicks(this.skills[this.currentSkill].cooldownSeconds);
      this.setState((byte) 3);
      return true;
    } else {
      return false;
    }
  }

  public final void readInfo(DataInputStream stream) {
    try {
      // Fields are reset first, so values this packet does not carry start from defaults and state
      // from a previous unit is dropped.
      this.speed = 5;
      this.effectName = "";
      this.effectId = 0;
      this.posX = 0;
      this.posY = 0;
      this.guildName = "";
      this.title = "";
      this.honor = 0;
      this.honorTitle = "";
      this.rank = 0;
      this.engagedTargets.clear();
      this.skills = null;
      this.currentSkill = -1;
      this.route = null;

      // Read order is fixed: int id, UTF name, stats[1], stats[0], extra, int map id, two shorts
      // for position, posture, stance, mount level, aux level, stats[4], then UTF title.
      this.effectId = stream.readInt();
      this.effectName = stream.readUTF();
      this.stats[1] = stream.readByte();
      this.stats[0] = stream.readByte();
      this.extra = stream.readByte();
      GameCanvas.currentMapId = stream.readInt();
      this.placeAt((short) ((stream.readShort() << 4) / 16), (short) ((stream.readShort() << 4) / 16));
      byte posture = stream.readByte();
      byte stance = stream.readByte();
      this.mountLevel = stream.readByte();
      this.auxLevel = stream.readByte();
      this.stats[4] = stream.readByte();
      // Posture and stance are applied only after stats[4] has been read, because they were read
      // into locals first.
      this.setPosture(posture);
      this.setStance(stance);
      this.title = stream.readUTF();
      GameCanvas.clearHook();
      this.direction = 2;
      this.setState((byte) 0);
      // The portrait cache is rebuilt for the new identity and keyed to stats[3], so the next
      // update does not render it again.
      this.previewImage = AnimationLoader.renderPreview(this.getAnimation(), this.stats);
      this.previewKey = this.stats[3];
      GameCanvas.clearHook();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void readStats(DataInputStream stream) {
    try {
      // Read order: short level, then ints health, max health, mana, max mana, experience and
      // experience cap, then byte kind.
      this.level = stream.readShort();
      this.health = stream.readInt();
      this.maxHealth = stream.readInt();
      this.mana = stream.readInt();
      this.maxMana = stream.readInt();
      this.experience = stream.readInt();
      this.experienceMax = stream.readInt();
      this.kind = stream.readByte();
      GameCanvas.clearHook();
    } catch (Exception e) {
    }
  }

  public final boolean isCasting() {
    return this.state == 3;
  }

  private void setState(byte newState) {
    // Entering melee from another state clears the pause and arms attackReady; entering it again
    // from melee keeps the current pause. Entering state 5 clears engaged targets and restarts the
    // game. The new state is stored in every case.
    switch (newState) {
      case 2:
        if (this.state != newState) {
          this.attackDelay = 0;
          this.attackReady = true;
        }
        break;
      case 5:
        this.engagedTargets.clear();
        this.game.restartGame();
    }

    this.state = newState;
  }


  public final void handleKey(int key) {
    // With flag 1 set, any key only ends the current action.
    if (hasFlag(1)) {
      this.endAction();
    } else {
      if (key == 2048) {
        ignoreTicks = 0;
      }

      switch (key) {
        // Key 2048 opens the ignore window of 60 frames, or 20 when settings byte 20 is 1. It
        // clears the ignore set when nothing is targeted and drops the current target, so a new
        // one is picked.
        case 2048:
          if (targetType == 0) {
            this.ignoredTargets.clear();
          }

          ignoreTicks = ignoreDuration;
          if (GameSettings.settingBytes[20] == 1) {
            ignoreTicks /= 3;
          }

          resetTarget();
          return;
        // The four direction keys map to headings 0, 2, 3 and 1.
        case 8192:
          this.beginMove((byte) 0);
          return;
        case 16384:
          this.beginMove((byte) 2);
          return;
        case 32768:
          this.beginMove((byte) 3);
          return;
        case 65536:
          this.beginMove((byte) 1);
          return;
        case 131072:
          this.interact();
        default:
      }
    }
  }


  public final void interact() {
    if (!this.isCasting()) {
      switch (targetType) {
        case 1:
          Character character;
          if ((character = (Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString()))
              != null && character.loaded) {
            this.faceTowards(character.posX, character.posY);
            boolean socialOnly = false;
            // When exactly one side has flag 6 and the other lacks flag 5, a player target gets
            // the social options menu instead of an attack.
            if (this.hasFlag(6)
                && !character.hasFlag(5)) {
              socialOnly = true;
            } else if (character.hasFlag(6)) {
              if (!this.hasFlag(5)) {
                socialOnly = true;
              }
            }

            if (socialOnly) {
              this.game.openSubOptions(GameTextResources.socialActions, character.effectId);
              GameCanvas.lastMessage = character.effectName;
              GameCanvas.playerSlot = 0;
            } else {
              this.engagedTargets.put(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString(), "");

              this.setState((byte) 2);
            }
          }
          break;
        case 2:
          if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
            this.engagedTargets.put(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString(), "");

            this.setState((byte) 2);
            this.faceTowards(Monster.monsters[targetId].posX, Monster.monsters[targetId].posY);
          }
          break;
        case 3:
        default:
          break;
        // NPCs and drops are not acted on here; state 6 lets update walk to them first.
        case 4:
        case 5:
          this.engagedTargets.put(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString(), "");

          this.setState((byte) 6);
      }

    }
  }

  private void beginMove(byte newHeading) {
    this.heading = newHeading;
    // Moving cancels a cast by completing its timer, and it stops auto-fight.
    if (this.castTicks < this.castDuration) {
      this.castTicks = this.castDuration;
    }

    // busy marks manual walking; walkStep only moves while it is set, and stopMoving and stand
    // check it.
    this.busy = true;
    this.direction = newHeading;
    this.moved = true;
    if (this.hasFlag(11)) {
      AutoFightSettings.stopAutoFight();
    }

    this.setState((byte) 1);
  }

  public final void stopMoving() {
    // Only manual walking is ended, so route movement and attacks are left running.
    if (this.busy) {
      this.endAction();
    }

  }

  public final void paint() {
    // All drawing and the switch to the dead state are gated on GameCanvas.soundOn.
    if (GameCanvas.soundOn) {
      if (this.isDead()) {
        GameCanvas.awaitingAmount = false;
        this.setState((byte) 5);
      }

      int screenX = this.posX - TileMap.viewX;
      int screenY = this.posY - TileMap.viewY + 4;
      GameCanvas.drawCursorIcon(screenX, screenY);
      if (this.isDead()) {
        Animation deathAnimation = GameCanvas.loadAnimation(3504);
        AnimationLoader.drawAt(deathAnimation, screenX, screenY);
      } else {
        // Transform 2 mirrors the sprite when facing direction 1, unless arriveAtNode has disabled
        // mirroring for this step.
        this.transform = this.direction == 1 && !mirrorDisabled ? (byte) 2 : 0;
        this.drawMarker(screenX, screenY);
        // When a mount is drawn, the body and indicators are raised 20 px to sit on it.
        screenY = this.drawMount(screenX, screenY - 20) ? screenY - 20 : screenY;
        this.drawIndicator(screenX, screenY, false);
        AnimationLoader.drawPose(this.getAnimation(), screenX, screenY, this.frameState, this.transform == 2, this.stats);
        this.drawIndicator(screenX, screenY, true);
        // The animation advances after drawing, so each paint call shows the current frame and
        // then steps it.
        AnimationLoader.advance(this.getAnimation(), this.frameState);
        if (this.kind > 0) {
          int tier;
          // kind picks a star tier and a star count. tier = (kind - 1) / 5, capped at 2, and count
          // = (kind - 1) % 5 + 1. Kind 7 gives tier 1 with 2 stars; kind 16 gives tier 3, capped
          // to 2, with 1 star.
          if ((tier = (this.kind - 1) / 5) > 2) {
            tier = 2;
          }

          Image starImage = GameCanvas.getTileImage(0, tier + 54);
          int starWidth = starImage.getWidth();
          int starCount = (this.kind - 1) % 5 + 1;
          for (int star = 0; star < starCount; ++star) {
            // The stars are centred on screenX, each starWidth + 3 px apart, 65 px above the feet.
            ImageUtil.drawImage(GameCanvas.graphics, starImage,
                screenX - (starWidth + 3) * starCount / 2 + star * (starWidth + 3) + 2,
                screenY - 65, 20);
          }
        }

      }
    }
  }

  /**
   * @param showLabels whether to draw the name / title / effects
   */
  public final void drawOverlay(boolean showLabels) {
    if (showLabels) {
      GameCanvas.noOp();
      // The label stack starts height + 15 px above the unit's position and is raised 20 px more
      // when mounted; each drawn line then moves nameY up.
      int nameTextHeight = this.height + 5;
      int nameY = this.posY - nameTextHeight - TileMap.viewY - 10;
      if (this.mountLevel > 0) {
        nameY -= 20;
      }

      int iconX = this.posX - TileMap.viewX + (this.width >> 1) - 10;
      String status = "";
      // Auto-fight hints 0 or 1, chosen by canDraw, take priority; hint 2 shows only while a route
      // with legs is being followed.
      if (!this.hasFlag(11)) {
        if (this.visible && this.routeWaypoints != null) {
          status = GameTextResources.autoHints[2];
        }
      } else if (GameCanvas.canDraw()) {
        status = GameTextResources.autoHints[0];
      } else {
        status = GameTextResources.autoHints[1];
      }

      if (!status.equals("")) {
        GameCanvas.noOp();
        GameCanvas.instance.painter.drawTextBox(iconX, this.posY - TileMap.viewY + 20, status, 17);
        GameCanvas.noOp();
      }

      if (this.effectName != null) {
        // Later rules override earlier ones: flag 5 or the default colour first, then flag 6, then
        // any level below 21.
        int color = this.hasFlag(5) ? 16711680 : 16769565;
        if (this.hasFlag(6)) {
          color = 7864064;
        }

        if (this.level < 21) {
          color = 65279;
        }

        GameCanvas.drawOutlinedText(this.effectName, this.posX - TileMap.viewX, nameY, color, 0, 33, !this.hasFlag(5));
        Image badge;
        // A team badge, which changes with flag 2, goes right of the name; a rank badge goes left
        // of it, and rank 1 uses its own image and a 5 px lift.
        if (this.hasFlag(1)) {
          if (this.hasFlag(2)) {
            badge = GameCanvas.getTileImage(0, 11);
          } else {
            badge = GameCanvas.getTileImage(0, 12);
          }

          ImageUtil.drawRegionImage(GameCanvas.graphics, badge, 0, 0, badge.getWidth(), badge.getHeight(), 0, this.posX - TileMap.viewX + PathFinder.stringWidth(this.effectName) / 2 + 5, nameY - 14, 20);
        }

        if (this.rank > 0) {
          int rankOffset = 3;
          if (this.rank == 1) {
            badge = GameCanvas.getTileImage(0, 17);
            rankOffset = 5;
          } else {
            badge = GameCanvas.getTileImage(0, 18);
          }

          ImageUtil.drawImage(GameCanvas.graphics, badge, this.posX - TileMap.viewX - (PathFinder.stringWidth(this.effectName) >> 1) - badge.getWidth() - 2, nameY - badge.getHeight() - rankOffset, 20);
        }

        nameY -= GameCanvas.charHeight - 2;
      }

      // The guild line is drawn only when settings byte 19 is 0 and a guild name exists, with its
      // icon left of the text when guildIcon is positive.
      if (GameSettings.settingBytes[19] == 0 && this.guildName != null && this.guildName.length() > 0) {
        GameCanvas.drawOutlinedText(this.guildName, this.posX - TileMap.viewX, nameY, 16101403, 0, 33, true);
        if (this.guildIcon > 0) {
          UiPainter.drawIcon(this.posX - TileMap.viewX - PathFinder.stringWidth(this.guildName) / 2 - 6, nameY - 3, 6,
              this.guildIcon, 40);
        }

        nameY -= GameCanvas.charHeight - 3;
      }

      // The title is skipped when it is empty, when it equals the one literal shown, or when
      // settings byte 10 is non-zero. fontScale is dropped to 0 for it and set back to 1 after.
      if (this.title != null && !this.title.equals("")
          && !this.title.equals("Kh\u00f4ng")
          && GameSettings.settingBytes != null
          && GameSettings.settingBytes[10] == 0) {
        UiPainter.fontScale = 0;
        UiPainter.drawTextWithColor(this.title, this.posX - TileMap.viewX, nameY, 33, UiPainter.colorAt(11));
        UiPainter.fontScale = 1;
      }

      GameCanvas.noOp();
      this.drawName();
      this.drawEffects();
    }

    // setActive follows showLabels on every call, including the call that draws nothing.
    this.setActive(showLabels);
  }

  public final void resetToSpawn() {
    // Requiring columns above zero keeps the modulo and division from running on an unloaded map.
    // The spawn tile maps to its bottom-centre: with 20 columns, tile 45 gives (88, 48).
    if (GameCanvas.tileMap.columns > 0) {
      this.posX = (short) ((GameCanvas.tileMap.spawnTile % GameCanvas.tileMap.columns << 4) + 8);
      this.posY = (short) ((GameCanvas.tileMap.spawnTile / GameCanvas.tileMap.columns << 4) + 16);
      this.clampCamera();
      if (GameSettings.getBits(0) == 0) {
        GameCanvas.tileMap.dirty = false;
      }

      GameCanvas.messenger.sendPosition();
      this.game.resetGame();
      this.engagedTargets.clear();
    }
  }

  public static int targetMarkerWidth() {
    return 70;
  }

  public static int targetMarkerHeight() {
    return 70;
  }

  public final void handleTouch() {
    if (GameCanvas.canDraw()) {
      // A drag in the play area, excluding the bottom 30 px, while touchKey is 0, the unit is
      // alive and no modal is open, routes to the tile under the pointer.
      if (GameCanvas.touchKey == 0
          && !this.isDead()
          && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)) {
        if (GameCanvas.isModalActive()) {
          return;
        }

        if (GameCanvas.dragX >= 0 && GameCanvas.dragX <= GameCanvas.viewWidth) {
          if (GameCanvas.dragY >= 0 && GameCanvas.dragY <= GameCanvas.viewHeight - 30) {
            int tileIndex;
            if ((tileIndex = UiPainter.getTileIndex()) > 0) {
              this.beginRoute(tileIndex);
              // Clearing the legs makes this a plain local route, so checkMapExits and drawOverlay
              // do not treat it as a multi-map route.
              if (this.routeWaypoints != null) {
                this.routeWaypoints = null;
              }

              // Zeroing the drag consumes the input, so the same touch does not start another
              // route next frame.
              GameCanvas.dragX = 0;
              GameCanvas.dragY = 0;
            }
          }
        }
      }
    }
  }

  public final void readRoute(DataInputStream stream) throws IOException {
    // Wire format: a byte count, then count pairs of ints for map id and tile index.
    byte count = stream.readByte();
    this.routeWaypoints = new int[count][2];

    for (int index = 0; index < count; ++index) {
      this.routeWaypoints[index][0] = stream.readInt();
      this.routeWaypoints[index][1] = stream.readInt();
      GameCanvas.clearHook();
    }

    this.followPath(true);


    // A route that was actually built stops auto-fight, so the two do not steer the unit at the
    // same time.
    if (this.route != null && this.route.length > 0) {
      if (GameCanvas.world.hasFlag(11)) {
        AutoFightSettings.stopAutoFight();
      }
    }
  }

  public final void followPath(boolean reset) {
    if (reset) {
      GameCanvas.instance.resetGame();
    }

    // GameCanvas.busy is held for the duration of route setup and cleared on every exit path,
    // including the exception path.
    GameCanvas.busy = true;

    try {
      if (this.routeWaypoints != null) {
        for (int index = 0; index < this.routeWaypoints.length; ++index) {
          // The first leg on the current map with a non-zero tile starts the walk. When none
          // matches, the route is finished instead.
          if (GameCanvas.currentMapId == this.routeWaypoints[index][0] && this.routeWaypoints[index][1] != 0) {
            this.beginRoute(this.routeWaypoints[index][1]);
            GameCanvas.busy = false;
            return;
          }
        }
      }
    } catch (Exception e) {
      GameCanvas.busy = false;
      return;
    }

    this.finishRoute();
    GameCanvas.busy = false;
  }

  private void beginRoute(int tileIndex) {
    // The route is computed from the unit's current tile to tileIndex; each row holds a tile x and
    // a tile y.
    this.route = this.game.getTileData(this.posX / 16, this.posY / 16, tileIndex, this.hasFlag(10));
    if (this.route != null && this.route.length > 0) {
      autoMoving = true;
      this.visible = true;
      // The unit snaps to the centre of the first node, and the node is zeroed, because nextNode
      // treats (0, 0) entries as reached.
      this.placeAt((short) ((this.route[0][0] << 4) + 8), (short) ((this.route[0][1] << 4) + 8));
      this.route[0][0] = 0;
      this.route[0][1] = 0;
    } else {
      // With no route, touchKey is set to the same code handleKey maps to interact, and the action
      // ends.
      GameCanvas.touchKey = 131072;
      GameCanvas.busy = false;
      this.endAction();
    }

  }

  public final int nextNode() {
    // Returns the first node not yet zeroed, or -1 when none is left or no route is being
    // followed.
    if (this.visible && this.route != null) {
      for (int index = 0; index < this.route.length; ++index) {
        if (this.route[index][0] != 0 || this.route[index][1] != 0) {
          return index;
        }
      }
    }

    return -1;
  }

  public final boolean isAtNode(int index) {
    // -1, meaning no node left, counts as arrived, so the caller moves on to arriveAtNode and
    // finishes.
    if (index < 0) {
      return true;
    }

    // Arrival means within one step of the node centre. With speed 5, node (3, 2) has centre (56,
    // 40), and a unit at (52, 43) is 4 away, which counts.
    return MathUtil.chebyshevDistance(this.posX, this.posY, (this.route[index][0] << 4) + 8, (this.route[index][1] << 4) + 8) <= this.getSpeed();
  }

  public final void arriveAtNode() {
    int index = this.nextNode();
    if (index < 0) {
      // The route is finished only while it is still marked running and the loader is not locked;
      // otherwise only autoMoving is dropped.
      if (this.visible && !DataLoader.locked) {
        this.finishRoute();
      } else {
        autoMoving = false;
      }

      return;
    }

    // Snapping to the node centre and then zeroing it removes step rounding and advances nextNode.
    this.placeAt((short) ((this.route[index][0] << 4) + 8), (short) ((this.route[index][1] << 4) + 8));
    this.route[index][0] = 0;
    this.route[index][1] = 0;
    this.moved = true;
    mirrorDisabled = false;
    // When the node two ahead differs in both tile x and tile y and the unit faces an even
    // direction, a diagonal turn is coming, and mirroring is switched off for it.
    if (index + 2 < this.route.length && this.posX / 16 != this.route[index + 2][0] && this.posY / 16 != this.route[index + 2][1]
        && this.direction % 2 == 0) {
      mirrorDisabled = true;
    }
  }

  public final void stepMove() {
    int index = this.nextNode();
    if (index < 0) {
      return;
    }

    int nodeX = (this.route[index][0] << 4) + 8;
    int nodeY = (this.route[index][1] << 4) + 8;
    // The unit faces the next node and moves one speed step along the resulting direction;
    // isAtNode and arriveAtNode then snap it onto the node.
    this.faceTowards(nodeX, nodeY);
    this.posX += dirDx[this.direction] * this.getSpeed();
    this.posY += dirDy[this.direction] * this.getSpeed();
    this.moved = true;
    if (this.state == 0) {
      this.setState((byte) 1);
    }
  }

  public final void stand() {
    // Walking only returns to idle when it was not started by a direction key.
    if (this.state == 1 && !this.busy) {
      this.setState((byte) 0);
    }
  }


  public final void setGuildName(String newGuildName) {
    this.guildName = newGuildName;
  }

  public final void setTitle(String newTitle) {
    this.title = newTitle;
  }

  public final void clampCamera() {
    // The view is centred on the unit first, then clamped to the map only while the unit lies
    // inside the map. With a 240 px view on a 200 px wide map, viewX ends at 0 at the low edge and
    // at -40 at the high edge, and the later upper clamp wins.
    TileMap.viewX = this.posX - (GameCanvas.viewWidth >> 1);
    TileMap.viewY = this.posY - GameCanvas.viewHeight / 2;
    if (this.posX + this.width / 2 > 0 && this.posY > 0
        && this.posX < GameCanvas.tileMap.pixelWidth && this.posY < GameCanvas.tileMap.pixelHeight + 10) {
      if (TileMap.viewX < 0) {
        TileMap.viewX = 0;
      }

      if (TileMap.viewY < 0) {
        TileMap.viewY = 0;
      }

      if (TileMap.viewX > GameCanvas.tileMap.pixelWidth - GameCanvas.viewWidth) {
        TileMap.viewX = GameCanvas.tileMap.pixelWidth - GameCanvas.viewWidth;
      }

      if (TileMap.viewY > GameCanvas.tileMap.pixelHeight - GameCanvas.viewHeight) {
        TileMap.viewY = GameCanvas.tileMap.pixelHeight - GameCanvas.viewHeight;
      }

      // shake the view while the counter runs down
      if (this.game.shakeTimer > 0) {
        --this.game.shakeTimer;
        // With an even remainder the view moves +4 and then -2, a net +2; with an odd remainder
        // only -2 applies, so the view jitters by 2 px each frame.
        switch (this.game.shakeTimer % 2) {
          case 0:
            TileMap.viewX += 4;
            TileMap.viewY += 4;
            break;
          case 1:
            break;
          default:
            return;
        }

        TileMap.viewX -= 2;
        TileMap.viewY -= 2;
      }
    } else {
      // A unit outside the map is moved back to the spawn tile.
      this.resetToSpawn();
    }
  }

  @Override
  public final void endAction() {
    // Disarms melee, completes the cast timer and drops queued frames before the base class ends
    // the action, so stepWait and stepAction stay idle afterwards.
    this.attackReady = false;
    this.castTicks = this.castDuration;
    this.stepQueue.removeAllElements();
    super.endAction();
  }

  public final void readStatus(DataInputStream stream) {
    try {
      // Read order: int health, int mana, long status flags; the flags feed every hasFlag check.
      this.health = stream.readInt();
      this.mana = stream.readInt();
      this.statusFlags = stream.readLong();
      // Death is acted on once, since an existing state 5 returns early; a unit that is alive
      // again while in state 5 goes back to idle.
      if (this.isDead()) {
        if (this.state == 5) {
          return;
        }

        GameCanvas.clearHook();
        this.setState((byte) 5);
        this.endAction();
      } else if (this.state == 5) {
        GameCanvas.clearHook();
        this.setState((byte) 0);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void tickCooldowns() {
    // When the ignore countdown hits zero, the ignore set is cleared.
    if (ignoreTicks > 0 && --ignoreTicks == 0) {
      this.ignoredTargets.clear();
    }

    if (this.skills != null) {
      // Each call removes one tick of cooldown from every skill, down to 0, at which point
      // useSkill accepts the skill again.
      for (int index = 0; index < this.skills.length; ++index) {
        if (this.skills[index].skillCooldown > 0) {
          --this.skills[index].skillCooldown;
        }
      }
    }

  }

  public static void resetTarget() {
    // markerJump makes the marker glide to the next target instead of snapping.
    targetDistance = 0;
    targetType = 0;
    targetId = 0;
    markerJump = true;
  }

  public final void ignoreTarget() {
    // Targets are ignored only inside the window opened by key 2048.
    if (ignoreTicks > 0) {
      this.ignoredTargets.put(new StringBuffer().append("").append(targetType).append(",").append(targetId).toString(), "");
    }

  }

  public final void offerTarget(byte type, int id, int x, int y) {
    // Called once per candidate. Type 0 or a type past the range table is rejected. Players are
    // skipped while a route runs or when settings byte 7 is 2, and with flag 11 set only monsters
    // are considered.
    if (type != 0 && type < targetRanges.length) {
      if (type != 1 || GameSettings.settingBytes[7] != 2 && !this.visible) {
        if (!this.hasFlag(11) || type == 2) {
          int range = targetRanges[type];
          // With settings byte 20 at 1, picking happens only during a route, auto-fight or the
          // ignore window, and the radius is tripled.
          if (GameSettings.settingBytes[20] == 1) {
            if (!this.visible && !this.hasFlag(11) && ignoreTicks <= 0) {
              return;
            }

            range *= 3;
          }

          int distance = MathUtil.distance(x, y, this.posX, this.posY);
          // An engaged target gets twice its base radius, which replaces any tripling. A target
          // behind the unit's facing has its radius halved instead.
          if (this.engagedTargets.containsKey(new StringBuffer().append("").append(type).append(",").append(id).toString())) {
            range = targetRanges[type] << 1;
          } else if (this.direction == 0 && y > this.posY
              || this.direction == 2 && y < this.posY
              || this.direction == 3 && x > this.posX
              || this.direction == 1 && x < this.posX) {
            range /= 2;
          }

          if (type == 1 && this.canInteract((Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(id).toString()), false)) {
            range += 40;
          }

          // The radius is also capped by half the view minus 10. For a monster behind the unit on
          // a 240 by 320 view: 80 halved is 40, min(40, 110, 150) is 40.
          int limit = Math.min(Math.min(range, GameCanvas.viewWidth / 2 - 10), GameCanvas.viewHeight / 2 - 10);
          if (distance > limit) {
            // A candidate beyond the limit is dropped only when it is the current target.
            if (isTarget(type, id)) {
              resetTarget();
            }

          } else if ((targetDistance == 0 || targetType == 0 || ignoreTicks > 0 && distance < targetDistance)
              && distance < limit
              && !this.ignoredTargets.containsKey(new StringBuffer().append("").append(type).append(",").append(id).toString())) {
            targetDistance = distance;
            targetType = type;
            targetId = id;
            markerJump = true;
          }
        }
      }
    }
  }

  public static boolean isTarget(byte type, int id) {
    return targetType == type && targetId == id;
  }

  public final void trackTarget() {
    short x = this.posX;
    short y = this.posY;
    // A marker that has drifted out of view drops the target.
    if (!GameCanvas.isInsideView(markerX, markerY, 50, 50)) {
      resetTarget();
    }

    // Each kind's position is looked up. A vanished or inactive target sets targetType to 0, and
    // the marker then heads to the unit's own position.
    switch (targetType) {
      case 1:
        Character character;
        if ((character = (Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString()))
            != null) {
          x = character.posX;
          y = character.posY;
        } else {
          targetType = 0;
        }
        break;
      case 2:
        if (Monster.monsters != null && Monster.monsters[targetId] != null
            && Monster.monsters[targetId].health > 0
            && Monster.monsters[targetId].passive != 1) {
          x = Monster.monsters[targetId].posX;
          y = Monster.monsters[targetId].posY;
        } else {
          targetType = 0;
        }
        break;
      case 4:
        if (GameCanvas.npcArray != null
            && targetId < GameCanvas.npcArray.length
            && GameCanvas.npcArray[targetId] != null
            && GameCanvas.npcArray[targetId].state != 1) {
          x = GameCanvas.npcArray[targetId].posX;
          y = GameCanvas.npcArray[targetId].posY;
        } else {
          targetType = 0;
        }
        break;
      case 5:
        boolean missing = true;

        ItemDrop drop;
        for (int index = 0; index < this.game.mapItems.size(); ++index) {
          if ((drop = (ItemDrop) this.game.mapItems.elementAt(index)).itemId == targetId) {
            x = drop.posX;
            y = drop.posY;
            missing = false;
            break;
          }
        }

        if (missing) {
          targetType = 0;
        }
        break;
      default:
        break;
    }

    if (markerJump) {
      // A jump moves the marker halfway: from 100 toward a target at 200 it goes to 150, then
      // snaps to 200 on the next call.
      markerX = (x + markerX) / 2;
      markerY = (y + markerY) / 2;
      markerJump = false;
    } else {
      markerX = x;
      markerY = y;
    }

  }

  public final void drawTargetMarker() {
    Animation marker = GameCanvas.loadAnimation(6001);
    // The marker animation is drawn 17 px below the tracked point; once it leaves the view, the
    // target is dropped.
    if (GameCanvas.isInsideView(markerX, markerY, this.width, this.height)) {
      AnimationLoader.drawAt(marker, markerX - TileMap.viewX, markerY - TileMap.viewY + 17);
    } else {
      resetTarget();
    }
  }

  public final void readSkills(DataInputStream stream) throws IOException {
    // Wire format: a byte count, then that many records each read by the SkillInfo constructor.
    byte count = stream.readByte();
    this.skills = new SkillInfo[count];

    for (int index = 0; index < count; ++index) {
      this.skills[index] = new SkillInfo(stream);
    }

    // One effect animation per skill is preloaded, the target effect in preference to the caster
    // effect.
    for (int index = 0; index < count; ++index) {
      if (this.skills[index].targetEffectId > 0) {
        GameCanvas.loadAnimation(this.skills[index].targetEffectId);
      } else if (this.skills[index].casterEffectId > 0) {
        GameCanvas.loadAnimation(this.skills[index].casterEffectId);
      }
    }

  }

  static {
    (new short[1])[0] = 10002;
    // Pick radius per target type: 50 for type 1, 80 for type 2, 50 for type 3, and 70 for types 4
    // and 5.
    targetRanges = new int[]{0, 50, 80, 50, 70, 70};
    markerJump = false;
    // Length of the ignore window in frames, divided by 3 when settings byte 20 is 1.
    ignoreDuration = 60;
  }

  public byte titleIndex;
  public int guildId;

  /**
   * effectName is the text drawOverlay prints as the name and the suffix the team checks compare
   * against.
   */
  public final void setName(String newName) {
    this.effectName = newName;
  }
}
