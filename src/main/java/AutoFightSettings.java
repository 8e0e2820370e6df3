/*
 * Holds the state of a settings screen, namely five item slots, one on/off toggle per monster and
 * ten option choices, which handleKey edits and save serializes into a packet sent by
 * sendSettings. The cursor covers the slots at 0 to 4 and then list rows, where cursor minus 4 is
 * the row. Row 0 and row monsterNames.length + 1 are not editable, rows 1 to monsterNames.length
 * toggle a monster, and later rows cycle an entry of autoOptions. When GameCanvas listMode is set,
 * keys pick an item from the GameCanvas grid into the current slot instead. Static helpers route
 * the player toward a monster and send the stop and request packets.
 */
import java.io.ByteArrayOutputStream;

public final class AutoFightSettings {

	   /**
	    * Five slots filled from the GameCanvas item grid with the chosen item's effect id, kind
	    * and effect name; they are cleared to 0, 0 and an empty label when the grid position lies
	    * past the last item.
	    */
	   short[] slotIds = new short[5];
	   byte[] types = new byte[5];
	   String[] labels = new String[5];
	   short[] values = new short[5];
	   short[] maxValues = new short[5];
	   /**
	    * Parallel arrays with one entry per monster row; they must be set before save, handleKey
	    * or getHelpText, all of which read their lengths.
	    */
	   String[] monsterNames;
	   short[] monsterIds;
	   boolean[] toggles;
	   /**
	    * Each entry is an index into GameTextResources.autoOptionValues at the same position,
	    * wrapped around by handleKey.
	    */
	   byte[] autoOptions = new byte[10];
	   /**
	    * Upper bound for cursor movement and option editing; moving down stops at optionCount - 2.
	    */
	   byte optionCount  ;
	   /**
	    * Number of list rows visible at once; scroll begins to move once the cursor row reaches
	    * this many.
	    */
	   byte rowsShown;
	   byte cursor  ;
	   byte scroll = 0;
	   /**
	    * While set, the next key only closes the help text.
	    */
	   boolean showingHelp;

	   
	   /**
	    * Body layout: five slot ids as shorts, a byte monster count, then each monster's id as a
	    * short and its toggle as 0 or 1, then the ten option bytes. monsterIds must have at least
	    * toggles.length entries.
	    */
	   public final void save(ByteArrayOutputStream out) {
		      for (int i = 0; i < slotIds.length; i++) {
		         PacketClient.writeShort(out, slotIds[i]);
		      }
		      PacketClient.writeByte(out, toggles.length);
		      for (int i = 0; i < toggles.length; i++) {
		         PacketClient.writeShort(out, monsterIds[i]);
		         PacketClient.writeByte(out, toggles[i] ? 1 : 0);
		      }
		      for (int i = 0; i < autoOptions.length; i++) {
		         PacketClient.writeByte(out, autoOptions[i]);
		      }
	   }
	   
	   
	   /**
	    * Does nothing while world.visible is set or when no monster list exists. The target
	    * becomes the single route waypoint, made of the current map id and a cell index of posX /
	    * 16 plus posY / 16 times tileMap.columns, so posX 40, posY 33 and 20 columns give 42.
	    */
	   public static void walkToMonster(int index) {
		      if (GameCanvas.world.visible) {
		         return;
		      }
		      if (Monster.monsters == null) {
		         return;
		      }
		    Monster target =  Monster.monsters[index];

		      // An existing one-entry waypoint array is reused, and any other shape is replaced.
		      if (GameCanvas.world.routeWaypoints == null || GameCanvas.world.routeWaypoints.length != 1) {
		         GameCanvas.world.routeWaypoints = new int[1][2];
		      }

		      GameCanvas.world.routeWaypoints[0][0] = GameCanvas.currentMapId;
		      GameCanvas.world.routeWaypoints[0][1] = (short) (target.posX / 16
		            + target.posY / 16 * GameCanvas.tileMap.columns);

		      GameCanvas.world.followPath(false);
		      // After the route starts, playerSlot takes the monster's typeIndex and the current
		      // target is cleared.
		      GameCanvas.playerSlot = target.typeIndex;
		      MapUnit.resetTarget();
	   }

	   public static void setSelected(short slot) {
		      GameCanvas.playerSlot = slot;
	   }
	   
