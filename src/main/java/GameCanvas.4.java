import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable {
   public static int targetFps = 90;
   public static String version = "7.1";
   public FormScreen inputForm;
   public GameMenu canvasView = new GameMenu(this);
   public AutoSetupScreen commands = new AutoSetupScreen();
   public static int screenWidth3 = 240;
   public static int screenWidth2 = 320;
   public static int screenHeight3 = 240;
   public static String serverAddress2 = "localhost:28666~0";
   public MenuController2 dialog;
   public ChatPanel menu;
   public static byte charWidth = (byte) FontHolder.mainFont.charWidth('\u7e41');
   static SoundPlayer assets;
   byte countdownStart = 0;
   public static boolean busy = false;
   public static boolean canceled = false;
   public static boolean tradeOpen = false;
   public static boolean busy2 = false;
   public static boolean battleMode = false;
   public static boolean selectMode = false;
   public static boolean giftOpen = false;
   public static boolean confirmPending2 = false;
   public static boolean ready = false;
   public static boolean autoFight = false;
   public static boolean keysLocked = false;
   public static int activeTab = -1;
   private static boolean autoRun;
   static GamePacketHandler messenger;
   static TileMap boardState;
   static MapUnit world;
   byte[] itemCounts;
   short selectedIndex;
   int pageIndex;
   byte cursorRow;
   byte colIndex;
   public String[] options;
   public String pendingData = "";
   public byte state = 0;
   public int currentNpcId;
   public String itemCode;
   int playerLevel;
   public short cooldown2;
   byte buffTurns = 0;
   public static Vector activeEffects = new Vector<>();
   byte itemCount3;
   ItemDrop[] items;
   int gold;
   int shopType;
   int menuMode;
   int[] cellValues;
   String[] itemNames;
   int[] cellCosts;
   private int itemIndex;
   public static byte cursorTimer;
   int amount;
   int maxNumber;
   private int itemId;
   public int menuIndex2;
   private byte actionKind;

   // Handles the soft keys and fire key while a prompt or dialog is shown.
   private void handleKey2(int key) {
      if (this.state == 10) {
         world.events.removeAllElements();
         world.alerts.removeAllElements();
         switch(key) {
         case 262144:
            messenger.closePrompt(1);
            return;
         case 524288:
            messenger.closePrompt(0);
         default:
         }
      } else {
         switch(key) {
         case 131072:
            if (this.state == 0) {
               tradeOpen = false;
               busy2 = false;
               if (this.menuMode == 1 && activeTab == 39 && this.maxNumber <= 0) {
                  this.openList("L\u01b0\u01a1\u0323ng xu cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i kh\u00f4ng \u0111u\u0309, co\u0301 na\u0323p xu kh\u00f4ng?", new String[]{"Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y bo\u0309"});
                  return;
               }

               if (!this.pendingData.equals("") && this.pendingData != null) {
                  messenger.sendCommand(messenger, "S:1" + this.pendingData);
                  this.pendingData = "";
                  busy = true;
                  return;
               }
            }
            break;
         case 262144:
            tradeOpen = false;
            this.options = null;
            switch(this.state) {
            case 0:
               tradeOpen = false;
               busy2 = false;
               if (this.menuMode == 1 && activeTab == 39 && this.maxNumber <= 0) {
                  this.openList("L\u01b0\u01a1\u0323ng xu cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i kh\u00f4ng \u0111u\u0309, co\u0301 na\u0323p xu kh\u00f4ng?", new String[]{"Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y bo\u0309"});
                  return;
               }

               if (!this.pendingData.equals("") && this.pendingData != null) {
                  messenger.sendCommand(messenger, "S:1" + this.pendingData);
                  this.pendingData = "";
                  busy = true;
                  return;
               }
               break;
            case 1:
               boardState.clear();
               if (world.hasAccess(1) && this.buffTurns > 0) {
                  messenger.sendCommand(messenger, "S:12904");
               }

               messenger.clearSession();
               if (assets != null) {
                  assets.release();
               }

               try {
                  DataLoader.request(true, (byte)-1, true, true, null);
               } catch (Exception ignored) {
               }
               break;
            case 2:
               switch(activeTab) {
               case 1:
               case 112:
                  autoRun = true;
                  this.run();
                  return;
               case 4:
                  for(byte slot = 0; slot < boardState.spriteCount; ++slot) {
                     if (this.itemCounts[slot] == 0 && this.isWithinRange((boardState.spriteXs[slot] % boardState.columns << 4) + 8, (boardState.spriteXs[slot] / boardState.columns << 4) + 16, 16)) {
                        try {
                           DataLoader.request(true, DataLoader.loadStep, true, true, null);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        DataLoader.setProgress(0);
                        messenger.selectSlot(slot);
                        return;
                     }
                  }
                  break;
               case 9:
                  switch(this.canvasView.subCursor) {
                  case 1:
                     messenger.selectLabel(this.canvasView.labels[this.canvasView.cursor]);
                     return;
                  case 2:
                     this.resetState();
                     messenger.runAction(this.canvasView.labels[this.canvasView.cursor], true);
                     DataLoader.request(true, (byte)5, true, true, null);
                     return;
                  }
                  break;
               case 30:
                  this.canvasView.saveStats();
                  return;
               case 35:
                  if (this.pageIndex == 3) {
                     messenger.sendCommand(messenger, "S:13101&4&" + this.currentNpcId);
                     this.resetGame();
                     return;
                  }

                  messenger.openScreen((byte)1);
                  break;
               case 36:
                  this.resetGame();
                  break;
               case 37:
               case 38:
                  this.gold = 0;
                  this.handleMenuOption();
                  return;
               case 39:
                  int maxRows = Math.max(this.commands.minRows, this.cellValues.length / this.commands.perPage + (this.cellValues.length % this.commands.perPage > 0 ? 1 : 0));
                  if (this.amount > 0) {
                     if (this.menuIndex2 == 2) {
                        String command = "S:13306&" + this.shopType + "&" + this.cellValues[this.itemIndex] + "&" + this.amount + "&" + this.inputForm.inputField.getString();
                        messenger.sendCommand(messenger, command);
                        return;
                     }

                     if (this.menuIndex2 == 0) {
                        String command = this.cursorRow < maxRows ? "S:13301&" + this.shopType + "&" + this.cellValues[this.itemIndex] + "&" + this.amount : "S:13302&" + this.items[this.itemIndex].stock + "&" + this.items[this.itemIndex].itemType + "&" + this.amount;
                        messenger.sendCommand(messenger, command);
                        return;
                     }
                  }
                  break;
               case 50:
                  this.reloadData();
                  break;
               case 60:
                  if (confirmPending2) {
                     messenger.sendCommand(messenger, "S:14507&0&0&" + this.cellCosts[5]);
                     confirmPending2 = false;
                     return;
                  }

                  if (this.selectedIndex != 0 || this.canvasView.editing) {
                     return;
                  }

                  messenger.sendCommand(messenger, "S:14401&0&" + this.cellCosts[5]);
                  break;
               case 118:
                  this.changeScreen((byte)10);
                  break;
               case 160:
                  int kind = Integer.parseInt(activeEffects.elementAt(0).toString());
                  int option = Integer.parseInt(activeEffects.elementAt(1).toString());
                  String detail = activeEffects.elementAt(2).toString();
                  activeEffects.removeAllElements();
                  messenger.sendCommand(messenger, "S:14300&3&" + kind + "&" + option + "&" + detail + "&" + this.inputForm.inputField.getString() + "&" + this.inputForm.secondField.getString() + "&" + this.inputForm.thirdField.getString());
                  break;
               case 161:
                  int payKind = Integer.parseInt(activeEffects.elementAt(0).toString());
                  int payOption = Integer.parseInt(activeEffects.elementAt(1).toString());
                  String payDetail = activeEffects.elementAt(2).toString();
                  if (payOption == 1) {
                     this.openText(GameText.tradeConfirm[0] + payDetail + GameText.tradeConfirm[1], (byte)2);
                     this.changeState(160);
                     return;
                  }

                  activeEffects.removeAllElements();
                  if (payKind == 38) {
                     messenger.sendCommand(messenger, "S:14300&3&" + payKind + "&" + payOption + "&" + payDetail + "&" + this.inputForm.choiceOne.getSelectedIndex());
                  } else {
                     messenger.sendCommand(messenger, "S:14300&3&" + payKind + "&" + payOption + "&" + payDetail + "&" + (this.inputForm.inputField.getString().trim().length() <= 0 ? this.inputForm.secondField.getString() : this.inputForm.inputField.getString()) + "&" + this.inputForm.secondField.getString() + "&" + 1);
                  }
                  break;
               case 252:
                  messenger.sendCommand(messenger, "S:14820&0&" + this.inputForm.inputField.getString() + "&" + this.inputForm.secondField.getString() + "&" + this.inputForm.thirdField.getString());
                  break;
               default:
                  return;
               }
               break;
            case 3:
               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + 1 + "&" + this.currentNpcId);
               break;
            case 4:
               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + 1 + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 2, (byte)1);
               }
               break;
            case 6:
               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 2, (byte)1);
               }
               break;
            case 7:
               this.changeState(3);
               break;
            case 8:
               messenger.resetView();
               break;
            case 9:
               if (this.playerLevel == 2116) {
                  this.cooldown2 = 0;
               }

               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + 1 + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 3, (byte)1);
                  return;
               }
            }
            break;
         case 524288:
            if (this.state == 0) {
               break;
            }

            tradeOpen = false;
            this.options = null;
            confirmPending2 = false;
            switch(this.state) {
            case 2:
               switch(activeTab) {
               case 35:
                  if (this.pageIndex != 3) {
                     messenger.openScreen((byte)2);
                     this.resetGame();
                     return;
                  }
               case 36:
               default:
                  break;
               case 50:
               case 118:
                  this.resetGame();
                  return;
               case 160:
                  activeEffects.removeAllElements();
                  this.openDialog("Ba\u0323n \u0111a\u0303 hu\u0309y thao ta\u0301c na\u0323p xu", true);
                  if (canceled) {
                     this.resetGame();
                     return;
                  }

                  this.changeState(1);
                  break;
               case 161:
                  activeEffects.removeAllElements();
                  this.openDialog("Ba\u0323n \u0111a\u0303 hu\u0309y thao ta\u0301c na\u0323p xu", true);
                  if (canceled) {
                     this.resetGame();
                     return;
                  }

                  this.changeState(1);
                  return;
               case 252:
                  this.openDialog("Ba\u0323n \u0111a\u0303 hu\u0309y thao ta\u0301c na\u0323p xu", true);
                  this.resetGame();
                  return;
               }
               break;
            case 3:
               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + 2 + "&" + this.currentNpcId);
               busy = false;
               return;
            case 9:
               messenger.sendCommand(messenger, "S:1" + this.playerLevel + "&" + 2 + "&" + this.itemCode);
               return;
            }
         }
      }

   }

   public static void noOp() {
   }

   // Moves the grid cursor; returns the selected cell on fire, -2 on cancel, otherwise -1.
   final int moveGridCursor(int key) {
      int rowCount = this.itemCount3 / this.commands.columns + (this.itemCount3 % this.commands.columns > 0 ? 1 : 0);
      int rows = rowCount > 2 ? rowCount : 2;
      switch(key) {
      case 8192:
         --this.cursorRow;
         if (this.cursorRow < 0) {
            this.cursorRow = (byte)(rows - 1);
         }

         if (this.cursorRow * this.commands.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - 1 - this.cursorRow * this.commands.columns);
         }

         cursorTimer = 30;
         break;
      case 16384:
         ++this.cursorRow;
         if (this.cursorRow > rows - 1) {
            this.cursorRow = 0;
         }

         if (this.cursorRow * this.commands.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - 1 - this.cursorRow * this.commands.columns);
         }

         cursorTimer = 30;
         break;
      case 32768:
         --this.colIndex;
         if (this.colIndex < 0) {
            this.colIndex = (byte)(this.commands.columns - 1);
         }

         if (this.cursorRow * this.commands.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - this.cursorRow * this.commands.columns - 1);
         }

         cursorTimer = 30;
         break;
      case 65536:
         ++this.colIndex;
         if (this.colIndex > this.commands.columns - 1) {
            this.colIndex = 0;
         }

         if (this.cursorRow * this.commands.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = 0;
         }

         cursorTimer = 30;
         break;
      case 131072:
      case 262144:
         return this.cursorRow * this.commands.columns + this.colIndex;
      case 524288:
         battleMode = false;
         giftOpen = false;
         keysLocked = false;
         autoFight = false;
         return -2;
      }

      return -1;
   }

   public final void showMessage(String text) {
      this.commands.drawText(screenWidth3 >> 1, screenWidth2 >> 1, text, 17);
   }

   private void navigateMenu(int key, boolean fullMenu) {
      switch(key) {
      case 8192:
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = (byte)(GameText.connectionOptions.length - 1);
         }

         if (!fullMenu) {
            if (this.selectedIndex == 0) {
               this.selectedIndex = (byte)(GameText.connectionOptions.length - 1);
            }
            return;
         }
         break;
      case 16384:
         ++this.selectedIndex;
         if (this.selectedIndex > GameText.connectionOptions.length - 1) {
            this.selectedIndex = 0;
         }

         if (!fullMenu) {
            if (this.selectedIndex == 0) {
               this.selectedIndex = 1;
            }
            return;
         }
         break;
      case 32768:
         if (this.selectedIndex == 0 && fullMenu) {
            int value = GameSettings.settingBytes[0];
            --value;
            if (value < 0) {
               value = GameText.chatContextMenus[this.selectedIndex].length - 1;
            }

            GameSettings.settingBytes[0] = (byte)value;
            return;
         }

         if (this.selectedIndex - 1 == 3) {
            int slot = messenger.getSlotIndex();
            int previous;
            switch(previous = slot - 1 < 0 ? GameText.chatContextMenus[3].length - 1 : slot - 1) {
            case 0:
               messenger.mode = 1;
               break;
            case 1:
               messenger.mode = 3;
               break;
            case 2:
               messenger.mode = 5;
            }

            GameSettings.setBits(this.selectedIndex - 1, previous);
            return;
         }

         GameSettings.setBits(this.selectedIndex - 1, GameSettings.getBits(this.selectedIndex - 1) == 0 ? 1 : 0);
         return;
      case 65536:
         if (this.selectedIndex == 0 && fullMenu) {
            int value = GameSettings.settingBytes[0];
            ++value;
            if (value > GameText.chatContextMenus[this.selectedIndex].length - 1) {
               value = 0;
            }

            GameSettings.settingBytes[0] = (byte)value;
            return;
         }

         if (this.selectedIndex - 1 == 3) {
            int slot = messenger.getSlotIndex();
            int next;
            switch(next = slot + 1 > GameText.chatContextMenus[3].length - 1 ? 0 : slot + 1) {
            case 0:
               messenger.mode = 1;
               break;
            case 1:
               messenger.mode = 3;
               break;
            case 2:
               messenger.mode = 5;
            }

            GameSettings.setBits(this.selectedIndex - 1, next);
            return;
         }

         GameSettings.setBits(this.selectedIndex - 1, GameSettings.getBits(this.selectedIndex - 1) == 0 ? 1 : 0);
         return;
      case 131072:
      case 262144:
         GameSettings.saveConfig(fullMenu);
         if (activeTab == 5) {
            this.changeState(1);
            return;
         }

         this.changeState(112);
         return;
      case 524288:
         if (activeTab == 5) {
            this.changeState(1);
            return;
         }

         this.changeState(112);
      }

   }

   private void handleSlotMenu(int key) {
      if (battleMode) {
         if (selectMode) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendCommand(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.commands.columns + this.colIndex].itemType);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendCommand(messenger, "S:13700&0&" + this.itemId);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendCommand(messenger, "S:13407&" + this.actionKind + "&" + this.itemId);
            } else if (this.matchInput("Kha\u0309m na\u0323m")) {
               messenger.sendCommand(messenger, "S:13402&0&" + this.cellValues[0] + "&" + 0 + "&" + this.itemId);
               battleMode = false;
            }

            selectMode = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.stock > 0) {
                  this.openOptions(new String[]{this.actionKind == 4 ? "Kha\u0309m na\u0323m" : "Th\u00eam", "Ki\u00ea\u0309m tra"}, item.stock);
                  return;
               }
            }

            return;
         }
      } else {
         switch(key) {
         case 8192:
         case 16384:
            if (this.selectedIndex == 0) {
               this.selectedIndex = 1;
            } else {
               this.selectedIndex = 0;
            }
            break;
         case 32768:
            --this.selectedIndex;
            if (this.selectedIndex <= 0) {
               this.selectedIndex = 6;
            }
            break;
         case 65536:
            ++this.selectedIndex;
            if (this.selectedIndex > 6) {
               this.selectedIndex = 1;
            }
            break;
         case 131072:
         case 262144:
            switch(this.selectedIndex) {
            case 0:
               this.actionKind = 3;
               messenger.sendCommand(messenger, "S:13406&" + this.actionKind + "&" + this.cellValues[0]);
               return;
            default:
               if (this.cellValues[this.selectedIndex] == -1) {
                  messenger.sendCommand(messenger, "S:13403&0&" + this.cellValues[0]);
                  return;
               } else if (this.cellValues[this.selectedIndex] == 0) {
                  if (this.cellValues[0] <= 0) {
                     this.selectedIndex = 0;
                     this.openDialog(GameText.equipAddHints[0], true);
                     return;
                  } else {
                     this.actionKind = 4;
                     messenger.sendCommand(messenger, "S:13406&" + this.actionKind + "&" + this.cellValues[0]);
                     return;
                  }
               } else {
                  if (this.cellValues[this.selectedIndex] > 0) {
                     messenger.sendCommand(messenger, "S:13402&0&" + this.cellValues[0] + "&" + 1 + "&" + (this.selectedIndex - 1));
                  }

                  return;
               }
            }
         case 524288:
            this.resetGame();
         default:
         }
      }

   }

   private void handleTradeMenu(int key) {
      if (battleMode) {
         if (selectMode) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendCommand(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.commands.columns + this.colIndex].itemType);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendCommand(messenger, "S:13700&0&" + this.itemId);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendCommand(messenger, "S:13461&0&0&" + this.itemId);
            }

            selectMode = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.stock > 0) {
                  this.openOptions(new String[]{"Th\u00eam", "Ki\u00ea\u0309m tra"}, item.stock);
                  return;
               }
            }

            return;
         }
      } else {
         switch(key) {
         case 8192:
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 2;
               return;
            }
            break;
         case 16384:
            ++this.selectedIndex;
            if (this.selectedIndex > 2) {
               this.selectedIndex = 0;
               return;
            }
            break;
         case 32768:
         case 65536:
            this.selectedIndex = (short)(this.selectedIndex == 1 ? 2 : 1);
            return;
         case 131072:
         case 262144:
            switch(this.selectedIndex) {
            case 0:
               if (this.cellValues[1] > 0) {
                  this.openDialog(GameText.equipAddHints[0], true);
               } else {
                  messenger.sendCommand(messenger, "S:13406&11");
               }
               break;
            case 1:
               messenger.sendCommand(messenger, "S:13461&0&2&" + this.cellValues[0]);
               break;
            case 2:
               messenger.sendCommand(messenger, "S:13462&0&" + this.cellValues[0]);
            }

            return;
         case 524288:
            this.resetGame();
         default:
         }
      }

   }

   private void handleMarketMenu(int key) {
      if (battleMode) {
         if (selectMode) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendCommand(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.commands.columns + this.colIndex].itemType);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendCommand(messenger, "S:13463&0&0&" + this.itemId);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendCommand(messenger, "S:13700&0&" + this.itemId);
            }

            selectMode = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.stock > 0) {
                  this.openOptions(new String[]{"Th\u00eam", "Ki\u00ea\u0309m tra"}, item.stock);
                  return;
               }
            }

            return;
         }
      } else {
         switch(key) {
         case 8192:
            if (this.cellValues[0] > 0) {
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = 5;
                  return;
               }
            }
            break;
         case 16384:
            if (this.cellValues[0] > 0) {
               ++this.selectedIndex;
               if (this.selectedIndex > 5) {
                  this.selectedIndex = 0;
                  return;
               }
            }
            break;
         case 32768:
         case 65536:
         default:
            break;
         case 131072:
         case 262144:
            if (this.cellValues[0] <= 0 || this.selectedIndex == 0) {
               this.actionKind = 8;
               messenger.sendCommand(messenger, "S:13406&" + this.actionKind);
               return;
            }

            if (this.itemNames[this.selectedIndex].equals(GameText.visibilityOptions[1])) {
               messenger.sendCommand(messenger, "S:13463&0&2&" + this.itemId);
               return;
            } else if (!this.itemNames[this.selectedIndex].equals(GameText.visibilityOptions[0])) {
               messenger.sendCommand(messenger, "S:13463&0&3&" + this.itemId + "&" + this.selectedIndex);
               return;
            }
            break;
         case 524288:
            this.resetGame();
         }

      }
   }
}
