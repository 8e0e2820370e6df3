import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;

public final class GameMenu implements FontHolder, GameConstants, ScreenLayout, ResourceConstants {

	public GameMenu(GameCanvas game) {
		this.game = game;
	}

	public static void drawPanel(int x, int y, int w, int h, boolean vertical) {
		GameCanvas.graphics.setColor(0xede4cf);
		GameCanvas.graphics.fillRect(x, y, w, h);
		Image image = GameCanvas.getBitmap(43);
		if (vertical) {
			for (int j = y; j < y + h; j += image.getWidth()) {
				int k = Math.min(image.getWidth(), y + h - j);
				ImageUtil.drawRegionImage(GameCanvas.graphics, image, 0, 0, k, image.getHeight(), 6, x, j, 20);
				ImageUtil.drawRegionImage(GameCanvas.graphics, image, 0, 0, k, image.getHeight(), 5, x + w + 1, j, 24);
			}

		} else {
			for (int k = x; k < x + w; k += image.getWidth()) {
				int l = Math.min(image.getWidth(), x + w - k);
				ImageUtil.drawRegionImage(GameCanvas.graphics, image, 0, 0, l, image.getHeight(), 2, k, y, 20);
				ImageUtil.drawRegionImage(GameCanvas.graphics, image, 0, 0, l, image.getHeight(), 3, k, y + h + 1, 36);
			}

		}
		GameCanvas.graphics.setColor(4);
		GameCanvas.graphics.drawRect(x, y, w, h);
	}

	private void handleSpiritKey(int key) {
		if (this.game.battleMode && key != 0x40000 && key != 0x20000) {
			this.game.moveGridCursor(key);
			return;
		}
		switch (key) {
			case 0x2000: {
				if (editing)
					cursor = --cursor < 7 ? 7 : cursor;
				GameCanvas.cursorTimer = 30;
				break;
			}

			case 0x4000: {
				if (editing)
					cursor = ++cursor > 10 ? 10 : cursor;
				GameCanvas.cursorTimer = 30;
				break;
			}

			case 0x8000: {
				if (editing) {
					if (cursor < 6) {
						editing = false;
					} else if (this.game.cellCosts[cursor - 6] > 0) {
						this.game.cellCosts[cursor - 6]--;
						this.game.cellCosts[0]++;
					}
				} else if (cursor > 0 && cursor < 7) {
					cursor--;
				}
				GameCanvas.optionsOpen = false;
				break;
			}

			case 0x10000: {
				if (editing) {
					if (cursor < 6) {
						editing = false;
					} else if (this.game.cellCosts[0] > 0) {
						this.game.cellCosts[cursor - 6]++;
						this.game.cellCosts[0]--;
					}
				} else if (cursor >= 0 && cursor < 6) {
					cursor++;
				}
				GameCanvas.optionsOpen = false;
				break;
			}

			case 131072:
			case 262144: {
				if (this.game.battleMode) {
					int ei = this.game.moveGridCursor(131072);
					if (this.game.items[ei].id <= 0)
						return;
					if (this.game.giftOpen)
						this.game.messenger.sendRaw(this.game.messenger, new StringBuffer("S:14508&").append(this.game.cellCosts[5]).append("&").append(this.game.items[ei].id).append("&").append(cursor).toString());
					else
						this.game.messenger.sendRaw(this.game.messenger, new StringBuffer("S:14507&0&3&").append(this.game.cellCosts[5]).append("&").append(this.game.items[ei].id).append("&").append(cursor).toString());
					GameCanvas.battleMode = false;
					this.game.awaitingAmount = false;
					this.game.giftOpen = false;
					this.game.keysLocked = false;
					this.game.autoFight = false;
					return;
				}
				if (GameCanvas.optionsOpen) {
					GameCanvas.optionsOpen = false;
					// Kiểm tra slot đang chọn
					if (cursor < this.game.cellValues.length && this.game.matchInput("Ki\u00ea\u0309m tra")) {
						this.game.messenger.sendRaw(this.game.messenger, new StringBuffer("S:13524&2&0&").append(this.game.cellValues[cursor]).append("&").append(this.game.cellCosts[5]).toString());
					} else if (this.game.matchInput("M\u01a1\u0309 ch\u00f4\u0303 tr\u00f4\u0301ng ")) {
						String petname = this.game.slotNames[0];
						petname = petname.substring(0, petname.indexOf(" "));
						this.game.openText(new StringBuffer(GameTextResources.spiritTexts[0]).append(petname).append(GameTextResources.spiritTexts[1]).toString(), (byte) 2);
						GameCanvas.confirmPending2 = true;
					} else if (this.game.matchInput("Thay \u0111\u00f4\u0309i") || this.game.matchInput("Ho\u0323c")) {
						GameCanvas.busy = true;
						this.game.messenger.sendRaw(this.game.messenger, "S:12214&2");
					} else if (this.game.matchInput("L\u01b0u") && this.game.cellCosts[0] < this.game.slotCounts[7]) {
						this.game.messenger.sendSpiritPoints();
					} else if (this.game.matchInput("\u0110\u00f4\u0300 \u0103n cho v\u00e2\u0323t nu\u00f4i")) {
						GameCanvas.busy = true;
						this.game.giftOpen = true;
						this.game.messenger.sendRaw(this.game.messenger, "S:12214&3");
					} else if (this.game.matchInput("Ph\u00f4\u0301i \u0111i\u00ea\u0309m")) {
						editing = true;
						cursor = 7;
					} else if (this.game.matchInput("Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i")) {
						this.game.openText(GameTextResources.spiritTexts[2], (byte) 2);
					}
				} else if (cursor == 0 && !editing) {
					this.game.openOptions(new String[]{"Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", "Ph\u00f4\u0301i \u0111i\u00ea\u0309m"}, -1);
				} else if (cursor < 7) {
					if (this.game.slotCounts[cursor] == -1) {
						// Slot trống -> hiển thị tùy chọn mở chỗ trống
						this.game.openOptions(new String[]{"M\u01a1\u0309 ch\u00f4\u0303 tr\u00f4\u0301ng "}, -1);
					} else if (this.game.slotCounts[cursor] > 0) {
						this.game.openOptions(new String[]{"Ki\u00ea\u0309m tra", "Thay \u0111\u00f4\u0309i"}, -1);
					} else {
						this.game.openOptions(new String[]{"Ho\u0323c"}, -1);
					}
				} else if (cursor >= 7 && editing) {
					this.game.openOptions(new String[]{"L\u01b0u"}, -1);
				}
				return;
			}
			case 0x80000: {
				if (this.game.battleMode) {
					this.game.battleMode = false;
					this.game.giftOpen = false;
					this.game.keysLocked = false;
					this.game.autoFight = false;
					return;
				}
				if (actionsShown) {
					actionsShown = false;
					return;
				}
				if (editing) {
					editing = false;
					if (cursor >= 7)
						cursor = 0;
					this.game.cellCosts[0] = this.game.slotCounts[7];
					for (int i = 1; i < 5; i++) {
						this.game.cellCosts[i] = 0;
					}

				} else {
					GameCanvas.gameState = 24;
				}
			}
			break;
		}
	}

