import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable {
	public static int frameRate = 90;
	public static String version = "7.1";
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int realWidth = 240;
	public static int realHeight = 320;
	public static String serverAddress = "localhost:28666~0";
	public static byte[] assetBytes;
	public static String[] stringTable;

	public FormScreen menuRenderer;
	public GameMenu gameMenu = new GameMenu(this);
	public AutoSetupScreen commands = new AutoSetupScreen();
	public MenuController2 ImageRenderer;
	public ChatPanel menu;
	public MenuController menuController;

	public static byte charWidth = (byte) FontHolder.font.charWidth('\u7e41');
	public static byte fontHeight = (byte) FontHolder.font.getHeight();
	static byte mode;
	static SoundPlayer assets;
	boolean active = false;
	byte stage = 0;
	public int counter;

	public static boolean busy;
	public static boolean light = true;
	public static boolean paintEnabled;
	public static boolean showMiniMap;
	public static boolean inMap;
	public static boolean tradeOpen;
	public static boolean bankOpen;
	public static boolean isLoading;
	public static boolean isLockKey;
	public static boolean isDance;
	public static boolean confirmOpen;
	public static boolean optionsOpen;
	public static boolean checkMode;
	public static boolean keepCache;
	public static boolean flagRaised;
	public static boolean autoMove;
	public static boolean menuOpen;
	public static boolean ready;

	public static byte cellSize = 30;
	public static byte gridSize = 12;
	public static int showLayer;
	public static int frameCounter;
	public static int screenId = -1;
	public static Graphics g;
	public static StringBuffer stringBuffer = new StringBuffer();
	static GameCanvas instance;
	static GamePacketHandler messenger;
	static TileMap boardState;
	static MapUnit world;

	public static boolean lowMemory = false;
	private boolean dirty;

	public byte menuIndex;
	public byte flashTimer;
	short selectedIndex;
	short itemCount;
	int pageIndex;
	byte cursorRow;
	byte slotCount;
	public byte state = 0;
	public static short combo = 0;
	public static short critCnt = 0;
	public static short cooldown = 0;
	private byte effect = 0;
	public short reviveCount;

	public short[] partIndices;

	public byte[] selectionData;

	public PageManager chatPanel;
	ItemDrop[] drops;
	int[] slotItems;
	byte[] cellTypes;
	byte[] cellFlags;
	String[] skillNames;
	public static byte cursorTimer;
	private String message;
	private short messageX;
	private short messageY;
	String[] closePanels;
	public int menuIndex2;
	private static Image cachedFrame;

	public static AnimationLoader fxPlayer;

	private void handleKey3(int key) {
		if (key != 1 && DataLoader.locked) {
			DataLoader.checkTimeout();
			AutoSetupScreen.drawLoadingProgress();
		} else {
			if (cellSize <= 0) {
				clearSprites();
			}
			if (gridSize <= 0) {
				clearTiles();
			}
			if (checkMode) {
				commands.paintCheckPage();
			} else {
				switch (key) {
					case 0:
					case 1:
					case 8:
					case 9:
					case 13:
					case 30:
					case 49:
					case 60:
					case 62:
					case 63:
					case 112:
						gameMenu.render();
						break;
					case 2:
					case 122:
						commands.drawSettings();
						break;
					case 4:
					case 21:
					case 24:
					case 50:
					case 61:
					case 118:
					case 160:
					case 210:
					case 213:
					case 252:
						refreshScreen();
						if (key == 61) {
							commands.drawColorPalette();
						}
						break;
					case 5:
						commands.drawOptionList(true);
						break;
					case 11:
						commands.drawSubMenu();
						break;
					case 12:
						commands.drawOptionList(false);
						break;
					case 22:
						commands.drawGridPicker();
						break;
					case 23:
						commands.drawChatHistory();
						break;
					case 35:
						commands.drawTwoColumnPanel();
						break;
					case 36:
					case 37:
					case 38:
						commands.paintInfoPage();
						break;
					case 39:
						commands.drawShopMenu();
						break;
					case 40:
					case 310:
						commands.drawKeyBindings();
						break;
					case 41:
						commands.drawFrameWithTitle("Th\u00f4\u0301ng k\u00ea l\u01b0u l\u01b0\u01a1\u0323ng");
						UiPainter.drawTextWithColor(stringBuffer.delete(0, stringBuffer.length())
								.append("L\u01b0u l\u01b0\u01a1\u0323ng g\u01b0\u0309i l\u00e2\u0300n na\u0300y:").append(GameSettings.unusedIntA / 1024).append("K").toString(), screenWidth / 2, 50, 17, 0);
						UiPainter.drawTextWithColor(stringBuffer.delete(0, stringBuffer.length())
								.append("L\u01b0u l\u01b0\u01a1\u0323ng nh\u00e2\u0323n l\u00e2\u0300n na\u0300y:").append(GameSettings.unusedIntB / 1024).append("K").toString(), screenWidth / 2, 70, 17, 0);
						UiPainter.drawTextWithColor(sharedBuffer()
								.append("T\u00f4\u0309ng th\u01a1\u0300i gian ch\u01a1i:").append(GameSettings.sessionCount / 3600).append("Gi\u01a1\u0300")
								.append(GameSettings.sessionCount % 3600 / 60).append("Phu\u0301t").append(GameSettings.sessionCount % 60).append("Gi\u00e2y").toString(), screenWidth / 2, 100, 17, 0);
						UiPainter.drawTextWithColor(stringBuffer.delete(0, stringBuffer.length())
								.append("T\u00f4\u0309ng l\u01b0u l\u01b0\u01a1\u0323ng g\u01b0\u0309i:").append(GameSettings.totalTime / 1024L).append("K").toString(), screenWidth / 2, 120, 17, 0);
						UiPainter.drawTextWithColor(stringBuffer.delete(0, stringBuffer.length())
								.append("T\u00f4\u0309ng l\u01b0u l\u01b0\u01a1\u0323ng nh\u00e2\u0323n:").append(GameSettings.lastTime / 1024L).append("K").toString(), screenWidth / 2, 140, 17, 0);
						commands.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
						break;
					case 53:
						commands.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
						break;
					case 54:
						commands.paintEnhancePage();
						break;
					case 55:
						commands.drawEquipMenu();
						break;
					case 56:
						commands.drawRefineMenu();
						break;
					case 57:
						commands.paintGemPage();
						break;
					case 58:
						commands.drawRankMenu();
						break;
					case 121:
						commands.drawListMenu();
						break;
					case 161:
						if (inMap) {
							refreshScreen();
						} else {
							gameMenu.drawVersion();
						}
						break;
					case 271:
						commands.drawHeader();
						break;
					case 300:
						commands.drawWarehouse();
						break;
					case 320:
						commands.drawSetupMenu();
						break;
					default:
						break;
				}

				if (key == 4) {
					world.handleTouch();
				}
				if (--cursorTimer > 0 && message.length() > 0) {
					commands.drawText(PathFinder.wrapText(message, screenWidth), messageX, messageY, -1);
				}
				if (dirty) {
					commands.drawPreviewButtons();
				}
				if (bankOpen) {
					commands.drawSelectionMenu();
				}
				if (effect != 0) {
					if (critCnt <= 0) {
						effect = 0;
						busy = false;
						cooldown = 0;
					} else if (combo < critCnt) {
						combo++;
						UiPainter.drawMiniBar(combo, critCnt);
					} else {
						switch (this.effect) {
							case 2:
								world.resetToSpawn();
								break;
							default:
								break;
						}
						combo = critCnt;
						cooldown = 0;
						busy = false;
						effect = 0;
					}
				} else {
					commands.drawTimedMessage();
					if (menu != null) {
						menu.updateTipScroll();
					}
				}
				if (optionsOpen) {
					if (showLayer != 524288) {
						showLayer = 0;
					}
					if (closePanels == null) {
						optionsOpen = false;
					} else {
						menuIndex2 = commands.showPopupMenu(0, screenHeight - closePanels.length * (fontHeight + 2) - 26,
								menuIndex2, closePanels);
					}
				} else if (menuOpen) {
					if (showLayer != 524288) {
						showLayer = 0;
					}
					commands.drawChoiceMenu();
				}

				if (confirmOpen) {
					showLayer = 0;
					commands.drawConfirmDialog();
				}
				if (tradeOpen && state != 5) {
					showLayer = 0;
					commands.drawMessageBox();
				} else if (world != null && world.isReady() && reviveCount > 0 && !busy) {
					showDialog("Ba\u0323n \u0111a\u0303 bi\u0323 ch\u00ea\u0301t. Ba\u0323n co\u0301 xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303 kh\u00f4ng?Phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303 se\u0303 kh\u00f4ng la\u0300m a\u0309nh h\u01b0\u01a1\u0309ng \u0111\u00ea\u0301n \u0111\u00f4\u0323 b\u00ea\u0300n cu\u0309a trang bi\u0323, kh\u00f4ng th\u00ea\u0309 m\u00e2\u0301t BUFF. Cho\u0323n hu\u0309y bo\u0309 se\u0303 quay la\u0323i nghi\u0303a \u0111i\u0323a phu\u0323c h\u00f4\u0300i, BUFF se\u0303 m\u00e2\u0301t, nh\u01b0ng se\u0303 \u0111\u01b0\u01a1\u0323c v\u00f4 \u0111i\u0323ch trong 10 gi\u00e2y ",
							(byte) 10);
				}

				if (menu != null) {
					menu.drawPendingText();
				}
				if (keepCache) {
					g.setColor(0x604B48);
					g.fillRect(0, (realHeight >> 1) - 25, screenWidth, 70);
					String body1 = GameTextResources.reconnectTexts[0];
					for (int pl = 0; pl < frameCounter % 20; pl++) {
						if (pl % 4 == 0) {
							body1 += ".";
						}
					}
					UiPainter.drawTextWithColor(body1,
							(realWidth - PathFinder.stringWidth(body1)) >> 1, (realHeight >> 1) - 20, 20, 0xB);
					String body2 = GameTextResources.reconnectTexts[1];
					UiPainter.drawTextWithColor(body2,
							(realWidth - PathFinder.stringWidth(body2)) >> 1, realHeight >> 1, 20, 0xB);
					String body3 = GameTextResources.reconnectTexts[2];
					UiPainter.drawTextWithColor(body3,
							(realWidth - PathFinder.stringWidth(body3)) >> 1, (realHeight >> 1) + 20, 20, 0xB);
				}
				if (flashTimer > 0) {
					flashTimer--;
					if (world == null || !world.isEnabled(11) || key == 4) {
						if (flashTimer == 0) {
							fillBackground(g, 255 << 16, 0, 0, realWidth, realHeight);
						}
					}
				}
				// Blinking red border while health is below a tenth
				if (inMap && world != null && world.health > 0 && (((world.health * 10) < world.maxHealth)) &&
						((frameCounter / 3 % 2) == 0)) {
					g.setColor(0xff0000);
					g.drawRect(0, 0, realWidth - 1, realHeight - 1);
				}
			}
		}
	}

	public final void resetSelection(byte index, byte offset, byte page) {
		dirty = true;
		this.menuIndex = index;
		System.arraycopy(world.stats, 0, this.selectionData, 0, world.stats.length);
		if (offset < 0) {
			offset = 0;
		}
		if (page <= 0) {
			page = (byte) (1 + world.stats[0]);
		}
		this.selectionData[2] = offset;
		this.selectionData[3] = page;
	}

	public static void drawCursorIcon(int centerX, int centerY) {
		if (cachedFrame == null) {
			Graphics gc;
			cachedFrame = Image.createImage(25, 15);
			gc = cachedFrame.getGraphics();
			gc.setColor(0x44444444);
			gc.fillArc(0, 0, 25, 15, 0, 360);
			cachedFrame = ImageUtil.setAlpha(cachedFrame, 120);
		}
		ImageUtil.drawImage(g, cachedFrame, centerX, centerY, 3);
	}

	public final void TileMapPaint(int screenX, int screenY, boolean useTileMap) {
		if (useTileMap) {
			commands.drawRoundedPanelDefault(screenX - 50, screenY - 80, 100, 100);
		}
		if (dirty) {
			return;
		}
		drawCursorIcon(screenX, screenY);
		drawTile(screenX, screenY, partIndices, selectionData);
		int action = (selectionData[1]);
		if (AnimationLoader.canDrawFrame(AnimationLoader.animations[action], partIndices)) {
			int p = (frameCounter / 16 % 2) == 0 ? 6 : 0;
			AnimationLoader.setPartIndices(AnimationLoader.animations[action], partIndices, p);
			if (partIndices[0] == 6) {
				AnimationLoader.setPartIndices(AnimationLoader.animations[action], partIndices, 0);
				return;
			}
			pageIndex++;
			if (pageIndex > 2) {
				pageIndex = 0;
				AnimationLoader.setPartIndices(AnimationLoader.animations[action], partIndices, 6);
			}
		}
	}

	public final void drawLabel(int index, String text, int x, int y, int iconType, int textColor, String background) {
		UiPainter.drawMarker(x, y);
		if (this.slotItems[index] > 0) {
			commands.drawItemIcon(x, y, cellTypes[index], cellFlags[index], UiPainter.parseColorCode(this.skillNames[index]), false);
			UiPainter.drawText(this.skillNames[index] + background, x + iconType, y, textColor);
		} else {
			UiPainter.drawTextWithColor(text, x + iconType, y, 20, textColor);
		}
	}

	public static void drawCheckerPattern(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xBBBBBB);
		for (int row = 0; row < 6; row++) {
			g.drawLine(x + 2, y + 4 + (row * 3), x + 4 + (row * 3), y + 2);
			if (row != 0) {
				g.drawLine(x + 2 + (row * 3), y + 25 - 9, x + 25 - 9, y + 2 + (row * 3));
			}
		}
	}

	public final int filterSlot(int size, int min) {
		if (this.slotItems == null) {
			return min;
		}
		for (int idx = 0; idx < slotCount; idx++) {
			if (size == this.slotItems[idx]) {
				return -1;
			}
		}
		return min;
	}

	public final void drawSlotFrame(int itemCode, int type, int frame, int x, int y, int slotIndex) {
		Image frameImage = GameCanvas.getBitmap(this.selectedIndex == type ? 55 : 54);
		ImageUtil.drawImage(g, frameImage, x, y, 20);
		g.setColor(0);
		if (type != -1) {
			if (flagRaised) {
				// The highlight runs over the slots in slowing rounds, then the picked slot is sent
				boolean found;
				if (itemCount != frameCounter) {
					if (frameCounter / frame < 3) {
						found = frameCounter % frame == type ? true : false;
						if (found) {
							itemCount = (short) frameCounter;
						}
					} else if (frameCounter / frame < 6) {
						if (frameCounter / frame == 3 && frameCounter % frame == 0) {
							pageIndex = (byte) (((frameCounter >> 1) % frame) -
									((this.selectedIndex + 1) % frame));
						}
						pageIndex = (byte) ((pageIndex < 0 ? (frame - pageIndex) : pageIndex));
						found = ((frameCounter >> 1) % frame) == ((type - pageIndex) < 0 ? ((type - pageIndex) + frame) : (type - pageIndex)) ? true : false;
						if (found) {
							itemCount = (short) frameCounter;
						}
					} else if (frameCounter / frame < 9) {
						if (frameCounter / frame == 6 && frameCounter % frame == 0) {
							pageIndex = (byte) (((frameCounter >> 2) % frame) -
									((this.selectedIndex + 1) % frame));
							cursorRow = (byte) MathUtil.randomRange(0, 10);
						}
						pageIndex = (byte) (pageIndex < 0 ? (frame - pageIndex) : pageIndex);
						found = ((frameCounter >> 2) % frame) == ((type - pageIndex) < 0 ? ((type - pageIndex) + frame) : (type - pageIndex)) ? true : false;
						if (found) {
							itemCount = (short) frameCounter;
						}
					} else if (frameCounter / frame < (9 + cursorRow)) {
						if (frameCounter / frame == 9 && frameCounter % frame == 0) {
							pageIndex = (byte) (((frameCounter >> 3) % frame) -
									((selectedIndex + 1) % frame));
						}
						pageIndex = (byte) ((pageIndex < 0 ? Math.abs(pageIndex) : pageIndex));
						found = ((frameCounter >> 3) % frame) == ((type - pageIndex) < 0 ? ((type - pageIndex) + frame) : (type - pageIndex)) ? true : false;
						if (found) {
							slotItems[slotCount] = itemCode;
							itemCount = (short) frameCounter;
						}
					} else {
						if ((frameCounter / frame) >= (9 + cursorRow)) {
							String packet = "S:15300&" + slotCount;
							GamePacketHandler.sendRaw(messenger, packet);
							busy = true;
							flagRaised = false;
						}
						found = false;
					}
				} else {
					found = false;
				}
				if (found) {
					g.setColor(0xFF0000);
					selectedIndex = (short) type;
				}
			}
			if (!autoMove) {
				UiPainter.drawIcon(x + 9, y + 9, 1, 13, 20);
			} else if (type < ((this.cellTypes.length)) && type < ((this.cellFlags.length))) {
				commands.drawItemIcon(x + 9, y + 9, this.cellTypes[type], this.cellFlags[type], -1, false);
			}
		}
	}

	private void refreshScreen() {
		if (screenId == 21 && chatPanel != null && chatPanel.confirm(true)) {
			world.startNextAction();
			return;
		}
		boolean showMap = (boardState != null && inMap);
		if (showMap) {
			flushSave();
			boardState.paint();
			world.drawProgress();
			boardState.drawObjects(true);// 画特效后
			if (GameSettings.settingBytes != null) {
				commands.drawMinimap(screenWidth, 0,
						GameSettings.settingBytes != null && (GameSettings.settingBytes[4] == 0 || GameSettings.settingBytes[4] == 2));
			}// 小地图后

			commands.drawPanel(0, 0);
			commands.drawActionBar(g);
		}
		commands.drawChatControls();
		if (screenId == 21 && chatPanel != null) {
			chatPanel.confirm(false);
		}
		if (screenId == 24) {
			ImageRenderer.select();
		}
		world.startNextAction();
	}

	public final int countSlots(boolean invert) {
		int cnt = 0;
		int i;
		if (invert) {
			for (i = 0; i < this.slotItems.length; i++) {
				if (this.slotItems[i] > 0) {
					cnt++;
				}
			}
		} else {
			for (i = 0; i < this.drops.length; i++) {
				if (this.drops[i] == null || this.drops[i].autoFight == 0) {
					continue;
				}
				cnt++;
			}
		}

		return cnt;
	}

	private static void flushSave() {
		// Networking (packet 9104)
		if (inMap && lowMemory) {
			ByteArrayOutputStream stream = messenger.beginPacket(9104);
			PacketClient.writeByte(stream, 1);
			messenger.sendPacket(stream);
			lowMemory = false;
		}
	}
}
