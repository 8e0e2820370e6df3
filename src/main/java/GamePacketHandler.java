/*
 * Decodes the server's batched binary replies and applies each packet to the game's shared state.
 * handleReply takes up to 15 queued buffers from the inherited inbox. Each buffer holds a short
 * count followed by framed packets: an unsigned-short id, a flag byte, an optional status header,
 * and an unsigned-short length with a body. Status frames are passed to reportStatus. Other bodies
 * are wrapped in their own stream and sent to handlePacket, which switches on the id and updates
 * static GameCanvas fields and the game object reached through this.game, mostly through private
 * reader methods. A few ids build a reply with beginPacket, the write helpers and sendPacket, so
 * every reader must consume fields in the exact order the server writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Adds packet dispatch and payload parsing to PacketClient, which supplies the socket, the inbox
 * and outbox queues, the game reference and the packet-writing helpers used here.
 */
public final class GamePacketHandler extends PacketClient implements FontHolder {
   /**
    * The type argument is accepted but not used; only the address and id reach the PacketClient
    * constructor.
    */
   public GamePacketHandler(String address, int type, int id) {
      super(address, id);
   }

   /**
    * Runs under this object's monitor and records the id and a running count on GameCanvas before
    * dispatching. Every case reads its fields in wire order. The stream covers only this packet's
    * body, so a case that stops reading early leaves the next packet's framing intact, and reading
    * past the end throws an exception that handleReply catches and reports.
    */
   private synchronized void handlePacket(int packetId, DataInputStream stream) throws IOException {
      GameCanvas.lastPacketId = packetId;
      GameCanvas.receivedPacketCount++;
      switch (packetId) {
         case 9003: {
            // The current text is closed before the new text is read, and connectToServer runs
            // before the replacement text opens.
            this.game.closeText();
            String text = stream.readUTF();
            GameCanvas.connectToServer();
            this.game.openText(text, (byte)0);
            return;
         }
         // Redirects the client: it drops the current connection, switches to the host read here,
         // and asks the new host for the page forwarding the query string.
         case 1000: {
            String address = stream.readUTF();
            String query = stream.readUTF();
            // HTTP use is turned off before teardown, so later sends go out through the new host.
            this.httpEnabled = false;
            // Failures while closing and clearing are swallowed, so the switch to the new address
            // still happens when teardown goes wrong.
            try {
               if (this.socket != null) {
                  try {
                     this.socket.close();
                  } catch (Exception e) {
                  }
               }
               this.socket = null;
               this.stopWorker();
               // handleReply re-reads inbox.size() on each pass, so clearing the inbox here ends
               // processing of any later queued buffers in the current call. Packets left in the
               // buffer being parsed are still handled.
               if (this.inbox != null) {
                  this.inbox.removeAllElements();
               }
               if (this.outbox != null) {
                  this.outbox.removeAllElements();
               }
            } catch (Exception e) {
            }
            this.setHostAddress(address);
            // The client pauses 100 ms between setting the new host and sending the first request
            // to it.
            PacketClient.sleepMillis(100L);
            ByteArrayOutputStream packet = this.beginPacket(2206);
            // The request text is the prefix "S:12100&" joined to the query read above; for a
            // query "a=1" the packet carries "S:12100&a=1".
            this.writeString(packet, "S:12100&" + query);
            this.sendPacket(packet);
            return;
         }
         // Both ids carry the same payload and share onRegistered.
         case 2000:
         case 2005:
            this.onRegistered(stream);
            return;
         case 2001: {
            GameCanvas.messenger.userName = stream.readUTF();
            // A true flag makes the client answer at once with sendHello, after the loader status
            // line has changed.
            boolean greet = stream.readBoolean();
            DataLoader.status = GameTextResources.loadingTexts[13];
            if (greet) {
               this.sendHello();
            }

            return;
         }
         // Returns to state 1 with the menu level reset and music restarted; this is the same
         // sequence case 2222 runs for state 1.
         case 2002:
            this.game.changeState(1);
            GameCanvas.connectToServer();
            GameCanvas.menuLevel = 0;
            GameCanvas.playMusic(true);
            return;
         // Three ids share the same one-string layout and open it as plain text after clearing the
         // hook.
         case 2004:
         case 2101:
         case 2102:
            GameCanvas.clearHook();
            this.game.openText(stream.readUTF(), (byte)0);
            return;
         case 2100:
            this.game.gameMenu.readRoster(stream);
            return;
         case 2104:
            DataLoader.status = GameTextResources.loadingTexts[12];
            // The user name must be read before the world info, because readInfo continues reading
            // the same body.
            this.userName = stream.readUTF();
            GameCanvas.world.readInfo(stream);
            GameCanvas.instance.loadConfig();
            return;
         case 2107:
            this.game.gameMenu.readStats(stream);
            return;
         case 2130:
         case 2135:
            GameCanvas.clearHook();
            AutoFightSettings.setSelected(stream.readShort());
            return;
         // Fills the auto-fight settings screen. The slot table has a fixed length taken from
         // hud.types, while the monster list is sized by the count byte in the body.
         case 2134: {
            AutoFightSettings hud = GameCanvas.instance.autoFightSettings;
            GameCanvas.busy = false;

            // The server must send exactly hud.types.length slot records of five fields each.
            // Sending fewer or more shifts every field read after them.
            for(int i = 0; i < hud.types.length; ++i) {
               hud.slotIds[i] = stream.readShort();
               hud.types[i] = stream.readByte();
               hud.labels[i] = stream.readUTF();
               hud.values[i] = stream.readShort();
               hud.maxValues[i] = stream.readShort();
            }

            // The count is a signed byte, so a value above 127 reads as negative and the array
            // creation below throws NegativeArraySizeException, which handleReply reports.
            byte optionCount = stream.readByte();
            hud.monsterNames = new String[optionCount];
            hud.toggles = new boolean[optionCount];
            hud.monsterIds = new short[optionCount];

            for(int i = 0; i < hud.monsterNames.length; ++i) {
               hud.monsterIds[i] = stream.readShort();
               hud.monsterNames[i] = stream.readUTF();
               // A toggle is on only when its byte is exactly 1; any other value reads as off.
               hud.toggles[i] = stream.readByte() == 1;
            }

            // The auto option table also has a fixed length, so its bytes follow the monster
            // records with no count in front.
            for(int i = 0; i < hud.autoOptions.length; ++i) {
               hud.autoOptions[i] = stream.readByte();
            }

            // Row count is the monster rows plus the auto options plus 6 fixed rows. For example,
            // 3 monsters and 4 auto options give 13 rows. The cursor starts on row 5.
            hud.optionCount = (byte)(hud.monsterNames.length + hud.autoOptions.length + 6);
            hud.cursor = 5;
            hud.scroll = 0;
            GameCanvas.instance.listMode = 0;
            GameCanvas.instance.changeState(320);
            return;
         }
         // Starts a map load: it marks the loader ready and loading, empties the tile map, then
         // hands the rest of the body to DataLoader.request.
         case 2200:
         case 3005:
            DataLoader.ready = true;
            synchronized(stream) {
               DataLoader.loading = true;
               GameCanvas.tileMap.clear();
               DataLoader.request(true, (byte)1, false, false, stream);
               // Resetting idleTicks stops the idle counter from carrying over into the new map.
               this.game.idleTicks = 0;
            }
            return;
         case 2201:
            synchronized(stream) {
               DataLoader.loadWorld(stream);
            }
            return;
         // The PageManager is created on first use and then reused for every later page packet.
         case 2206:
            if (this.game.pageManager == null) {
               this.game.pageManager = new PageManager();
            }
            this.game.pageManager.load(this.game, stream);
            this.game.changeState(21);
            GameCanvas.clearHook();
            // When the friends view was open, the flag is cleared and the method returns before
            // the loader's progress, loading flag and lock are reset.
            if (GameCanvas.friendsOpen) {
               GameCanvas.friendsOpen = false;
               return;
            }
            DataLoader.setProgress(100);
            DataLoader.loading = false;
            DataLoader.locked = false;
            return;
         case 2209:
            this.game.mainMenu.readMenus(stream);
            return;
         case 2213:
            this.game.mainMenu.readQuickMenus(stream);
            return;
         // The first byte selects a sub-action. Busy is cleared before the byte is read, so it is
         // cleared for every sub-action, including unknown ones.
         case 2214:
            GameCanvas.busy = false;
            switch(stream.readByte()) {
            case 0:
               this.game.coinAmount = stream.readInt();
               // The coin amount just read becomes the prompt's starting value. The two strings
               // are the prompt text and the text shown when the balance is too low.
               this.game.openPrompt("请输入你要发送的金额:", "你身上的余额不足.", this.game.coinAmount);
               return;
            case 1:
            case 2:
            case 3:
               GameCanvas.battleMode = true;
               return;
            default:
               return;
            }
         // A header starting with the character '1' also sets the cancelled flag, and the marker
         // is stripped before display. For example, "1Notice" is shown as "Notice". An empty
         // header makes charAt(0) throw, and handleReply reports the exception.
         case 2215: {
            String header = stream.readUTF();
            String body = stream.readUTF();
            if (header.charAt(0) == '1') {
               GameCanvas.cancelled = true;
               this.game.openHeader(header.substring(1), body);
            } else {
               this.game.openHeader(header, body);
            }

            GameCanvas.clearHook();
            return;
         }
         // Server-driven state change. When the state matches the current one, it is ignored
         // unless it is 4, so a repeated 4 still runs the reset.
         case 2222: {
            int state = stream.readInt();
            GameCanvas.busy = false;
            if (state == GameCanvas.gameState && state != 4) {
               return;
            }

            // State 4 only resets the game when a game is in progress, and it never calls
            // changeState.
            if (state == 4) {
               if (GameCanvas.inGame) {
                  this.game.resetGame();
               }
            } else if (state == 24) {
               GameCanvas.setMenuState(24);
               GameCanvas.busy = false;
            } else {
               // State 36 only shows an empty message and returns before clearHook, so the hook
               // stays set for this state.
               if (state == 36) {
                  this.game.showMessage("", false);
                  return;
               }

               // State 1 reconnects and restarts music before switching. For example, receiving 1
               // while in state 21 runs connectToServer, sets the menu level to 0, plays music,
               // then calls changeState(1).
               if (state == 1) {
                  GameCanvas.connectToServer();
                  GameCanvas.menuLevel = 0;
                  GameCanvas.playMusic(true);
               }

               this.game.changeState(state);
            }

            GameCanvas.clearHook();
            return;
         }
         case 2223: {
            byte screen = stream.readByte();
            GameCanvas.instance.changeScreen(screen);
            return;
         }
         case 2300:
            GameCanvas.world.readAction(stream);
            return;
         // Monster update. Nothing is read when no monster table exists, and the rest of the body
         // is discarded with this packet's stream.
         case 2301:
            if (Monster.monsters != null) {
               short header = stream.readShort();
               // The low 7 bits give the slot, so the index is always between 0 and 127. Bit 15
               // set means disabled. For example, header 0x8005 gives slot 5 with enabled false.
               byte index = (byte)(header & 127);
               boolean enabled = (header >> 15 & 1) == 0;
               int targetId = stream.readInt();
               int health = stream.readInt();
               byte state = stream.readByte();
               // An index past the table still consumes the id, health and state, but the label
               // and passive byte are left unread.
               if (index >= 0 && index < Monster.monsters.length) {
                  Monster.monsters[index].setHealth(targetId, health, enabled, state);
                  Monster.monsters[index].label = stream.readUTF();
                  Monster.monsters[index].passive = stream.readByte();
               }
            }

            return;
         case 2302:
            this.readPlayerMoves(stream);
            return;
         case 2303:
            this.readMapExits(stream);
            return;
         case 2304:
            // Static helper; it reads NPC badge pairs only when an NPC array exists.
            updateNpcBadges(stream);
            return;
         case 2306:
            this.readTeam(stream);
            return;
         case 2307:
            // Updates the local player; the sub-code byte chooses which fields follow.
            switch(stream.readByte()) {
            case 0:
               GameCanvas.world.readStats(stream);
               return;
            case 1:
               this.game.goldAmount = stream.readInt();
               this.game.bagAmount = stream.readInt();
               this.game.agilityStat = stream.readInt();
               this.game.gemAmount = stream.readInt();
               this.game.pointsBalance = stream.readInt();
               GameCanvas.clearHook();
               return;
            case 2: {
               String name = stream.readUTF();
               // The title index is stored before setName is called.
               GameCanvas.world.titleIndex = stream.readByte();
               GameCanvas.world.setName(name);
               return;
            }
            case 3: {
               String title = stream.readUTF();
               GameCanvas.world.setTitle(title);
               return;
            }
            case 4:
               GameCanvas.world.experience = stream.readInt();
               GameCanvas.clearHook();
               return;
            // Teleports the local player. The camera is clamped to the new position, and the tile
            // map's dirty flag is cleared only when bit group 0 of the settings is zero.
            case 5:
               GameCanvas.world.posX = stream.readShort();
               GameCanvas.world.posY = stream.readShort();
               GameCanvas.world.clampCamera();
               if (GameSettings.getBits(0) == 0) {
                  GameCanvas.tileMap.dirty = false;
               }

               return;
            case 6:
               // Sub-code 6 carries no fields and does nothing.
               return;
            case 7:
               GameCanvas.world.guildId = stream.readInt();
               GameCanvas.world.guildName = stream.readUTF();
               return;
            case 8: {
               byte posture = stream.readByte();
               byte stance = stream.readByte();
               byte summonLevel = stream.readByte();
               byte auxLevel = stream.readByte();
               GameCanvas.world.setPosture(posture);
               GameCanvas.world.setStance(stance);
               // Tile coordinates are pixel positions divided by 16. When the player was mounted,
               // the new mount level is zero or less, and the current tile is not passable,
               // movement stops before the mount level changes. For example, posX 100 and posY 50
               // check tile (6, 3).
               if (GameCanvas.world.mountLevel > 0 && summonLevel <= 0 && !GameCanvas.tileMap.isPassable(GameCanvas.world.posX / 16, GameCanvas.world.posY / 16)) {
                  GameCanvas.world.stopMoving();
               }

               GameCanvas.world.mountLevel = summonLevel;
               GameCanvas.world.auxLevel = auxLevel;
               GameCanvas.clearHook();
               return;
            }
            case 9:
               GameCanvas.world.stats[4] = stream.readByte();
               return;
            case 11:
               GameCanvas.world.label = stream.readUTF();
               return;
            case 12:
               GameSettings.initSettings(stream.readLong());
               return;
            case 13: {
               byte speed = stream.readByte();
               GameCanvas.world.speed = speed;
               return;
            }
            case 14:
               GameCanvas.world.rank = stream.readByte();
               return;
            case 15:
               GameCanvas.world.visible = false;
               GameCanvas.world.endAction();
               return;
            case 16:
               GameCanvas.world.readRoute(stream);
               return;
            case 17:
               GameCanvas.tileMap.titleImage = UiPainter.createTextImage(stream.readUTF());
               return;
            default:
               return;
            }
         case 2308:
            this.readResourcePoint(stream);
            return;
         // Field update for another player, looked up by the decimal string of the id. An unknown
         // id leaves the rest of the body unread and changes nothing.
         case 2309: {
            byte field = stream.readByte();
            int playerId = stream.readInt();
            Character player = (Character)GameCanvas.playerTable.get(new StringBuffer().append("").append(playerId).toString());
            if (player != null) {
               switch(field) {
               case 0:
                  player.kind = stream.readByte();
                  return;
               case 2:
                  player.guildName = stream.readUTF();
                  player.guildRank = stream.readByte();
                  return;
               case 3:
                  player.title = stream.readUTF();
                  return;
               // The same four-byte posture record as the local player's sub-code 8, but without
               // the passability check.
               case 8: {
                  byte posture = stream.readByte();
                  byte stance = stream.readByte();
                  byte summonLevel = stream.readByte();
                  byte auxLevel = stream.readByte();
                  player.setPosture(posture);
                  player.setStance(stance);
                  player.mountLevel = summonLevel;
                  player.auxLevel = auxLevel;
                  GameCanvas.clearHook();
                  return;
               }
               case 9:
                  player.stats[4] = stream.readByte();
                  return;
               case 11:
                  player.label = stream.readUTF();
                  return;
               case 13:
                  player.speed = stream.readByte();
                  return;
               case 14:
                  player.rank = stream.readByte();
                  return;
               default:
                  return;
               }
            }

            return;
         }
         // Adds or refreshes another player. The local player's own id is ignored, so the local
         // player is never copied into the table.
         case 2401: {
            int playerId = stream.readInt();
            if (playerId != GameCanvas.world.effectId) {
               GameCanvas.clearHook();
               Character player;
               // Table keys are the id in decimal, so id 1234 is stored under "1234". A new
               // Character gets its id before readFrom parses the rest of the body.
               if ((player = (Character)GameCanvas.playerTable.get(new StringBuffer().append("").append(playerId).toString())) == null) {
                  player = new Character();
                  player.effectId = playerId;
                  player.readFrom(stream);
                  GameCanvas.playerTable.put(new StringBuffer().append("").append(playerId).toString(), player);
               } else {
                  player.readFrom(stream);
               }

               // The render list is checked first so a player refreshed again is not drawn twice.
               if (!GameCanvas.renderList.contains(player)) {
                  GameCanvas.renderList.addElement(player);
               }
            }

            return;
         }
         case 2402:
            removePlayer(stream);
            return;
         // Routes an action record: kind 2 goes to a monster slot, and any other kind goes to
         // another player.
         case 2502: {
            byte kind = stream.readByte();
            int targetId = stream.readInt();
            Actor actor;
            if (kind == 2) {
               if (Monster.monsters != null && targetId < Monster.monsters.length) {
                  // Actions for dead or empty monster slots are skipped.
                  if ((actor = Monster.monsters[targetId]) != null && actor.health > 0) {
                     actor.readAction(stream);
                  }
               }
            } else if (targetId != GameCanvas.world.effectId && (actor = (Character)GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString())) != null) {
               actor.readAction(stream);
            }

            return;
         }
         // Shows floating effect text or damage. Kind 0 is always the local player, kind 1 is the
         // local player or another player found by id, and any other kind is a monster slot.
         case 2503: {
            byte kind = stream.readByte();
            int targetId = stream.readInt();
            byte effect = stream.readByte();
            short effectValue = stream.readShort();
            short damage = stream.readShort();
            Actor target = null;
            if (kind == 0) {
               target = GameCanvas.world;
            } else if (kind == 1) {
               if (targetId == GameCanvas.world.effectId) {
                  target = GameCanvas.world;
               } else {
                  target = (Character)GameCanvas.playerTable.get(new StringBuffer().append("").append(targetId).toString());
               }
            } else if (Monster.monsters != null && targetId < Monster.monsters.length) {
               target = Monster.monsters[targetId];
            }

            if (target != null) {
               // Effect code 6 shows no text; damage is drawn only when it is positive.
               if (effect != 6) {
                  target.addEffectText(effect, effectValue);
               }

               if (damage > 0) {
                  target.showDamage(damage);
               }
            }

            return;
         }
         case 2600:
            this.readHudInfo(stream);
            return;
         case 2601:
            this.game.chatPanel.onMessage(stream);
            return;
         case 2602: {
            String text = stream.readUTF();
            this.game.openText(text, (byte)0);
            return;
         }
         // NPC question. The client answers on its own unless the game canvas is the current
         // display and the state allows the question.
         case 2603: {
            this.game.currentNpcId = stream.readInt();
            this.game.replyCode = stream.readInt();
            String question = stream.readUTF();
            if (Display.getDisplay(GameCanvas.gameApp).getCurrent() != this.game) {
               // The auto-reply is "S:1", the reply code, "&3&", then the NPC id. For example,
               // reply code 3103 and NPC 42 give "S:13103&3&42". Busy is cleared because no dialog
               // will wait for input.
               this.sendRaw(this, "S:1" + this.game.replyCode + "&" + 3 + "&" + this.game.currentNpcId);
               GameCanvas.busy = false;
            } else if (GameCanvas.gameState == 4) {
               this.game.openText(question, (byte)3);
            } else if (GameCanvas.gameState == 35 && this.game.replyCode == 3103) {
               this.game.openText(question, (byte)2);
            } else {
               this.sendRaw(this, "S:1" + this.game.replyCode + "&" + 3 + "&" + this.game.currentNpcId);
               GameCanvas.busy = false;
            }

            GameCanvas.clearHook();
            return;
         }
         // Pending data is cleared before the text opens. Modes 0 and 2 open a dialog with the
         // flag true and false, mode 1 opens plain text, and other modes show nothing.
         case 2604: {
            GameCanvas.busy = false;
            this.game.pendingData = "";
            byte mode = stream.readByte();
            String text = stream.readUTF();
            switch(mode) {
            case 0:
               this.game.openDialog(text, true);
               return;
            case 1:
               this.game.openText(text, (byte)0);
               return;
            case 2:
               this.game.openDialog(text, false);
               return;
            default:
               return;
            }
         }
         case 2605:
            this.readBagList(stream);
            return;
         case 2606:
            this.readListQuestion(stream);
            return;
         case 2607: {
            // In this packet the NPC id is a single byte, while other question packets send it as
            // an int.
            this.game.currentNpcId = stream.readByte();
            this.game.itemCode = stream.readUTF();
            this.game.replyCode = stream.readInt();
            int answerType = stream.readInt();
            String question = stream.readUTF();
            // The answer type read as an int is narrowed to a byte and used as the text style.
            this.game.openText(question, (byte)answerType);
            GameCanvas.clearHook();
            return;
         }
         case 2608:
            this.game.hasNewMail = stream.readBoolean();
            return;
         case 2609: {
            GameCanvas.busy = false;
            String text = stream.readUTF();
            // The second string is kept as pending data while the first string is shown.
            this.game.pendingData = stream.readUTF();
            this.game.openText(text, (byte)0);
            return;
         }
         case 2610:
            this.game.countdownStart = stream.readByte();
            GameCanvas.countdownActive = true;
            return;
         case 2904:
            this.clearTeam();
            return;
         // Team loot mode. Mode -1 leaves the screen unchanged. Otherwise notify 1 shows a dialog
         // naming the mode from teamOptions, and any other value opens state 121.
         case 2910: {
            this.game.selectedMode = stream.readByte();
            byte notify = stream.readByte();
            if (this.game.selectedMode != -1) {
               if (notify == 1) {
                  this.game.openDialog("当前的分配方式为" + GameTextResources.teamOptions[this.game.selectedMode] + "，队长可修改分配设置。", true);
                  GameCanvas.busy = false;
                  return;
               }

               this.game.changeState(121);
            }

            return;
         }
         case 3003:
            GameCanvas.world.readSkills(stream);
            return;
         case 3004:
         case 3007:
         case 3016:
            GameCanvas.world.readStatus(stream);
            return;
         case 3100:
            this.game.currentNpcId = stream.readInt();
            this.game.changeState(35);
            GameCanvas.clearHook();
            return;
         case 3102:
            this.readTradeOffers(stream);
            return;
         case 3202:
            this.readMail(stream, true);
            return;
         case 3203:
            this.readMail(stream, false);
            return;
         case 3300:
            this.readItemTable(stream);
            return;
         case 3407:
            this.readUpgradeView(stream);
            return;
         // Hotkey slot names need 16 entries, so a shorter array is replaced before the hotkeys
         // are read.
         case 3450:
            if (this.game.slotNames.length < 16) {
               this.game.slotNames = new String[16];
            }

            this.readHotkeys(stream);
            return;
         case 3451:
            this.readHotkeyChoices(stream);
            return;
         case 3452:
         case 3454:
            // Here the array is replaced with a 16-entry one only when it is shorter than 12. A
            // single key record follows, with its slot index read first.
            if (this.game.slotNames.length < 12) {
               this.game.slotNames = new String[16];
            }

            this.readKeyView(stream.readByte(), stream);
            return;
         case 3461:
            this.readAdvanceView(stream);
            return;
         case 3463:
            this.readTemperView(stream);
            return;
         // An empty text does nothing. Otherwise the text opens with style 2 and the state moves
         // to 118.
         case 3480: {
            String text = stream.readUTF();
            if (!text.equals("")) {
               this.game.openText(text, (byte)2);
               this.game.changeState(118);
            }

            return;
         }
         case 3513:
            this.removeResourcePoint(stream);
            return;
         // Five bytes follow; the first and last are skipped. The third byte is passed first to
         // openPreview, ahead of the first and second.
         case 3700: {
            stream.readByte();
            byte first = stream.readByte();
            byte second = stream.readByte();
            byte third = stream.readByte();
            stream.readByte();
            GameCanvas.clearHook();
            this.game.openPreview(third, first, second);
            GameCanvas.busy = false;
            return;
         }
         case 3800:
            GameSettings.initSettings(stream.readLong());
            this.game.changeState(2);
            return;
         // Sets one settings byte by index, then re-applies the settings.
         case 3802: {
            byte index = stream.readByte();
            byte value = stream.readByte();
            GameSettings.settingBytes[index] = value;
            GameSettings.applySettings(1, true);
            return;
         }
         // Raw image bytes for the background, prefixed by a signed short length. A length of zero
         // or less leaves the current image unchanged.
         case 4200: {
            short length = stream.readShort();
            if (length > 0) {
               byte[] imageData = new byte[length];
               stream.readFully(imageData);
               GameCanvas.backgroundImage = Image.createImage(imageData, 0, imageData.length);
            }

            return;
         }
         case 4300:
            this.readTopupForm(stream);
            return;
         case 4302:
            this.readTopupProviders(stream);
            return;
         // Leaves the guild view and reconnects to the address stored in GameCanvas.serverAddress.
         case 4304:
            GameCanvas.guildOpen = false;
            this.setHostAddress(GameCanvas.serverAddress);
            this.reconnect();
            return;
         case 4305:
            this.sendTopupRequest();
            return;
         case 4400:
            GameCanvas.world.mountLevel = stream.readByte();
            this.game.resetGame();
            return;
         case 4403:
            this.readSpiritAptitude(stream);
            return;
         case 4404:
            this.readSpiritGrowth(stream);
            return;
         case 4501:
            this.readSpiritAttributes(stream);
            return;
         case 4823:
            this.game.changeState(254);
            return;
         case 4824:
            this.game.openText(stream.readUTF(), (byte)0);
            GameCanvas.busy = false;
            return;
         case 5000:
            PacketHandler.readResource(stream);
            return;
         case 5300:
            this.readPrizeWheel(stream);
            return;
         // A slot count of zero also replaces cellValues with a zeroed 8-entry array.
         case 5301:
            this.game.slotCount = stream.readByte();
            if (this.game.slotCount == 0) {
               this.game.cellValues = new int[8];
            }

            return;
         // Resets the frame counter, selection and page, raises the flag and clears busy; no
         // fields are read.
         case 5303:
            GameCanvas.frameCounter = 0;
            this.game.selectedIndex = 0;
            this.game.pageIndex = 0;
            GameCanvas.flagRaised = true;
            GameCanvas.busy = false;
            return;
         case 5836:
            GameCanvas.pickingItem = true;
            return;
         // Fills up to four item cells. Mode 0 reads cell 0 only, mode 1 reads cells 1 to 3 plus
         // gold and a command, and other modes read both groups.
         case 6000: {
            GameCanvas.battleMode = false;
            GameCanvas.busy = false;
            byte mode = stream.readByte();
            // Because of short-circuit evaluation, the extra byte is read only in mode 2. A zero
            // extra byte means nothing else follows. For example, mode 2 followed by 1 reads all
            // four cells.
            if (mode != 2 || stream.readByte() != 0) {
               if (mode != 1) {
                  this.game.cellValues[0] = stream.readInt();
                  this.game.itemNames[0] = stream.readUTF();
                  this.game.cellFlags[0] = stream.readByte();
                  this.game.cellTypes[0] = stream.readByte();
               }

               if (mode != 0) {
                  this.game.cellValues[1] = stream.readInt();
                  this.game.itemNames[1] = stream.readUTF();
                  this.game.cellFlags[1] = stream.readByte();
                  this.game.cellTypes[1] = stream.readByte();
                  this.game.cellValues[2] = stream.readInt();
                  this.game.itemNames[2] = stream.readUTF();
                  this.game.cellFlags[2] = stream.readByte();
                  this.game.cellTypes[2] = stream.readByte();
                  this.game.cellValues[3] = stream.readInt();
                  this.game.itemNames[3] = stream.readUTF();
                  this.game.cellFlags[3] = stream.readByte();
                  this.game.cellTypes[3] = stream.readByte();
                  this.game.gold = stream.readInt();
                  this.game.pendingCommand = stream.readUTF();
               }
            }

            return;
         }
         case 6001:
            this.readWarehouse(stream);
            return;
         case 6011:
            GameCanvas.instance.changeScreen((byte)34);
            return;
         // Teleport with the same effect as sub-code 5 of packet 2307, sent as a packet of its
         // own.
         case 6020: {
            short posX = stream.readShort();
            short posY = stream.readShort();
            GameCanvas.world.posX = posX;
            GameCanvas.world.posY = posY;
            GameCanvas.world.clampCamera();
            if (GameSettings.getBits(0) == 0) {
               GameCanvas.tileMap.dirty = false;
            }

            return;
         }
         case 8106:
            updateNpcState(stream);
            return;
         // The body holds a signed-short length and that many compressed bytes, which are handed
         // to Decompressor.
         case 9100: {
            byte[] compressed = new byte[stream.readShort()];
            stream.readFully(compressed);
            Decompressor.decompress(compressed);
            return;
         }
         case 9104:
            // Any positive byte turns low-memory mode on.
            GameCanvas.lowMemory = stream.readByte() > 0;
            return;
         // Two lists of strings, each prefixed by a byte count, replace the list menu's header and
         // footer texts.
         case 9120:
            ListMenu.headers = new String[stream.readByte()];

            for(int i = 0; i < ListMenu.headers.length; ++i) {
               ListMenu.headers[i] = stream.readUTF();
            }

            ListMenu.footers = new String[stream.readByte()];

            for(int i = 0; i < ListMenu.footers.length; ++i) {
               ListMenu.footers[i] = stream.readUTF();
            }

            return;
         // Reports a system property back to the server, echoing the request id so the reply can
         // be matched to its request.
         case 9200: {
            byte requestId = stream.readByte();
            String property = System.getProperty(stream.readUTF());
            ByteArrayOutputStream packet = this.beginPacket(9200);
            PacketClient.writeByte(packet, requestId);
            this.writeString(packet, property);
            this.sendPacket(packet);
            return;
         }
         // Reports whether every named class can be loaded. Checking stops at the first failure
         // and the remaining names are left unread; the reply echoes the request id.
         case 9201: {
            byte requestId = stream.readByte();
            boolean allFound = true;
            int classCount = stream.readByte();

            for(int checked = 0; checked < classCount; ++checked) {
               String className = stream.readUTF();

               try {
                  Class.forName(className);
               } catch (Exception e) {
                  allFound = false;
                  break;
               }
            }

            ByteArrayOutputStream packet = this.beginPacket(9201);
            PacketClient.writeByte(packet, requestId);
            PacketClient.writeBoolean(packet, allFound);
            this.sendPacket(packet);
            return;
         }
         // Kind 0 reports total memory, kind 2 reports free memory, and any other kind reports 0,
         // with the kind echoed back.
         case 9202: {
            byte kind = stream.readByte();
            long memory = 0L;
            switch(kind) {
            case 0:
               memory = Runtime.getRuntime().totalMemory();
               break;
            case 2:
               memory = Runtime.getRuntime().freeMemory();
               break;
            default:
               break;
            }

            ByteArrayOutputStream packet = this.beginPacket(9202);
            PacketClient.writeByte(packet, kind);
            PacketClient.writeLong(packet, memory);
            this.sendPacket(packet);
            return;
         }
         case 9203:
            this.userName = stream.readUTF();
            GameCanvas.clearHook();
            return;
         case 9204:
            return;
         case 9205:
            GameCanvas.frameMillis = stream.readByte();
            // The calendar clock is used only when the second byte is zero.
            GameCanvas.instance.useCalendarClock = stream.readByte() == 0;
            GameCanvas.clearHook();
            return;
         // Replies with the frame rate, the local player's speed and its mount level; no fields
         // are read.
         case 9206: {
            ByteArrayOutputStream packet = this.beginPacket(9206);
            PacketClient.writeInt(packet, GameCanvas.fps);
            PacketClient.writeByte(packet, GameCanvas.world.speed);
            PacketClient.writeByte(packet, GameCanvas.world.mountLevel);
            this.sendPacket(packet);
            return;
         }
         default:
            return;
      }
   }

   /**
    * HUD text update selected by the first byte. Code 22 replaces the hint lines, and unknown
    * codes read nothing more.
    */
   private void readHudInfo(DataInputStream stream) throws IOException {
      switch(stream.readByte()) {
      case 21:
         this.game.chatPanel.topCount = stream.readInt();
         this.game.chatPanel.topLabel = stream.readUTF();
         return;
      case 22: {
         byte count = stream.readByte();
         // The existing hint array is reused when its length already equals the count.
         if (GameCanvas.instance.hintLines == null || GameCanvas.instance.hintLines.length != count) {
            GameCanvas.instance.hintLines = new String[count];
         }

         for(int i = 0; i < count; ++i) {
            GameCanvas.instance.hintLines[i] = stream.readUTF();
         }
         break;
      }
      case 23:
         this.game.chatPanel.bottomCount = stream.readInt();
         this.game.chatPanel.bottomLabel = stream.readUTF();
         return;
      default:
         break;
      }
   }

   /**
    * Runs the queued replies. While a reply delay is pending and the progress bar is not full,
    * each call only counts the delay down and leaves the queue untouched.
    */
   public final void handleReply() throws IOException {
      if (GameCanvas.replyDelay > 0 && GameCanvas.progressTicks < GameCanvas.progressLength) {
         GameCanvas.replyDelay--;
         return;
      }

      if (this.inbox.isEmpty()) {
         return;
      }

      // At most 15 queued buffers are processed per call; the rest of the queue is dropped.
      for(int i = 0; i < (this.inbox.size() > 15 ? 15 : this.inbox.size()); ++i) {
         Object entry;
         if ((entry = this.inbox.elementAt(i)) != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream((byte[])entry);
            DataInputStream data = new DataInputStream(bytes);
            short packetCount = data.readShort();

            for(int k = 0; k < packetCount; ++k) {
               int packetId;
               // Only ids 1 to 32766 are parsed; other ids skip the flag and body handling for
               // that entry.
               if ((packetId = data.readUnsignedShort()) > 0 && packetId < 32767) {
                  // A flag byte of 0 marks a normal packet. Any other value marks a status frame
                  // with an extra short and two strings before the body length.
                  boolean isPacket = data.readByte() == 0;
                  String title = "";
                  String message = "";
                  if (!isPacket) {
                     try {
                        data.readShort();
                        title = data.readUTF();
                        message = data.readUTF();
                        // While in state 112, a status frame also reconnects when the server
                        // address does not start with the messenger's host.
                        if (GameCanvas.gameState == 112 && !GameCanvas.serverAddress.startsWith(GameCanvas.messenger.host)) {
                           GameCanvas.connectToServer();
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                        this.reportStatus(e.getMessage(), "", false);
                        // When the status header cannot be read, the error is reported and the
                        // rest of this buffer is abandoned.
                        break;
                     }
                  }

                  byte[] body = null;
                  int bodyLength;
                  // A body length of zero leaves body null, so a normal packet with no body never
                  // reaches handlePacket.
                  if ((bodyLength = data.readUnsignedShort()) > 0) {
                     body = new byte[bodyLength];
                     data.readFully(body);
                  }

                  // For a status frame the body is still read, which keeps the buffer aligned, but
                  // only the title and message are reported.
                  if (!isPacket) {
                     this.reportStatus(title, message, true);
                  } else if (body != null) {
                     // Each body gets its own stream, so a handler that throws or reads too little
                     // cannot disturb the framing of the following packets.
                     ByteArrayInputStream bodyBytes = new ByteArrayInputStream(body);
                     DataInputStream bodyData = new DataInputStream(bodyBytes);

                     try {
                        this.handlePacket(packetId, bodyData);
                     } catch (Exception e) {
                        e.printStackTrace();
                        this.reportStatus(e.getMessage(), "", false);
                     } finally {
                        try {
                           bodyData.close();
                           bodyBytes.close();
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }
         }
      }

      // Clearing after the loop means each call consumes the queue once, whether or not every
      // buffer parsed.
      this.inbox.removeAllElements();
   }

   /**
    * Empties every team member slot across the full length of memberNames; teamSize is not
    * changed.
    */
   private void clearTeam() {
      for(int i = 0; i < this.game.memberNames.length; ++i) {
         this.game.memberNames[i] = "";
         this.game.memberMaxHp[i] = 0;
         this.game.memberMaxMp[i] = 0;
         this.game.memberLevels[i] = 0;
         this.game.flags[i] = 0;
         this.game.memberHp[i] = 0;
         this.game.memberMp[i] = 0;
      }

   }

   /**
    * Fills the advance view: one item cell and gold, then six names in slots 1 to 6.
    */
   private void readAdvanceView(DataInputStream stream) throws IOException {
      GameCanvas.battleMode = false;
      GameCanvas.busy = false;
      this.game.cellValues[0] = stream.readInt();
      this.game.itemNames[0] = stream.readUTF();
      this.game.cellFlags[0] = stream.readByte();
      this.game.cellTypes[0] = stream.readByte();
      this.game.gold = stream.readInt();

      for(int i = 1; i < 5; ++i) {
         this.game.itemNames[i] = stream.readUTF();
      }

      this.game.itemNames[5] = stream.readUTF();
      this.game.itemNames[6] = stream.readUTF();
   }

   /**
    * Fills the temper view: one item cell, then five name and label pairs in slots 1 to 5.
    */
   private void readTemperView(DataInputStream stream) throws IOException {
      GameCanvas.battleMode = false;
      GameCanvas.busy = false;
      this.game.cellValues[0] = stream.readInt();
      this.game.itemNames[0] = stream.readUTF();
      this.game.cellFlags[0] = stream.readByte();
      this.game.cellTypes[0] = stream.readByte();

      for(int i = 1; i < 6; ++i) {
         this.game.itemNames[i] = stream.readUTF();
         this.game.cellLabels[i] = stream.readUTF();
      }

   }

   /**
    * Upgrade view. Sub-code 1 fills cells 0 and 1 with the view fields, sub-code 2 fills cell 2,
    * and sub-code 3 fills the material list.
    */
   private void readUpgradeView(DataInputStream stream) throws IOException {
      switch(stream.readByte()) {
      case 1:
         GameCanvas.battleMode = false;
         GameCanvas.busy = false;
         this.game.cellValues[0] = stream.readInt();
         this.game.itemNames[0] = stream.readUTF();
         this.game.cellFlags[0] = stream.readByte();
         this.game.cellTypes[0] = stream.readByte();
         this.game.cellValues[1] = stream.readInt();
         this.game.itemNames[1] = stream.readUTF();
         this.game.cellFlags[1] = stream.readByte();
         this.game.cellTypes[1] = stream.readByte();
         this.game.cursorX = stream.readShort();
         this.game.bounceCount = stream.readByte();
         this.game.gold = stream.readInt();
         this.game.pendingCommand = stream.readUTF();
         this.game.subtitleLine = stream.readUTF();
         this.game.tabIndex = stream.readByte();
         this.game.tabCount = stream.readByte();
         this.game.cursorY = stream.readShort();
         // A zero cursorY clears cell 2's value, marking that slot empty.
         if (this.game.cursorY == 0) {
            this.game.cellValues[2] = 0;
         }

         return;
      case 2:
         GameCanvas.battleMode = false;
         GameCanvas.busy = false;
         this.game.cellValues[2] = stream.readInt();
         this.game.itemNames[2] = stream.readUTF();
         this.game.cellFlags[2] = stream.readByte();
         this.game.cellTypes[2] = stream.readByte();
         this.game.cursorY = stream.readShort();
         return;
      case 3:
         GameCanvas.battleMode = false;
         GameCanvas.busy = false;
         this.game.cellValues[0] = stream.readInt();
         this.game.itemNames[0] = stream.readUTF();
         this.game.cellFlags[0] = stream.readByte();
         this.game.cellTypes[0] = stream.readByte();
         this.game.itemNames[7] = stream.readUTF();
         this.game.itemNames[8] = stream.readUTF();
         // Index 0 of the costs stays 0; rows 1 to 6 use indexes 1 to 6.
         this.game.cellCosts = new int[7];

         for(int i = 0; i < 6; ++i) {
            this.game.cellValues[i + 1] = stream.readInt();
            this.game.cellCosts[i + 1] = stream.readInt();
            // A row's value sets its layout. Positive means an item with name, flag, type and
            // label; -1 means a label only; 0 means a flag only; other negatives carry no more
            // fields. For example, a value of -1 reads one string.
            if (this.game.cellValues[i + 1] > 0) {
               this.game.itemNames[i + 1] = stream.readUTF();
               this.game.cellFlags[i + 1] = stream.readByte();
               this.game.cellTypes[i + 1] = stream.readByte();
               this.game.cellLabels[i + 1] = stream.readUTF();
            } else if (this.game.cellValues[i + 1] == -1) {
               this.game.cellLabels[i + 1] = stream.readUTF();
            } else if (this.game.cellValues[i + 1] == 0) {
               this.game.cellFlags[i + 1] = stream.readByte();
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Hotkey choice list. The cursor, slot and column are reset before the items are filled.
    */
   private void readHotkeyChoices(DataInputStream stream) throws IOException {
      GameCanvas.busy = false;
      this.game.listMode = stream.readByte();
      byte count = stream.readByte();
      // The stored count is at least three times the painter's character count. For example, a
      // charCount of 4 and 5 items give 12.
      this.game.itemCount3 = (byte)Math.max(3 * this.game.painter.charCount, count);
      this.game.items = new ItemDrop[count];
      this.game.cursorRow = 0;
      this.game.slotCount = 0;
      this.game.colIndex = 0;

      for(int i = 0; i < count; ++i) {
         this.game.items[i] = new ItemDrop();
         this.game.items[i].id = stream.readShort();
         this.game.items[i].name = stream.readUTF();
         this.game.items[i].itemType = stream.readShort();
         this.game.items[i].label = stream.readUTF();
         this.game.items[i].height = stream.readShort();
         this.game.items[i].iconType = stream.readByte();
         this.game.items[i].iconIndex = stream.readByte();
         this.game.items[i].count = stream.readByte();
      }

   }

   /**
    * Reads a count of key records, each preceded by its slot index. A trailing list mode of -1
    * means no mode or NPC id follows.
    */
   private void readHotkeys(DataInputStream stream) throws IOException {
      byte count = stream.readByte();

      for(int i = 0; i < count; ++i) {
         this.readKeyView(stream.readByte(), stream);
      }

      byte listMode;
      if ((listMode = stream.readByte()) != -1) {
         this.game.listMode = listMode;
         this.game.currentNpcId = stream.readInt();
      }

   }

   /**
    * Fills one hotkey slot at the given index. Outside states 39 and 300, itemNames is replaced
    * with a 16-entry array when it is missing or shorter.
    */
   private void readKeyView(int index, DataInputStream stream) throws IOException {
      if (GameCanvas.gameState != 39 && GameCanvas.gameState != 300 && (this.game.itemNames == null || this.game.itemNames.length < 16)) {
         this.game.itemNames = new String[16];
      }

      GameCanvas.busy = false;
      if (GameCanvas.gameState == 40) {
         this.game.listMode = 0;
      }

      this.game.keyKinds[index] = stream.readByte();
      this.game.keyIcons[index] = stream.readByte();
      this.game.keyRanges[index] = stream.readByte();
      this.game.keyIds[index] = stream.readShort();
      // State 39 still reads both strings so the fields after them stay aligned, but discards
      // them.
      if (GameCanvas.gameState != 39) {
         this.game.slotNames[index] = stream.readUTF();
         this.game.itemNames[index] = stream.readUTF();
      } else {
         stream.readUTF();
         stream.readUTF();
      }

      // The cooldown arrives as a short and is converted with GameCanvas.toTicks.
      this.game.keyCooldowns[index] = GameCanvas.toTicks(stream.readShort());
      // For skill keys, kind 4 with a positive id, the remaining cooldown is copied from the first
      // world skill with the same id.
      if (this.game.keyIds[index] > 0 && this.game.keyKinds[index] == 4) {
         for(int i = 0; i < GameCanvas.world.skills.length; ++i) {
            if (GameCanvas.world.skills[i].skillId == this.game.keyIds[index]) {
               this.game.keyCooldownsLeft[index] = GameCanvas.world.skills[i].skillCooldown;
               break;
            }
         }
      }

      this.game.shopTypes[index] = stream.readByte();
      this.game.attacks[index] = stream.readShort();
      this.game.defenses[index] = stream.readShort();
      this.game.keyTargetTypes[index] = stream.readByte();
      this.game.questTimers[index] = stream.readShort();
      GameCanvas.clearHook();
   }

   /**
    * Hides the first map point whose id matches and cancels its request. The point stays in
    * mapItems, so a later readResourcePoint with the same id replaces it in place.
    */
   private void removeResourcePoint(DataInputStream stream) throws IOException {
      byte result = stream.readByte();
      short serverId = stream.readShort();

      for(int i = 0; i < this.game.mapItems.size(); ++i) {
         ItemDrop point = (ItemDrop)this.game.mapItems.elementAt(i);
         GameCanvas.clearHook();
         if (serverId == point.itemId) {
            GameCanvas.removeRequest(point);
            point.visible = false;
            return;
         }
      }

      GameCanvas.clearHook();
   }

   /**
    * Opens a mail entry; the flag picks state 37 for the first kind and 38 for the second.
    */
   private void readMail(DataInputStream stream, boolean first) throws IOException {
      GameCanvas.busy = false;
      this.game.slotCounts[2] = stream.readInt();
      this.game.slotCounts[1] = stream.readInt();
      this.game.slotNames[0] = stream.readUTF();
      this.game.slotNames[1] = stream.readUTF();
      this.game.slotNames[2] = stream.readUTF();
      this.game.moneyAmounts[0] = stream.readInt();
      this.game.slotCounts[0] = stream.readInt();
      this.game.slotNames[3] = stream.readUTF();
      this.game.slotValues[0] = stream.readShort();
      this.game.slotLevels[0] = stream.readByte();
      this.game.slotIcons[0] = stream.readByte();
      // Gold is reset and the body text, held in slot name 2, is wrapped to the panel height into
      // choices before the state changes.
      this.game.gold = 0;
      this.game.choices = PathFinder.wrapText(this.game.slotNames[2], UiPainter.panelHeight);
      this.game.changeState(first ? 37 : 38);
   }

   /**
    * Removes another player by id from the table and the render list; the local player's id is
    * ignored.
    */
   private static void removePlayer(DataInputStream stream) throws IOException {
      int playerId;
      if ((playerId = stream.readInt()) != GameCanvas.world.effectId) {
         GameCanvas.clearHook();
         GameCanvas.playerTable.remove(new StringBuffer().append("").append(playerId).toString());

         for(int i = 0; i < GameCanvas.renderList.size(); ++i) {
            Object element;
            Character player;
            if ((element = GameCanvas.renderList.elementAt(i)) instanceof Character && (player = (Character)element).effectId == playerId) {
               // Clearing loaded stops readPlayerMoves from updating this object if it is still
               // referenced elsewhere.
               player.loaded = false;
               GameCanvas.renderList.removeElement(element);
            }
         }
      }

   }

   /**
    * When the first byte cannot be read, for example with an empty body, the form is skipped
    * without error.
    */
   private void readTopupForm(DataInputStream stream) throws IOException {
      byte channel;
      try {
         channel = stream.readByte();
      } catch (Exception e) {
         return;
      }

      byte type = stream.readByte();
      byte sender = stream.readByte();
      String text = stream.readUTF();
      // Type, sender and text are appended as three strings to the active effects list.
      GameCanvas.activeEffects.addElement(String.valueOf(type));
      GameCanvas.activeEffects.addElement(String.valueOf(sender));
      GameCanvas.activeEffects.addElement(text);
      // Type 38 carries a list of names and a title and opens screen 33. Otherwise channel 2 opens
      // screen 13 and any other channel opens screen 14.
      if (type == 38) {
         byte count = stream.readByte();
         this.game.itemNames = new String[count];

         for(int i = 0; i < count; ++i) {
            this.game.itemNames[i] = stream.readUTF();
         }

         this.game.currentTitle = stream.readUTF();
         this.game.changeScreen((byte)33);
         return;
      }

      if (channel == 2) {
         this.game.changeScreen((byte)13);
         return;
      }

      this.game.changeScreen((byte)14);
   }

   /**
    * Spirit attributes. The count rows fill slotCounts, cellValues and itemNames from index 0,
    * then five more ints go into slotCounts 7 to 11.
    */
   private void readSpiritAttributes(DataInputStream stream) throws IOException {
      this.game.cellCosts = new int[6];
      this.game.slotNames[0] = stream.readUTF();
      this.game.cellCosts[5] = stream.readInt();
      int count = stream.readInt();
      this.game.cellValues = new int[count];
      this.game.itemNames = new String[count];

      for(int i = 0; i < count; ++i) {
         this.game.slotCounts[i] = stream.readInt();
         this.game.cellValues[i] = stream.readInt();
         this.game.itemNames[i] = stream.readUTF();
      }

      for(int i = 7; i < 12; ++i) {
         this.game.slotCounts[i] = stream.readInt();
      }

      // Slot 7 supplies both cost 0 and the fifth point value, and slots 8 to 11 become the four
      // base points. The other points are zeroed after changeState(60) runs.
      this.game.cellCosts[0] = this.game.slotCounts[7];
      this.game.changeState(60);

      for(int i = 0; i < 4; ++i) {
         this.game.gameMenu.basePoints[i] = (short)this.game.slotCounts[i + 8];
      }

      for(int i = 0; i < 5; ++i) {
         this.game.gameMenu.points[i] = 0;
      }

      this.game.gameMenu.points[4] = (short)this.game.slotCounts[7];
   }

   /**
    * Spirit growth. The loop over index 0 runs once and fills the single cell. Rows 1 to 4 pair a
    * short value and name with a second name and int value stored five slots later, so a row with
    * i of 2 writes indexes 2 and 7.
    */
   private void readSpiritGrowth(DataInputStream stream) throws IOException {
      this.game.cellValues = new int[10];
      this.game.itemNames = new String[10];
      this.game.cellFlags = new byte[1];
      this.game.cellTypes = new byte[1];

      for(int i = 0; i <= 0; ++i) {
         this.game.cellValues[0] = stream.readInt();
         this.game.itemNames[0] = stream.readUTF();
         this.game.cellFlags[0] = stream.readByte();
         this.game.cellTypes[0] = stream.readByte();
      }

      for(int i = 1; i < 5; ++i) {
         this.game.cellValues[i] = stream.readShort();
         this.game.itemNames[i] = stream.readUTF();
         this.game.itemNames[i + 5] = stream.readUTF();
         this.game.cellValues[i + 5] = stream.readInt();
      }

      // Index 5 sits between the two row groups and is filled last. The state changes to 63 only
      // when it is not already active.
      this.game.cellValues[5] = stream.readShort();
      if (GameCanvas.gameState != 63) {
         this.game.changeState(63);
      }

   }

   /**
    * Spirit aptitude: three item cells followed by cursor, page and focus fields. The state
    * changes to 62 only when it is not already active.
    */
   private void readSpiritAptitude(DataInputStream stream) throws IOException {
      this.game.cellValues = new int[3];
      this.game.itemNames = new String[3];
      this.game.cellFlags = new byte[3];
      this.game.cellTypes = new byte[3];

      for(int i = 0; i < 3; ++i) {
         this.game.cellValues[i] = stream.readInt();
         this.game.itemNames[i] = stream.readUTF();
         this.game.cellFlags[i] = stream.readByte();
         this.game.cellTypes[i] = stream.readByte();
      }

      this.game.cursorX = stream.readShort();
      this.game.cursorY = stream.readShort();
      this.game.bounceCount = stream.readByte();
      this.game.gold = stream.readInt();
      // The short is stored as its decimal text, so 250 becomes "250".
      this.game.pendingCommand = new StringBuffer().append("").append(stream.readShort()).toString();
      this.game.pageNum = stream.readByte();
      this.game.pageCount = stream.readByte();
      this.game.focusRow = stream.readByte();
      this.game.focusColumn = stream.readByte();
      if (GameCanvas.gameState != 62) {
         this.game.changeState(62);
      }

   }

   /**
    * Prize wheel entries. Names, flags and types get arrays sized to the count, while the counts
    * go into the existing slotCounts array.
    */
   private void readPrizeWheel(DataInputStream stream) throws IOException {
      int count = stream.readInt();
      this.game.itemNames = new String[count];
      this.game.cellFlags = new byte[count];
      this.game.cellTypes = new byte[count];

      for(int i = 0; i < count; ++i) {
         this.game.slotCounts[i] = stream.readInt();
         this.game.itemNames[i] = stream.readUTF();
         this.game.cellFlags[i] = stream.readByte();
         this.game.cellTypes[i] = stream.readByte();
      }

      GameCanvas.autoMove = true;
   }

   /**
    * A title equal to the marker string compared here is passed as null, so the list opens without
    * a title.
    */
   private void readListQuestion(DataInputStream stream) throws IOException {
      this.game.currentNpcId = stream.readInt();
      this.game.replyCode = stream.readInt();
      String title = stream.readUTF();
      byte count = stream.readByte();
      String[] options = new String[count];

      for(int i = 0; i < count; ++i) {
         options[i] = stream.readUTF();
      }

      this.game.openList(title.equals("无") ? null : title, options);
   }

   /**
    * Bag list. While a page of kind 7 is showing in state 21, the client sends "S:12210&0" through
    * the messenger and leaves the list unread.
    */
   private void readBagList(DataInputStream stream) throws IOException {
      PageManager panel;
      if (GameCanvas.gameState == 21 && ((ListMenu)(panel = this.game.pageManager).pages.elementAt(panel.currentIndex)).kind == 7) {
         this.sendRaw(GameCanvas.messenger, "S:12210&0");
         return;
      }

      GameCanvas.busy = false;
      GameCanvas.battleMode = true;
      this.game.coinAmount = this.game.goldAmount;
      byte count = stream.readByte();
      this.game.itemCount3 = count;
      this.game.items = new ItemDrop[count];

      for(int i = 0; i < count; ++i) {
         this.game.items[i] = new ItemDrop();

         // When an id cannot be read, the slot becomes empty with id 0 instead of aborting the
         // packet.
         try {
            this.game.items[i].id = stream.readInt();
         } catch (Exception e) {
            this.game.items[i].id = 0;
         }

         // Entries with id 0 are empty slots and carry no further fields.
         if (this.game.items[i].id != 0) {
            this.game.items[i].name = stream.readUTF();
            this.game.items[i].itemType = stream.readShort();
            this.game.items[i].height = stream.readShort();
            this.game.items[i].iconType = stream.readByte();
            this.game.items[i].iconIndex = stream.readByte();
            this.game.items[i].state = stream.readByte();
            this.game.items[i].count = stream.readByte();
            this.game.items[i].frame2 = stream.readByte();
            this.game.items[i].value = stream.readInt();
            this.game.items[i].slot = stream.readByte();
            GameCanvas.clearHook();
         }
      }

      GameCanvas.clearHook();
   }

   /**
    * Warehouse view. The active effects list is rebuilt from the strings in the body, then the
    * canvas's cell arrays are replaced with ones sized to the item count.
    */
   private void readWarehouse(DataInputStream stream) throws IOException {
      GameCanvas.activeEffects.removeAllElements();
      byte effectCount = stream.readByte();

      for(int i = 0; i < effectCount; ++i) {
         String effect = stream.readUTF();
         GameCanvas.activeEffects.addElement(effect);
      }

      short count = stream.readShort();
      GameCanvas.clearHook();
      GameCanvas.instance.cellValues = new int[count];
      GameCanvas.instance.cellFlags = new byte[count];
      GameCanvas.instance.cellTypes = new byte[count];
      GameCanvas.instance.cellMarks = new byte[count];
      GameCanvas.instance.itemNames = new String[count];
      GameCanvas.instance.cellCosts = new int[count];
      GameCanvas.instance.cellLevels = new byte[count];
      GameCanvas.instance.cellKinds = new byte[count];

      for(int i = 0; i < count; ++i) {
         GameCanvas.instance.cellValues[i] = stream.readInt();
         GameCanvas.instance.cellFlags[i] = stream.readByte();
         GameCanvas.instance.cellTypes[i] = stream.readByte();
         GameCanvas.instance.cellCosts[i] = stream.readInt();
         GameCanvas.instance.cellMarks[i] = stream.readByte();
         GameCanvas.instance.cellLevels[i] = stream.readByte();
         GameCanvas.instance.itemNames[i] = stream.readUTF();
         GameCanvas.instance.cellKinds[i] = stream.readByte();
      }

      // A trailing short is read and ignored. The state changes to 300 only when it is not already
      // active.
      stream.readShort();
      if (GameCanvas.gameState != 300) {
         this.game.changeState(300);
      }

   }

   /**
    * Shop item table. Its field order differs from the warehouse: the name comes second and the
    * type comes before the flag.
    */
   private void readItemTable(DataInputStream stream) throws IOException {
      this.game.shopType = stream.readInt();
      this.game.menuMode = stream.readByte();
      short count = stream.readShort();
      this.game.cellValues = new int[count];
      this.game.cellFlags = new byte[count];
      this.game.cellTypes = new byte[count];
      this.game.cellMarks = new byte[count];
      this.game.itemNames = new String[count];
      this.game.cellCosts = new int[count];
      this.game.cellLevels = new byte[count];
      this.game.cellStates = new byte[count];
      this.game.cellKinds = new byte[count];

      for(int i = 0; i < count; ++i) {
         this.game.cellValues[i] = stream.readInt();
         this.game.itemNames[i] = stream.readUTF();
         this.game.cellTypes[i] = stream.readByte();
         this.game.cellFlags[i] = stream.readByte();
         this.game.cellMarks[i] = stream.readByte();
         this.game.cellCosts[i] = stream.readInt();
         // One byte is skipped per row, and every row's level is set to 2.
         stream.readByte();
         this.game.cellLevels[i] = 2;
         this.game.cellStates[i] = stream.readByte();
         this.game.cellKinds[i] = stream.readByte();
      }

      if (GameCanvas.gameState != 39) {
         this.game.changeState(39);
      }
   }

   /**
    * Trade window. The lock byte's ones digit of 1 brings the own side (slots 0 to 5, money 0 and
    * 2), and a tens digit of exactly 1 brings the other side (slots 6 to 11, money 1 and 3). For
    * example, 11 reads both sides, 1 reads the own side only, and 10 reads the other side only.
    */
   private void readTradeOffers(DataInputStream stream) throws IOException {
      GameCanvas.busy = false;
      this.game.tradeLocks = stream.readByte();
      if (this.game.tradeLocks % 10 == 1) {
         this.game.moneyAmounts[0] = stream.readInt();
         this.game.moneyAmounts[2] = stream.readInt();

         for(int i = 0; i < 6; ++i) {
            this.game.slotCounts[i] = stream.readInt();
            // Slots with a count of zero or less carry no detail fields and keep their old
            // details.
            if (this.game.slotCounts[i] > 0) {
               // The value arrives as one byte and is widened to a short.
               this.game.slotValues[i] = (short)stream.readByte();
               this.game.slotLevels[i] = stream.readByte();
               this.game.slotIcons[i] = stream.readByte();
               this.game.slotFlags[i] = stream.readByte();
               this.game.slotNames[i] = stream.readUTF();
            }
         }
      }

      if (this.game.tradeLocks / 10 == 1) {
         this.game.moneyAmounts[1] = stream.readInt();
         this.game.moneyAmounts[3] = stream.readInt();

         for(int i = 6; i < 12; ++i) {
            this.game.slotCounts[i] = stream.readInt();
            if (this.game.slotCounts[i] > 0) {
               this.game.slotValues[i] = (short)stream.readByte();
               this.game.slotLevels[i] = stream.readByte();
               this.game.slotIcons[i] = stream.readByte();
               this.game.slotFlags[i] = stream.readByte();
               this.game.slotNames[i] = stream.readUTF();
            }
         }
      } else {
         this.game.moneyAmounts[1] = 0;
         this.game.moneyAmounts[3] = 0;

         for(int i = 6; i < 12; ++i) {
            this.game.slotCounts[i] = 0;
         }
      }

   }

   /**
    * Adds or replaces a resource point on the current map. Level 1 makes the point inactive.
    */
   private void readResourcePoint(DataInputStream stream) throws IOException {
      ItemDrop point = new ItemDrop();
      point.level = stream.readByte();
      point.active = point.level != 1;
      point.mapId = stream.readShort();
      point.itemId = stream.readShort();
      point.iconType = stream.readByte();
      point.iconIndex = stream.readByte();
      point.name = stream.readUTF();
      short tile = stream.readShort();
      point.state = stream.readByte();
      // Tile index to pixel position on a 16-pixel grid.
      if (GameCanvas.tileMap.columns > 0) {
         // For example, with 40 columns, tile 85 is column 5 and row 2, giving x 88 and y 48. With
         // zero columns the position is left unset.
         point.posX = (short)((tile % GameCanvas.tileMap.columns << 4) + 8);
         point.posY = (short)((tile / GameCanvas.tileMap.columns << 4) + 16);
      }

      point.boxWidth = 16;
      point.boxHeight = 16;
      GameCanvas.clearHook();
      // Points for another map are parsed in full but then dropped.
      if (point.mapId != GameCanvas.currentMapId) {
         return;
      }

      for(int i = 0; i < this.game.mapItems.size(); ++i) {
         ItemDrop existing;
         // An existing point with the same id is swapped out in both lists and made visible again.
         // Only a new point clears busy.
         if ((existing = (ItemDrop)this.game.mapItems.elementAt(i)).itemId == point.itemId) {
            GameCanvas.renderList.removeElement(existing);
            this.game.mapItems.setElementAt(point, i);
            if (!GameCanvas.renderList.contains(point)) {
               GameCanvas.renderList.addElement(point);
            }

            point.visible = true;
            return;
         }
      }

      GameCanvas.busy = false;
      this.game.mapItems.addElement(point);
      GameCanvas.renderList.addElement(point);
   }

   /**
    * Map exits; ignored unless the map id matches the current map. The arrays are split between
    * the tile map and the game object, and all are sized by the exit count.
    */
   private void readMapExits(DataInputStream stream) throws IOException {
      int mapId = stream.readInt();
      if (mapId != GameCanvas.currentMapId) {
         return;
      }

      GameCanvas.tileMap.exitCount = stream.readByte();
      GameCanvas.tileMap.exitTiles = new short[GameCanvas.tileMap.exitCount];
      this.game.exitTargets = new short[GameCanvas.tileMap.exitCount];
      this.game.exitMinLevels = new byte[GameCanvas.tileMap.exitCount];
      this.game.exitFlags = new byte[GameCanvas.tileMap.exitCount];
      GameCanvas.tileMap.exitNames = new String[GameCanvas.tileMap.exitCount];

      for(int i = 0; i < GameCanvas.tileMap.exitCount; ++i) {
         GameCanvas.tileMap.exitTiles[i] = stream.readShort();
         this.game.exitTargets[i] = stream.readShort();
         this.game.exitMinLevels[i] = stream.readByte();
         GameCanvas.tileMap.exitNames[i] = stream.readUTF();
         this.game.exitFlags[i] = stream.readByte();
         GameCanvas.clearHook();
      }

      GameCanvas.clearHook();
   }

   /**
    * Updates the state of NPCs whose id matches and whose state is 1. Each matching NPC consumes
    * its own byte, so two matches read two bytes.
    */
   private static void updateNpcState(DataInputStream stream) throws IOException {
      if (GameCanvas.npcArray == null) {
         return;
      }

      short id = stream.readShort();

      for(int i = 0; i < GameCanvas.npcCount; ++i) {
         if (id == GameCanvas.npcArray[i].effectId && GameCanvas.npcArray[i].state == 1) {
            GameCanvas.npcArray[i].state = stream.readByte();
         }
      }
   }

   /**
    * Applies badge pairs; every NPC sharing an id gets the same badge.
    */
   private static void updateNpcBadges(DataInputStream stream) throws IOException {
      if (GameCanvas.npcArray == null) {
         return;
      }

      byte count = stream.readByte();

      for(int i = 0; i < count; ++i) {
         short id = stream.readShort();
         byte badge = stream.readByte();

         for(int k = 0; k < GameCanvas.npcCount; ++k) {
            if (id == GameCanvas.npcArray[k].effectId) {
               GameCanvas.npcArray[k].badge = badge;
            }
         }
      }
   }

   /**
    * Player movement snapshot for the current map. Every player not currently acting is marked
    * with stance -1 first, and players listed here reset it to 0, so unlisted players stay at -1.
    */
   private void readPlayerMoves(DataInputStream stream) throws IOException {
      int mapId = stream.readInt();
      if (mapId != GameCanvas.currentMapId) {
         return;
      }

      byte count = stream.readByte();
      Enumeration players = GameCanvas.playerTable.elements();

      while(players.hasMoreElements()) {
         Actor actor;
         if (!(actor = (Character)players.nextElement()).actingNow) {
            actor.stance = -1;
         }
      }

      for(int i = 0; i < count; ++i) {
         int playerId = stream.readInt();
         int packedPosition = stream.readInt();
         long statusFlags = stream.readLong();
         int health = stream.readInt();
         // Packed position: x in bits 0-11, y in bits 12-23, direction in the top byte.
         short x = (short)(packedPosition & 4095);
         short y = (short)(packedPosition >> 12 & 4095);
         // For example, a packed value of 0x0300A0C8 gives x 200, y 10 and direction 3.
         byte direction = (byte)(packedPosition >>> 24);
         Character player;
         // Only loaded players are updated; entries removed by removePlayer have loaded set to
         // false.
         if ((player = (Character)GameCanvas.playerTable.get(new StringBuffer().append("").append(playerId).toString())) != null && player.loaded) {
            player.stance = 0;
            // When a living player drops to zero health, the next action is started and the new
            // health is not stored. If that player is the trade partner in state 35, the trade is
            // reset and a notice opens.
            if (player.health > 0 && health <= 0) {
               player.startNextAction();
               if (GameCanvas.gameState == 35 && this.game.nameLabel.equals(player.effectName)) {
                  this.game.resetGame();
                  this.game.openText("对方交易取消.", (byte)0);
               }
            } else {
               player.health = health;
            }

            player.statusFlags = statusFlags;
            player.setPosition(x, y, direction);
         }
      }
   }

   /**
    * Team roster. A size of zero returns at once and leaves the previous member entries untouched.
    */
   private void readTeam(DataInputStream stream) throws IOException {
      this.game.teamSize = stream.readByte();
      if (this.game.teamSize == 0) {
         return;
      }

      for(int i = 0; i < this.game.teamSize; ++i) {
         this.game.memberNames[i] = stream.readUTF();
         this.game.memberMaxHp[i] = stream.readInt();
         this.game.memberMaxMp[i] = stream.readInt();
         this.game.memberLevels[i] = stream.readShort();
         this.game.flags[i] = stream.readByte();
         this.game.memberHp[i] = stream.readInt();
         this.game.memberMp[i] = stream.readInt();
      }
   }

   /**
    * Top-up providers: name pairs filling itemNames and slotNames, then screen 35. Busy is set
    * rather than cleared.
    */
   private void readTopupProviders(DataInputStream stream) throws IOException {
      GameCanvas.busy = true;
      this.game.shopType = stream.readInt();
      byte count = stream.readByte();
      this.game.itemNames = new String[count];
      this.game.slotNames = new String[count];

      for(int i = 0; i < count; ++i) {
         this.game.itemNames[i] = stream.readUTF();
         this.game.slotNames[i] = stream.readUTF();
      }

      this.game.changeScreen((byte)35);
   }

   /**
    * Registration success. The text is shown, the state moves to 112, and the typed login name and
    * password are saved with remember-password enabled.
    */
   private void onRegistered(DataInputStream stream) throws IOException {
      GameCanvas.busy = true;
      this.game.openText(stream.readUTF(), (byte)0);
      this.game.changeState(112);
      GameSettings.loginName = this.game.inputForm.inputField.getString();
      GameSettings.loginPassword = this.game.inputForm.secondField.getString();
      GameSettings.rememberPassword = true;
      // The saved server index is the first server whose id is zero; it is unchanged when none is
      // zero.
      if (GameCanvas.serverIds != null && GameCanvas.serverIds.length > 0) {
         for(byte i = 0; i < GameCanvas.serverIds.length; ++i) {
            if (GameCanvas.serverIds[i] == 0) {
               GameSettings.serverIndex = i;
               break;
            }
         }
      }

      // Path and host are read last and passed to a new HttpRequestThread, which is started at
      // once.
      String httpPath = stream.readUTF();
      String httpHost = stream.readUTF();
      new HttpRequestThread(httpPath, httpHost).start();
   }
}