	private void handleStatsKey(int key) {
		if (GameCanvas.optionsOpen && (key == 0x20000 || key == 0x40000)) {
			if (game.matchInput("Ph\u00f4\u0301i \u0111i\u00ea\u0309m")) {
				editing = true;
			} else if (game.matchInput("T\u00e2\u0309y Tu\u0309y")) {
				GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12811&0");
			}
			GameCanvas.optionsOpen = false;
			return;
		}
		switch (key) {
			case 0x2000: {
				if (editing && --cursor < 0)
					cursor = 3;
				break;
			}

			case 0x4000: {
				if (editing && ++cursor > 3)
					cursor = 0;
				break;
			}

			case 0x20000:
			case 0x40000: {
				if (editing) {
					int i = 0;
					for (int j = 0; j < 4; j++)
						i += points[j];

					if (i > 0) {
						game.openText("L\u01b0u \u0111i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh hay kh\u00f4ng?", (byte) 2);
						break;
					} else {
						editing = false;
						return;
					}
				} else {
					game.openOptions(new String[]{"Ph\u00f4\u0301i \u0111i\u00ea\u0309m", "T\u00e2\u0309y Tu\u0309y"}, -1);
					return;
				}
			}

			case 0x1000: {
				if (!editing) {
					game.applyState(21);
					game.pageManager.currentIndex = 1;
				}
				break;
			}

			case 0x800: {
				if (!editing) {
					game.applyState(21);
					game.pageManager.currentIndex = 3;
				}
				break;
			}

			case 0x8000: {
				if (editing && points[cursor] > 0) {
					points[cursor]--;
					points[4]++;
				}
			}
			break;

			case 0x10000: {
				if (editing && points[4] > 0) {
					points[cursor]++;
					points[4]--;
				}
			}
			break;

			case 0x80000: {
				if (editing)
					editing = false;
				else
					GameCanvas.gameState = 24;
				break;
			}
		}
	}

	final void saveStats() {
		editing = false;
		// Send the allocated attribute points
		ByteArrayOutputStream bout = GameCanvas.messenger.beginPacket(2114);
		for (int i = 0; i < 4; i++) {
			PacketClient.writeInt(bout, points[i]);
		}
		GameCanvas.messenger.sendPacket(bout);
	}

