import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
		implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable {
	public static int targetFps;
	public static String version;
	public static int screenWidth2;
	public static int screenHeight3;
	public static String serverAddress2;
	public static byte[] buffer;
	public FormScreen inputForm;
	public AutoSetupScreen commands = new AutoSetupScreen();
	public ChatPanel menu;
	public MenuController hudState;
	public static byte charWidth;
	public static byte fontSize;
	static byte timeScale;
	static SoundPlayer assets;
	boolean paused = false;
	byte countdownStart = 0;
	private short progressMax = 450;
	public static boolean busy;
	public static boolean menuOpen;
	public static boolean tradeOpen;
	public static boolean awaitingAmount;
	public static boolean battleMode;
	public static boolean checkMode;
	public static boolean busy3;
	public static boolean ready;
	public static boolean autoFight;
	public static int activeTab;
	static GameCanvas instance;
	static GamePacketHandler messenger;
	static MapUnit world;
	public static Hashtable npcTable;
	short selectedIndex;
	int pageIndex;
	byte cursorRow;
	byte slotCount;
	byte colIndex;
	public int currentNpcId;
	public String itemCode;
	int playerLevel;
	public boolean busy4;
	short[] equipIds;
	byte[] equipSlots;
	byte[] equipLevels;
	short[] itemCount2;
	short[] attacks;
	private short lastPingMs = 0;
	byte listMode = 0;
	byte itemCount3;
	ItemDrop[] items;
	int[] pendingBuy = new int[4];
	int[] slotCounts = new int[12];
	public String[] slotNames = new String[16];
	int gold;
	int[] cellValues;
	int amount;
	int maxNumber;
	String[] options2;
	private int itemId;
	public int menuIndex2;
	public static final int[] keyCodes;

	private void handleKeyPress(int key) {
		if (battleMode) {
			if (checkMode) {
				if (key == 131072 || key == 262144) {
					if (matchInput("Ki\u00ea\u0309m tra")) {
						messenger.sendCommand(messenger,
								"S:12215&0&1&" + itemId + "&" + items[cursorRow * this.commands.columns + colIndex].itemType);
					} else if (matchInput("Th\u00eam")) {
						messenger.sendCommand(messenger, "S:16000&0&" + selectedIndex + "&" + itemId + "&" + cellValues[0]);
					}
					checkMode = false;
				}
				return;
			}
			int n4;
			if ((n4 = moveGridCursor(key)) >= 0 && n4 < items.length && items[n4].autoFight > 0) {
				openOptions(new String[] { "Th\u00eam", "Ki\u00ea\u0309m tra" }, items[n4].autoFight);
			}
			return;
		}
		switch (key) {
		case 8192: {
			if (--selectedIndex < 0) {
				selectedIndex = 2;
				break;
			}
			break;
		}
		case 16384: {
			if (++selectedIndex > 2) {
				selectedIndex = 0;
				break;
			}
			break;
		}
		case 131072:
		case 262144:
			switch (selectedIndex) {
			case 0:
				if (cellValues[1] > 0) {
					openDialog(GameTextResources.upgradeErrors[0], true);
				} else {
					messenger.sendCommand(messenger, "S:13406&8");
				}
				break;
			case 1:
				if (cellValues[0] <= 0) {
					openDialog(GameTextResources.upgradeErrors[1], true);
				} else {
					messenger.sendCommand(messenger, "S:13406&6&" + cellValues[0]);
				}
				break;
			case 2:
				if (cellValues[0] > 0 && cellValues[1] > 0) {
					messenger.sendCommand(messenger, "S:16000&0&" + selectedIndex + "&" + cellValues[0] + "&" + cellValues[1]);
				} else {
					openDialog(GameTextResources.upgradeErrors[2], true);
				}
				break;
			}
			break;
		case 524288:
			resetGame();
			break;
		}
	}

	public final void handleSoftKey(int key) {
		switch (key) {
		case 131072:
		case 262144:
			messenger.sendCommand(messenger, "S:1" + playerLevel + "&" + itemCode + "&" + lastPingMs);
			resetGame();
			awaitingAmount = false;
			amount = 0;
			openDialog("Nh\u00e2\u0323n tha\u0300nh c\u00f4ng", true);
			break;
		default:
			tradeOpen = false;
			awaitingAmount = false;
			amount = 0;
			handleKey3(21);
		}
	}

	private void initUnits2() {
		busy = false;
		this.listMode = 3;
		byte b = (byte) (GameTextResources.keyCodes.length - 1);
		this.itemCount3 = b;
		items = new ItemDrop[b];
		this.cursorRow = 0;
		this.slotCount = 0;
		this.colIndex = 0;
		for (int i = 0; i < b; ++i) {
			instance.items[i] = new ItemDrop();
			instance.items[i].autoFight = 1;
			instance.items[i].iconId = GameTextResources.hotkeyHints[i][0];
			instance.items[i].label = GameTextResources.hotkeyHints[i][1];
			instance.items[i].spriteX = 0;
			instance.items[i].spriteY = GameTextResources.keyCodes[i + 1];
		}
	}

	private void handleMenuOption() {
		switch (menuIndex2) {
		case 0: {
			if (this.slotCounts[0] > 0) {
				messenger.sendCommand(messenger, "S:12215&0&2&" + this.slotCounts[0]);
                return;
			} 
			break;
		}
		case 1: {
			if (this.pendingBuy[0] > 0) {
				messenger.sendCommand(messenger, "S:13202&2&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
                return;
			} 
			this.openDialog(GameTextResources.mailErrors[0], true);
            return;
		}
		case 2: {
			if (this.gold > 0) {
				this.openText(
						new StringBuffer().append(GameTextResources.mailErrors[1]).append(this.gold)
								.append(GameTextResources.mailErrors[2]).toString(),
						(byte) 2);
			}
			if (this.slotCounts[0] > 0) {
				messenger.sendCommand(messenger, "S:13202&3&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
                return;
			} 
			this.openDialog(GameTextResources.mailErrors[3], true);
            return;
		}
		case 3: {
			messenger.sendCommand(messenger, "S:13202&1&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
            return;
		}
		case 4: {
			if (this.slotCounts[1] == 0) {
				if (this.slotCounts[2] == 0) {
					this.openDialog(GameTextResources.mailErrors[4], true);
                    return;
				} 
				this.slotCounts[1] = 10;
				--this.slotCounts[2];
			} 
			messenger.sendCommand(messenger, "S:13202&0&" + this.slotCounts[2] + "&" + (this.slotCounts[1] - 1));
            return;
		}
		case 5: {
			messenger.sendCommand(messenger, "S:13202&0&" + this.slotCounts[2] + "&" + (this.slotCounts[1] + 1));
            return;
		}
		case 6: {
			this.showMessage(this.slotNames[1], false);
			break;
		}
		}
	}

	private void handleGameKey(int key) {
		try {
			int n = key;
			GameCanvas game = this;
			boolean b = false;
			if (busy3) {
				if (n == 131072 || n == 262144) {
					busy3 = false;
					if (game.matchInput("Xem")) {
						messenger.sendCommand(messenger, "S:12215&12&" + game.itemId);
					} else if (game.matchInput("K\u00ea\u0301t ba\u0323n")) {
						messenger.sendCommand(messenger, "S:12207&0&0&" + game.itemId);
					} else if (game.matchInput("L\u00e2\u0323p \u0111\u00f4\u0323i")) {
						messenger.sendCommand(messenger, "S:12903&0&" + game.itemId);
					} else if (game.matchInput("Chat ri\u00eang")) {
						Actor actor = (Character) GameCanvas.npcTable.get(new StringBuffer().append("").append(game.itemId).toString());
						game.menu.setChatInput((byte) 1, new StringBuffer().append("").append(actor.effectId).toString(), true);
					} else if (game.matchInput("Giao di\u0323ch")) {
						game.currentNpcId = game.itemId;
						messenger.sendCommand(messenger, "S:13101&0&" + game.itemId);
					}
				}
				b = true;
			}
			if (b) {
				return;
			}
            for (byte b2 = 0; b2 < 8; ++b2) {
                if (key == GameCanvas.keyCodes[b2]) {
                    // the second hotkey bank is used when settingBytes[0] is set
                    byte b3 = (byte) ((GameSettings.settingBytes[0] == 0) ? b2 : (b2 + 8));
                    if (this.equipSlots[b3] != -1 && GameCanvas.world.hasEffect(1)) {
                        GameCanvas.world.clearEffect();
                        return;
                    }
                    if (this.equipIds[b3] > 0) {
                        switch (this.equipSlots[b3]) {
                            default: {
                                if (this.itemCount2[b3] > 0) {
                                    this.openDialog(GameTextResources.itemErrors[0], false);
                                    return;
                                }
                                if (this.attacks[b3] <= 0) {
                                    this.openDialog(GameTextResources.itemErrors[1], false);
                                    return;
                                }
                                switch (this.equipLevels[b3]) {
                                    default: {
                                        this.progressMax = 360;
                                        break;
                                    }
                                    case 29: {
                                        if (this.equipSlots[b3] != 1) break;
                                        if (GameCanvas.world.hp >= GameCanvas.world.maxHp) {
                                            this.openDialog(new StringBuffer().append(UiPainter.formatColorCode(4)).append(GameTextResources.itemErrors[2]).toString(), false);
                                            this.itemCount2[b3] = 0;
                                            return;
                                        }
                                        this.progressMax = 360;
                                        break;
                                    }
                                    case 30: {
                                        if (this.equipSlots[b3] != 1) break;
                                        if (GameCanvas.world.mp >= GameCanvas.world.maxMp) {
                                            this.openDialog(new StringBuffer().append(UiPainter.formatColorCode(2)).append(GameTextResources.itemErrors[3]).toString(), false);
                                            this.itemCount2[b3] = 0;
                                            return;
                                        }
                                        this.progressMax = 360;
                                    }
                                }
                                GameCanvas.messenger.useItem(b3, 0, 0);
                                break;
                            }
                            case -1: {
                                switch (this.equipIds[b3]) {
                                    case 1: {
                                        GameCanvas.world.onCommand(8192);
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.world.onCommand(16384);
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.world.onCommand(32768);
                                        break;
                                    }
                                    case 4: {
                                        GameCanvas.world.onCommand(65536);
                                        break;
                                    }
                                    case 5: {
                                        GameCanvas.world.onCommand(131072);
                                        break;
                                    }
                                    case 6: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:12210");
                                        break;
                                    }
                                    case 7: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:12107");
                                        break;
                                    }
                                    case 8: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:12202");
                                        break;
                                    }
                                    case 9: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:12220");
                                        break;
                                    }
                                    case 10: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:12704");
                                        break;
                                    }
                                    case 11: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:13015");
                                        break;
                                    }
                                    case 12: {
                                        this.changeState(49);
                                        break;
                                    }
                                    case 13: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:15940");
                                        break;
                                    }
                                    case 14: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:13800");
                                        break;
                                    }
                                    case 15: {
                                        GameCanvas.messenger.sendCommand(GameCanvas.messenger, "S:14500");
                                        break;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                if (GameCanvas.world.isBusy()) {
                                    break;
                                }
                                if (this.attacks[b3] > GameCanvas.world.mp) {
                                    this.openDialog(GameTextResources.skillErrors[0], false);
                                    break;
                                }
                                if (this.itemCount2[b3] > 0) {
                                    this.openDialog(GameTextResources.skillErrors[1], false);
                                    break;
                                }
                                if (GameCanvas.world.hasEffect(5)) {
                                    this.openDialog(GameTextResources.skillErrors[2], false);
                                    break;
                                }
                                if (MapUnit.isSpecialSkill(this.equipIds[b3])) {
                                    GameCanvas.world.useSpecialSkill();
                                    break;
                                }
                                if (GameCanvas.world.useSkill(this.equipIds[b3])) {
                                    break;
                                }
                            }
                        }
                    }
                    return;
                }
            }
		} catch (Exception ex) {
		}
        switch (key) {
            case 2: {
                GameCanvas.menuOpen = true;
                this.changeState(23);
                this.menu.rowIndex = 0;
                break;
            }
            case 1024: {
                GameSettings.settingBytes[0] = (byte) ((GameSettings.settingBytes[0] == 0) ? 1 : 0);
                GameSettings.restoreState(1, true);
                break;
            }
            case 4096: {
                this.hudState.saveSession();
                break;
            }
            case 262144: {
                this.updateView(true);
                break;
            }
            case 524288: {
                if (!GameCanvas.world.targetLocked) {
                    this.updateView(false);
                    break;
                }
                GameCanvas.world.unlockTarget();
                break;
            }
        }
        GameCanvas.world.onCommand(key);
	}

	private void handleNavKey(int key) {
		switch (key) {
		case 8192: {
			if (activeTab != 122) {
				if (--selectedIndex < 0) {
                    selectedIndex = (byte) (GameTextResources.optionChoices.length - 1);
                }
                pageIndex = (byte) (selectedIndex - UiPainter.cornerRadius + 1 > 0
                        ? selectedIndex - UiPainter.cornerRadius + 1
                        : 0);
				break;
			}
			break;
		}
		case 16384: {
			if (activeTab != 122) {
				if (++selectedIndex > GameTextResources.optionChoices.length - 1) {
                    selectedIndex = 0;
                }
                pageIndex = (byte) (selectedIndex - UiPainter.cornerRadius + 1 > 0
                        ? selectedIndex - UiPainter.cornerRadius + 1
                        : 0);
				break;
			}
			break;
		}
		case 32768: {
			// steps the chosen option back by one, wrapping to the last choice
			GameSettings.settingBytes[selectedIndex + 1] = (byte) (((GameSettings.settingBytes[selectedIndex
					+ 1]--) <= 0)
							? (GameTextResources.optionChoices[selectedIndex].length - 1)
							: (GameSettings.settingBytes[selectedIndex + 1]--));
			if (selectedIndex + 1 == 2) {
				GameSettings.mergeSettings(CommandListener2.settingPresets[GameSettings.settingBytes[2]]);
				break;
			}
            if (selectedIndex + 1 != 1 || GameCanvas.world.level >= 21) {
                break;
            }
            GameSettings.settingBytes[selectedIndex + 1] = 0;
            break;
		}
		case 65536: {
			// steps the chosen option forward by one, wrapping to the first choice
			GameSettings.settingBytes[selectedIndex + 1] = (byte) (((GameSettings.settingBytes[selectedIndex
					+ 1]++) >= GameTextResources.optionChoices[selectedIndex].length - 1) ? 0
							: (GameSettings.settingBytes[selectedIndex + 1]++));
			if (selectedIndex + 1 == 2) {
				GameSettings.mergeSettings(CommandListener2.settingPresets[GameSettings.settingBytes[2]]);
				break;
			}
            if (selectedIndex + 1 != 1 || GameCanvas.world.level >= 21) {
                break;
            }
            GameSettings.settingBytes[selectedIndex + 1] = 0;
            break;
		}
		case 131072:
		case 262144: {
			if (activeTab != 122) {
				GameSettings.restoreState(0, true);
			} else {
				this.resetGame();
			}
			for (int n = 0; n < CommandListener2.settingPresets[3].length; ++n) {
                CommandListener2.settingPresets[3][n] = -1;
            }
			break;
		}
		case 524288: {
			if (CommandListener2.settingPresets[3][2] != -1) {
				GameSettings.mergeSettings(CommandListener2.settingPresets[3]);
			} 
			for (int n = 0; n < CommandListener2.settingPresets[3].length; ++n) {
                CommandListener2.settingPresets[3][n] = -1;
            }
			if (activeTab != 122) {
				activeTab = 24;
				break;
			} 
			activeTab = 112;
			break;
		}
		}
	}

	private void handleScrollKey(int key) {
		switch (key) {
		case 8192:
			if (--this.menuIndex2 < 0) {
                this.menuIndex2 = (byte) (this.options2.length - 1);
            }
            break;
		case 16384:
			if (++this.menuIndex2 > this.options2.length - 1) {
                this.menuIndex2 = 0;
            }
            break;
		case 524288:
			busy3 = false;
			checkMode = false;
			break;
		}
	}

	public final int inputDigit(int key) {
		for (byte b = 0; b < 9; ++b) {
			if (key == GameCanvas.keyCodes[b]) {
				this.amount = this.amount * 10 + b + 1;
				if (this.amount > this.maxNumber) {
                    this.amount = this.maxNumber;
                }
                break;
			}
            if (key == 2) {
                this.amount *= 10;
                if (this.amount > this.maxNumber) {
                    this.amount = this.maxNumber;
                }
                break;
            }
		}
        switch (key) {
            case 16384: {
                if (--this.amount < 0) {
                    this.amount = 0;
                }
                break;
            }
            case 8192: {
                ++this.amount;
                if (this.amount > this.maxNumber) {
                    this.amount = this.maxNumber;
                }
                break;
            }
            case 32768: {
                this.amount += 10;
                if (this.amount == 0) {
                    this.amount = 10;
                }
                if (this.amount > this.maxNumber) {
                    this.amount = this.maxNumber;
                }
                break;
            }
            case 65536: {
                if ((this.amount -= 10) < 0) {
                    this.amount = 0;
                }
                break;
            }
            case 262144: {
                GameCanvas.awaitingAmount = false;
                return this.amount;
            }
            case 524288: {
                this.amount = 0;
                GameCanvas.awaitingAmount = false;
                return this.amount;
            }
        }
		return -1;
	}

	static {
		GameCanvas.activeTab = -1;
		GameCanvas.npcTable = new Hashtable();
		GameCanvas.charWidth = (byte) GameCanvas.defaultFont.charWidth('\u7e41');
		GameCanvas.fontSize = 16;
		GameCanvas.screenWidth2 = 320;
		GameCanvas.screenHeight3 = 240;
		GameCanvas.targetFps = 90;
		GameCanvas.version = "7.1";
		GameCanvas.serverAddress2 = "localhost:28666~0";
		keyCodes = new int[] { 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096 };
	}
}
