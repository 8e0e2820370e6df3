import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements
		FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable
{

	private static int defaultTimeout = 90;

	public static int targetFps = 90;

	public static String version = "7.1";

	public static int serverId = 0;

	private static String homeUrl = "http://wap.portal.example";

	public static String accountName = "";

	public static int screenWidth = 240;

	public static int screenHeight = 320;

	public static int viewWidth = 240;

	public static int viewHeight = 320;

	public static String serverAddress = "localhost:28666~0";

	private static String fallbackAddress = "";

	private static String backupServerAddress = "203.0.113.25:5001~89";

	public static byte[] channelIds;

	public static String[] channelNames;

	public ScreenManager screenManager;

	public InputHandler inputHandler = new InputHandler(this);

	public AutoSetupScreen commands = new AutoSetupScreen();

	public GameMenu canvasView;

	public ChatPanel menu;

	public MenuController hudState;

	public static byte charWidth = (byte) FontHolder.defaultFont.charWidth('\u7e41');

	public static byte charHeight = (byte) FontHolder.defaultFont.getHeight();

	public static byte cellSize = 16;

	public static boolean debugMode = false;

	static byte timeScale;

	static SoundPlayer soundPlayer;

	boolean paused = false;

	byte countdownStart = 0;

	public byte screenState;

	public int selectedId;

	private short progressMax = 450;

	public static boolean gameStarted;

	public static boolean soundOn = true;

	public static boolean menuOpen;

	public static boolean hostileMode;

	public static boolean inBattle;

	public static boolean dialogOpen;

	public static boolean tradeOpen;

	public static boolean countdownActive;

	public static boolean friendsOpen;

	public static boolean guildOpen;

	public static boolean confirmPending;

	public static boolean chatOpen;

	public static boolean inputOpen;

	public static boolean mapOpen;

	public static boolean settingsOpen = false;

	public static boolean shopOpen;

	public static boolean loadingShown;

	public static boolean teamOpen;

	public static boolean musicEnabled;

	public static boolean vibrationOn;

	public static boolean autoFight;

	public static boolean skillsOpen;

	public static boolean questOpen;

	public static boolean mailOpen;

	public static boolean rankOpen;

	public static boolean waitingReply;

	public static boolean petOpen;

	public static boolean storeOpen;

	private static boolean touchReady;

	private static boolean animating = false;

	public static boolean connected;

	public static boolean reconnecting;

	public static byte chatLimit = 30;

	public static byte pageRows = 6;

	public static byte pageSize = 12;

	public static int dragX;

	public static int dragY;

	public static int activeRegion;

	public static int pointerState;

	public static int frameCounter;

	public static int activeTab = -1;

	public static int lastTab = -1;

	public static Graphics graphics;

	protected static GameApp gameApp;

	private static boolean threadStarted;

	private static Thread gameThread;

	public static StringBuffer textBuffer = new StringBuffer();

	public static Vector placeholderValues = new Vector();

	static GameCanvas instance;

	static Image currentBg;

	static Messenger messenger;

	static UiLayer uiLayer;

	static MapUnit world;

	public static Hashtable characterTable = new Hashtable();

	static Npc[] npcArray;

	public String statusText = "";

	public static boolean keyLocked = false;

	private boolean layoutDirty;

	public byte menuIndex;

	public byte flashTimer;

	public byte menuCount;

	Vector mapItems = new Vector();

	public static short regionId;

	public static byte sceneId;

	static String lastMessage;

	public static int playerSlot;

	private byte dialogStyle;

	private short dialogX;

	private short dialogY;

	byte hintStep;

	short[] hintIds;

	byte[] hintTypes;

	byte[] hintFlags;

	boolean hasNewMail;

	short mailCount;

	short unreadCount;

	int mailId;

	byte mailPage;

	byte mailCursor;

	byte mailMode;

	public String[] options;

	public String[] noticeLines;

	public String[] hintLines;

	public String pendingData = "";

	public byte listCursor;

	public byte state = 0;

	public int currentNpcId;

	public String itemCode;

	int npcDialogId;

	public boolean dialogWaiting;

	public static byte cooldown = 0;

	public static short comboTimer = 0;

	public static short comboHits = 0;

	public static short comboCount = 0;

	private byte effectStep = 0;

	public short actionCooldown;

	public static int currentMapId;

	public short[] cellBuffer;

	public byte[] selectionData;

	String[] skillNames;

	int[] skillCosts;

	int[] skillCounts;

	short[] skillIds;

	byte[] skillFlags;

	public int[] memberHp;

	public int[] memberMp;

	byte buffTurns = 0;

	public PageManager pageManager;

	short[] equipIds;

	byte[] equipSlots;

	byte[] equipLevels;

	byte[] equipRarity;

	short[] hpValues;

	short[] itemCounts;

	byte[] shopTypes;

	short[] attacks;

	short[] defenses;

	byte[] elements;

	short[] questTimers;

	String[] labels;

	String[] choices;

	String chatLine = "";

	private short lastPingMs = 0;

	public static Vector effectQueue = new Vector();

	public static Vector renderList = new Vector(200);

	byte refreshStep = 0;

	public int gold;

	public int bagAmount;

	public int agilityStat;

	public int gemAmount;

	public int pointsBalance;

	public int bonusPoints;

	byte itemCount;

	ItemDrop[] items;

	public String nameLabel = "";

	byte slotMode;

	int[] slotTotals = new int[4];

	int[] slotCounts = new int[12];

	byte[] slotLevels = new byte[12];

	byte[] slotGrades = new byte[12];

	byte[] slotFlags = new byte[12];

	short[] slotValues = new short[12];

	byte[] slotClasses = new byte[12];

	public String[] slotNames = new String[16];

	private byte[] slotsUsed = new byte[6];

	int listStart;

	int listEnd;

	int menuMode;

	int[] cellValues;

	byte[] cellTypes;

	byte[] cellFlags;

	byte[] cellMarks;

	String[] itemNames;

	String[] cellLabels;

	byte[] cellLevels;

	int[] cellCosts;

	byte[] cellStates;

	byte[] cellKinds;

	private int itemIndex;

	public static byte messageTimer;

	private String pendingMessage;

	private short messageX;

	private short messageY;

	int scrollOffset;

	int scrollLimit;

	String inputText = "";

	String[] inputLines;

	private int inputCursor;

	public int targetId;

	public String headerText;

	byte columnCursor;

	byte rowCursor;

	private byte selectedColumn;

	public static final int[] flagBits = { 4, 8, 16, 32, 64, 128, 256, 512, 1024,
			2048, 2, 4096 };

	byte bounceCount;

	boolean isFocused;

	short cursorX;

	short cursorY;

	byte tabIndex;

	byte tabCount;

	byte pageIndex;

	byte pageCount;

	byte focusRow;

	byte focusColumn;

	private byte blinkTimer;

	String titleLine = "";

	String subtitleLine = "";

	short[] behaviorDuration = new short[3];

	private static byte loadStep = 0;

	private static byte loadSubStep;

	private static int loadProgress;

	public static int clipX;

	public static int clipY;

	public static int clipWidth;

	public static int clipHeight;

	private static Image splashImage;

	private Vector messageQueue = new Vector();

	private long lastEventTime;

	public static int scrollX;

	public static int scrollY;

	public static boolean isHidden = false;

	public static AnimationLoader fxPlayer;

	public static Hashtable imageCache = new Hashtable();

	private static Hashtable soundCache = new Hashtable();

	private static Hashtable fontCache = new Hashtable();

	private static Hashtable dataTable = new Hashtable();

	public static Hashtable animationCache = new Hashtable();

	private TextRenderer textRenderer;

	public GameCanvas(GameApp app) {
		instance = this;
		gameApp = app;
		setFullScreenMode(true);
		String address = null;
		String backupAddress = null;
		InputStream stream = null;
		DataInputStream in = null;
		// an optional packaged config overrides the built-in server settings
		try {
			if ((stream = app.openResource(ResourcePaths.CONFIG)) != null) {
				address = (in = new DataInputStream(stream)).readUTF();
				version = new StringBuffer().append(in.readInt()).append(".")
						.append(in.readInt()).toString();
				serverId = in.readInt();
				backupAddress = in.readUTF();
				homeUrl = in.readUTF();
				accountName = in.readUTF();
				in.readBoolean();
				fallbackAddress = in.readUTF();
				byte count;
				channelIds = new byte[count = in.readByte()];
				channelNames = new String[count];
				for (int index = 0; index < count; index++) {
					channelIds[index] = in.readByte();
					channelNames[index] = in.readUTF();
				}
			}
		} catch (Exception exception) {
			address = null;
			channelIds = null;
			channelNames = null;
		} finally {
			try {
				in.close();
				stream.close();
			} catch (Exception exception) {
				/* empty */
			}
		}
		commands.inputHandler = inputHandler;
		timeScale = 70;
		serverAddress = address != null ? address : serverAddress;
		backupServerAddress = backupAddress != null ? backupAddress : backupServerAddress;
		messenger = new Messenger(serverAddress, 1, defaultTimeout);
		GameSettings.load();
		sceneId = 0;
		fxPlayer = new AnimationLoader();
		screenManager = new ScreenManager(this);
		switchState(0);
		loadStep = 0;
		loadSubStep = 0;
		gameThread = new Thread(this);
	}

	public static void playMusic(boolean useDefaultTrack) {
		if (musicEnabled) {
			if (soundPlayer == null)
				soundPlayer = new SoundPlayer();
			if (!soundPlayer.isReleased()) {
				if (soundPlayer != null)
					soundPlayer.stop();
				if (useDefaultTrack)
					soundPlayer.play((byte) 0, (byte) 1, true);
				else
					soundPlayer.play(sceneId, (byte) 1, true);
			} else {
				if (soundPlayer != null)
					soundPlayer.stop();
				if (useDefaultTrack)
					soundPlayer.playAgain((byte) 0, (byte) 1, true);
				else
					soundPlayer.playAgain(sceneId, (byte) 1, true);
			}
			SoundPlayer.reset();
			SoundPlayer.init();
			soundPlayer.setVolume(GameSettings.settingBytes[16]);
			return;
		}
		if (soundPlayer != null)
			soundPlayer.stop();
	}

	// replaces each "/-1" with the next queued placeholder value
	public static String expandPlaceholders(String s) {
		int index = s.indexOf("/-1");
		while (index != -1 && placeholderValues.size() != 0) {
			String value = (String) placeholderValues.elementAt(0);
			s = (s.substring(0, index) + value + s
					.substring(index + 3));
			index = s.indexOf("/-1", index);
			placeholderValues.removeElementAt(0);
		}
		return s;
	}

	public static final String appendAfterBraces(String s, String suffix) {
		int index = 0;
		int unused = 0;
		s.indexOf('}', 0);
		while ((index = s.indexOf('}', index)) != -1) {
			s = (s.substring(0, index + 1) + suffix + s
					.substring(index + 1));
			index += 3;
		}
		return s;
	}

	public static final void drawOutlinedText(String s, int x, int y, int color,
			int outlineColor, int anchor, boolean outlined) {
		if (s == null)
			return;
		if (graphics != null) {
			graphics.setFont(FontHolder.defaultFont);
			if (GameSettings.settingBytes != null && GameSettings.settingBytes.length > 1
					&& outlineColor != -1) {
				if (outlined) {
					// setting 9: 0 full outline, 1 shadow only, 2 none
					if (GameSettings.settingBytes[9] != 2) {
						graphics.setColor(outlineColor);
						TextRenderer.drawString(s, x + 1, y, anchor);
						TextRenderer.drawString(s, x, y + 1, anchor);
					}
					if (GameSettings.settingBytes[9] == 0) {
						graphics.setColor(outlineColor);
						TextRenderer.drawString(s, x - 1, y, anchor);
						TextRenderer.drawString(s, x, y - 1, anchor);
					}
				}
			} else if (outlined && outlineColor != -1) {
				graphics.setColor(outlineColor);
				TextRenderer.drawString(s, x + 1, y, anchor);
				TextRenderer.drawString(s, x, y + 1, anchor);
				TextRenderer.drawString(s, x - 1, y, anchor);
				TextRenderer.drawString(s, x, y - 1, anchor);
			}
			graphics.setColor(color);
			TextRenderer.drawString(s, x, y, anchor);
		}
	}

	public static final void clearHook() {
	}

	public static final StringBuffer resetTextBuffer() {
		return (textBuffer.delete(0, textBuffer.length()));
	}

	public static void setMenuState(int state) {
		activeTab = 24;
	}

	public static final boolean canDraw() {
		if (GameSettings.getSetting(2) != 0 && !touchReady)
			return false;
		return true;
	}

	public static boolean checkHitArea(int x, int y, int width, int height) {
		return (checkDragRegion(x, y, width, height, activeRegion != 0
				|| isModalActive()));
	}

	public static boolean checkDragRegion(int x, int y, int width,
			int height, boolean blocked) {
		if (blocked)
			return false;
		if (dragX <= 0 && dragY <= 0)
			return false;
		if (!canDraw())
			return false;
		return (ResourceUtil.collidesWithBox((x - 1), (y - 1),
				(width + 2), (height + 2), dragX,
				dragY, 2, 2));
	}

	private static void fillBackground(Graphics g, int color, int x,
			int y, int width, int height) {
		g.setColor(color);
		g.fillRect(0, 0, width, height);
	}

	public final void updateFrame() {
		if (world != null) {
			world.clampCamera();
			if (world.autoMoving && !ScriptState.running
					&& !ScriptState.paused) {
				if (world.isAtNode(world.nextNode()))
					world.arriveAtNode();
				else {
					world.stepMove();
					if (!MapUnit.actionLocked)
						world.setAction(world.moveSpeed > 0 ? 0 : 3);
				}
			} else {
				MapUnit.actionLocked = false;
				world.stand();
			}
			AnimationLoader.trackCamera(world.getMapX(), world.mapY);
		}
		if (Monster.list != null) {
			for (int index = 0; index < Monster.list.length; index++) {
				if (Monster.list[index] != null)
					Monster.list[index].update();
			}
			if (!world.autoMoving && MapUnit.mapMode != 2
					&& world.hasFlag(11)) {
				int selected = 0;
				for (int index = 0; index < Monster.list.length; index++) {
					if (Monster.list[index] != null
							&& Monster.list[index].ownerSlot == playerSlot
							&& !Monster.list[index].isDead()) {
						try {
							MenuController.selectItem(index);
							selected = 1;
						} catch (Exception exception) {
							/* empty */
						}
						break;
					}
				}
				if (selected == 0) {
					ByteArrayOutputStream stream = messenger.createMessage(2135);
					hudState.save(stream);
					messenger.send(stream);
				}
			}
		}
		if (npcArray != null) {
			for (int index = 0; index < npcArray.length; index++) {
				if (npcArray[index] != null
						&& (isInsideView(
								npcArray[index].x,
								npcArray[index].y,
								npcArray[index].width,
								npcArray[index].height))
						&& npcArray[index].state != 1)
					world.addTarget((byte) 4, index,
							npcArray[index].x,
							npcArray[index].y);
			}
		}
		for (int index = 0; index < mapItems.size(); index++) {
			ItemDrop item = (ItemDrop) mapItems
					.elementAt(index);
			if (currentMapId != item.mapId) {
				instance.mapItems.removeElement(item);
				renderList.removeElement(item);
			} else if (isInsideView(item.x,
					item.y, item.width,
					item.height)
					&& item.isCollectable())
				world.addTarget((byte) 5, item.id,
						item.x, item.y);
		}
		Enumeration enumeration = characterTable.elements();
		while (enumeration.hasMoreElements()) {
			MapCharacter character = (MapCharacter) enumeration.nextElement();
			if (character.hp > 0 && character.visible
					&& !ScriptState.paused
					&& !ScriptState.running
					&& character.actionId != -1)
				character.update();
		}
		world.updateCursor();
	}

	public static void showDisplayable(Displayable displayable) {
		Display.getDisplay(gameApp)
				.setCurrent(displayable);
	}

	public final void collectMonster(ItemDrop item) {
		if (item.status == 2) {
			openText(
					"Ba\u0323n ch\u01b0a \u0111u\u0309 \u0111i\u00ea\u0300u ki\u00ea\u0323n \u0111\u00ea\u0309 thu th\u00e2\u0323p v\u00e2\u0323t ph\u00e2\u0309m na\u0300y!",
					(byte) 0);
			return;
		}
		messenger.sendPickup(item.id);
		startTimer(true, 2, (byte) 1);
		new StringBuffer().append("==============>\u91c7\u96c6\u4e86:  ")
				.append(item.id).toString();
	}

	final int drawInfoRows(int y) {
		int rightEdge = 10;
		if (instance.menu != null)
			rightEdge = instance.menu.drawIndicators(y - 5);
		if (hasNewMail) {
			Image image = getTileImage(0, 7);
			if (frameCounter / 5 % 2 == 0)
				ImageUtil.drawImage(graphics, image, rightEdge - 10, y,
						24);
			if (checkHitArea(rightEdge - 10 - image.getWidth(), y,
					image.getWidth(), image.getHeight())) {
				if (world.vipLevel > 0) {
					dragX = 0;
					dragY = 0;
					messenger.sendText(messenger, "S:13210");
				} else
					openDialog(
							"Ch\u01b0\u0301c n\u0103ng check mail chi\u0309 m\u01a1\u0309 cho ng\u01b0\u01a1\u0300i ch\u01a1i vip",
							false);
			}
			y += 12;
		} else if (rightEdge > 10)
			y += 12;
		if (instance.menu != null) {
			if (instance.menu.drawChatLine(y + 2))
				y += 14;
			if (instance.menu.drawSystemLine(y - 2))
				y += 14;
		}
		if (world.isPkMode()
				|| !world.titleText.equals("")) {
			String s = (new StringBuffer().append("\u0110i\u00ea\u0309m PK:")
					.append(world.pkPoints).toString());
			int x = viewWidth - 5;
			int color = UiText.getColor(11);
			drawOutlinedText(s, x, y, color, UiText.getColor(8), 24,
					false);
			y += charHeight;
		}
		if (!world.titleText.equals("")) {
			String s = world.titleText;
			int x = screenWidth - 5;
			drawOutlinedText(s, x, y, UiText.getColor(11), 0, 24, true);
			y += charHeight;
		}
		if (countdownActive) {
			int secondsLeft = countdownStart - frameCounter * timeScale / 1000;
			graphics.setColor(0);
			TextRenderer.drawString(new StringBuffer().append("\u0110\u00ea\u0301m ng\u01b0\u01a1\u0323c")
					.append(secondsLeft).append("Gi\u00e2y").toString(),
					screenWidth - 5, y, 24);
			if (secondsLeft <= 0)
				countdownActive = false;
			y += charHeight;
		}
		return y;
	}

	public final void drawNotice(int x, int y) {
		if (noticeLines != null && noticeLines.length > 0) {
			UiText.shadowColor = UiText.getColor(8);
			if (noticeLines.length > 1) {
				// cycle through the extra lines above the first one
				int line = frameCounter / 30
						% (noticeLines.length - 1);
				UiText.drawText(noticeLines[line + 1], 10, y - 3
						- charHeight, 11);
			}
			UiText.drawText(noticeLines[0], 10, y, 11);
			UiText.shadowColor = 1;
			return;
		}
	}

	public final void drawCooldownArc(Graphics g, int x, int y, int value, int max) {
		byte size;
		int diameter = (size = cellSize == 16 ? (byte) 18 : cellSize) << 1;
		int left = x - size / 2;
		int top = y - size / 2;
		if (value > max * 3 / 4)
			value = max * 3 / 4;
		g.setClip(x, y, 18, 18);
		g.setColor(3355443);
		g.fillArc(left, top, diameter, diameter, 90, progressMax
				* value / max);
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public final void drawStatRow(int y, boolean showPoints) {
		int centerX = ScreenLayout.centerX;
		if (showPoints) {
			switch (menuMode) {
			case 4:
				UiText.drawTextBox(new StringBuffer().append("\u79ef\u5206: ")
						.append(pointsBalance).toString(), centerX,
						y - charHeight / 2, 40, 0);
				break;
			default:
				break;
			}
		}
		drawStatIcon((screenWidth << 1) / 3 - 20, y, 0);
		drawStatIcon(screenWidth / 3, y, 2);
		drawStatIcon(20, y, 1);
	}

	public final void drawStatIcon(int x, int y, int kind) {
		Image goldIcon = getTileImage(0, 10);
		Image agilityIcon = getTileImage(0, 9);
		Image bagIcon = getTileImage(0, 8);
		Image digits = getIcon(41);
		int digitWidth = digits.getWidth() / 10;
		switch (kind) {
		case 0:
			ImageUtil.drawImage(graphics, goldIcon, x, y, 20);
			ImageUtil.drawNumber(graphics, digits, gold,
					x + 20, y + 2, digitWidth, 20);
			break;
		case 1:
			ImageUtil.drawImage(graphics, agilityIcon, x, y, 20);
			ImageUtil.drawNumber(graphics, digits, agilityStat,
					x + 20, y + 2, digitWidth, 20);
			break;
		case 2:
			ImageUtil.drawImage(graphics, bagIcon, x, y, 20);
			ImageUtil.drawNumber(graphics, digits, bagAmount,
					x + 20, y + 2, digitWidth, 20);
			break;
		default:
			break;
		}
	}

	public static void drawMarker(int x, int baseY, int value, byte step,
			byte markerType, boolean own) {
		if (value == 0)
			markerType = (byte) 2;
		// markers rise along a curve as the step advances
		int y = baseY - (step * 11 - step * step
				/ 3 + 10);
		int digitsIcon = 42;
		Image image;
		switch (markerType) {
		case 1:
			image = getIcon(own ? 47 : 48);
			ImageUtil.drawImage(graphics, image, x - 10, y + 5,
					24);
			digitsIcon = own ? 42 : 43;
			value = -Math.abs(value);
			break;
		case 2:
			image = getIcon(50);
			ImageUtil.drawRegionImage(graphics, image, 0, 0,
					image.getWidth(), image.getHeight(), 0, x,
					y, 17);
			return;
		case 3:
			digitsIcon = own ? 42 : 44;
			value = -Math.abs(value);
			image = getIcon(own ? 47 : 48);
			ImageUtil.drawImage(graphics, image, x - 10, y + 5,
					24);
			image = getIcon(51);
			ImageUtil.drawImage(graphics, image, x - 30, y - 3,
					24);
			break;
		case 4:
		case 5:
			digitsIcon = 45;
			value = Math.abs(value);
			image = getIcon(49);
			ImageUtil.drawImage(graphics, image, x - 10, y,
					24);
			break;
		default:
			break;
		}
		image = getIcon(digitsIcon);
		int digitWidth = image.getWidth() / 10;
		ImageUtil.drawNumber(graphics, image, value, x - 10, y,
				digitWidth, 20);
	}

	public final void setMessage(String pendingMessage, int x, int y) {
		if (messageTimer > 0) {
			this.pendingMessage = pendingMessage;
			messageX = (short) x;
			messageY = (short) y;
		}
	}

	public static boolean isModalActive() {
		if (!dialogOpen && !inputOpen && !loadingShown && !waitingReply
				&& !tradeOpen && cooldown <= 0
				&& activeTab != 24)
			return false;
		return true;
	}

}