	public final int drawOptionMenu(int x, int y, int selected, String options[], boolean arrows) {
		int contentWidth = options.length * GameCanvas.charWidth + 53;
		int maxLen = GameCanvas.charHeight * 3 + 20;
		for (int i = 0; i < options.length; i++)
			if (maxLen < options[i].length() * GameCanvas.charHeight + 20)
				maxLen = options[i].length() * GameCanvas.charHeight + 20;

		drawPanel(x, y, contentWidth, maxLen, true);
		if (arrows)
			game.painter.drawArrowPair(true, x - 7, y + maxLen / 2 - 5, contentWidth + 15);
		x += 15;
		int selectorX = x + (options.length - selected - 1) * (GameCanvas.charHeight + 8) - 4;

		Image selector = GameCanvas.getBitmap(44);
		ImageUtil.drawImage(GameCanvas.graphics, selector, selectorX, y + 5, 20);
		if (maxLen > selector.getHeight())
			ImageUtil.drawImage(GameCanvas.graphics, selector, selectorX, y + maxLen - 5, 36);
		if (GameCanvas.checkHitArea(selectorX, y, selector.getWidth(), maxLen))
			GameCanvas.touchKey = 0x20000;
		int midY = y + maxLen / 2;
		for (int i = 0; i < options.length; i++) {
			GameCanvas.graphics.setColor(selected != i ? 0 : 0xffffff);
			for (int j = 0; j < options[i].length(); j++)
				PathFinder.drawString(options[i].substring(j, j + 1), x + (options.length - i - 1) * (GameCanvas.charHeight + 8), midY + j * (GameCanvas.charWidth + 1) - (options[i].length() * (GameCanvas.charWidth + 1) / 2), 20);

			if (GameCanvas.checkHitArea(x + (options.length - i - 1) * (GameCanvas.charHeight + 8), midY - maxLen / 2, GameCanvas.charHeight, maxLen))
				selected = i;
		}

		return selected;
	}

	public final void drawBanner(int y, String text) {
		UiPainter.drawFramedBox(0, y, ScreenLayout.screenWidth, 80);
		Image banner = GameCanvas.getBitmap(47);
		GameCanvas.graphics.setColor(0xd16262);
		GameCanvas.graphics.fillRect(0, ScreenLayout.screenHeight - banner.getHeight() - 6, GameCanvas.screenWidth, 6);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawRect(0, ScreenLayout.screenHeight - banner.getHeight() - 6, GameCanvas.screenWidth - 1, 5);
		ImageUtil.drawRegionImage(GameCanvas.graphics, banner, 0, 0, banner.getWidth(), banner.getHeight(), 0, 0, ScreenLayout.screenHeight - banner.getHeight(), 20);
		Image cornerTR = GameCanvas.getBitmap(45);
		ImageUtil.drawRegionImage(GameCanvas.graphics, cornerTR, 0, 0, cornerTR.getWidth(), cornerTR.getHeight(), 0, 0, ScreenLayout.screenHeight - 5, 36);
		ImageUtil.drawRegionImage(GameCanvas.graphics, cornerTR, 0, 0, cornerTR.getWidth(), cornerTR.getHeight(), 2, ScreenLayout.screenWidth, ScreenLayout.screenHeight - 5, 40);
		ImageUtil.drawRegionImage(GameCanvas.graphics, cornerTR, 0, 0, cornerTR.getWidth(), cornerTR.getHeight(), 0, 0, y, 36);
		game.painter.drawStatusText(text, 0, y, 36, 0xffffff);
	}

	public final void drawVersion() {
		UiPainter.drawTextCentered("Phi\u00ean ba\u0309n2.01", 0, GameCanvas.viewHeight - 3, 0xffffff, 0, 36);
		game.painter.drawMessageBox();
	}

