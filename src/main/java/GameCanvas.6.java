import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable {
    public static int targetFps = 90;
    public static String version = "7.1";
    public static int screenWidth2 = 320;
    public static int screenHeight3 = 240;
    public static int screenHeight2 = 320;

    public static String serverAddress2 = "localhost:28666~0";
    public FormScreen inputForm;

    private short lastPingMs = 0;

    public AutoSetupScreen commands = new AutoSetupScreen();
    
    
    public MenuController2 dialog;
    static byte timeScale;
    static SoundPlayer assets;
    boolean paused = false;

    public int cursor;

    public static boolean isMale = false;
    public static boolean busy;
    public static boolean soundOn = true;
    
    public static boolean menuOpen;
    public static boolean inBattle;
    public static boolean canceled;
    public static boolean tradeOpen;
    
    public static boolean busy2;
    public static boolean confirmPending;
    public static boolean awaitingAmount;
    public static boolean actionMenu;
    public static boolean keepCache;
    public static boolean ready;

	static AudioPlayer messenger;
    static TileMap boardState;
    static MapUnit world;
    public static Hashtable npcTable = new Hashtable();
    static Npc[] npcArray;
    Vector pendingMessages = new Vector();
    short selectedIndex;
    
    int pageIndex;
    byte cursorRow;
    byte colIndex;
    public static short frameCounter2 = 0;
    public short[] cellBuffer;

    public static Vector activeEffects = new Vector();
    public static Vector floatingTexts = new Vector(200);
    public int goldAmount;
    public int agilityStat;
    public int coinAmount;
    byte itemCount3;
    ItemDrop[] items;
    byte tradeStage;
    int[] pendingBuy = new int[4];
    int[] slotCounts = new int[12];
    byte[] slotLevels = new byte[12];
    byte[] flags2 = new byte[12];
    byte[] slotFlags = new byte[12];
    short[] slotValues = new short[12];
    byte[] slotClasses = new byte[12];
    public String[] slotNames = new String[16];
    private byte[] pageFlags = new byte[6];

    
    int[] cellValues;
    String[] itemNames;
    byte[] cellLevels;
    int[] cellCosts;
    private int itemIndex;
    public static byte cursorTimer;
    String[] options2;
    private int itemId;
    public int menuIndex2;
    public static Hashtable imageCache = new Hashtable();
    private static Hashtable dataTable = new Hashtable();
    public static Hashtable animationCache = new Hashtable();

    public static String[] configLabels;
    
    private void handleCursorKey(int action) {
        int itemRows = this.items.length / this.commands.itemColumns + (this.items.length % this.commands.itemColumns > 0 ? 1 : 0);
        int cellRows = this.cellValues.length / this.commands.cellColumns;
        int extraRow = this.cellValues.length % this.commands.cellColumns > 0 ? 1 : 0;
        int max = Math.max(this.commands.minCellRows, cellRows + extraRow);
        if (awaitingAmount) {
            int digit = inputDigit(action);
            if (action == 131072 || action == 262144) {
                if (this.cursorRow < max) {
                    String entry;
					int sep = (entry = (String) activeEffects.elementAt(this.menuIndex2)).indexOf("/");
					if (matchInput(entry.substring(0, sep))) {
						String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(this.cellValues[this.itemIndex])
								.append("&").append(this.itemIndex).append("&").append(digit).toString();

						this.messenger.send(messenger, message);
					}
                }
                awaitingAmount = false;
                return;
            }
            return;
        } else if (ready && (action == 131072 || action == 262144)) {
            if (this.cursorRow < max) {
                String entry;
				int sep = (entry = (String) activeEffects.elementAt(this.menuIndex2)).indexOf("/");
				if (matchInput(entry.substring(0, sep))) {
                    String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(this.selectedIndex)
                            .append("&").append((this.cursorRow * this.commands.cellColumns) + this.colIndex).toString();
                    this.messenger.send(messenger, message);
                }
            }
            ready = false;
			return;
		} else {
            if (actionMenu) {
                if (action == 131072 || action == 262144) {
                	actionMenu = false;
                    int index = 0;
                    Object marker=null;
                    if (matchInput("G\u01b0\u0309i") && this.itemIndex < this.items.length && this.items[this.itemIndex] != null) {
                        int sep = this.items[this.itemIndex].itemName.indexOf("/n");
                        String itemText = this.items[this.itemIndex].itemName;
                        if (this.cursorRow >= max) {
                            if (this.items != null && this.cellValues != null) {
                                this.lastPingMs = this.items[this.itemIndex].height;
                                if ( sep != -1)
                                    new StringBuffer().append(itemText.substring(0, sep)).append(itemText.substring(sep + 2)).toString();
                                if ( this.menuIndex2 == 0) {
                                    String entry = new StringBuffer().append("S:16002&").append(this.items[this.itemIndex].itemId).append("&").append(this.items[this.itemIndex].itemType).toString();
                                    this.messenger.send(messenger, entry);
                                    return;
                                }
                            }
                            return;
                        }
                    } else if (matchInput("L\u00e2\u0301y ra")) {
                        if (this.cursorRow < max && this.cellValues != null && this.itemIndex < this.itemNames.length && this.itemNames[this.itemIndex] != null) {
                            int sep = this.itemNames[this.itemIndex].indexOf("/n");
                            String entry = this.itemNames[this.itemIndex];
                            if ( sep != -1)
                                new StringBuffer().append(entry.substring(0, sep)).append(entry.substring(sep + 2)).toString();
                            if ( this.menuIndex2 == 0) {
                                String message = new StringBuffer().append("S:16003&").append(this.cellValues[this.itemIndex]).append("&").append(this.itemIndex).toString();
                                this.messenger.send(messenger, message);
                                return;
                            }
                        }
                    } else {
                        if (matchInput("S\u0103\u0301p x\u00ea\u0301p") && this.cursorRow >= max) {
                            this.messenger.send(messenger, "S:12804&1");
                            return;
                        }
                        if (matchInput("Ta\u0301ch")) {
                            if (this.cellCosts[this.itemIndex] > 1) {
                                openPrompt(GameTextResources.splitErrors[0], GameTextResources.splitErrors[1], this.cellCosts[this.itemIndex] - 1);
                                awaitingAmount = true;
                                this.selectedIndex = (short) this.itemIndex;
                            }
                            actionMenu = false;
                            return;
                        }
                        if (matchInput("Di chuy\u00ea\u0309n")) {
                            ready = true;
                            actionMenu = false;
                            this.selectedIndex = (short) this.itemIndex;
                            return;
                        }
                        if (this.cursorRow < max) {
                            String entry;
                            int sep = (entry = (String) activeEffects.elementAt(this.menuIndex2)).indexOf("/");
                            if (matchInput(entry.substring(0, sep))) {
                                String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(itemId).toString();
                                this.messenger.send(messenger, message);
                            }
                            return;
                        }
                        if (matchInput("Ki\u00ea\u0309m tra")) {
                            String entry = new StringBuffer().append("S:12215&0&1&").append(itemId).toString();
                            this.messenger.send(messenger, entry);
                        }
                    }
                    return;
                } else {

					handleScrollKey(action);
                }
            } else {
                switch (action) {
                    case 8192:
                        this.cursorRow = (byte) (this.cursorRow - 1);
                        if (this.cursorRow < 0) {
                            this.cursorRow = (byte) (max + itemRows - 1);
                        }

						if (this.cursorRow == max + itemRows - 1 && ((this.cursorRow - max) * this.commands.itemColumns) + this.colIndex >= itemRows) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.commands.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 16384:
                        this.cursorRow = (byte) (this.cursorRow + 1);
                        if (this.cursorRow > max + itemRows - 1) {
                            this.cursorRow = 0;
                        }

						if (this.cursorRow == max + itemRows - 1 && ((this.cursorRow - max) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.commands.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 32768:
                        this.colIndex = (byte) (this.colIndex - 1);
                        if (this.colIndex < 0) {
                            this.colIndex = (byte) (this.commands.itemColumns - 1);
                        }

						if (this.cursorRow == max - 1 && this.cellValues != null && this.colIndex > ((this.cellValues.length - (this.cursorRow * this.commands.cellColumns)) - 1)) {
                            this.colIndex = (byte) ((this.cellValues.length - (this.cursorRow * this.commands.cellColumns)) - 1);
                        } else if (this.cursorRow >= max && ((this.cursorRow - max) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = (byte) ((this.itemCount3 - ((this.cursorRow - max) * this.commands.itemColumns)) - 1);
                        }
                        cursorTimer = 30;

						return;
                    case 65536:
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > this.commands.itemColumns - 1) {
                            this.colIndex = 0;
                        }

						if (this.cursorRow >= max && ((this.cursorRow - max) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.commands.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 131072:
                    case 262144:
						if (this.cursorRow < max && this.cellValues != null) {
                            int index;
                            if ((index = (this.cursorRow * this.commands.cellColumns) + this.colIndex) < this.cellValues.length && this.cellValues[index] != 0) {
                                this.itemIndex = index;

								int value = this.cellValues[index];
                                String[] mainMenuOptions = new String[activeEffects.size()];
                                for (int i = 0; i < mainMenuOptions.length; i++) {
                                    mainMenuOptions[i] = (String) activeEffects.elementAt(i);
                                    mainMenuOptions[i] = mainMenuOptions[i].substring(0, mainMenuOptions[i].indexOf("/"));
                                }
                                this.openOptions(mainMenuOptions, value);
                            }
                        }
                        else if (this.cursorRow < max + itemRows && this.cursorRow >=  max && this.items != null) {
                            int index;
                            if ((index = ((this.cursorRow - max) * this.commands.itemColumns) + this.colIndex) < this.items.length && this.items[index].itemId != 0) {
                                this.itemIndex = index;
                                this.openOptions(new String[]{"G\u01b0\u0309i", "S\u0103\u0301p x\u00ea\u0301p", "Ki\u00ea\u0309m tra"}, this.items[index].itemId);
                            }
                        }
                        break;
                    case 524288:
                        activeEffects.removeAllElements();
                        this.cellLevels = null;
                        resetGame();
                        break;
                    default:
                        break;
                }

				return;
            }
            return;
        }
    }

    private void handleMenuKey(int action) {


		if (awaitingAmount) {
            int digit = inputDigit(action);
            if (this.cursorRow == 0 && digit >= 0) {
                this.pendingBuy[0] = digit;
                return;
            } else if (this.cursorRow == 1 && digit >= 0) {
                this.pendingBuy[2] = digit;
                return;
            } else {
                return;
            }
        } else if (actionMenu) {
            if (action == 131072 || action == 262144) {
            	actionMenu = false;
                if (matchInput("Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i")) {
                    if (this.tradeStage % 10 == 1) {
                        openDialog(GameTextResources.tradeLockErrors[0], true);
                        return;
                    }
                    this.tradeStage = (byte) ((this.tradeStage / 10) * 10);
                    this.coinAmount = this.goldAmount;
                    this.pendingBuy[0] = 0;
                    this.pendingBuy[2] = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.slotCounts[i] > 0) {
                            ItemDrop[] itemDropArr = this.items;
                            byte b = this.pageFlags[i];
                            itemDropArr[b].height = (short) (itemDropArr[b].height + this.slotValues[i]);
                        }
                        this.slotCounts[i] = 0;
                        this.slotNames[i] = "";
                        this.flags2[i] = 0;
                        this.slotLevels[i] = 0;
                        this.slotFlags[i] = 0;
                        this.slotValues[i] = 0;
                        this.pageFlags[i] = 0;
                    }
                    return;
                } else if (matchInput("Kho\u0301a")) {
                    busy = true;
                    this.tradeStage = (byte) (this.tradeStage + 1);
                    this.messenger.sendTradeLock(true);
                    return;
                } else if (matchInput("M\u01a1\u0309 kho\u0301a")) {
                    busy = true;
                    this.tradeStage = (byte) (this.tradeStage - 1);
                    this.messenger.sendTradeLock(false);
                    return;
                } else if (this.options2[this.menuIndex2].equals("Giao di\u0323ch")) {
                    if (this.tradeStage != 11) {
                        openDialog(GameTextResources.tradeLockErrors[1], true);
                        return;
                    } else {
                        this.messenger.sendTradeConfirm((byte) 1);
                    }
                } else if (matchInput("Ki\u00ea\u0309m tra") && this.itemId > 0) {
                    this.messenger.send(messenger, new StringBuffer().append("S:12215&0&").append(this.cursorRow >= 2 && this.colIndex >= 3 ? 2 : 1).append("&").append(this.itemId).toString());
                    return;
                } else if (matchInput("Xem la\u0323i") && this.itemId > 0) {
                    this.messenger.send(messenger, new StringBuffer().append("S:13700&0&").append(this.itemId).toString());
                    return;
                } else if ((this.itemId > 0 && matchInput("C\u00e2\u0301t")) || matchInput("L\u00e2\u0301y v\u00ea\u0300") || matchInput("Nh\u00e2\u0323p")) {
                    if (this.tradeStage % 10 == 1) {
                        openDialog(GameTextResources.tradeLockErrors[2], true);
                        return;
                    } else {
                        handleMenuKey(action);
                        return;
                    }
                } else {
                    return;
                }
            } else {
                handleScrollKey(action);
                return;
            }
        } else {
            int headerRows = 2 + this.commands.tradeSlotRows;
            int perRow = 6 / this.commands.tradeSlotRows;
            int totalRows = headerRows + (this.items.length / this.commands.itemColumns) + (this.items.length % this.commands.itemColumns > 0 ? 1 : 0);
            switch (action) {
                case 8192:
                    this.cursorRow = (byte) (this.cursorRow - 1);
                    if (this.cursorRow < 0) {
                        this.cursorRow = (byte) (totalRows - 1);
                    }
                    if (this.cursorRow < headerRows) {
                        this.colIndex = 0;
                    } else if (((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                        this.colIndex = (byte) ((this.itemCount3 % this.commands.itemColumns) - 1);
                    }
                    cursorTimer = 30;
                    return;
                case 16384:
                    this.cursorRow = (byte) (this.cursorRow + 1);
                    if (this.cursorRow > totalRows - 1) {
                        this.cursorRow = 0;
                    }
                    if (this.cursorRow < headerRows) {
                        this.colIndex = 0;
                    } else if (((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                        this.colIndex = (byte) ((this.itemCount3 % this.commands.itemColumns) - 1);
                    } else if (this.colIndex > this.commands.itemColumns - 1) {
                        this.colIndex = (byte) (this.commands.itemColumns - 1);
                    }
                    cursorTimer = 30;
                    return;
                case 32768:
                    this.colIndex = (byte) (this.colIndex - 1);
                    if (this.colIndex < 0) {
                        if (this.cursorRow < headerRows) {
                            this.colIndex = 0;
                        } else {
                            this.colIndex = (byte) (this.commands.itemColumns - 1);
                        }
                    }
                    if (((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                        this.colIndex = (byte) ((this.itemCount3 % this.commands.itemColumns) - 1);
                    }
                    cursorTimer = 30;
                    return;
                case 65536:
                    if (this.cursorRow > 1 && this.cursorRow < 2 + this.commands.tradeSlotRows) {
                        int limit = this.tradeStage / 10 == 1 ? (perRow * 2) - 1 : perRow - 1;
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > limit) {
                            this.colIndex = 0;
                        }

					} else {
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > this.commands.itemColumns - 1) {
                            this.colIndex = 0;
                        }
                        if (((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = (byte) ((this.itemCount3 % this.commands.itemColumns) - 1);
                    	}
                    }
                    cursorTimer = 30;
                    return;
                case 131072:
                    switch (this.cursorRow) {
                        case 0:
                            if (this.tradeStage % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[3], true);
                                return;
                            } else {
                                openPrompt(GameTextResources.tradeLockErrors[4], GameTextResources.tradeLockErrors[5], this.coinAmount);
                                return;
                            }
                        case 1:
                            if (this.tradeStage % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[6], true);
                                return;
                            } else {
                                openPrompt(GameTextResources.tradeLockErrors[7], GameTextResources.tradeLockErrors[8], this.agilityStat);
                                return;
                            }
                        default:
                            if (this.cursorRow < 2 + this.commands.tradeSlotRows) {
                                if (this.colIndex < perRow && this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] > 0) {
                                    if (this.tradeStage % 10 == 1) {
                                        openDialog(GameTextResources.tradeLockErrors[9], true);
                                        return;
                                    } else {
                                        ItemDrop[] itemDropArr2 = this.items;
                                        byte b2 = this.pageFlags[((this.cursorRow - 2) * perRow) + this.colIndex];
                                        itemDropArr2[b2].height = (short) (itemDropArr2[b2].height + this.slotValues[((this.cursorRow - 2) * perRow) + this.colIndex]);
                                        this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotNames[((this.cursorRow - 2) * perRow) + this.colIndex] = "";
                                        this.slotLevels[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.flags2[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotValues[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.pageFlags[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else if (this.tradeStage % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[10], true);
                                return;
                            } else {
                                int index2 = ((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex;
                                if (this.items[index2].itemId > 0 && (this.items[index2].state == 3 || this.items[index2].state == 0)) {
                                    openDialog(GameTextResources.tradeLockErrors[11], true);
                                    return;
                                } else if (this.items != null && index2 < this.items.length && this.items[index2].itemId > 0 && this.items[index2].height > 0) {
                                    // put the item into the first free trade slot
                                    for (int i2 = 0; i2 < 6; i2++) {
                                        if (this.slotCounts[i2] <= 0) {
                                            this.slotCounts[i2] = this.items[index2].itemId;
                                            this.slotNames[i2] = this.items[index2].itemName;
                                            this.slotLevels[i2] = this.items[index2].level;
                                            this.flags2[i2] = this.items[index2].flag;
                                            this.slotValues[i2] = this.items[index2].height;
                                            this.slotClasses[i2] = (byte) this.items[index2].itemType;
                                            this.pageFlags[i2] = (byte) index2;
                                            this.items[index2].height = 0;
                                            return;
                                        }
                                    }
                                    return;
                                } else {
                                    return;
                                }
                            }
                    }
                case 262144:
                    switch (this.cursorRow) {
                        case 0:
                        case 1:
                            openOptions(new String[]{"Nh\u00e2\u0323p", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeStage % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, -1);
                            return;
                        default:
                            if (this.cursorRow < 2 + this.commands.tradeSlotRows) {
                                if (this.colIndex < perRow && this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] > 0) {
                                    openOptions(new String[]{"L\u00e2\u0301y v\u00ea\u0300", "Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeStage % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex]);
                                    return;
                                } else {
                                    openOptions(new String[]{"Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeStage % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, this.slotCounts[((this.colIndex / perRow) * 6) + (this.colIndex % perRow) + ((this.cursorRow - 2) * perRow)]);
                                    return;
                                }
                            } else {
                                int index4;
                                int value3 = -1;
                                if ((index4 = ((this.cursorRow - headerRows) * this.commands.itemColumns) + this.colIndex) < this.items.length && this.items[index4].height > 0) {
                                    value3 = this.items[index4].itemId;
                                }
                                openOptions(new String[]{"C\u00e2\u0301t", "Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeStage % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, value3);
                                return;
                            }
                    }
                case 524288:
                    openText(GameTextResources.tradeLockErrors[12], (byte) 2);
                    this.pageIndex = 3;
					break;
                default:
					break;
            }

		}
	}

    private static void runCommand(int cm, int data) {
        switch (cm) {
            case 4:
                world.finishMove();
				break;
            default:
				break;
        }
    }

    private static void clearSprites() {
        try {
            if ( Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; i++) {

					Monster.monsters[i].reset();
                    Monster.monsters[i] = null;
                }
                Monster.monsters = null;
            }
            for (int i2 = 0; i2 < floatingTexts.size(); i2++) {
                Object obj;
                if ((obj = floatingTexts.elementAt(i2)) instanceof Monster) {
                    floatingTexts.removeElementAt(i2);
                }
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void clearTiles() {
        try {
            if ( npcArray != null) {
                for (int i = 0; i < npcArray.length; i++) {

					Npc c = npcArray[i];
                    c.active = false;
                    npcArray[i] = null;
                }
                npcArray = null;
            }
            for (int i2 = 0; i2 < floatingTexts.size(); i2++) {
                Object obj;
                if ((obj = floatingTexts.elementAt(i2)) instanceof Npc) {
                    floatingTexts.removeElementAt(i2);
                }
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    protected final void resetState() {
        DataLoader.tick = 0;
        DataLoader.idleTicks = 0;
        tradeOpen = false;
        menuOpen = false;
        confirmPending = false;
        busy2 = false;
        awaitingAmount = false;
        String key = null;
        Enumeration keys = animationCache.keys();
        while (keys.hasMoreElements()) {
            key = keys.nextElement().toString();
            boolean skip = false;
            int i = 0;

			while (i < ResourceIds.ids.length) {
                if (key.equals(new StringBuffer().append("").append(ResourceIds.ids[i]).toString())) {
                    skip = true;
                    break;
                }
                i++;
            }

			if (!skip && canceled && world != null && world.actions != null) {
                int i2 = 0;

				while (true) {
                    if (i2 >= world.actions.length) {
                        break;
                    }
                    if (key.equals(new StringBuffer().append("").append(world.actions[i2].firstAnimationId).toString()) || key.equals(new StringBuffer().append("").append(world.actions[i2].secondAnimationId).toString())) {
                        skip = true;
                        break;
                    }
                    i2++;
                }
            }

			if (!skip) {
                Animation anim;
                if ((anim = (Animation) animationCache.get(key)) == null) {
                    animationCache.remove(key);
                } else {
                    anim.clearImages();
                    animationCache.remove(key);
                }
            }
        }
        dataTable.clear();

		imageCache.clear();

		clearSprites();


		clearTiles();

		npcTable.clear();

		floatingTexts.removeAllElements();

		floatingTexts.addElement(world);

		if (boardState != null && boardState != null) {
            boardState.offset = 0;
        }

		pendingMessages.removeAllElements();

		System.gc();

		return;
	}

    public final void setStatus(String msg) {
    }
}