	   /**
	    * idx is cursor minus 4. Rows 1 to monsterNames.length share one help text, and option rows
	    * map to autoOptionHelp from entry 0, so with 3 monsters row 5 gives entry 0. Other rows
	    * return null, which handleKey checks before showing help.
	    */
	   public final String getHelpText(int idx) {
		      if (idx > 0 && idx <= monsterNames.length) {
		         return "Thi\u00ea\u0301t l\u00e2\u0323p trong khi auto co\u0301 gi\u00ea\u0301t qua\u0301i v\u00e2\u0323t na\u0300y hay kh\u00f4ng, <M\u01a1\u0309>gi\u00ea\u0301t,<\u0110o\u0301ng>kh\u00f4ng gi\u00ea\u0301t. \u0110a\u0301nh d\u00e2\u0301u(Qua\u0301i v\u00e2\u0323t)nhi\u00ea\u0323m vu\u0323 la\u0300 qua\u0301i v\u00e2\u0323t mu\u0323c ti\u00eau nhi\u00ea\u0323m vu\u0323.";
		      }
		      if (idx >= monsterNames.length + 2 && idx < optionCount) {
		         return GameTextResources.autoOptionHelp[idx
		               - 2 - monsterNames.length];
		      }
		      return null;
		   }

	   /**
	    * Open help is handled first, then the item grid (listMode above 0), then the normal
	    * screen; each branch returns, so one key press acts only once.
	    */
	   public final void handleKey(int keyCode) {
		      if (showingHelp) {
		         showingHelp = false;
		         return;
		      }
		      // Inside the item grid, four codes move the grid cursor, two codes put the item
		      // under it into the slot at cursor, and 524288 closes the grid; any other key is
		      // ignored.
		      if ( GameCanvas.instance.listMode > 0) {
		         switch (keyCode) {
		            case 8192:
		            case 16384:
		            case 32768:
		            case 65536:
		                GameCanvas.instance.moveGridCursor(keyCode);
		               return;
		            case 131072:
		            case 262144:
		                GameCanvas.instance.listMode = 0;
		               // The grid position is row-major, cursorRow times painter.columns plus
		               // colIndex, and on a partly filled row it can point past the last item.
		               if ( GameCanvas.instance.cursorRow
		                     *  GameCanvas.instance.painter.columns
		                     +  GameCanvas.instance.colIndex
		                     <  GameCanvas.instance.items.length) {
		                  slotIds[cursor] =
		                        (short)  GameCanvas.instance.items[ GameCanvas.instance.cursorRow
		                              *  GameCanvas.instance.painter.columns
		                              +  GameCanvas.instance.colIndex].effectId;
		                  types[cursor] =
		                         GameCanvas.instance.items[ GameCanvas.instance.cursorRow
		                               *  GameCanvas.instance.painter.columns
		                               +  GameCanvas.instance.colIndex].kind;
		                  labels[cursor] =
		                         GameCanvas.instance.items[ GameCanvas.instance.cursorRow
		                               *  GameCanvas.instance.painter.columns
		                               +  GameCanvas.instance.colIndex].effectName;
		               } else {
		                  slotIds[cursor] = 0;
		                  types[cursor] = 0;
		                  labels[cursor] = "";
		               }
		               return;
		            case 524288:
		                GameCanvas.instance.listMode = 0;
		               return;
		         }
		         return;
		      }
		      switch (keyCode) {
		         // Sends the current settings, then resets the game screen.
		         case 4096:
		            sendSettings();
		             GameCanvas.instance.resetGame();
		            return;
		         case 8192:
		            // Acts only from list rows; from row 5 the cursor goes back to slot 4, and
		            // scroll drops with it but not below 0.
		            if (cursor > 4) {
		               cursor--;
		               if (cursor <= 0) {
		                  cursor = 0;
		               }
		               if (scroll > 0) {
		                  scroll--;
		                  if (scroll <= 0) {
		                     scroll = 0;
		                  }
		               }
		            }
		            return;
		         case 16384:
		            // From any slot the cursor jumps to 5, the first list row, and it never goes
		            // past optionCount - 2.
		            cursor++;
		            if (cursor <= 4) {
		               cursor = 5;
		            }
		            if (cursor >= optionCount - 1) {
		               cursor = (byte) (optionCount - 2);
		               return;
		            }
		            // Scrolling begins when the cursor row reaches rowsShown and is capped at
		            // optionCount - rowsShown - 5; with optionCount 20 and rowsShown 6, the cap is
		            // 9.
		            if (cursor - 4 >= rowsShown) {
		               scroll++;
		               if (scroll >= optionCount - rowsShown - 5) {
		                  scroll = (byte) (optionCount - rowsShown - 5);
		               }
		            }
		            return;
		         case 32768:
		            // Among the slots this key moves the cursor down toward 0; on list rows it
		            // toggles a monster or steps an option back.
		            if (cursor <= 4 && cursor > 0) {
		               cursor--;
		               return;
		            }
		            if (cursor - 4 != 0
		                  && cursor - 4 != monsterNames.length + 1) {
		               if (cursor - 4 > 0 && cursor - 4 <= monsterNames.length) {
		                  toggles[cursor - 1 - 4] = !toggles[cursor - 1
		                        - 4];
		                  return;
		               }
		               if (cursor - 4 >= monsterNames.length + 2
		                     && cursor < optionCount) {
		                  // With 3 monsters, cursor 10 is row 6 and option 1.
		                  int subIndex = cursor - 2 - 4 - monsterNames.length;
		                  // Options 8 and above need rank 2 or higher, and options 5 to 7 need
		                  // rank 1 or higher; otherwise a dialog opens and the value stays
		                  // unchanged.
		                  if (subIndex >= 8 && GameCanvas.world.rank < 2) {
		                     GameCanvas.instance.openDialog("Xin l\u00f4\u0303i, ba\u0323n kh\u00f4ng pha\u0309i la\u0300 vip cao c\u00e2\u0301p, kh\u00f4ng co\u0301 quy\u00ea\u0300n ha\u0323n du\u0300ng ch\u01b0\u0301c n\u0103ng thi\u00ea\u0301t l\u00e2\u0323p na\u0300y",
		                           true);
		                     return;
		                  }
		                  if (subIndex >= 5 && GameCanvas.world.rank <= 0) {
		                     GameCanvas.instance.openDialog("Xin l\u00f4\u0303i, ba\u0323n kh\u00f4ng pha\u0309i la\u0300 vip, kh\u00f4ng co\u0301 quy\u00ea\u0300n ha\u0323n du\u0300ng ch\u01b0\u0301c n\u0103ng thi\u00ea\u0301t l\u00e2\u0323p na\u0300y ",
		                           true);
		                     return;
		                  }
		                  // Wraps to the last value in autoOptionValues for this option: stepping
		                  // back from 0 with three values gives 2.
		                  autoOptions[subIndex]--;
		                  if (autoOptions[subIndex] < 0) {
		                     autoOptions[subIndex] = (byte) (GameTextResources.autoOptionValues[subIndex].length - 1);
		                  }
		               }
		            }
		            return;
		         case 65536:
		            // Among slots 0 to 3 this key moves the cursor up; at slot 4 it lands on row 0
		            // and does nothing.
		            if (cursor < 4 && cursor >= 0) {
		               cursor++;
		               return;
		            }
		            if (cursor - 4 != 0
		                  && cursor - 4 != monsterNames.length + 1) {
		               if (cursor - 4 > 0 && cursor - 4 <= monsterNames.length) {
		                  toggles[cursor - 1 - 4] = !toggles[cursor - 1
		                        - 4];
		                  return;
		               }
		               if (cursor - 4 >= monsterNames.length + 2
		                     && cursor < optionCount) {
		                  int subIndex = cursor - 2 - 4 - monsterNames.length;
		                  if (subIndex >= 8 && GameCanvas.world.rank < 2) {
		                     GameCanvas.instance.openDialog("Xin l\u00f4\u0303i, ba\u0323n kh\u00f4ng pha\u0309i la\u0300 vip cao c\u00e2\u0301p, kh\u00f4ng co\u0301 quy\u00ea\u0300n ha\u0323n du\u0300ng ch\u01b0\u0301c n\u0103ng thi\u00ea\u0301t l\u00e2\u0323p na\u0300y",
		                           true);
		                     return;
		                  }
		                  if (subIndex >= 5 && GameCanvas.world.rank <= 0) {
		                     GameCanvas.instance.openDialog("Xin l\u00f4\u0303i, ba\u0323n kh\u00f4ng pha\u0309i la\u0300 vip, kh\u00f4ng co\u0301 quy\u00ea\u0300n ha\u0323n du\u0300ng ch\u01b0\u0301c n\u0103ng thi\u00ea\u0301t l\u00e2\u0323p na\u0300y ",
		                           true);
		                     return;
		                  }
		                  // Wraps back to 0 after the last value.
		                  autoOptions[subIndex]++;
		                  if (autoOptions[subIndex] >= GameTextResources.autoOptionValues[subIndex].length) {
		                     autoOptions[subIndex] = 0;
		                  }
		               }
		            }
		            return;
		         case 131072:
		            // With the options menu open, the menu closes and the chosen label decides the
		            // action. One label sends a raw request carrying the slot id, another sends a
		            // fixed raw request, the two remaining labels save the way 4096 does, and any
		            // other choice simply returns.
		            if (GameCanvas.optionsOpen) {
		               GameCanvas.optionsOpen = false;
		               if ( GameCanvas.instance.matchInput("Ki\u00ea\u0309m tra")) {
		                    GameCanvas.messenger.sendRaw( GameCanvas.messenger,
		                          new StringBuffer().append("S:12215&3&")
		                                .append(slotIds[cursor])
		                                .toString());
		                    return;
		               } else if ( GameCanvas.instance.matchInput("Ca\u0300i \u0111\u0103\u0323t")) {
		                    GameCanvas.messenger.sendRaw( GameCanvas.messenger,
		                          "S:13451&1");
		                    return;
		               } else if (! GameCanvas.instance.matchInput("Auto") && ! GameCanvas.instance.matchInput("L\u01b0u")) {
		                  return;
		               }
		               sendSettings();
		               GameCanvas.instance.resetGame();
		            } else if (getHelpText(cursor - 4) != null) {
		               showingHelp = !showingHelp;
		            }
		            return;
		         case 262144:
		            if (GameCanvas.optionsOpen) {
		               GameCanvas.optionsOpen = false;
		               if ( GameCanvas.instance.matchInput("Ki\u00ea\u0309m tra")) {
		                  GameCanvas.messenger.sendRaw( GameCanvas.messenger,
		                        new StringBuffer().append("S:12215&3&")
		                              .append(slotIds[cursor])
		                              .toString());
		                  return;
		               } else if ( GameCanvas.instance.matchInput("Ca\u0300i \u0111\u0103\u0323t")) {
		                     GameCanvas.messenger.sendRaw( GameCanvas.messenger,
		                          "S:13451&1");
		                     return;
		               } else if (! GameCanvas.instance.matchInput("Auto") && ! GameCanvas.instance.matchInput("L\u01b0u")) {
		                  return;
		               }
		               sendSettings();
		               GameCanvas.instance.resetGame();
		            } else if (cursor < 5) {
		               GameCanvas.optionsOpen = true;
		               if (types[cursor] >= 0) {
		                   GameCanvas.instance.openOptions(new String[]{"Ca\u0300i \u0111\u0103\u0323t", "Ki\u00ea\u0309m tra", "Auto"},
		                        slotIds[cursor]);
		                } else {
		                   GameCanvas.instance.openOptions(new String[]{"Ca\u0300i \u0111\u0103\u0323t", "L\u01b0u"},
		                        slotIds[cursor]);
		                }
		             } else {
		                sendSettings();
		                 GameCanvas.instance.resetGame();
		             }
		             return;
		         case 524288:
		             // Leaves the screen without sending anything.
		             GameCanvas.instance.resetGame();
		            return;
		      }
		   }

	   
	  /**
	   * Adds nothing to the stream that beginPacket returns before sending it.
	   */
	  public static void stopAutoFight() {
	        ByteArrayOutputStream bs =  GameCanvas.messenger.beginPacket(2131);
	        
	        GameCanvas.messenger.sendPacket( bs);
	    }
	  public static void requestSettings() {
	        // busy is set before the request goes out.
	        GameCanvas.busy = true;
	        ByteArrayOutputStream bs =  GameCanvas.messenger.beginPacket(2134);
	        GameCanvas.messenger.sendPacket( bs);
	    }


	
	/**
	 * Clears the current target first, then sends the layout written by save in a 2130 packet;
	 * handleKey calls resetGame after every call to this method.
	 */
	private void sendSettings() {
		MapUnit.resetTarget();
		ByteArrayOutputStream bs =  GameCanvas.messenger.beginPacket(2130);
		save(bs);
		GameCanvas.messenger.sendPacket( bs);
	}



}