	public final void handleKey(int key) {
		switch (GameCanvas.gameState) {
			case 1:
				if (GameCanvas.handshaking) {
					return;
				}
				switch (key) {
					case 32768:
					case 8192: {
						--this.cursor;
						if (this.cursor < 0) {
							this.cursor = this.tab == 0 ? 2 : 4;
						}
						break;
					}

					case 65536:
					case 16384: {
						this.cursor++;
						if (this.cursor > (this.tab == 0 ? 2 : 4)) {
							this.cursor = 0;
						}
						break;
					}

					case 131072:
					case 262144: {
						if (this.tab == 0) {
							switch (this.cursor) {
								case 0: {
									GameCanvas.inBattle = true;
									if (GameSettings.loadPlayer()) {
										GameCanvas.friendsOpen = true;
										DataLoader.request(true, (byte) 3, true, true, null);
										GameCanvas.gameState = 112;
									} else {
										this.game.openText(GameTextResources.logoutTexts[0], (byte) 0);
										this.cursor = 1;
									}
									break;
								}
								case 1: {
									GameCanvas.inBattle = false;
									this.game.changeState(112);
									break;
								}
								case 2: {
									this.game.changeScreen((byte) 0);
									break;
								}
								default: {
									break;
								}
							}
						} else {
							switch (this.cursor) {
								case 0: {
									this.game.openText(GameTextResources.logoutTexts[1], (byte) 2);
									break;
								}
								case 1: {
									GameSettings.loadPlayer();
									GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:14302&0&" + GameSettings.loginName + "&" + GameCanvas.messenger.state);
									GameCanvas.busy = true;
									GameCanvas.guildOpen = true;
									break;
								}
								case 2: {
									this.game.changeScreen((byte) 26);
									break;
								}
								case 3: {
									this.game.applyState(5);
									break;
								}
								case 4: {
									this.game.applyState(3);
									break;
								}
							}

						}
						break;
					}

					case 524288: {
						this.tab = ++this.tab % 2;
						this.cursor = 0;
						break;
					}
				}
				break;
			case 8: {
				switch (key) {
					case 8192:
					case 16384: {
						this.onGenderRow = !this.onGenderRow;
						break;
					}
					case 32768: {
						if (this.onGenderRow) {
							this.tab++;
							if (this.tab > 1) {
								this.tab = 0;
							}
						} else {
							this.cursor++;
							if (this.cursor > 2) {
								this.cursor = 0;
							}
						}
						break;
					}
					case 0x10000: {
						if (this.onGenderRow) {
							this.tab--;
							if (this.tab < 0) {
								this.tab = 1;
							}
						} else {
							this.cursor--;
							if (this.cursor < 0) {
								this.cursor = 2;
							}
						}
						break;
					}
					case 0x40000: {
						this.firstText = String.valueOf(this.cursor);
						this.secondText = String.valueOf(this.tab);
						this.game.applyState(115);
						break;
					}
					case 0x80000: {
						this.game.changeState(9);
						break;
					}
				}
				break;
			}

			case 9: {
				if (this.actionsShown) {
					switch (key) {
						case 8192: {
							if (this.actionsShown) {
								this.subCursor--;
								if (this.subCursor < 0) {
									this.subCursor = 2;
								}
							}

							if (!this.deleted[this.cursor]) {
								this.game.openDialog(GameTextResources.characterTips[this.subCursor], true);
								return;
							}
							return;
						}
						case 16384: {
							if (this.actionsShown) {
								this.subCursor++;
								if (this.subCursor > 2) {
									this.subCursor = 0;
								}
							}

							if (!this.deleted[this.cursor]) {
								this.game.openDialog(GameTextResources.characterTips[this.subCursor], true);
								return;
							}
							return;
						}
						case 0x20000:
						case 0x40000: {
							this.actionsShown = false;
							switch (this.subCursor) {
								case 0: {
									if (!this.deleted[this.cursor]) {
										GameCanvas.messenger.sendEnterGame(this.characterNames[this.cursor], false);
										DataLoader.request(true, (byte) 5, true, true, null);
										DataLoader.status = GameTextResources.loadingTexts[14];
									} else {
										this.game.openDialog(GameTextResources.restoreLabels[0], true);
									}
									break;
								}
								case 1: {
									this.game.openText(GameTextResources.restoreLabels[1], (byte) 2);
									break;
								}
								case 2: {
									this.game.openText(GameTextResources.restoreLabels[2], (byte) 2);
									break;
								}
							}
							break;
						}
						default: {
							return;
						}
						case 0x80000: {
							break;
						}
					}
					this.actionsShown = false;
					return;
				}

				switch (key) {
					case 131072: {
						if (this.characterNames[this.cursor].equals("")) {
							this.game.chatLine = "";
							this.game.changeState(8);
							return;
						}
						DataLoader.loadStep = 5;
						GameCanvas.messenger.sendEnterGame(this.characterNames[this.cursor], false);
						GameCanvas.world.extra = this.classIds[this.cursor];
						GameCanvas.world.stats[1] = this.genders[this.cursor];
						GameCanvas.world.stats[0] = this.sects[this.cursor];
						DataLoader.locked = false;
						DataLoader.request(true, (byte) 5, true, true, null);
						break;
					}
					case 262144: {
						if (this.characterNames != null && this.characterNames[this.cursor] != null && this.characterNames[this.cursor].equals("")) {
							this.game.chatLine = "";
							this.game.changeState(8);
							return;
						}
						this.actionsShown = true;

						if (!this.deleted[this.cursor]) {
							this.game.openDialog(GameTextResources.characterTips[this.game.popupCursor], true);
							return;
						}
						break;
					}
					case 0x80000: {
						try {
							if (GameCanvas.messenger.inbox != null) {
								GameCanvas.messenger.inbox.removeAllElements();
							}
							if (GameCanvas.messenger.outbox != null) {
								GameCanvas.messenger.outbox.removeAllElements();
							}
							if (GameCanvas.messenger.socket != null) {
								((Connection) GameCanvas.messenger.socket).close();
							}
							GameCanvas.messenger.socket = null;
							GameCanvas.messenger.stopWorker();
						} catch (Exception ex) {
						}

						GameCanvas.messenger.setHostAddress(GameCanvas.serverAddress);
						PacketClient.sleepMillis(100L);
						GameCanvas.messenger.sendHello();
						DataLoader.request(false, (byte) -1, false, false, null);
						return;
					}
					case 0x10000: {
						this.cursor--;
						if (this.cursor < 0) {
							this.cursor = (byte) (this.characterNames.length - 1);
						}
						if (this.cursor < this.characterNames.length) {
							this.game.setTileInfo(this.sects[this.cursor], this.genders[this.cursor], this.statC[this.cursor], this.statD[this.cursor], this.statE[this.cursor]);
							return;
						}
						break;
					}
					case 0x8000: {
						this.cursor++;
						if (this.cursor > this.characterNames.length - 1) {
							this.cursor = 0;
						}
						if (this.cursor < this.characterNames.length) {
							this.game.setTileInfo(this.sects[this.cursor], this.genders[this.cursor], this.statC[this.cursor], this.statD[this.cursor], this.statE[this.cursor]);
							return;
						}
						break;
					}
				}
				break;
			}

			case 62: {
				switch (key) {
					case 8192: {
						this.cursor--;
						if (this.cursor < 0) {
							this.cursor = 1;
						}
						break;
					}
					case 16384: {
						this.cursor++;
						if (this.cursor > 1) {
							this.cursor = 0;
						}
						break;
					}
					case 131072:
					case 262144: {
						switch (this.cursor) {
							case 0: {
								this.game.isFocused = !this.game.isFocused;
								if (this.game.isFocused && this.game.cursorY <= 0) {
									GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:14403&0&" + this.game.cellValues[0] + "&" + 1 + "&" + this.game.cellValues[1] + "&" + this.game.cellValues[2]);
								}
								break;
							}
							case 1: {
								GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:14403&0&" + this.game.cellValues[0] + "&" + 2 + "&" + this.game.cellValues[1] + "&" + (this.game.isFocused ? this.game.cellValues[2] : 0));
							}
						}

						return;
					}
					case 0x80000: {
						this.game.changeState(21);
						return;
					}
				}
				break;
			}
			case 63: {
				switch (key) {
					case 8192: {
						this.cursor--;
						if (this.cursor < 0) {
							this.cursor = 3;
						}
						break;
					}
					case 16384: {
						this.cursor++;
						if (this.cursor > 3) {
							this.cursor = 0;
						}
						break;
					}
					case 0x40000: {
						if (this.game.cellValues[this.cursor + 1] >= this.game.cellValues[5]) {
							this.game.openText("\u0110i\u00ea\u0309m tr\u01b0\u01a1\u0309ng tha\u0300nh thu\u00f4\u0323c ti\u0301nh na\u0300y \u0111a\u0303 \u0111a\u0323t t\u01a1\u0301i gi\u01a1\u0301i ha\u0323n, kh\u00f4ng th\u00ea\u0309 t\u0103ng th\u00eam n\u01b0\u0303a!", (byte) 0);
							return;
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:14404&0&" + this.game.cellValues[0] + "&" + 1 + "&" + this.cursor);
						break;
					}
					case 0x80000: {
						this.game.changeState(21);
						return;
					}
				}
				break;
			}
			case 0: {
				return;
			}

			case 13: {
				switch (key) {
					case 131072:
					case 262144: {
						GameCanvas.musicEnabled = true;
						this.game.applyState(1);
						return;
					}
					case 0x80000: {
						GameCanvas.musicEnabled = false;
						this.game.applyState(1);
						break;
					}
				}
				break;
			}

			case 30: {
				handleStatsKey(key);
				return;
			}

			case 49: {
				switch (key) {
					case 8192: {
						if (this.game.painter.neighborTable[this.cursor][0] != -1) {
							this.cursor = this.game.painter.neighborTable[this.cursor][0];
							return;
						}
						break;
					}
					case 16384: {
						if (this.game.painter.neighborTable[this.cursor][1] != -1) {
							this.cursor = this.game.painter.neighborTable[this.cursor][1];
							return;
						}
						break;
					}
					case 32768: {
						if (this.game.painter.neighborTable[this.cursor][2] != -1) {
							this.cursor = this.game.painter.neighborTable[this.cursor][2];
							return;
						}
						break;
					}
					case 65536: {
						if (this.game.painter.neighborTable[this.cursor][3] != -1) {
							this.cursor = this.game.painter.neighborTable[this.cursor][3];
							return;
						}
						break;
					}
					case 131072:
					case 262144: {
						if (GameCanvas.optionsOpen) {
							if (this.game.matchInput("Ti\u0300m \u0111\u01b0\u01a1\u0300ng")) {
								if (GameCanvas.currentMapId != this.game.painter.iconTable[this.cursor][2]) {
									GameCanvas.messenger.sendWorldMapSelect("" + this.game.painter.iconTable[this.cursor][2]);
									return;
								}
								break;
							}
							if (this.game.matchInput("Chuy\u00ea\u0309n") && GameCanvas.currentMapId != this.game.painter.iconTable[this.cursor][2]) {
								GameCanvas.messenger.sendFindRoute("" + this.game.painter.iconTable[this.cursor][2]);
								return;
							}
							break;
						}
						if (key == 131072) {
							GameCanvas.messenger.sendTeleport("" + this.game.painter.iconTable[this.cursor][2]);
							return;
						}
						this.game.openOptions(new String[]{"Ti\u0300m \u0111\u01b0\u01a1\u0300ng", "Chuy\u00ea\u0309n"}, 0);
						return;
					}
					case 0x80000: {
						if (GameCanvas.optionsOpen) {
							GameCanvas.optionsOpen = false;
							return;
						}
						GameCanvas.gameState = 24;
						break;
					}
				}
				break;
			}

			case 60: {
				handleSpiritKey(key);
				return;
			}

			case 112: {
				switch (key) {
					case 8192:
					case 32768: {
						if (--this.cursor < 0) {
							this.cursor = (byte) (GameTextResources.accountMenuItems.length + 2);
						}
						break;
					}
					case 16384:
					case 65536: {
						if (++this.cursor > GameTextResources.accountMenuItems.length + 2) {
							this.cursor = 0;
						}
						break;
					}
					case 131072:
					case 262144: {
						switch (this.cursor) {
							case 0:
							case 1: {
								this.game.changeScreen((byte) 1);
								break;
							}
							case 2: {
								GameSettings.rememberPassword = !GameSettings.rememberPassword;
								GameSettings.savePlayer();
								break;
							}
							case 3: {
								if (GameSettings.loginName.length() >= 2 && GameSettings.loginPassword.length() >= 2 && GameSettings.rememberPassword) {
									GameCanvas.friendsOpen = true;
									DataLoader.request(true, (byte) 3, true, true, null);
								} else {
									this.game.changeScreen((byte) 1);
								}
								break;
							}
							case 4: {
								this.game.changeScreen((byte) 0);
								break;
							}
							case 5: {
								this.game.openText("Ch\u01b0\u0301c n\u0103ng na\u0300y v\u00e2\u0303n ch\u01b0a m\u01a1\u0309\uff01", (byte) 0);
								break;
							}
							case 6: {
								this.game.changeScreen((byte) 2);
								break;
							}
							case 7: {
								this.game.changeState(11);
								break;
							}
							case 8: {
								this.game.changeState(12);
								break;
							}
						}
						break;
					}
					case 0x80000: {
						this.game.changeState(1);
						break;
					}
					default: {
						if (this.cursor < 2) {
							this.game.changeScreen((byte) 1);
						}
						break;
					}
				}
				break;
			}
		}

		return;
	}

	public final void render() {
		switch (GameCanvas.gameState) {
			case 0: {
				if (GameCanvas.frameCounter <= 400) {
					GameCanvas.graphics.setColor(0xffffff);
					GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
					int startX = (GameCanvas.viewWidth - 180) / 2;
					int midY = GameCanvas.viewHeight / 2;

					// Vẽ phần trên trước
					Image topImage = GameCanvas.getBitmap(20);
					int areaHeight = Math.min(topImage.getHeight(), GameCanvas.frameCounter + (topImage.getHeight() - 30));
					ImageUtil.drawRegionImage(GameCanvas.graphics, topImage, 0, 0, topImage.getWidth(), areaHeight, 0, startX, midY, 36);

					// Vẽ phần dưới trước
					Image bottomImage = GameCanvas.getBitmap(21);
					ImageUtil.drawRegionImage(GameCanvas.graphics, bottomImage, 0, bottomImage.getHeight() - areaHeight, bottomImage.getWidth(), areaHeight, 0, startX, midY, 20);

					int secondInitialX = startX + bottomImage.getWidth();

					// Vẽ phần trên hai trước
					Image topImage2 = GameCanvas.getBitmap(22);
					int areaHeight2 = Math.min(topImage2.getHeight(), topImage2.getHeight() - 30 + GameCanvas.frameCounter);
					ImageUtil.drawRegionImage(GameCanvas.graphics, topImage2, 0, 0, topImage2.getWidth(), areaHeight2, 0, secondInitialX, midY, 36);

					// Vẽ phần dưới hai trước
					Image bottomImage2 = GameCanvas.getBitmap(23);
					ImageUtil.drawRegionImage(GameCanvas.graphics, bottomImage2, 0, bottomImage2.getHeight() - areaHeight2, bottomImage2.getWidth(), areaHeight2, 0, secondInitialX, midY, 20);

					if (GameCanvas.frameCounter >= 30) {
						GameCanvas.frameCounter += 20;
						int thirdInitialX = secondInitialX + bottomImage2.getWidth();

						Image thirdGap = GameCanvas.getBitmap(24);
						int thirdGapHeight = Math.max(GameCanvas.viewWidth - GameCanvas.frameCounter + 30 + thirdGap.getWidth(), thirdInitialX);
						ImageUtil.drawImage(GameCanvas.graphics, thirdGap, thirdGapHeight, midY - 30, 40);

						Image forthGap = GameCanvas.getBitmap(25);
						ImageUtil.drawImage(GameCanvas.graphics, forthGap, thirdGapHeight, midY + 30, 24);
					}
				}

				if (GameCanvas.frameCounter > 400 && GameCanvas.accountName != null && !GameCanvas.accountName.equals("") && GameCanvas.backgroundImage != null && GameCanvas.frameCounter <= 429) {
					GameCanvas.graphics.setColor(0xffffff);
					GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
					ImageUtil.drawImage(GameCanvas.graphics, GameCanvas.backgroundImage, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight - GameCanvas.backgroundImage.getHeight()) >> 1, 17);
				} else if (GameCanvas.frameCounter > 400) {
					this.game.backgroundImage = null;
					this.game.applyState(13);
				}
			}
			break;

			case 1: {
				drawVersion();
				return;
			}

			case 8: {
				game.painter.drawSkinPicker();
				return;
			}

			case 9: {
				game.painter.drawDetailScreen();
				return;
			}

			case 13: // '\r'
			{
				GameCanvas.graphics.setColor(0xffffff);
				GameCanvas.graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
				int j = GameCanvas.viewHeight * 5 / 8;
				Image eye = GameCanvas.getBitmap(4);
				ImageUtil.drawImage(GameCanvas.graphics, eye, GameCanvas.viewWidth / 2, j, 33);
				UiPainter.drawTextWithColor("M\u01a1\u0309 nha\u0323c hay kh\u00f4ng?", GameCanvas.viewWidth / 2, j + 5, 17, 0);
				if (GameCanvas.isTrial()) {
					Image cornerTR = GameCanvas.getBitmap(45);
					ImageUtil.drawImage(GameCanvas.graphics, cornerTR, GameCanvas.viewWidth - 5, GameCanvas.viewHeight - 5, 40);
					ImageUtil.drawImageAligned(GameCanvas.graphics, cornerTR, 2, 5, GameCanvas.viewHeight - 5, 36);
					Image yes = GameCanvas.getBitmap(46);
					ImageUtil.drawImage(GameCanvas.graphics, yes, 30, GameCanvas.viewHeight - 15, 36);
					Image no = GameCanvas.getBitmap(47);
					ImageUtil.drawImage(GameCanvas.graphics, no, GameCanvas.viewWidth - 55, GameCanvas.viewHeight - 15, 36);
				} else {
					UiPainter.drawTextWithColor("Co\u0301", 10, GameCanvas.viewHeight - 5, 36, 0);
					UiPainter.drawTextWithColor("Kh\u00f4ng", GameCanvas.viewWidth - 10, GameCanvas.viewHeight - 5, 40, 0);
				}
				if (GameCanvas.checkHitArea(0, 2 * GameCanvas.viewHeight / 3, GameCanvas.viewWidth / 3, GameCanvas.viewHeight / 3)) {
					GameCanvas.touchKey = 0x40000;
					break;
				}
				if (GameCanvas.checkHitArea(2 * GameCanvas.viewWidth / 3, 2 * GameCanvas.viewHeight / 3, GameCanvas.viewWidth / 3, GameCanvas.viewHeight / 3))
					GameCanvas.touchKey = 0x80000;
				break;
			}

			case 30: // '\036'
			{
				game.painter.drawCharacterStats();
			}
			return;

			case 49: // '1'
			{
				game.painter.drawSlotSelect();
			}
			break;

			case 60: //'<'
			{
				game.painter.paintSkillPage();
			}
			return;

			case 62: // '>'
			{
				game.painter.paintLevelUpPage();
			}
			return;

			case 63: // '?'
			{
				game.painter.paintUpgradePage();
			}
			return;

			case 112: // 'p'
			{
				game.painter.drawInputForm();
			}
			return;
		}
	}

	public final void enterState(int state) {
		cursor = 0;
		tab = 0;
		actionsShown = false;
		subCursor = 0;
		editing = false;
		switch (state) {
			case 0: {
				GameCanvas.frameCounter = 0;
				return;
			}
			case 1: {
				GameCanvas.frameCounter = 0;
				if (!GameCanvas.messenger.host.equals(GameCanvas.serverAddress)) {
					GameCanvas.connectToServer();
				}
				return;
			}
			case 8: {
				cursor = savedCursor;
				tab = savedTab;
				return;
			}
			case 9: {
				GameCanvas.busy = false;
				if (GameSettings.lastCharacterName.equals("")) {
					cursor = 0;
				} else {
					for (byte i = 0; i < this.characterNames.length; i++)
						if (this.characterNames[i].equals(GameSettings.lastCharacterName))
							cursor = i;
				}
				DataLoader.locked = false;
				DataLoader.progress = 100;

				if (cursor < this.characterNames.length) {
					this.game.setTileInfo(this.sects[cursor], this.genders[cursor], this.statC[cursor], this.statD[cursor], this.statE[cursor]);
				}
				return;
			}
			case 30: {
				game.loadConfig();
				return;
			}
			case 49: {
				for (int i = 0; i < this.game.painter.iconTable.length; i++) {
					if (GameCanvas.currentMapId == this.game.painter.iconTable[i][2]) {
						cursor = i;
						return;
					}
				}
				return;
			}
			case 60: {
				editing = false;
				return;
			}
			case 112: // 'p'
			{
				cursor = 3;
				return;
			}
		}
	}

	public final void readRoster(DataInputStream stream) throws IOException {
		GameCanvas.messenger.roleId = stream.readByte();
		final byte count = stream.readByte();
		GameSettings.characterCount = count;
		GameSettings.savedRoleId = GameCanvas.messenger.roleId;
		GameSettings.savePlayer();

		this.characterNames = new String[3];
		this.classIds = new byte[3];
		this.genders = new byte[3];
		this.sects = new byte[3];
		this.levels = new short[3];
		this.statC = new byte[3];
		this.statD = new byte[3];
		this.statE = new byte[3];
		this.deleted = new boolean[3];

		for (int i = 0; i < 3; ++i) {
			this.characterNames[i] = "";
		}

		int loadCount = count;
		if (count > 3) {
			loadCount = 3;
		}

		for (int i = 0; i < loadCount; ++i) {
			this.characterNames[i] = stream.readUTF();
			this.classIds[i] = stream.readByte();
			this.genders[i] = stream.readByte();
			this.sects[i] = stream.readByte();
			this.levels[i] = stream.readShort();
			this.statC[i] = stream.readByte();
			if (this.statC[i] == -1) {
				this.statC[i] = 0;
			}
			this.statD[i] = stream.readByte();
			if (this.statD[i] == -1) {
				this.statD[i] = 0;
			}
			this.statE[i] = stream.readByte();
			GameCanvas.clearHook();
		}

		this.savedCursor = stream.readByte();
		this.savedTab = stream.readByte();
		stream.readByte();

		for (int i = 0; i < loadCount; ++i) {
			this.deleted[i] = stream.readBoolean();
		}

		this.game.changeState(9);
	}

	public final void reset() {
		GameCanvas.imageCache.clear();
		GameCanvas.releaseSpecialImages();

		this.characterNames = null;
		this.classIds = null;
		this.genders = null;
		this.sects = null;
		this.levels = null;
		GameCanvas.clearHook();
	}

	public final void readStats(DataInputStream data) throws IOException {
		for (int i = 0; i < 5; i++)
			basePoints[i] = data.readShort();

		for (int i = 0; i < 5; i++)
			maxPoints[i] = data.readShort();

		for (int i = 0; i < 5; i++)
			points[i] = 0;

		points[4] = basePoints[4];
	}

	private static byte statTable[][][] = {
			{
					{2, 0, 0, 0, 0, 0}, {1, 0, 20, 0, 3, 0}, {0, 1, 0, 30, 0, 12}, {0, 0, 0, 0, 15, 0}
			},
			{
					{1, 1, 0, 0, 0, 4}, {0, 0, 30, 0, 0, 0}, {2, 0, 0, 20, 0, 12}, {0, 0, 0, 0, 15, 0}
			},
			{
					{0, 1, 0, 0, 0, 0}, {2, 0, 10, 0, 0, 0}, {1, 0, 0, 50, 0, 12}, {0, 0, 0, 0, 15, 0}
			}
	};

	public final int computeStat(int c) {
		int r = 0;
		for (int s = 0; s < 4; s++)
			r += statTable[GameCanvas.world.stats[0] % 3][s][c] * points[s];

		return r;
	}

	public final void drawIcon(int x, int y, int id) {
		UiPainter.drawSymbol('+', x, y, 20);
		Image numbers = GameCanvas.getIcon(41);
		ImageUtil.drawNumber(GameCanvas.graphics, numbers, id, x + 10, y, numbers.getWidth() / 10, 20);
	}

	boolean onGenderRow;
	int cursor;
	int tab;
	boolean actionsShown;
	byte subCursor;
	String characterNames[];
	byte classIds[];
	byte genders[];
	byte sects[];
	short levels[];
	byte statC[];
	byte statD[];
	byte statE[];
	boolean deleted[];
	private int savedCursor;
	private int savedTab;
	private GameCanvas game;
	public boolean editing;
	public short basePoints[] = new short[5];
	public short points[] = new short[5];
	public short maxPoints[] = new short[5];
	String firstText = "";
	String secondText = "";
}
