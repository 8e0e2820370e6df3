/*
 * Drives the game's full-screen canvas. A game thread's run loop updates the world, repaints,
 * ticks timers and paces frames, and paint draws the screen chosen by gameState through
 * paintState, then overlays and time-outs. Key and pointer input is turned into bit codes by
 * mapKeyCode and routed by handleKey: first to whichever overlay is open, then to a handler for
 * the current state that moves shared cursor fields and sends "S:" commands through messenger.
 * Screens share static flags such as busy, textBoxOpen and optionsOpen, so a screen should be
 * entered with changeState, letting applyState reset cursors first. Cache helpers load images and
 * animations under decimal-id keys.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements
		FontHolder, GameConstants, ScreenLayout, ResourceConstants, Runnable
{

	/**
	 * Passed as the third argument to the GamePacketHandler built in the constructor.
	 */
	private static int defaultTimeout = 90;

	public static int targetFps = 90;

	/**
	 * Replaced from the packaged config by two ints joined with a dot.
	 */
	public static String version = "7.1";

	public static int serverId = 0;

	/**
	 * Opened by the run loop through platformRequest when autoRun is set, just before the app is
	 * destroyed; the packaged config may replace it.
	 */
	private static String homeUrl = "http://wap.portal.example";

	/**
	 * When non-empty, applyState(0) loads backgroundImage from an image named by this value.
	 */
	public static String accountName = "";

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static int viewWidth = 240;

    public static int viewHeight = 320;

    /**
     * Host handed to messenger at start-up and again by connectToServer; replaced by the packaged
     * config when the config is read successfully.
     */
    public static String serverAddress = "localhost:28666~0";

	/**
	 * Host used by connectToFallback; stays empty unless the packaged config supplies one.
	 */
	private static String fallbackAddress = "";

	/**
	 * Replaced by the config's second address when one is read.
	 */
	private static String backupServerAddress = "203.0.113.25:5001~89";

	/**
	 * Parallel to serverNames: entry i is the id byte read together with name i from the packaged
	 * config, and both tables are null when reading failed.
	 */
	public static byte[] serverIds;

    public static String[] serverNames;

	public FormScreen inputForm;

    public GameMenu gameMenu = new GameMenu(this);

	public UiPainter painter = new UiPainter();

    public MainMenu mainMenu;

	public ChatPanel chatPanel;

	public AutoFightSettings autoFightSettings;

	/**
	 * Width of one wide glyph in the default font, used as a layout unit; the byte cast keeps only
	 * its low 8 bits.
	 */
	public static byte charWidth = (byte) FontHolder.defaultFont.charWidth('\u7e41');

	public static byte charHeight = (byte) FontHolder.defaultFont.getHeight();

    /**
     * drawCooldownArc treats 16 as the normal size and uses an 18-pixel arc box for it; any other
     * value is used as the box size directly.
     */
    public static byte fontSize = 16;

	public static boolean debugMode = false;

	/**
	 * Target frame length in milliseconds, set to 70 in the constructor; run waits out the rest of
	 * each frame, and toTicks divides by it to turn seconds into frames.
	 */
	static byte frameMillis;

	static SoundPlayer soundPlayer;

	/**
	 * While set, handleKey drops input, paint shows a spinner and counts DataLoader.tick toward a
	 * time-out; replies, timers and applyState clear it.
	 */
	public static boolean busy;

	boolean useCalendarClock = false;

	/**
	 * Seconds shown by the countdown in drawInfoRows, counted down from the frameCounter reset
	 * that changeState performs.
	 */
	byte countdownStart = 0;

   public byte idleTicks;

    /**
     * Lowered by one each pass of the run loop while positive.
     */
    public int exitWarningTimer;

	/**
	 * Degrees swept for a full cooldown in drawCooldownArc; handleWorldKey sets it to 360 whenever
	 * an item hotkey fires.
	 */
	private short progressMax = 450;

	public static boolean gameStarted;

	public static boolean soundOn = true;

	public static boolean menuOpen;

    public static boolean inGame;

	public static boolean hostileMode;

	public static boolean inBattle;

	public static boolean dialogOpen;

	public static boolean textBoxOpen;

	public static boolean listBoxOpen;

    public static boolean busy2;

	public static boolean isLoading;

	public static boolean isLockKey;

	public static boolean isDance;

	/**
	 * While set, drawInfoRows shows the countdown and handleKey ignores keys that reach the state
	 * handlers; drawInfoRows clears it at 0 seconds.
	 */
	public static boolean countdownActive;

	public static boolean friendsOpen;

	public static boolean guildOpen;

	public static boolean confirmPending;

	public static boolean awaitingAmount;

	/**
	 * In states 36 and 54-58 this means the bag grid has focus for picking an item; moveGridCursor
	 * clears it on back.
	 */
	public static boolean battleMode;

	public static boolean optionsOpen;

	public static boolean checkPageOpen;

    public static boolean showingMainMenu;

	public static boolean subOptionsOpen;

	/**
	 * Set after choosing the move option in the warehouse, so the next confirm sends the move to
	 * the cell under the cursor.
	 */
	public static boolean ready;

	public static boolean cancelled;

	/**
	 * Set while the slot spin drawn by drawSlotFrame is running; cleared when the spin sends its
	 * result.
	 */
	public static boolean flagRaised;

	/**
	 * In state 271 it selects between browsing results (set) and the spin setup (clear);
	 * drawSlotFrame also picks the slot icon by it.
	 */
	public static boolean autoMove;

   public static boolean giftOpen = false;

   public static boolean confirmPending2 = false;

	public static boolean handshaking;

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

   public static boolean keysLocked = false;

	public static boolean skillsOpen;

	public static boolean questOpen;

	public static boolean mailOpen;

	public static boolean rankOpen;

	public static boolean waitingReply;

	public static boolean petOpen;

	public static boolean storeOpen;

	/**
	 * Becomes true at the first pointer press; canDraw needs it whenever setting bit 2 is on.
	 */
	private static boolean touchReady;

	private static boolean animating = false;

	public static boolean connected;

	public static boolean reconnecting;

	public static byte monsterCount = 30;

	public static byte monsterTypeCount = 6;

	public static byte npcCount = 12;

	/**
	 * Position of the last tap not yet consumed; paint zeroes it at the end of a frame once
	 * canDraw allows, so each tap is hit-tested during one frame.
	 */
	public static int dragX;

	public static int dragY;

	/**
	 * Zeroed at the start of each paint; a value set while drawing is passed to handleKey after
	 * the frame is drawn, and it blocks further hits through checkHitArea.
	 */
	public static int touchKey;

	/**
	 * Bit code of the key currently down, from mapKeyCode; keyReleased clears it, and paintState
	 * clears it while popups or prompts are shown.
	 */
	public static int pressedKey;

	/**
	 * Raw code of the key currently down, compared by keyRepeated.
	 */
	private static int heldKey;

	/**
	 * Incremented once per run loop pass and reset to 0 by changeState; blink rates, the clock
	 * refresh, the countdown and the slot spin all derive from it.
	 */
	public static int frameCounter;

	/**
	 * Number of the current screen; paintState and handleKey switch on it, and applyState stores
	 * it last unless one of its cases returns first.
	 */
	public static int gameState = -1;

	public static int lastState = -1;

	public static Graphics graphics;

	protected static GameApp gameApp;

   private static boolean autoRun;

	/**
	 * The run loop continues only while it executes on this thread, so setting this to null stops
	 * the loop.
	 */
	private static Thread gameThread;

	/**
	 * Shared builder for on-screen text; paintState empties it before building each row it draws.
	 */
	public static StringBuffer sharedBuffer = new StringBuffer();

	/**
	 * Queue consumed front first by expandPlaceholders, one value per "/-1" marker.
	 */
	public static Vector placeholderValues = new Vector();

	static GameCanvas instance;

   static Image backgroundImage;

	static GamePacketHandler messenger;

	static TileMap tileMap;

	static MapUnit world;

    /**
     * Other characters keyed by the decimal string of their id, as the lookups in handleWorldKey
     * and prepareTrade build the key.
     */
    public static Hashtable playerTable = new Hashtable();

	static Npc[] npcArray;

   public String inputBuffer = "";

	public static boolean lowMemory = false;

	boolean previewOpen;

	public byte menuIndex;

	public byte flashTimer;

	public byte shakeTimer;

    Vector mapItems = new Vector();

   public static short fps;

	public static byte sceneId;

	static String lastMessage;

	public static int playerSlot;

   private byte pointerTimer;

   private short pointerX;

   private short pointerY;

    byte selectedMode;

	short[] exitTargets;

	byte[] exitMinLevels;

	/**
	 * Per-exit flags; only exits whose flag is 0 are taken when a mode 2 text box is confirmed in
	 * the world state.
	 */
	byte[] exitFlags;

	boolean hasNewMail;

	/**
	 * Row or item cursor shared by many screens; applyState zeroes it on every state change, and
	 * each handler gives it its own range.
	 */
	short selectedIndex;

	/**
	 * Reused per screen: in state 40 the hotkey column 0..7, in state 2 a scroll range set by
	 * applyState, and in drawSlotFrame the frame of the last highlight.
	 */
	short itemCount;

	int pageIndex;

	byte cursorRow;

	byte slotCount;

	byte colIndex;

	public String[] textLines;

	public String[] noticeLines;

	public String[] hintLines;

	/**
	 * Command body sent as "S:1" followed by this value when a mode 0 text box is confirmed, then
	 * cleared.
	 */
	public String pendingData = "";

	public byte listCursor;

	/**
	 * Chooses how handleTextBoxKey treats confirm and back: 0 cannot be closed by back, 1 logs
	 * out, 2 is a yes/no depending on gameState, 5 is a number prompt, 10 is the revive prompt,
	 * and 3, 4, 6 and 9 send replyCode replies.
	 */
	public byte textBoxMode = 0;

	public int currentNpcId;

	public String itemCode;

	/**
	 * Appended after "S:1" to form a command; for example 2116 gives "S:12116".
	 */
	int replyCode;

	public boolean noticeHeld;

	/**
	 * Set by openDialogStyled; while above 0, isModalActive reports a modal, and handleKey zeroes
	 * it on any key.
	 */
	public static byte noticeTimer = 0;

	/**
	 * Frames elapsed and total for the timer started by startTimer; paintState advances
	 * progressTicks once per drawn frame.
	 */
	public static short progressTicks = 0;

    public static short progressLength = 0;

    public static short replyDelay = 0;

	/**
	 * Action run when the timer ends: 2 returns the player to spawn and can be cancelled by a key
	 * or tap, and 0 means no timer is running.
	 */
	private byte progressAction = 0;

    /**
     * Frames left in the revive window set by restartGame; while this is above 0 and the player is
     * dead, paintState opens the revive prompt.
     */
    public short reviveTimer;

    public static int currentMapId;

	/**
	 * Pose parts passed to AnimationLoader: index 1 picks the shared animation, and 0 and 2-4 the
	 * look; openPreview and setFigure fill it.
	 */
	public short[] figureSequence;

	public byte[] figureLook;

    /**
     * Team tables of four entries allocated by allocLists; teamSize counts the filled entries.
     */
    String[] memberNames;

	int[] memberMaxHp;

    int[] memberMaxMp;

    short[] memberLevels;

    byte[] flags;

    public int[] memberHp;

    public int[] memberMp;

	byte teamSize = 0;

	public PageManager pageManager;

	/**
	 * Hotkey tables of 16 entries each: slots 0-7 form one bank and 8-15 the other.
	 */
	short[] keyIds;

	/**
	 * -1 marks a built-in function hotkey, 4 a skill, and any other value an item.
	 */
	byte[] keyKinds;

	byte[] keyIcons;

	byte[] keyRanges;

	short[] keyCooldowns;

	/**
	 * Frames until each hotkey is ready again; run lowers every positive entry by one per frame.
	 */
	short[] keyCooldownsLeft;

	byte[] shopTypes;

	/**
	 * For skills the mana needed; for items the value must be above 0 before use is allowed.
	 */
	short[] attacks;

	short[] defenses;

	byte[] keyTargetTypes;

	short[] questTimers;

	String[] labels;

	String[] choices;

	String chatLine = "";

	private short selectedItemCount = 0;

    /**
     * Used as a list of strings: in the warehouse each entry is "label/code", and in states
     * 160-161 entries 0-2 hold the payment kind, option and detail.
     */
    public static Vector activeEffects = new Vector();

    /**
     * Objects drawn in the scene; resetState leaves only world in it.
     */
    public static Vector renderList = new Vector(200);

	/**
	 * Hotkey picker mode in states 40 and 310: 0 is the key grid, 3 the function list built by
	 * initUnits2, and other positive values an item list.
	 */
	byte listMode = 0;

    public int goldAmount;

	public int bagAmount;

	public int agilityStat;

	public int gemAmount;

	public int pointsBalance;

    public int coinAmount;

	/**
	 * Number of filled bag entries, used to clamp grid columns on the last row.
	 */
	byte itemCount3;

	ItemDrop[] items;

	public String nameLabel = "";

   /**
    * Two digits: the ones digit is 1 while the own side is locked, and the tens digit widens the
    * slot rows; trade confirm needs the value 11.
    */
   byte tradeLocks;

	/**
	 * Trade money offers: index 0 comes from the first money row and index 2 from the second.
	 */
	int[] moneyAmounts = new int[4];

	/**
	 * Slot tables shared by trade, mail and other screens; trade fills the first six together with
	 * slotBagIndices.
	 */
	int[] slotCounts = new int[12];

	byte[] slotLevels = new byte[12];

    byte[] slotIcons = new byte[12];

	byte[] slotFlags = new byte[12];

	short[] slotValues = new short[12];

	byte[] slotClasses = new byte[12];

	public String[] slotNames = new String[16];

    /**
     * For each of the six trade slots, the bag index whose quantity was moved into it, so taking
     * the item back can restore it.
     */
    private byte[] slotBagIndices = new byte[6];

	int gold;

    int shopType;

	int menuMode;

	/**
	 * Per-screen cell contents; applyState reallocates the cell tables for states 54-58 with a
	 * fixed size per screen.
	 */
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

	/**
	 * Set to 30 whenever a grid cursor moves; paintState lowers it each frame and shows
	 * pendingMessage only while it stays above 0.
	 */
	public static byte cursorTimer;

	private String pendingMessage;

	private short messageX;

	private short messageY;

	int amount;

	/**
	 * Upper bound for inputDigit; a value at or below 0 makes openPrompt show plain text instead
	 * of a prompt.
	 */
	int maxNumber;

    String currentTitle = "";

	String[] popupOptions;

	private int itemId;

	public int popupCursor;

	public String headerText;

    byte scrollPositions;

    byte scrollPosition;

    private byte actionKind;

	/**
	 * Bit codes for keys 1-9 at indexes 0-8, then star (2048), zero (2) and pound (4096), as
	 * produced by mapKeyCode; inputDigit reads index b as digit b+1, and handleWorldKey treats the
	 * first eight as hotkeys.
	 */
	public static final int[] keyCodes = { 4, 8, 16, 32, 64, 128, 256, 512, 1024,
			2048, 2, 4096 };

	byte bounceCount;

	boolean isFocused;

	short cursorX;

	short cursorY;

	byte tabIndex;

	byte tabCount;

	byte pageNum;

	byte pageCount;

	byte focusRow;

	byte focusColumn;

   private byte framesThisSecond;

   String pendingCommand = "";

	String subtitleLine = "";

	short[] behaviorDuration = new short[3];

	private static byte loadStep = 0;

	private static byte loadSubStep;

    /**
     * Hour times 100 plus minute, so 9:05 is 905; run refreshes it periodically from the calendar.
     */
    private static int clockHhmm;

	public static int lastSentPacketId;

	public static int sentPacketCount;

	public static int lastPacketId;

	public static int receivedPacketCount;

	/**
	 * Semi-transparent ellipse built once by drawCursorIcon and reused.
	 */
	private static Image cachedFrame;

	private Vector messageQueue = new Vector();

	private long lastEventTime;

	public static int scrollX;

	public static int scrollY;

	public static boolean isHidden = false;

	public static AnimationLoader fxPlayer;

	/**
	 * Image and animation caches are keyed by the decimal string of an id; resetState clears the
	 * tile, image and most animation entries.
	 */
	public static Hashtable imageCache = new Hashtable();

   private static Hashtable specialAnimationCache = new Hashtable();

   private static Hashtable iconCache = new Hashtable();

   private static Hashtable tileImageCache = new Hashtable();

	public static Hashtable animationCache = new Hashtable();

   /**
    * Created on first use by getTileData and reused afterwards.
    */
   private PathFinder pathFinder;

	public GameCanvas(GameApp app) {
		// Static helpers in this class, such as removeRequest and resetHints, reach the canvas
		// through instance.
		instance = this;
		gameApp = app;
		setFullScreenMode(true);
		String address = null;
		String backupAddress = null;
		InputStream stream = null;
		DataInputStream in = null;
		// an optional packaged config overrides the built-in server settings
		try {
			if ((stream = app.openResource(ResourcePaths.REMOTE_BIN)) != null) {
				// Record layout: address, two version ints, server id, second address, home URL,
				// account name, a boolean that is skipped, fallback address, then a count byte and
				// that many id-byte/name pairs.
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
				// The count byte sizes both server tables, so entry i of serverIds and of
				// serverNames come from the same pair.
				serverIds = new byte[count = in.readByte()];
				serverNames = new String[count];
				for (int index = 0; index < count; index++) {
					serverIds[index] = in.readByte();
					serverNames[index] = in.readUTF();
				}
			}
		} catch (Exception exception) {
			// A read error drops the address and server list, but version, serverId, homeUrl,
			// accountName and fallbackAddress keep whatever was read before the failure.
			address = null;
			serverIds = null;
			serverNames = null;
		} finally {
			try {
				// Runs whether or not the record was read; any failure while closing is swallowed.
				in.close();
				stream.close();
			} catch (Exception exception) {
				/* empty */
			}
		}
		painter.widget = gameMenu;
		frameMillis = 70;
		// A config address replaces the built-in one only when it was read successfully.
		serverAddress = address != null ? address : serverAddress;
		backupServerAddress = backupAddress != null ? backupAddress : backupServerAddress;
		// The handler is built after the address is settled, so it starts with the final host.
		messenger = new GamePacketHandler(serverAddress, 1, defaultTimeout);
		GameSettings.loadConfig();
		sceneId = 0;
		fxPlayer = new AnimationLoader();
		inputForm = new FormScreen(this);
		// changeState(0) runs applyState, which enters the start screen through gameMenu.
		changeState(0);
		loadStep = 0;
		loadSubStep = 0;
		// The thread is only created here; startGame starts it and shows the canvas.
		gameThread = new Thread(this);
	}

	public static void playMusic(boolean useDefaultTrack) {
		// With music on, any current track is stopped and restarted looping: track 0 for the
		// default, otherwise the one for sceneId. The player is created on first use, and a
		// released player is restarted with playAgain instead of play.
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
			// After starting, the player is reset, re-initialised and given the volume stored in
			// setting byte 16.
			SoundPlayer.reset();
			SoundPlayer.init();
			soundPlayer.setVolume(GameSettings.settingBytes[16]);
			return;
		}
		// With music off, only the current track is stopped.
		if (soundPlayer != null)
			soundPlayer.stop();
	}

	// replaces each "/-1" with the next queued placeholder value
	public static String expandPlaceholders(String s) {
		// Each replacement removes the front value, so values are used in order: "a/-1b/-1" with
		// ["X","Y"] gives "aXbY". When the queue runs out, any remaining markers stay, and the
		// next search starts where the value was inserted.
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
		// Inserts suffix right after every '}' and resumes the search three characters on, past
		// the brace and two suffix characters; with suffix "ab", "x}y}" becomes "x}aby}ab".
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
		// Null text draws nothing, and nothing is drawn before paint has stored graphics.
		if (s == null)
			return;
		if (graphics != null) {
			graphics.setFont(FontHolder.defaultFont);
			// When settings are loaded, the outline style comes from setting byte 9; otherwise a
			// full four-way outline is drawn. An outline colour of -1 always disables the outline.
			if (GameSettings.settingBytes != null && GameSettings.settingBytes.length > 1
					&& outlineColor != -1) {
				if (outlined) {
					// setting 9: 0 full outline, 1 shadow only, 2 none
					if (GameSettings.settingBytes[9] != 2) {
						graphics.setColor(outlineColor);
						PathFinder.drawString(s, x + 1, y, anchor);
						PathFinder.drawString(s, x, y + 1, anchor);
					}
					if (GameSettings.settingBytes[9] == 0) {
						graphics.setColor(outlineColor);
						PathFinder.drawString(s, x - 1, y, anchor);
						PathFinder.drawString(s, x, y - 1, anchor);
					}
				}
			} else if (outlined && outlineColor != -1) {
				graphics.setColor(outlineColor);
				PathFinder.drawString(s, x + 1, y, anchor);
				PathFinder.drawString(s, x, y + 1, anchor);
				PathFinder.drawString(s, x - 1, y, anchor);
				PathFinder.drawString(s, x, y - 1, anchor);
			}
			// The text itself is drawn last, so it sits on top of the offset outline copies.
			graphics.setColor(color);
			PathFinder.drawString(s, x, y, anchor);
		}
	}

	public static final void clearHook() {
	}

	public static final StringBuffer resetTextBuffer() {
		// Returns the same shared buffer each time, so a caller must take toString before anyone
		// else resets it.
		return (sharedBuffer.delete(0, sharedBuffer.length()));
	}

	public static void setMenuState(int state) {
		// Jumps straight to state 24 without applyState, so cursors and flags are left as they
		// are. Calls with a byte argument resolve to the byte overload instead, which opens the
		// chat screen.
		gameState = 24;
	}

	public static final boolean canDraw() {
		// Returns false only when setting bit 2 is on and no pointer press has happened yet; paint
		// and checkDragRegion use it to decide whether tap positions count.
		if (GameSettings.getBits(2) != 0 && !touchReady)
			return false;
		return true;
	}

	public static boolean checkHitArea(int x, int y, int width, int height) {
		// A hit is refused once a touch key has been set this frame or while any modal is shown,
		// so a tap behind a dialog, or a second target in the same frame, is ignored.
		return (checkDragRegion(x, y, width, height, touchKey != 0
				|| isModalActive()));
	}

	public static boolean checkDragRegion(int x, int y, int width,
			int height, boolean blocked) {
		// blocked short-circuits first; then an unset tap, with both coordinates at or below 0,
		// never hits.
		if (blocked)
			return false;
		if (dragX <= 0 && dragY <= 0)
			return false;
		if (!canDraw())
			return false;
		// The box is grown by one pixel on each side and the tap treated as a 2 by 2 box: a 30 by
		// 10 box at (10,20) is tested as 32 by 12 at (9,19).
		return (ResourceUtil.collidesWithBox((x - 1), (y - 1),
				(width + 2), (height + 2), dragX,
				dragY, 2, 2));
	}

	private static void fillBackground(Graphics g, int color, int x,
			int y, int width, int height) {
		// Fills a width by height rectangle anchored at the origin with the given colour.
		g.setColor(color);
		g.fillRect(0, 0, width, height);
	}

	public final void updateFrame() {
		// Moves the player one step along its route when auto-moving while no script runs or is
		// paused, and otherwise stands it still; the camera is clamped before and after so the
		// view follows the new position.
		if (world != null) {
			world.clampCamera();
			if (world.autoMoving && !ScriptState.running
					&& !ScriptState.paused) {
				// Reaching the next node hands control to arriveAtNode; otherwise one step is
				// taken and, unless mirroring is off, the walking frame is 3, or 0 when mounted.
				if (world.isAtNode(world.nextNode()))
					world.arriveAtNode();
				else {
					world.stepMove();
					if (!MapUnit.mirrorDisabled)
						world.setFrame(world.mountLevel > 0 ? 0 : 3);
				}
			} else {
				// Standing re-enables mirroring for the next route.
				MapUnit.mirrorDisabled = false;
				world.stand();
			}
			world.clampCamera();
		}
		// Every pooled monster is updated each frame, alive or not; each Monster decides what its
		// update does.
		if (Monster.monsters != null) {
			for (int index = 0; index < Monster.monsters.length; index++) {
				if (Monster.monsters[index] != null)
					Monster.monsters[index].update();
			}
			// Auto-fight: when the player is idle, world flag 11 is on and targetType is not 2,
			// the player walks to the first living monster of the type in playerSlot. If none is
			// found, or walking throws, the auto-fight settings are sent in packet 2135.
			if (!world.autoMoving && MapUnit.targetType != 2
					&& world.hasFlag(11)) {
				int selected = 0;
				for (int index = 0; index < Monster.monsters.length; index++) {
					if (Monster.monsters[index] != null
							&& Monster.monsters[index].typeIndex == playerSlot
							&& !Monster.monsters[index].isDead()) {
						try {
							AutoFightSettings.walkToMonster(index);
							selected = 1;
						} catch (Exception exception) {
							/* empty */
						}
						break;
					}
				}
				if (selected == 0) {
					ByteArrayOutputStream stream = messenger.beginPacket(2135);
					autoFightSettings.save(stream);
					messenger.sendPacket(stream);
				}
			}
		}
		// NPCs in view and not in state 1 are offered as targets of kind 4; items are offered as
		// kind 5 with their item id.
		if (npcArray != null) {
			for (int index = 0; index < npcArray.length; index++) {
				if (npcArray[index] != null
						&& (isInsideView(
								npcArray[index].posX,
								npcArray[index].posY,
								npcArray[index].boxWidth,
								npcArray[index].boxHeight))
						&& npcArray[index].state != 1)
					world.offerTarget((byte) 4, index,
							npcArray[index].posX,
							npcArray[index].posY);
			}
		}
		// Drops belonging to another map are removed from both lists; the index is stepped back so
		// the element shifted into this slot is not skipped.
		for (int index = 0; index < mapItems.size(); index++) {
			ItemDrop item = (ItemDrop) mapItems
					.elementAt(index);
			if (currentMapId != item.mapId) {
				instance.mapItems.removeElement(item);
				renderList.removeElement(item);
				index--;
			} else if (isInsideView(item.posX,
					item.posY, item.width,
					item.height)
					&& item.isActive())
				world.offerTarget((byte) 5, item.itemId,
						item.posX, item.posY);
		}
		// Other players are animated only when alive, loaded, not in stance -1, and while no
		// script is running or paused.
		Enumeration enumeration = playerTable.elements();
		while (enumeration.hasMoreElements()) {
			Character character = (Character) enumeration.nextElement();
			if (character.health > 0 && character.loaded
					&& !ScriptState.paused
					&& !ScriptState.running
					&& character.stance != -1)
				character.update();
		}
		// Target tracking runs last, after every candidate for this frame has been offered.
		world.trackTarget();
	}

	public static void showDisplayable(Displayable displayable) {
		// Switches the app's display to another displayable, such as a form; the canvas's
		// showNotify runs again when it returns.
		Display.getDisplay(gameApp)
				.setCurrent(displayable);
	}

	public final void collectMonster(ItemDrop item) {
		// Drops in state 2 only show a message. Others send a gather request and start a
		// two-second timer of action 1, which keeps busy set and shows a bar for 28 frames at the
		// default 70 ms.
		if (item.state == 2) {
			openText(
					"Ba\u0323n ch\u01b0a \u0111u\u0309 \u0111i\u00ea\u0300u ki\u00ea\u0323n \u0111\u00ea\u0309 thu th\u00e2\u0323p v\u00e2\u0323t ph\u00e2\u0309m na\u0300y!",
					(byte) 0);
			return;
		}
		messenger.sendGather(item.itemId);
		startTimer(true, 2, (byte) 1);
	}

	final int drawInfoRows(int y) {
		// Rows are stacked downward from y, and the next free y is returned. rightEdge starts at
		// 10 and becomes the x returned by the chat panel's top label, so the mail icon sits just
		// left of it.
		int rightEdge = 10;
		if (instance.chatPanel != null)
			rightEdge = instance.chatPanel.drawTopLabel(y - 5);
		if (hasNewMail) {
			Image image = getTileImage(0, 7);
			// The icon blinks, drawn for 5 frames and hidden for the next 5; its tap area stays
			// active while it is hidden.
			if (frameCounter / 5 % 2 == 0)
				ImageUtil.drawImage(graphics, image, rightEdge - 10, y,
						24);
			if (checkHitArea(rightEdge - 10 - image.getWidth(), y,
					image.getWidth(), image.getHeight())) {
				// Only players with rank above 0 can request the mail check; the tap position is
				// cleared first so the same tap is not seen again.
				if (world.rank > 0) {
					dragX = 0;
					dragY = 0;
					messenger.sendRaw(messenger, "S:13210");
				} else
					openDialog(
							"Ch\u01b0\u0301c n\u0103ng check mail chi\u0309 m\u01a1\u0309 cho ng\u01b0\u01a1\u0300i ch\u01a1i vip",
							false);
			}
			y += 12;
		} else if (rightEdge > 10)
			y += 12;
		if (instance.chatPanel != null) {
			if (instance.chatPanel.drawBottomLabel(y + 2))
				y += 14;
			if (instance.chatPanel.drawNewMarker(y - 2))
				y += 14;
		}
		// The PK score row shows when world flag 5 is set or the player has an honour title; the
		// title then gets its own outlined row below.
		if (world.hasFlag(5)
				|| !world.honorTitle.equals("")) {
			String s = (new StringBuffer().append("\u0110i\u00ea\u0309m PK:")
					.append(world.honor).toString());
			int x = viewWidth - 5;
			int color = UiPainter.colorAt(11);
			drawOutlinedText(s, x, y, color, UiPainter.colorAt(8), 24,
					false);
			y += charHeight;
		}
		if (!world.honorTitle.equals("")) {
			String s = world.honorTitle;
			int x = screenWidth - 5;
			drawOutlinedText(s, x, y, UiPainter.colorAt(11), 0, 24, true);
			y += charHeight;
		}
		if (countdownActive) {
			// Seconds left count from frameCounter, which changeState resets: countdownStart 10
			// and frameCounter 100 at 70 ms give 10 - 7000/1000 = 3. The countdown hides itself
			// once this reaches 0.
			int secondsLeft = countdownStart - frameCounter * frameMillis / 1000;
			graphics.setColor(0);
			PathFinder.drawString(new StringBuffer().append("\u0110\u00ea\u0301m ng\u01b0\u01a1\u0323c")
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
			UiPainter.shadowColor = UiPainter.colorAt(8);
			if (noticeLines.length > 1) {
				// cycle through the extra lines above the first one
				int line = frameCounter / 30
						% (noticeLines.length - 1);
				UiPainter.drawText(noticeLines[line + 1], 10, y - 3
						- charHeight, UiPainter.colorAt(11));
			}
			UiPainter.drawText(noticeLines[0], 10, y, UiPainter.colorAt(11));
			// The shadow colour is put back to 1 so later text is not drawn with the notice
			// shadow.
			UiPainter.shadowColor = 1;
			return;
		}
	}

	public final void drawCooldownArc(Graphics g, int x, int y, int value, int max) {
		byte size;
		// The arc box is 18 pixels for the normal 16-pixel font, otherwise the font size. The arc
		// is twice that and centred at (x+9, y+9), so the 18 by 18 clip shows a square from its
		// middle that fills as the sweep grows.
		int diameter = (size = fontSize == 16 ? (byte) 18 : fontSize) << 1;
		int left = x - size / 2;
		int top = y - size / 2;
		// value is capped at three quarters of max, and the sweep is progressMax * value / max
		// degrees from 12 o'clock, so with progressMax 360 the largest sweep is 270 degrees.
		if (value > max * 3 / 4)
			value = max * 3 / 4;
		g.setClip(x, y, 18, 18);
		g.setColor(3355443);
		g.fillArc(left, top, diameter, diameter, 90, progressMax
				* value / max);
		// The clip is reset to the whole view so later drawing is not cut off.
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public final void drawStatRow(int y, boolean showPoints) {
		// With showPoints and menuMode 4, the points balance is centred above the row.
		int centerX = ScreenLayout.halfWidth;
		if (showPoints) {
			switch (menuMode) {
			case 4:
				UiPainter.drawTextWithColor(new StringBuffer().append("\u79ef\u5206: ")
						.append(pointsBalance).toString(), centerX,
						y - charHeight / 2, 40, 0);
				break;
			default:
				break;
			}
		}
		// The three stat icons go at 20, at a third of the width, and at two thirds less 20: on a
		// 240-pixel screen agility sits at 20, bag at 80 and gold at 140.
		drawStatIcon((screenWidth << 1) / 3 - 20, y, 0);
		drawStatIcon(screenWidth / 3, y, 2);
		drawStatIcon(20, y, 1);
	}

	public final void drawStatIcon(int x, int y, int kind) {
		Image goldIcon = getTileImage(0, 10);
		Image agilityIcon = getTileImage(0, 9);
		Image bagIcon = getTileImage(0, 8);
		Image digits = getIcon(41);
		// The digit image holds ten equal glyphs side by side, so one digit is a tenth of its
		// width.
		int digitWidth = digits.getWidth() / 10;
		// kind 0 draws gold, 1 agility and 2 bag; any other kind draws nothing.
		switch (kind) {
		case 0:
			ImageUtil.drawImage(graphics, goldIcon, x, y, 20);
			ImageUtil.drawNumber(graphics, digits, goldAmount,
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
		// A zero value always uses marker type 2, which draws only the icon 50 image and returns.
		if (value == 0)
			markerType = (byte) 2;
		// markers rise along a curve as the step advances
		int y = baseY - (step * 11 - step * step
				/ 3 + 10);
		// With the rise formula, step 0 sits 10 pixels above baseY and step 3 sits 40 above it (33
		// - 9/3 + 10).
		int digitsIcon = 42;
		Image image;
		// Types 1 and 3 show negative numbers in a digit strip chosen by own, and 3 adds a second
		// icon to the left. Types 4 and 5 show a positive number in strip 45. Other types draw the
		// number with strip 42 and no icon.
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
		// Digits start 10 pixels left of x in the strip chosen above, each a tenth of its width.
		image = getIcon(digitsIcon);
		int digitWidth = image.getWidth() / 10;
		ImageUtil.drawNumber(graphics, image, value, x - 10, y,
				digitWidth, 20);
	}

	public final void setMessage(String pendingMessage, int x, int y) {
		// Accepted only while cursorTimer is above 0, that is within 30 frames of a grid cursor
		// move; paintState then draws it at the given position until the timer runs out.
		if (cursorTimer > 0) {
			this.pendingMessage = pendingMessage;
			messageX = (short) x;
			messageY = (short) y;
		}
	}

	public static boolean isModalActive() {
		// A modal counts as open for a dialog, input, loading screen, pending reply, text box, a
		// notice with time left, or the main menu state 24.
		if (!dialogOpen && !inputOpen && !loadingShown && !waitingReply
				&& !textBoxOpen && noticeTimer <= 0
				&& gameState != 24)
			return false;
		return true;
	}


        public final void handleCommand(String command, String argument)
        {
                // Commands have the form "<letter>:<rest>"; an empty command is ignored, and one
                // whose second character is not ':' does nothing.
                if (command.equals(""))
                        return;
        char firstChar=command.charAt(0),secondChar;
        if((secondChar=command.charAt(1))!=':')
        return;
        // Letters handled are S, L, B and F: B asks the platform to open the text after "B:" and
        // ignores failures, and F does nothing.
        switch(firstChar){
        // S sends the command to the server, appending "&argument" when one is given, and sets
        // busy until a reply clears it; "S:12210" with argument "5" sends "S:12210&5".
        case 'S':if(argument!=null)command+="&"+argument;
        messenger.sendRaw(messenger,command);
        busy=true;break;
        // L runs a local action by number; numbers not listed go to changeState, so "L:4" returns
        // to the world screen.
        case 'L':int code;
        switch(code=Integer.parseInt(command.substring(2,command.length()))){
        // The byte overload of setMenuState opens the chat screen with that chat type: codes 33,
        // 34, 52 and 119 pick types 1, 2, 20 and 0.
        case 33:this.setMenuState((byte)1);break;
        case 27:this.chatPanel.setChatInput((byte)1,argument,true);break;case 52:this.setMenuState((byte)20);break;case 210:case 213:
        this.changeScreen(code==213?(byte)37:(byte)15);break;
        case 114:byte type=(byte)Integer.parseInt(argument);
        this.chatPanel.setChatInput(type,"",true);break;case 119:this.setMenuState((byte)0);break;case 211:case 212:
        this.changeScreen(code==211?(byte)16:(byte)36);break;case 34:this.setMenuState((byte)2);break;
        // Code 42 resets to the world and starts a 20-second timer of action 2, which returns the
        // player to spawn unless a key or tap cancels it.
        case 36:case 150:case 251:break;case 32:this.openHeader("Ki\u00ea\u0309m tra th\u00f4ng tin",argument);break;case 120:this.changeScreen((byte)11);break;case 42:this.resetGame();
        // Code 24 closes everything when the chat menu is open; otherwise it switches to state 24
        // without applyState.
        this.startTimer(false,20,(byte)2);break;case 123:break;case 24:if(menuOpen)this.resetGame();
        else {
                gameState=24;}break;
        // Any unlisted number is taken as a state to enter.
        default:changeState(code);
        return;
        }break;case 'B':try{GameCanvas.gameApp.platformRequest(command.substring(2,command.length()));}catch(Exception localException){return;}case 'F':}
        }
    /** Whether a box anchored at its bottom center overlaps the visible screen. */
    public static boolean isInsideView(int x, int y, int width, int height)
    {
        // The box is bottom-centred at the world position and shifted by the view origin: x 200, y
        // 150 and size 32 by 48, with the view at (100,50), test the screen box at (84,52).
        return ResourceUtil.collidesWithBox(x - TileMap.viewX - (width >> 1), y - TileMap.viewY - height, width, height, 0, 0, viewWidth, viewHeight);
    }
    /** Whether a point lies within the given range of the world position. */
    public static boolean isWithinRange(int x, int y, int range)
    {
        // Measures from the player's position in world; the range is inclusive.
        return MathUtil.distance(x, y, world.posX, world.posY) <= range;
    }
    /** Draws {@link #clockHhmm} as two digit groups with a separator glyph near the top. */
    public static void drawNumber(int x, int y)
    {
        Image image;
        if ((image = getIcon(40)) == null)
            return;
        // Hours are centred on x at y 2; the separator is glyph 7 of the symbol strip, and the
        // minutes follow it.
        int w1 = image.getWidth() / 10;
        ImageUtil.drawNumber(graphics, image, clockHhmm / 100, x - w1 / 2, 2, w1, 24);
        Image image1;
        int l = (image1 = getIcon(39)).getWidth() / UiPainter.symbolChars.length;
        ImageUtil.drawRegionImage(graphics, image1, l * 7, 0, l, image1.getHeight(), 0, x - w1 / 2, 2, 20);
        x += (l - 2);
        // Minutes below 10 get a leading zero glyph, so 905 draws 9, the separator, 0 and 5.
        if (clockHhmm % 100 < 10)
        {
            ImageUtil.drawNumber(graphics, image, 0, x, 2, w1, 20);
            x += w1;
        }
        ImageUtil.drawNumber(graphics, image, clockHhmm % 100, x, 2, w1, 20);
    }
    /** Converts a timer value to ticks using {@link #frameMillis}. */
    public static short toTicks(int seconds)
    {
        // With frameMillis 70, 2 seconds is 2000/70 = 28 frames and 120 seconds is 1714; the
        // result is truncated and cast to short.
        return (short) (seconds * 1000 / frameMillis);
    }
    /** Maps a key code, or else its game action, to an input bit. */
    private static int mapKeyCode(int keyCode, int gameAction)
    {
        // Codes 48-57, 42 and 35 are the MIDP number, star and pound keys; each bit also accepts a
        // second code listed beside it.
        switch (keyCode)
        {
            case 49:
            case 114:
                return 4;
            case 50:
            case 116:
                return 8;
            case 51:
            case 121:
                return 16;
            case 52:
            case 102:
                return 32;
            case 53:
            case 103:
                return 64;
            case 54:
            case 104:
                return 128;
            case 55:
            case 118:
                return 256;
            case 56:
            case 98:
                return 512;
            case 57:
            case 110:
                return 1024;
            case 48:
            case 109:
                return 2;
            case 42:
            case 117:
                return 2048;
            case 35:
            case 106:
                return 4096;
        }
        // Only codes that are not number keys reach the game actions: UP, DOWN, LEFT, RIGHT and
        // FIRE map to 8192, 16384, 32768, 65536 and 131072.
        switch (gameAction)
        {
            case 2:
                return 32768;
            case 6:
                return 16384;
            case 1:
                return 8192;
            case 5:
                return 65536;
            case 8:
                return 131072;
        }
        // The remaining listed codes, checked last, map to 524288 or 262144; any code not listed
        // gives 0.
        switch (keyCode)
        {
            case -203:
            case -22:
            case -11:
            case -7:
            case 22:
                return 524288;
            case -202:
            case -21:
            case -10:
            case -6:
            case 21:
                return 262144;
        }
        return 0;
    }
    /**
     * Shows a wrapped text box. In mode 5 the text holds "title&text&max" and opens a number prompt.
     */
    public final void openText(String text, byte mode)
    {
        // Opening a text box clears busy, cancels any running timer action and unlocks the loader,
        // so the box can take keys at once.
        busy = false;
        progressAction = 0;
        textBoxOpen = true;
        // Lines are wrapped to the screen width less the painter's margin.
        textLines = PathFinder.wrapText(text, screenWidth - painter.messageMargin);
        textBoxMode = mode;
        DataLoader.locked = false;
        if (textBoxMode == 5)
        {
            // In mode 5 the parts are title, prompt text and maximum: "Sell&How many?&20" opens a
            // prompt titled "Sell" with max 20. With one '&' the text is empty and the maximum 99;
            // with none, the whole text is the title.
            int j = text.indexOf("&");

            int k = text.indexOf("&", j + 1);

            String s1 = text;
            String s2 = "";
            int l = 99;
            if (j >= 0)
                s1 = text.substring(0, j);
            if ((j >= 0) && (k >= 0))
            {
                s2 = text.substring(j + 1, k);
                l = Integer.parseInt(text.substring(k + 1));
            }
            openPrompt(s1, s2, l);
            return;
        }
        // Modes not listed here switch to the world state 4 under the box; modes 0, 2, 4, 6, 7, 8
        // and 9 keep the current screen.
        if (textBoxMode != 2 && textBoxMode != 0 && textBoxMode != 6 && textBoxMode != 4 && textBoxMode != 9 && textBoxMode != 7 && textBoxMode != 8)
            changeState(4);
        // An empty text is confirmed at once, as if the 262144 key had been pressed.
        if (text == null || text.equals(""))
            handleTextBoxKey(262144);
    }
    /** Opens a list of items under an optional wrapped header text. */
    public final void openList(String text, String[] items)
    {
        // The list sits in a box 90 pixels narrower than the screen, and the header is wrapped 20
        // pixels narrower still: 130 pixels on a 240-pixel screen.
        int w = screenWidth - 90;
        busy = false;
        listBoxOpen = true;
        listCursor = 0;
        textLines = text == null ? null : PathFinder.wrapText(text, w - 20);
        labels = items;
    }
    /** Starts a countdown of the given length, optionally starting full. */
    private void startTimer(boolean show, int seconds, byte effect)
    {
        // replyDelay starts at the full length when show is set, otherwise at 0; busy stays set
        // until paintState finishes the timer. Twenty seconds at 70 ms gives 285 frames.
        this.progressAction = effect;
        progressLength = toTicks(seconds);
        progressTicks = 0;
        busy = true;
        replyDelay = show ? progressLength : (short) 0;
    }
    public final void setTitle(String title)
    {
        // Stores the text in itemCode and opens form screen 17.
        itemCode = title;
        changeScreen((byte)17);
    }
    public final void openDialog(String text, boolean flag)
    {
        // Uses style 30, which becomes the notice time left in noticeTimer.
        openDialogStyled(text, flag, (byte)30);
    }
    public final void openDialogStyled(String text, boolean busyFlag, byte style)
    {
        // The notice is wrapped 40 pixels narrower than the screen.
        noticeHeld = busyFlag;
        noticeLines = PathFinder.wrapText(text, screenWidth - 40);
        noticeTimer = style;
    }
    /** Sets the chat type and opens the chat screen. */
    public final void setMenuState(byte value)
    {
        chatPanel.chatType = value;
        changeScreen((byte)8);
    }
    public final void changeScreen(byte screen)
    {
        // Screens are forms shown by inputForm; gameState is left unchanged.
        inputForm.showScreen(screen);
    }
    /** Sets the chat text and opens screen 12. */
    public final void setDialogText(String text)
    {
        chatPanel.chatText = text;
        inputForm.showScreen((byte)12);
    }
    public final void resetCanvas()
    {
        // Clears chat, tells the server the map is left with exit -1, saves the player and asks
        // for a version check.
        chatPanel.clearAll();
        messenger.sendMapExit((byte)-1);
        GameSettings.savePlayer();
        messenger.sendVersionCheck();
    }
    public final void showMessage(String text, boolean keepText)
    {
        // A text containing one fixed phrase is not stored; packet 9004 is sent instead. With
        // keepText set, an empty text leaves slotNames[1] alone.
        if (text.indexOf("Ch\u0103m so\u0301c kha\u0301c ha\u0300ng") == -1)
        {
            if (!keepText || (keepText && !text.equals("")))
                slotNames[1] = text;
        }
        else
        {
            ByteArrayOutputStream bytearrayoutputstream = messenger.beginPacket(9004);
            messenger.sendPacket(bytearrayoutputstream);
        }
        // Without keepText, the other slot strings, the choices and the first money and slot
        // values are cleared, and selection starts at row 1.
        if (!keepText)
        {
            slotNames[0] = "";
            slotNames[2] = "";
            slotNames[3] = "Kh\u00f4ng";
            choices = null;
            moneyAmounts[0] = 0;
            slotCounts[0] = 0;
            slotValues[0] = 0;
            slotIcons[0] = 0;
            selectedIndex = 1;
            pageIndex = 0;
            itemCount = 0;
        }
        // Always ends in state 36.
        changeState(36);
    }
    private void openMenu(boolean flag)
    { 
        // Ends the player's current action and opens state 24. The main menu fetches its labels
        // only when none are cached; the quick menu refetches whenever its first label differs
        // from the fixed one compared here.
        showingMainMenu = flag;
        world.endAction();
        changeState(24);
        if (showingMainMenu)
        {
            if (mainMenu.labels == null)
            {
                messenger.sendMenuRequest();
                return;
            }
        }
        else
        if (mainMenu.quickLabels == null || !mainMenu.quickLabels[0].equals("Hoa\u0323t \u0111\u00f4\u0323ng"))
            messenger.sendQuickMenuRequest();
    }
    public final void resetGame()
    {
        // Returns to the world screen, state 4, after clearing loader counters, overlay flags and
        // the menu; reviveTimer is cleared too, so a pending revive prompt is dropped.
        if (!inGame)
            inGame = true;
        battleMode = false;
        DataLoader.tick = 0;
        DataLoader.idleTicks = 0;
        DataLoader.progress = 100;
        reviveTimer = 0;
        awaitingAmount = false;
        textBoxOpen = false;
        listBoxOpen = false;
        menuOpen = false;
        confirmPending = false;
        busy2 = false;
        optionsOpen = false;
        checkPageOpen = false;
        previewOpen = false;
        isFocused = false;
        gameMenu.reset();
        changeState(4);
    }
    public final void restartGame()
    {
        // Ignored while a revive window is open; otherwise it resets and opens a 120-second
        // window, 1714 frames at 70 ms.
        if(reviveTimer > 0)
            return;
        resetGame();
        reviveTimer = toTicks(120);
    }
    public final void openOptions(String[] options, int itemId)
    {
        // Opens the main popup with the cursor on the first option and remembers the id the choice
        // applies to; the sub popup is closed.
        optionsOpen = true;
        subOptionsOpen = false;
        popupOptions = options;
        popupCursor = 0;
        this.itemId = itemId;
    }
    private void reloadData()
    {
        // Asks the server to return to character selection and starts a loader request.
        chatPanel.clearAll();
        messenger.sendReselectCharacter();
        DataLoader.request(false, (byte)-1, false, false, null);
    }
    public final void openSubOptions(String[] options, int itemId)
    {
        optionsOpen = false;
        subOptionsOpen = true;
        popupOptions = options;
        popupCursor = 0;
        this.itemId = itemId;
    }
    public final boolean matchInput(String input)
    {
      try{
         // Compares the highlighted popup option with the label, both trimmed. Handlers chain
         // these checks to learn which option was chosen, so each label must match the options
         // that handler built.
         String str = popupOptions[popupCursor].trim();

         input.length();

         boolean result = (str.equals(input.trim()));

         popupOptions[popupCursor].equals(new String(input.getBytes(),"utf-8"));

         return result;
      }catch(UnsupportedEncodingException uee){
         uee.printStackTrace();
      }
         return false;
    }
    public final void openPrompt(String title, String text, int max)
    {
        // A maximum of 0 or less means nothing can be chosen: the text is shown as a plain box
        // instead, and maxNumber keeps the value, which handleTextBoxKey checks in shop state 39.
        if (max <= 0)
        {
            maxNumber = max;
            openText(text, (byte)0);
            return;
        }
        // Otherwise the number prompt starts at 0, and inputDigit keeps it within 0..max.
        currentTitle = title;
        awaitingAmount = true;
        amount = 0;
        maxNumber = max;
    }
    public final void openHeader(String header, String text)
    {
        // Shows a scrollable check page; its text is wrapped to the screen width less the border,
        // and scrolling starts at the top.
        headerText = header;
        header.equals("Ki\u00ea\u0309m tra th\u00f4ng tin");
        labels = PathFinder.wrapText(text, screenWidth - UiPainter.borderSize);
        header.equals("Ki\u00ea\u0309m tra th\u00f4ng tin");
        checkPageOpen = true;
        busy = false;
        scrollPositions = 0;
        scrollPosition = 0;
    }
    protected final void keyPressed(int keyCode)
    {
        // Remembers the raw code for keyRepeated, then handles the mapped bit at once.
        heldKey = keyCode;
        pressedKey = mapKeyCode(keyCode, getGameAction(keyCode));
        handleKey(pressedKey);
    }
    protected final void keyReleased(int keyCode)
    {
        // Release clears the held key and only lets runCommand stop walking in the world state.
        pressedKey = 0;
        heldKey = 0;
        int key = mapKeyCode(keyCode, getGameAction(keyCode));
        runCommand(gameState, key);
    }
    protected final void keyRepeated(int keyCode)
    {
        // MicroEmulator sends a key as a repeat when its last release came as another code ('#' let go as '3')
        if (keyCode != heldKey)
            keyPressed(keyCode);
    }
    final void allocHotkeys()
    {
        // Sixteen entries hold two banks of eight number-key hotkeys.
        keyIds = new short[16];
        keyIcons = new byte[16];
        keyKinds = new byte[16];
        keyRanges = new byte[16];
        keyCooldowns = new short[16];
        keyCooldownsLeft = new short[16];
        shopTypes = new byte[16];
        attacks = new short[16];
        defenses = new short[16];
        keyTargetTypes = new byte[16];
        questTimers = new short[16];
    }
    /** Allocates the monster pool. */
    public static void allocMonsters()
    {
        Monster.monsters = new Monster[monsterCount];
        for (int i = 0; i < monsterCount; i++)
            Monster.monsters[i] = new Monster();
    }
    /** Allocates the monster data tables for {@code count} entries. */
    public final void allocMonsterTypes(int count)
    {
        Monster.ids = new short[count];
        Monster.names = new String[count];
        Monster.levels = new short[count];
        Monster.maxHealths = new int[count];
        Monster.types = new byte[count];
        Monster.imageIds = new byte[count];
        Monster.sizes = new byte[count];
        Monster.widths = new short[count];
        Monster.heights = new short[count];
        Monster.ranks = new byte[count];
        Monster.flags = new byte[count];
    }
    /** Allocates the NPC pool. */
    public static void allocNpcs()
    {
        npcArray = new Npc[npcCount];
        for (int i = 0; i < npcCount; i++)
            npcArray[i] = new Npc();
    }
    public static void reset()
    {
    }
    final void allocLists()
    {
        // A team has at most four members; teamSize counts those filled.
        teamSize = 0;
        memberNames = new String[4];
        memberMaxHp = new int[4];
        memberMaxMp = new int[4];
        memberLevels = new short[4];
        flags = new byte[4];
        memberHp = new int[4];
        memberMp = new int[4];
    }
    /**
     * Whether a pixel position lies inside the map and, unless {@code ignoreBlock} is set,
     * on a passable 16-pixel tile.
     */
    public static boolean isPassable(int x, int y, boolean ignoreBlock)
    {
        // For example (40,33) lies in tile column 2, row 2; coordinates of 0 or below, or at or
        // past the map size, are outside.
        int col = x / 16;
        int row = y / 16;
        if ((x > 0) && (x < tileMap.pixelWidth) && (y > 0) && (y < tileMap.pixelHeight))
        {
            if (ignoreBlock)
                return true;
            else
                return tileMap.isPassable(col, row);
        } else
        {
            return false;
        }
    }

    // Key codes: 8192/16384 move up/down, 32768/65536 move left/right,
    // 131072/262144 confirm, 524288 back.
    private void handleKey(int keyCode) {
        // Nothing reacts while the loader is loading.
        if (DataLoader.loading) {
            return;
        }
        // Any key dismisses a timed notice and cancels a timer of action 2; this happens before
        // the busy check, so that key still works.
        noticeTimer = 0;
        if (this.progressAction == 2) {
            busy = false;
            this.progressAction = 0;
        }
        // While waiting for the server or a locked loader, keys are dropped.
        if (busy || DataLoader.locked) {
            return;
        }
        // Overlays are checked in priority order, each returning so only one consumes the key:
        // check page, preview, number prompt over a text box, text box, list box, countdown, then
        // the screen's own handler.
        if (GameCanvas.checkPageOpen) {
            switch (keyCode) {
                case 8192: {
                    if (--this.scrollPosition < 0) {
                        this.scrollPosition = 0;
                    }
                    break;
                }
                case 16384: {
                    // Scrolling is clamped to 0..scrollPositions-1.
                    if (++this.scrollPosition > this.scrollPositions - 1) {
                        this.scrollPosition = (byte) (this.scrollPositions - 1);
                    }
                    break;
                }
                case 524288: {
                    GameCanvas.checkPageOpen = false;
                    cancelled = false;
                    break;
                }
            }
            // The zero key (2) closes the page and returns to the world from other in-game
            // screens, but not from the world, chat menu or main menu, during number entry, or
            // when another displayable is shown.
            if (keyCode == 2 && inGame && GameCanvas.gameState != 4 && GameCanvas.gameState != 23 && GameCanvas.gameState != 24 && !GameCanvas.awaitingAmount && Display.getDisplay(GameCanvas.gameApp).getCurrent() == GameCanvas.instance) {
                this.resetGame();
                GameCanvas.checkPageOpen = false;
            }
            return;
        }
        // While the preview is open only back acts: it restores the look from the player's stats.
        if (previewOpen) {
            switch (keyCode) {
                case 524288: {
                    this.closeOverlay();
                    previewOpen = false;
                    return;
                }
                case 8192:
                case 16384:
                case 32768:
                case 65536:
            }
            return;
        }
        else if (awaitingAmount && textBoxOpen) {
            // inputDigit returns the amount on confirm, 0 on back and -1 while typing. A positive
            // result sends "S:1" + replyCode with itemCode and the amount; 0 closes the prompt
            // without sending.
            int amount = this.inputDigit(keyCode);
            if (amount > 0) {
                selectedIndex = (short) amount;
                awaitingAmount = false;
                textBoxOpen = false;
                messenger.sendRaw(messenger, "S:1" + replyCode + "&" + itemCode + "&" + amount);
                return;
            } else if (amount == 0) {
                awaitingAmount = false;
                textBoxOpen = false;
                return;
            }
            return;
        } else if (textBoxOpen && (GameCanvas.gameState != 21 || (GameCanvas.gameState == 21 && this.textBoxMode != 2))) {
            // In state 21, a mode 2 box is left to the page manager; every other box takes the key
            // here.
            this.handleTextBoxKey(keyCode);
            return;
        }
        else if (GameCanvas.listBoxOpen) {
            switch (keyCode) {
                case 8192: {
                    // The list cursor wraps at both ends.
                    if (--this.listCursor < 0) {
                        this.listCursor = (byte) (this.labels.length - 1);
                        return;
                    }
                    break;
                }
                case 16384: {
                    if (++this.listCursor > this.labels.length - 1) {
                        this.listCursor = 0;
                        return;
                    }
                    break;
                }
                case 131072:
                case 262144: {
                    GameCanvas.listBoxOpen = false;
                    // In shop state 39 the list is the two-choice question from handleTextBoxKey,
                    // and only the first choice sends a request; elsewhere the chosen index goes
                    // back with replyCode and currentNpcId.
                    if (GameCanvas.gameState == 39) {
                        switch (this.listCursor) {
                            case 0: {
                                messenger.sendRaw(messenger, "S:14305");
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + this.currentNpcId + "&" + this.listCursor);
                    return;
                }
                case 524288: {
                    GameCanvas.listBoxOpen = false;
                    break;
                }
            }
            return;
        } else if (countdownActive) {
            return;
        } else if (!optionsOpen && !subOptionsOpen || keyCode == 131072 || keyCode == 262144) {
            // Screen handlers run when no popup is open, or for confirm keys so they can act on
            // the chosen option; other keys with a popup open only move its cursor, at the end.
            switch (GameCanvas.gameState) {
                // Any key on the start screen moves on to state 13.
                case 0: {
                    this.changeState(13);
                    break;
                }
                case 1:
                case 8:
                case 9:
                case 13:
                case 30:
                case 49:
                case 60:
                case 62:
                case 63:
                case 112: {
                    this.gameMenu.handleKey(keyCode);
                    break;
                }
                case 2:
                case 122: {
                    this.handleSettingsKey(keyCode);
                    break;
                }
                case 3:
                case 53: {
                    // States 3 and 53 only leave to state 1 on back.
                    switch (keyCode) {
                        case 524288: {
                            this.changeState(1);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    this.handleWorldKey(keyCode);
                    break;
                }
                case 5: {
                    this.navigateMenu(keyCode, true);
                    break;
                }
                // State 11 picks setting byte 0 from the first chat context list, wrapping at both
                // ends; confirm saves it.
                case 11: {
                    switch (keyCode) {
                        case 32768: {
                            if (--this.selectedIndex < 0) {
                                this.selectedIndex = (byte) (GameTextResources.chatContextMenus[0].length - 1);
                            }
                            break;
                        }
                        case 65536: {
                            if (++this.selectedIndex > GameTextResources.chatContextMenus[0].length - 1) {
                                this.selectedIndex = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            GameSettings.settingBytes[0] = (byte) this.selectedIndex;
                            GameSettings.saveConfig(true);
                            if (GameCanvas.gameState == 5) {
                                this.changeState(1);
                                break;
                            }
                            this.changeState(112);
                            break;
                        }
                        case 524288: {
                            if (GameCanvas.gameState == 5) {
                                this.changeState(1);
                                break;
                            }
                            this.changeState(112);
                            break;
                        }
                    }
                    break;
                }
                case 12: {
                    this.navigateMenu(keyCode, false);
                    break;
                }
                case 21: {
                    // Back with confirmPending calls applyState(114), which opens form screen 4
                    // and leaves gameState at 21.
                    if (confirmPending && keyCode == 524288) {
                        this.applyState(114);
                        break;
                    }
                    this.pageManager.handleKey(messenger, keyCode);
                    break;
                }
                case 22: {
                    this.chatPanel.handleEmoteKey(keyCode);
                    break;
                }
                case 23: {
                    this.chatPanel.handleHistoryKey(keyCode);
                    break;
                }
                case 24: {
                    this.mainMenu.handleKey(keyCode);
                    break;
                }
                case 35: {
                    this.handleTradeKey(keyCode);
                    break;
                }
                // State 36 handles, in order: popup choices, a number prompt, the bag grid when
                // battleMode is set, then the three-part page.
                case 36: {
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        // Popup choices: 0 opens form 9, 1 and 3 send fixed requests (3 also
                        // waits), 2 asks for an amount up to goldAmount, 4 clears the attached
                        // item, and 5 sends unless slotNames[0] is empty.
                        switch (this.popupCursor) {
                            case 0: {
                                this.changeScreen((byte) 9);
                                break;
                            }
                            case 1: {
                                messenger.sendRaw(messenger, "S:12202&1");
                                break;
                            }
                            case 2: {
                                this.openPrompt(GameTextResources.mailSendErrors[0], GameTextResources.mailSendErrors[1], this.goldAmount);
                                break;
                            }
                            case 3: {
                                busy = true;
                                messenger.sendRaw(messenger, "S:12214&4");
                                break;
                            }
                            case 4: {
                                this.slotNames[3] = "Kh\u00f4ng";
                                this.slotCounts[0] = 0;
                                this.slotValues[0] = 0;
                                this.slotIcons[0] = 0;
                                break;
                            }
                            case 5: {
                                if (this.slotNames[0].equals("")) {
                                    this.openDialog(GameTextResources.mailSendErrors[2], true);
                                    break;
                                }
                                messenger.sendMail();
                                break;
                            }
                        }
                        break;
                    }
                    // With the grid open, the number entered becomes the count of the item under
                    // the cursor, whose index moveGridCursor(131072) returns; otherwise it is the
                    // money amount.
                    if (awaitingAmount) {
                        int amount = this.inputDigit(keyCode);
                        if (battleMode && amount >= 0) {
                            int cell = this.moveGridCursor(131072);
                            this.slotCounts[0] = this.items[cell].id;
                            this.slotNames[3] = PathFinder.trimAtLineBreak(this.items[cell].name);
                            this.slotLevels[0] = this.items[cell].level;
                            this.slotIcons[0] = this.items[cell].iconIndex;
                            this.slotFlags[0] = this.items[cell].frame2;
                            this.slotValues[0] = (short) amount;
                            battleMode = false;
                            awaitingAmount = false;
                            break;
                        }
                        if (amount >= 0) {
                            this.moneyAmounts[0] = amount;
                            awaitingAmount = false;
                        }
                        break;
                    }
                    if (battleMode) {
                        int cell;
                        // Fire inspects the item; confirm attaches it unless its state is 0 or 3,
                        // which shows an error. The slot name is cut at "/n" and followed by
                        // padding, "X" and the count.
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && this.items != null && cell < this.items.length && this.items[cell].id > 0) {
                            if (keyCode == 131072) {
                                messenger.sendRaw(messenger, "S:12215&0&1&" + this.items[cell].id + "&" + this.items[cell].itemType);
                                break;
                            }
                            if (this.items[cell].state != 3 && this.items[cell].state != 0) {
                                this.slotCounts[0] = this.items[cell].id;
                                int lineBreak;
                                if ((lineBreak = this.items[cell].name.indexOf("/n")) > 0) {
                                    this.slotNames[3] = this.items[cell].name.substring(0, lineBreak);
                                } else {
                                    this.slotNames[3] = this.items[cell].name;
                                }
                                this.slotNames[3] = this.slotNames[3] + PathFinder.padding(8) + "X" + this.items[cell].count;
                                this.slotLevels[0] = this.items[cell].level;
                                this.slotIcons[0] = this.items[cell].iconIndex;
                                this.slotFlags[0] = this.items[cell].frame2;
                                this.slotValues[0] = this.items[cell].itemType;
                                battleMode = false;
                                break;
                            }
                            this.openText(GameTextResources.mailSendErrors[3], (byte) 0);
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            // Up leaves the scroll list on page 2 only from its top; pages are
                            // clamped to 0..2.
                            if (this.scrollPosition == 0 && --this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                            if (this.pageIndex == 2 && --this.scrollPosition < 0) {
                                this.scrollPosition = 0;
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.pageIndex > 2) {
                                this.pageIndex = 2;
                            }
                            if (this.pageIndex == 2 && ++this.scrollPosition > this.scrollPositions - 1) {
                                this.scrollPosition = (byte) (this.scrollPositions - 1);
                            }
                            break;
                        }
                        case 131072: {
                            this.changeScreen((byte) 9);
                            break;
                        }
                        case 262144: {
                            this.openOptions(GameTextResources.mailActions, -1);
                            break;
                        }
                        case 524288: {
                            this.openText(GameTextResources.mailSendErrors[4], (byte) 2);
                            break;
                        }
                    }
                    break;
                }
                case 37:
                // States 37 and 38 share scrolling and popups; state 37 passes its choices to
                // handleMenuOption.
                case 38: {
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        if (GameCanvas.gameState == 37) {
                            this.handleMenuOption();
                            break;
                        }
                        switch (popupCursor) {
                            case 0: {
                                // Page requests treat slotCounts[2] and slotCounts[1] as a
                                // two-part counter: stepping back from part 1 = 0 borrows, taking
                                // part 1 from the setting table indexed by setting byte 14 and
                                // lowering part 2.
                                if (slotCounts[0] > 0) {
                                    messenger.sendRaw(messenger, "S:12215&0&2&" + slotCounts[0]);
                                }
                                break;
                            }
                            case 1: {
                                messenger.sendRaw(messenger, "S:13203&1&" + slotCounts[2] + "&" + slotCounts[1]);
                                break;
                            }
                            case 2: {
                                // If both parts are 0 there is no earlier page, and an error
                                // shows.
                                if (slotCounts[1] == 0) {
                                    if (slotCounts[2] == 0) {
                                        this.openDialog(GameTextResources.mailErrors[4], true);
                                        break;
                                    }
                                    slotCounts[1] = Integer.parseInt(GameTextResources.gameSettingValues[13][GameSettings.settingBytes[14]]);
                                    --slotCounts[2];
                                }
                                messenger.sendRaw(messenger, "S:13203&0&" + slotCounts[2] + "&" + (slotCounts[1] - 1));
                                break;
                            }
                            case 3: {
                                messenger.sendRaw(messenger, "S:13203&0&" + slotCounts[2] + "&" + (slotCounts[1] + 1));
                                break;
                            }
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            if (--this.scrollPosition < 0) {
                                this.scrollPosition = (byte) (this.scrollPositions - 1);
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.scrollPosition > this.scrollPositions - 1) {
                                this.scrollPosition = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            this.openOptions(gameState == 37 ? GameTextResources.mailItemActions : GameTextResources.mailMenuActions, -1);
                            break;
                        }
                        case 524288: {
                            // Back sends 0 from state 37 and 1 from state 38.
                            messenger.sendRaw(messenger, "S:13201&" + (GameCanvas.gameState - 37));
                            break;
                        }
                    }
                    break;
                }
                case 39: {
                    // Shop rows come first, at least painter.minRows of them, then bag rows: 10
                    // cells at 4 per row give 3 rows, raised to minRows if that is larger, and 9
                    // items in 4 columns give 3 bag rows.
                    byte minRows = painter.minRows;
                    int itemCount = this.items.length / painter.columns + ((this.items.length % painter.columns > 0) ? 1 : 0);
                    int max = Math.max(minRows, this.cellValues.length / painter.cellsPerRow + ((this.cellValues.length % painter.cellsPerRow > 0) ? 1 : 0));
                    if (awaitingAmount) {
                        int amount2;
                        if ((amount2 = this.inputDigit(keyCode)) > 0) {
                            awaitingAmount = false;
                            String formatMessage = null;
                            // On a shop row the confirmation shows amount times the cell cost with
                            // the currency word for menuMode; on a bag row it shows amount times
                            // the item value. Confirming that box is handled by handleTextBoxKey
                            // in state 39.
                            if (this.cursorRow < max) {
                                if (this.popupCursor == 0) {
                                    String name;
                                    String[] parts;
                                    formatMessage = GameTextResources.tradeItemErrors[0] + "["
                                            + ((parts = PathFinder.splitString(name = this.itemNames[this.itemIndex], "/")) != null ? parts[0] : name)
                                            + "|00]" + amount2 + GameTextResources.tradeItemErrors[1] + amount2 * this.cellCosts[this.itemIndex];
                                    switch (this.menuMode) {
                                        case 0: {
                                            formatMessage = formatMessage + "Ng\u00e2n l\u01b0\u01a1\u0323ng?";
                                            break;
                                        }
                                        case 1: {
                                            formatMessage = formatMessage + "Xu?";
                                            break;
                                        }
                                        case 2: {
                                            formatMessage = formatMessage + "Xu kho\u0301a?";
                                            break;
                                        }
                                        case 4: {
                                            formatMessage = formatMessage + "Danh vo\u0323ng?";
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                int index = this.items[this.itemIndex].name.indexOf("/n");
                                String description = this.items[this.itemIndex].name;
                                if (index != -1) {
                                    description = description.substring(0, index) + description.substring(index + 2);
                                }
                                formatMessage = GameTextResources.tradeItemErrors[2] + amount2 + "\u4e2a[" + description
                                        + GameTextResources.tradeItemErrors[3] + amount2 * this.items[this.itemIndex].value
                                        + "Ng\u00e2n l\u01b0\u01a1\u0323ng" + "?";
                            }
                            this.openText(formatMessage, (byte) 2);
                        }
                        break;
                    }
                    else if (optionsOpen) {
                        // Non-confirm keys only move the popup cursor; the chosen option is found
                        // by comparing its label.
                        if (keyCode != 131072 && keyCode != 262144) {
                            this.handleOptionsKey(keyCode);
                            break;
                        }
                        optionsOpen = false;
                        if (this.matchInput("So sa\u0301nh")) {
                            messenger.sendRaw(messenger, "S:12809&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Xem la\u0323i")) {
                            messenger.sendRaw(messenger, "S:13700&0&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Ki\u00ea\u0309m tra")) {
                            // Inspect uses source 1 for bag rows and 2 for shop rows.
                            int n = 2;
                            if (this.cursorRow < max + itemCount && this.cursorRow >= max && this.items != null) {
                                n = 1;
                            }
                            messenger.sendRaw(messenger, "S:12215&0&" + n + "&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Mua")) {
                            // The buy maximum is the balance of menuMode's currency divided by the
                            // cost, capped at 99: 1000 coins at cost 30 give 33.
                            int n2 = 0;
                            switch (this.menuMode) {
                                case 0: {
                                    n2 = this.coinAmount / this.cellCosts[this.itemIndex];
                                    break;
                                }
                                case 1: {
                                    n2 = this.agilityStat / this.cellCosts[this.itemIndex];
                                    break;
                                }
                                case 2: {
                                    n2 = this.bagAmount / this.cellCosts[this.itemIndex];
                                    break;
                                }
                                case 4: {
                                    n2 = this.gemAmount / this.cellCosts[this.itemIndex];
                                    break;
                                }
                            }
                            if (n2 > 99) {
                                n2 = 99;
                            }
                            this.openPrompt(GameTextResources.tradeItemErrors[4], GameTextResources.tradeItemErrors[5], n2);
                            break;
                        }
                        if (this.matchInput("Ba\u0301n")) {
                            // A single item skips the prompt and goes straight to a confirmation
                            // with amount 1.
                            if (this.items[this.itemIndex].count <= 1) {
                                this.amount = 1;
                                String name = PathFinder.trimAtLineBreak(this.items[this.itemIndex].name);
                                this.openText(GameTextResources.tradeItemErrors[6] + name + GameTextResources.tradeItemErrors[7]
                                        + this.items[this.itemIndex].value + "Ng\u00e2n l\u01b0\u01a1\u0323ng", (byte) 2);
                                break;
                            }
                            this.openPrompt(GameTextResources.tradeItemErrors[8], GameTextResources.tradeItemErrors[9], this.items[this.itemIndex].count);
                        }
                        break;
                    }
                    else {
                        switch (keyCode) {
                            // Moving off the top wraps to the last bag row, where the column is
                            // pulled back to the last item: with 10 items, 4 columns and 3 shop
                            // rows, row 5 column 3 (index 11) becomes column 1.
                            case 8192: {
                                if (--this.cursorRow < 0) {
                                    this.cursorRow = (byte) (max + itemCount - 1);
                                }
                                if (this.cursorRow == max + itemCount - 1 && (this.cursorRow - max) * painter.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * painter.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 16384: {
                                if (++this.cursorRow >= max + itemCount) {
                                    this.cursorRow = 0;
                                }
                                if (this.cursorRow == max + itemCount - 1 && (this.cursorRow - max) * painter.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * painter.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 32768: {
                                if (--this.colIndex < 0) {
                                    this.colIndex = (byte) (painter.columns - 1);
                                }
                                if ((this.cursorRow - max) * painter.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * painter.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 65536: {
                                // Right wraps to column 0 past the last column or past the last
                                // item.
                                if (++this.colIndex > painter.columns - 1) {
                                    this.colIndex = 0;
                                }
                                if ((this.cursorRow - max) * painter.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = 0;
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 131072:
                            case 262144: {
                                // On shop rows the options depend on the cell: state 1 gets four,
                                // values of 10000 or more get three, others two; empty cells do
                                // nothing.
                                if (this.cursorRow < max && this.cellValues != null) {
                                    int n3;
                                    if ((n3 = this.cursorRow * painter.cellsPerRow + this.colIndex) < this.cellValues.length && this.cellValues[n3] > 0) {
                                        this.itemIndex = n3;
                                        int n4 = this.cellValues[n3];
                                        if (this.cellStates[n3] == 1) {
                                            this.openOptions(new String[] { "Mua", "So sa\u0301nh", "Xem la\u0323i", "Ki\u00ea\u0309m tra" }, n4);
                                        }
                                        else if (this.cellValues[n3] >= 10000) {
                                            this.openOptions(new String[] { "Mua", "So sa\u0301nh", "Ki\u00ea\u0309m tra" }, n4);
                                        }
                                        else {
                                            this.openOptions(new String[] { "Mua", "Ki\u00ea\u0309m tra" }, n4);
                                        }
                                    }
                                    break;
                                }
                                int n5;
                                // On bag rows, menuMode 0 allows selling; other modes only
                                // inspect.
                                if (this.cursorRow < max + itemCount && this.cursorRow >= max && this.items != null && ((n5 = (this.cursorRow - max) * painter.columns + this.colIndex) < this.items.length && this.items[n5].id != 0)) {
                                    this.itemIndex = n5;
                                    if (this.menuMode == 0) {
                                        this.openOptions(new String[] { "Ba\u0301n", "Ki\u00ea\u0309m tra" }, this.items[n5].id);
                                    }
                                    else {
                                        this.openOptions(new String[] { "Ki\u00ea\u0309m tra" }, this.items[n5].id);
                                    }
                                }
                                break;
                            }
                            case 524288: {
                                // Back from shop types 3 and 4 returns to the main menu; with
                                // menuMode 1 a close request is sent instead of resetting.
                                if (this.shopType != 3 && this.shopType != 4) {
                                    if (this.menuMode == 1) {
                                        battleMode = false;
                                        messenger.sendRaw(messenger, "S:13304");
                                        break;
                                    }
                                    this.resetGame();
                                    break;
                                }
                                battleMode = false;
                                this.changeState(24);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 40:
                case 310: {
                    // Popup choices in states 40 and 310: 0 and 1 send requests, 2 opens the
                    // function list, and 3 clears the hotkey.
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        switch (popupCursor) {
                            case 0: {
                                messenger.sendRaw(messenger, "S:13451&1");
                                break;
                            }
                            case 1: {
                                messenger.sendRaw(messenger, "S:13451&2");
                                break;
                            }
                            case 2: {
                                this.initUnits2();
                                break;
                            }
                            case 3: {
                                messenger.sendHotkeySet(0);
                                break;
                            }
                        }
                        break;
                    }
                    // In a picker list, confirm binds the item id, or in list 3 the function
                    // number cell+1; back (-2) leaves the list.
                    if (this.listMode > 0 && GameCanvas.gameState != 310) {
                        int cell;
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && cell < this.items.length && this.listMode != 3) {
                            messenger.sendHotkeySet(this.items[cell].id);
                        }
                        if (this.listMode == 3 && cell >= 0) {
                            if (cell <= GameTextResources.hotkeyFunctionIcons.length - 2) {
                                messenger.sendHotkeySet(cell + 1);
                            }
                            break;
                        }
                        if (cell == -2) {
                            this.listMode = 0;
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            // Otherwise the cursor walks two rows of eight hotkeys, selectedIndex
                            // 0..1 and itemCount 0..7, wrapping at both ends.
                            if (--this.selectedIndex < 0) {
                                this.selectedIndex = 1;
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.selectedIndex > 1) {
                                this.selectedIndex = 0;
                            }
                            break;
                        }
                        case 32768: {
                            if (--this.itemCount < 0) {
                                this.itemCount = 7;
                            }
                            break;
                        }
                        case 65536: {
                            if (++this.itemCount > 7) {
                                this.itemCount = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            // In state 310 confirm binds currentNpcId directly, and back sends a
                            // close request chosen by listMode, then clears it.
                            if (GameCanvas.gameState == 310) {
                                messenger.sendHotkeySet(this.currentNpcId);
                                break;
                            }
                            this.openOptions(GameTextResources.hotkeyMenuLabels, -1);
                            break;
                        }
                        case 524288: {
                            if (GameCanvas.gameState == 310) {
                                if (this.listMode == 1) {
                                    messenger.sendRaw(messenger, "S:13521");
                                } else {
                                    messenger.sendRaw(messenger, "S:12210");
                                }
                                instance.listMode = 0;
                                instance.currentNpcId = 0;
                                break;
                            }
                            this.resetGame();
                            break;
                        }
                    }
                    break;
                }
                case 41: {
                    if (keyCode == 524288) {
                        this.resetGame();
                    }
                    break;
                }
                case 54: {
                    // State 54 with the grid open: the popup inspects, adds with actionKind, or
                    // reviews.
                    if (battleMode) {
                        if (optionsOpen) {
                            if (keyCode != 131072 && keyCode != 262144) {
                                break;
                            }
                            if (this.matchInput("Ki\u00ea\u0309m tra")) {
                                messenger.sendRaw(messenger, "S:12215&0&1&" + itemId + "&" + this.items[this.cursorRow * painter.columns + this.colIndex].itemType);
                            } else if (this.matchInput("Th\u00eam")) {
                                messenger.sendRaw(messenger, "S:13407&" + actionKind + "&" + itemId + "&" + itemId);
                            } else if (this.matchInput("Xem la\u0323i")) {
                                messenger.sendRaw(messenger, "S:13700&2&" + itemId);
                            }
                            optionsOpen = false;
                            break;
                        }
                        int cell;
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && cell < this.items.length && this.items[cell].id > 0) {
                            this.openOptions(new String[] {"Th\u00eam", "Ki\u00ea\u0309m tra"}, this.items[cell].id);
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            if (--this.selectedIndex < 0) {
                                this.selectedIndex = 2;
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.selectedIndex > 2) {
                                this.selectedIndex = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            // Row 0 requests a list for actionKind 1; rows 1 and 2 need an item in
                            // cellValues[0]. Row 1 first clears cellValues[2] if set and only
                            // requests on the next press; row 2 submits both cells.
                            switch (this.selectedIndex) {
                                case 0: {
                                    actionKind = 1;
                                    messenger.sendRaw(messenger, "S:13406&" + actionKind);
                                    break;
                                }
                                case 1: {
                                    if (cellValues[0] == 0) {
                                        this.selectedIndex = 0;
                                        this.openDialog(GameTextResources.equipAddHints[0], true);
                                        break;
                                    }
                                    if (cellValues[2] > 0) {
                                        cellValues[2] = 0;
                                        break;
                                    }
                                    actionKind = 2;
                                    messenger.sendRaw(messenger, "S:13406&" + actionKind);
                                    break;
                                }
                                case 2: {
                                    if (cellValues[0] == 0) {
                                        this.selectedIndex = 0;
                                        this.openDialog(GameTextResources.equipAddHints[0], true);
                                        break;
                                    }
                                    messenger.sendRaw(messenger, "S:13408&0&" + cellValues[0] + "&" + cellValues[2]);
                                    break;
                                }
                            }
                            break;
                        }
                        case 524288: {
                            this.resetGame();
                            break;
                        }
                    }
                    break;
                }
                case 55: {
                    this.handleTradeMenu(keyCode);
                    break;
                }
                case 56: {
                    this.handleKeyPress(keyCode);
                    break;
                }
                case 57: {
                    this.handleSlotMenu(keyCode);
                    break;
                }
                case 58: {
                    this.handleMarketMenu(keyCode);
                    break;
                }
                case 61: {
                    this.chatPanel.handleColorKey(keyCode);
                    break;
                }
                case 121: {
                    switch (keyCode) {
                        case 8192: {
                            // State 121 toggles between two modes, and confirm sends the choice.
                            this.selectedIndex = (byte) ((this.selectedIndex == 0) ? 1 : 0);
                            break;
                        }
                        case 16384: {
                            this.selectedIndex = (byte) ((this.selectedIndex == 0) ? 1 : 0);
                            break;
                        }
                        case 131072:
                        case 262144: {
                            this.selectedMode = (byte) this.selectedIndex;
                            messenger.sendRaw(messenger, "S:12910&1&" + this.selectedMode);
                            break;
                        }
                        case 524288: {
                            this.changeState(24);
                            break;
                        }
                    }
                    break;
                }
                case 271: {
                    switch (keyCode) {
                        case 8192: {
                            // In state 271 the cursor cycles over 8 - slotCount positions while
                            // browsing results; left/right act like up/down.
                            if (autoMove) {
                                this.selectedIndex--;
                                this.selectedIndex = (short) (this.selectedIndex < 0 ? 8 - this.slotCount - 1 : (int) this.selectedIndex);
                            }
                            break;
                        }
                        case 16384: {
                            if (autoMove) {
                                this.selectedIndex++;
                                this.selectedIndex = this.selectedIndex > 8 - this.slotCount - 1 ? (short) 0 : this.selectedIndex;
                            }
                            break;
                        }
                        case 32768: {
                            if (autoMove) {
                                this.selectedIndex--;
                                this.selectedIndex = (short) (this.selectedIndex < 0 ? 8 - this.slotCount - 1 : (int) this.selectedIndex);
                            }
                            break;
                        }
                        case 65536: {
                            if (autoMove) {
                                this.selectedIndex++;
                                this.selectedIndex = this.selectedIndex > 8 - this.slotCount - 1 ? (short) 0 : this.selectedIndex;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            // Before results, confirm with slotCount 0 sends the request;
                            // otherwise it restarts frameCounter and starts the spin drawn by
                            // drawSlotFrame.
                            if (!autoMove) {
                                if (!flagRaised) {
                                    if (this.slotCount == 0) {
                                        messenger.sendRaw(messenger, "S:15303&" + this.slotCount);
                                        GameCanvas.busy = true;
                                    } else {
                                        frameCounter = 0;
                                        this.selectedIndex = 0;
                                        this.pageIndex = 0;
                                        flagRaised = true;
                                    }
                                }
                                break;
                            }
                            // While browsing, confirm inspects the item at the cursor.
                            messenger.sendRaw(messenger, "S:12215&0&2&" + this.slotCounts[this.selectedIndex]);
                            break;
                        }
                        case 524288: {
                            // Back without results resets and shows a hint; with results it sends
                            // the first slot, waits for a reply and ends browsing.
                            if (!autoMove) {
                                this.resetGame();
                                this.openDialog("Ba\u0323n co\u0301 th\u00ea\u0309 th\u00f4ng qua h\u00ea\u0323 th\u00f4\u0301ng C\u01b0\u0309u cung ca\u0301ch trong<Th\u01b0\u01a1ng tha\u0300nh>mu\u0323c<ru\u0301t th\u01b0\u01a1\u0309ng>\u0111\u00ea\u0309 va\u0300o giao di\u00ea\u0323n ru\u0301t th\u01b0\u01a1\u0309ng!", true);
                                break;
                            }
                            messenger.sendRaw(messenger, "S:15302&" + this.slotCounts[0]);
                            GameCanvas.busy = true;
                            flagRaised = false;
                            autoMove = false;
                            break;
                        }
                    }
                    break;
                }
                case 300: {
                    this.handleCursorKey(keyCode);
                    break;
                }
                case 320: {
                    autoFightSettings.handleKey(keyCode);
                    break;
                }
            }
            // After the screen handler, the zero key returns to the world from other in-game
            // screens; in trade (35) it asks for confirmation instead and marks pageIndex 3 so a
            // yes cancels the trade. In the world it only closes the popup.
            if (keyCode == 2) {
                if (inGame && GameCanvas.gameState != 4 && GameCanvas.gameState != 23 && GameCanvas.gameState != 24 && !GameCanvas.awaitingAmount) {
                    if (Display.getDisplay(GameCanvas.gameApp).getCurrent() == GameCanvas.instance) {
                        if (GameCanvas.gameState != 35) {
                            this.resetGame();
                            GameCanvas.subOptionsOpen = false;
                            GameCanvas.checkPageOpen = false;
                            GameCanvas.optionsOpen = false;
                            return;
                        }
                        this.openText("Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n hu\u0309y l\u00e2\u0300n giao di\u0323ch na\u0300y kh\u00f4ng?", (byte) 2);
                        this.pageIndex = 3;
                        return;
                    }
                }
                else if (GameCanvas.gameState == 4) {
                    GameCanvas.optionsOpen = false;
                }
            }
            return;
        }
        // Reached only with a popup open and a non-confirm key.
        this.handleOptionsKey(keyCode);
    }

   // Handles the soft keys and fire key while a prompt or dialog is shown.
   private void handleTextBoxKey(int key) {
      // Mode 10 is the revive prompt: pending effects and projectiles are cleared, then 262144
      // sends revive choice 1 and back sends choice 0.
      if (this.textBoxMode == 10) {
         world.effects.removeAllElements();
         world.projectiles.removeAllElements();
         switch(key) {
         case 262144:
            messenger.sendRevive(1);
            return;
         case 524288:
            messenger.sendRevive(0);
         default:
         }
      } else {
         switch(key) {
         case 131072:
            // 131072 acts only on mode 0 boxes; 262144 closes any box and then acts by mode.
            if (this.textBoxMode == 0) {
               textBoxOpen = false;
               busy2 = false;
               // In the shop with menuMode 1 and no affordable amount, a two-choice list replaces
               // the notice.
               if (this.menuMode == 1 && gameState == 39 && this.maxNumber <= 0) {
                  this.openList("L\u01b0\u01a1\u0323ng xu cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i kh\u00f4ng \u0111u\u0309, co\u0301 na\u0323p xu kh\u00f4ng?", new String[]{"Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y bo\u0309"});
                  return;
               }

               // A pending command is sent once and cleared, and busy waits for its reply.
               if (!this.pendingData.equals("") && this.pendingData != null) {
                  messenger.sendRaw(messenger, "S:1" + this.pendingData);
                  this.pendingData = "";
                  busy = true;
                  return;
               }
            }
            break;
         case 262144:
            textBoxOpen = false;
            this.textLines = null;
            switch(this.textBoxMode) {
            case 0:
               textBoxOpen = false;
               busy2 = false;
               if (this.menuMode == 1 && gameState == 39 && this.maxNumber <= 0) {
                  this.openList("L\u01b0\u01a1\u0323ng xu cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i kh\u00f4ng \u0111u\u0309, co\u0301 na\u0323p xu kh\u00f4ng?", new String[]{"Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y bo\u0309"});
                  return;
               }

               if (!this.pendingData.equals("") && this.pendingData != null) {
                  messenger.sendRaw(messenger, "S:1" + this.pendingData);
                  this.pendingData = "";
                  busy = true;
                  return;
               }
               break;
            case 1:
               // Mode 1 leaves the game: the map is cleared, a team leave is sent when in a team,
               // then a logout notice, the sound is released and a full reload is requested.
               tileMap.clear();
               if (world.hasFlag(1) && this.teamSize > 0) {
                  messenger.sendRaw(messenger, "S:12904");
               }

               messenger.sendLogoutNotice();
               if (soundPlayer != null) {
                  soundPlayer.release();
               }

               try {
                  DataLoader.request(true, (byte)-1, true, true, null);
               } catch (Exception ignored) {
               }
               break;
            case 2:
               switch(gameState) {
               case 1:
               case 112:
                  // In states 1 and 112, confirming sets autoRun, so the game thread's next loop
                  // pass opens homeUrl and destroys the app.
                  autoRun = true;
                  this.run();
                  return;
               case 4:
                  // In the world, the first exit with flag 0 within 16 pixels of the player is
                  // taken. Exit tiles are cell indexes: with 50 columns, tile 105 is column 5, row
                  // 2, tested at its bottom centre (88, 48).
                  for(byte slot = 0; slot < tileMap.exitCount; ++slot) {
                     if (this.exitFlags[slot] == 0 && this.isWithinRange((tileMap.exitTiles[slot] % tileMap.columns << 4) + 8, (tileMap.exitTiles[slot] / tileMap.columns << 4) + 16, 16)) {
                        try {
                           DataLoader.request(true, DataLoader.loadStep, true, true, null);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        DataLoader.setProgress(0);
                        messenger.sendMapExit(slot);
                        return;
                     }
                  }
                  break;
               case 9:
                  // Character menu: sub-cursor 1 deletes and 2 enters with the selected name,
                  // after resetState frees the map data.
                  switch(this.gameMenu.subCursor) {
                  case 1:
                     messenger.sendDeleteCharacter(this.gameMenu.characterNames[this.gameMenu.cursor]);
                     return;
                  case 2:
                     this.resetState();
                     messenger.sendEnterGame(this.gameMenu.characterNames[this.gameMenu.cursor], true);
                     DataLoader.request(true, (byte)5, true, true, null);
                     return;
                  }
                  break;
               case 30:
                  this.gameMenu.saveStats();
                  return;
               case 35:
                  // Trade: pageIndex 3 means the box asked to cancel, so a cancel is sent and the
                  // screen reset; otherwise the trade is accepted.
                  if (this.pageIndex == 3) {
                     messenger.sendRaw(messenger, "S:13101&4&" + this.currentNpcId);
                     this.resetGame();
                     return;
                  }

                  messenger.sendTradeDecision((byte)1);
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
                  // Shop confirm: popupCursor 2 sends with the form text, and 0 sends a buy on
                  // shop rows or a sell on bag rows, both with the amount from the prompt.
                  int maxRows = Math.max(this.painter.minRows, this.cellValues.length / this.painter.perPage + (this.cellValues.length % this.painter.perPage > 0 ? 1 : 0));
                  if (this.amount > 0) {
                     if (this.popupCursor == 2) {
                        String command = "S:13306&" + this.shopType + "&" + this.cellValues[this.itemIndex] + "&" + this.amount + "&" + this.inputForm.inputField.getString();
                        messenger.sendRaw(messenger, command);
                        return;
                     }

                     if (this.popupCursor == 0) {
                        String command = this.cursorRow < maxRows ? "S:13301&" + this.shopType + "&" + this.cellValues[this.itemIndex] + "&" + this.amount : "S:13302&" + this.items[this.itemIndex].id + "&" + this.items[this.itemIndex].itemType + "&" + this.amount;
                        messenger.sendRaw(messenger, command);
                        return;
                     }
                  }
                  break;
               case 50:
                  this.reloadData();
                  break;
               case 60:
                  // State 60: a pending second confirmation sends its own request first; otherwise
                  // the main request goes out only on row 0 with no edit in progress.
                  if (confirmPending2) {
                     messenger.sendRaw(messenger, "S:14507&0&0&" + this.cellCosts[5]);
                     confirmPending2 = false;
                     return;
                  }

                  if (this.selectedIndex != 0 || this.gameMenu.editing) {
                     return;
                  }

                  messenger.sendRaw(messenger, "S:14401&0&" + this.cellCosts[5]);
                  break;
               case 118:
                  this.changeScreen((byte)10);
                  break;
               case 160:
                  // Payment states read kind, option and detail from the front of activeEffects,
                  // then clear it and send them with the form fields.
                  int kind = Integer.parseInt(activeEffects.elementAt(0).toString());
                  int option = Integer.parseInt(activeEffects.elementAt(1).toString());
                  String detail = activeEffects.elementAt(2).toString();
                  activeEffects.removeAllElements();
                  messenger.sendRaw(messenger, "S:14300&3&" + kind + "&" + option + "&" + detail + "&" + this.inputForm.inputField.getString() + "&" + this.inputForm.secondField.getString() + "&" + this.inputForm.thirdField.getString());
                  break;
               case 161:
                  int payKind = Integer.parseInt(activeEffects.elementAt(0).toString());
                  int payOption = Integer.parseInt(activeEffects.elementAt(1).toString());
                  String payDetail = activeEffects.elementAt(2).toString();
                  // Option 1 in state 161 first asks a second confirmation and moves to state 160.
                  if (payOption == 1) {
                     this.openText(GameTextResources.tradeConfirm[0] + payDetail + GameTextResources.tradeConfirm[1], (byte)2);
                     this.changeState(160);
                     return;
                  }

                  activeEffects.removeAllElements();
                  // Kind 38 sends the chosen list index; other kinds send the first field, or the
                  // second when the first is blank.
                  if (payKind == 38) {
                     messenger.sendRaw(messenger, "S:14300&3&" + payKind + "&" + payOption + "&" + payDetail + "&" + this.inputForm.choiceOne.getSelectedIndex());
                  } else {
                     messenger.sendRaw(messenger, "S:14300&3&" + payKind + "&" + payOption + "&" + payDetail + "&" + (this.inputForm.inputField.getString().trim().length() <= 0 ? this.inputForm.secondField.getString() : this.inputForm.inputField.getString()) + "&" + this.inputForm.secondField.getString() + "&" + 1);
                  }
                  break;
               case 252:
                  messenger.sendRaw(messenger, "S:14820&0&" + this.inputForm.inputField.getString() + "&" + this.inputForm.secondField.getString() + "&" + this.inputForm.thirdField.getString());
                  break;
               default:
                  return;
               }
               break;
            case 3:
               // Modes 3, 4, 6 and 9 answer replyCode: 3 adds "&1" and currentNpcId, 4 and 9 add
               // "&1" and itemCode, and 6 sends only itemCode; with currentNpcId 1, modes 4, 6 and
               // 9 also start a two- or three-second timer.
               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + 1 + "&" + this.currentNpcId);
               break;
            case 4:
               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + 1 + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 2, (byte)1);
               }
               break;
            case 6:
               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 2, (byte)1);
               }
               break;
            case 7:
               this.changeState(3);
               break;
            case 8:
               messenger.sendHandshake();
               break;
            case 9:
               // Reply 2116 also closes the revive window.
               if (this.replyCode == 2116) {
                  this.reviveTimer = 0;
               }

               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + 1 + "&" + this.itemCode);
               busy = true;
               if (this.currentNpcId == 1) {
                  this.startTimer(true, 3, (byte)1);
                  return;
               }
            }
            break;
         case 524288:
            // Back leaves mode 0 boxes open; other boxes close and drop any pending second
            // confirmation.
            if (this.textBoxMode == 0) {
               break;
            }

            textBoxOpen = false;
            this.textLines = null;
            confirmPending2 = false;
            switch(this.textBoxMode) {
            case 2:
               switch(gameState) {
               case 35:
                  // Trade: back declines unless the box was the cancel question, in which case it
                  // only closes.
                  if (this.pageIndex != 3) {
                     messenger.sendTradeDecision((byte)2);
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
               // Cancelling a payment reports it, then goes to the world when in game, otherwise
               // to state 1.
               case 160:
                  activeEffects.removeAllElements();
                  this.openDialog("Ba\u0323n \u0111a\u0303 hu\u0309y thao ta\u0301c na\u0323p xu", true);
                  if (inGame) {
                     this.resetGame();
                     return;
                  }

                  this.changeState(1);
                  break;
               case 161:
                  activeEffects.removeAllElements();
                  this.openDialog("Ba\u0323n \u0111a\u0303 hu\u0309y thao ta\u0301c na\u0323p xu", true);
                  if (inGame) {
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
               // Modes 3 and 9 answer "&2" for no.
               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + 2 + "&" + this.currentNpcId);
               busy = false;
               return;
            case 9:
               messenger.sendRaw(messenger, "S:1" + this.replyCode + "&" + 2 + "&" + this.itemCode);
               return;
            }
         }
      }

   }

   public static void noOp() {
   }

   // Moves the grid cursor; returns the selected cell on fire, -2 on cancel, otherwise -1.
   final int moveGridCursor(int key) {
      // Rows are the item count divided by columns, rounded up and at least 2: 7 items in 4
      // columns give 2 rows, and moving to row 1, column 3 (index 7) clamps to column 2.
      int rowCount = this.itemCount3 / this.painter.columns + (this.itemCount3 % this.painter.columns > 0 ? 1 : 0);
      int rows = rowCount > 2 ? rowCount : 2;
      switch(key) {
      case 8192:
         --this.cursorRow;
         if (this.cursorRow < 0) {
            this.cursorRow = (byte)(rows - 1);
         }

         if (this.cursorRow * this.painter.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - 1 - this.cursorRow * this.painter.columns);
         }

         // Every move restarts cursorTimer, so the cursor hint shows for 30 frames.
         cursorTimer = 30;
         break;
      case 16384:
         ++this.cursorRow;
         if (this.cursorRow > rows - 1) {
            this.cursorRow = 0;
         }

         if (this.cursorRow * this.painter.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - 1 - this.cursorRow * this.painter.columns);
         }

         cursorTimer = 30;
         break;
      case 32768:
         --this.colIndex;
         if (this.colIndex < 0) {
            this.colIndex = (byte)(this.painter.columns - 1);
         }

         if (this.cursorRow * this.painter.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = (byte)(this.itemCount3 - this.cursorRow * this.painter.columns - 1);
         }

         cursorTimer = 30;
         break;
      case 65536:
         ++this.colIndex;
         if (this.colIndex > this.painter.columns - 1) {
            this.colIndex = 0;
         }

         if (this.cursorRow * this.painter.columns + this.colIndex >= this.itemCount3) {
            this.colIndex = 0;
         }

         cursorTimer = 30;
         break;
      case 131072:
      case 262144:
         // Confirm keys return the linear cell index; the caller checks it against its own array.
         return this.cursorRow * this.painter.columns + this.colIndex;
      case 524288:
         // Back closes the bag picker and the related modes before reporting -2.
         battleMode = false;
         giftOpen = false;
         keysLocked = false;
         autoFight = false;
         return -2;
      }

      return -1;
   }

   public final void showMessage(String text) {
      // Draws the text in a box centred on the screen.
      this.painter.drawTextBox(screenWidth >> 1, screenHeight >> 1, text, 17);
   }

   private void navigateMenu(int key, boolean fullMenu) {
      // Used by states 5 (fullMenu) and 12, with rows from connectionOptions; state 12 skips row
      // 0, which holds setting byte 0 only in the full menu.
      switch(key) {
      case 8192:
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = (byte)(GameTextResources.connectionOptions.length - 1);
         }

         if (!fullMenu) {
            if (this.selectedIndex == 0) {
               this.selectedIndex = (byte)(GameTextResources.connectionOptions.length - 1);
            }
            return;
         }
         break;
      case 16384:
         ++this.selectedIndex;
         if (this.selectedIndex > GameTextResources.connectionOptions.length - 1) {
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
               value = GameTextResources.chatContextMenus[this.selectedIndex].length - 1;
            }

            GameSettings.settingBytes[0] = (byte)value;
            return;
         }

         // Row 4 picks the traffic level: choices 0, 1 and 2 set levels 1, 3 and 5 and are stored
         // as setting bits at index 3; the other rows toggle their bit between 0 and 1.
         if (this.selectedIndex - 1 == 3) {
            int slot = messenger.getTrafficIndex();
            int previous;
            switch(previous = slot - 1 < 0 ? GameTextResources.chatContextMenus[3].length - 1 : slot - 1) {
            case 0:
               messenger.trafficLevel = 1;
               break;
            case 1:
               messenger.trafficLevel = 3;
               break;
            case 2:
               messenger.trafficLevel = 5;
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
            if (value > GameTextResources.chatContextMenus[this.selectedIndex].length - 1) {
               value = 0;
            }

            GameSettings.settingBytes[0] = (byte)value;
            return;
         }

         if (this.selectedIndex - 1 == 3) {
            int slot = messenger.getTrafficIndex();
            int next;
            switch(next = slot + 1 > GameTextResources.chatContextMenus[3].length - 1 ? 0 : slot + 1) {
            case 0:
               messenger.trafficLevel = 1;
               break;
            case 1:
               messenger.trafficLevel = 3;
               break;
            case 2:
               messenger.trafficLevel = 5;
            }

            GameSettings.setBits(this.selectedIndex - 1, next);
            return;
         }

         GameSettings.setBits(this.selectedIndex - 1, GameSettings.getBits(this.selectedIndex - 1) == 0 ? 1 : 0);
         return;
      case 131072:
      case 262144:
         // Confirm saves, passing fullMenu; confirm and back both leave to state 1 from state 5,
         // otherwise to 112.
         GameSettings.saveConfig(fullMenu);
         if (gameState == 5) {
            this.changeState(1);
            return;
         }

         this.changeState(112);
         return;
      case 524288:
         if (gameState == 5) {
            this.changeState(1);
            return;
         }

         this.changeState(112);
      }

   }

   private void handleSlotMenu(int key) {
      // State 57 with the grid open: the popup inspects, reviews, adds with actionKind, or, for
      // the fourth label, sends a request with cellValues[0] and closes the grid.
      if (battleMode) {
         if (optionsOpen) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendRaw(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.painter.columns + this.colIndex].itemType);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendRaw(messenger, "S:13700&0&" + this.itemId);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendRaw(messenger, "S:13407&" + this.actionKind + "&" + this.itemId);
            } else if (this.matchInput("Kha\u0309m na\u0323m")) {
               messenger.sendRaw(messenger, "S:13402&0&" + this.cellValues[0] + "&" + 0 + "&" + this.itemId);
               battleMode = false;
            }

            optionsOpen = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.id > 0) {
                  // The first option label depends on actionKind: 4 gets the fourth label, any
                  // other kind the add label.
                  this.openOptions(new String[]{this.actionKind == 4 ? "Kha\u0309m na\u0323m" : "Th\u00eam", "Ki\u00ea\u0309m tra"}, item.id);
                  return;
               }
            }

            return;
         }
      } else {
         // Outside the grid, row 0 holds the item and columns 1..6 the slots: up/down switch
         // between 0 and 1, and left/right cycle 1..6.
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
               messenger.sendRaw(messenger, "S:13406&" + this.actionKind + "&" + this.cellValues[0]);
               return;
            default:
               // On a slot: -1 sends an open request, 0 requests a list for actionKind 4 when an
               // item is set, and a positive value removes slot selectedIndex - 1.
               if (this.cellValues[this.selectedIndex] == -1) {
                  messenger.sendRaw(messenger, "S:13403&0&" + this.cellValues[0]);
                  return;
               } else if (this.cellValues[this.selectedIndex] == 0) {
                  if (this.cellValues[0] <= 0) {
                     this.selectedIndex = 0;
                     this.openDialog(GameTextResources.equipAddHints[0], true);
                     return;
                  } else {
                     this.actionKind = 4;
                     messenger.sendRaw(messenger, "S:13406&" + this.actionKind + "&" + this.cellValues[0]);
                     return;
                  }
               } else {
                  if (this.cellValues[this.selectedIndex] > 0) {
                     messenger.sendRaw(messenger, "S:13402&0&" + this.cellValues[0] + "&" + 1 + "&" + (this.selectedIndex - 1));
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
      // State 55 follows the same grid-and-popup pattern as the other item screens, with its own
      // requests.
      if (battleMode) {
         if (optionsOpen) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendRaw(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.painter.columns + this.colIndex].itemType);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendRaw(messenger, "S:13700&0&" + this.itemId);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendRaw(messenger, "S:13461&0&0&" + this.itemId);
            }

            optionsOpen = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.id > 0) {
                  this.openOptions(new String[]{"Th\u00eam", "Ki\u00ea\u0309m tra"}, item.id);
                  return;
               }
            }

            return;
         }
      } else {
         // Rows 0..2 wrap vertically; left/right toggle between rows 1 and 2.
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
               // Row 0 requests a list only while cellValues[1] is empty.
               if (this.cellValues[1] > 0) {
                  this.openDialog(GameTextResources.equipAddHints[0], true);
               } else {
                  messenger.sendRaw(messenger, "S:13406&11");
               }
               break;
            case 1:
               messenger.sendRaw(messenger, "S:13461&0&2&" + this.cellValues[0]);
               break;
            case 2:
               messenger.sendRaw(messenger, "S:13462&0&" + this.cellValues[0]);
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
         if (optionsOpen) {
            if (key != 131072 && key != 262144) {
               return;
            }

            if (this.matchInput("Ki\u00ea\u0309m tra")) {
               messenger.sendRaw(messenger, "S:12215&0&1&" + this.itemId + "&" + this.items[this.cursorRow * this.painter.columns + this.colIndex].itemType);
            } else if (this.matchInput("Th\u00eam")) {
               messenger.sendRaw(messenger, "S:13463&0&0&" + this.itemId);
            } else if (this.matchInput("Xem la\u0323i")) {
               messenger.sendRaw(messenger, "S:13700&0&" + this.itemId);
            }

            optionsOpen = false;
            return;
         } else {
            int index;
            if ((index = this.moveGridCursor(key)) >= 0 && index < this.items.length) {
               ItemDrop item = this.items[index];
               if (item.id > 0) {
                  this.openOptions(new String[]{"Th\u00eam", "Ki\u00ea\u0309m tra"}, item.id);
                  return;
               }
            }

            return;
         }
      } else {
         switch(key) {
         case 8192:
            // Without an item in cellValues[0], the cursor stays on row 0.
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
            // Row 0, or no item, requests a list for actionKind 8. Other rows compare their
            // itemNames entry with the two unlock states: the second sends a request, anything but
            // the first sends one with the row, and the first does nothing.
            if (this.cellValues[0] <= 0 || this.selectedIndex == 0) {
               this.actionKind = 8;
               messenger.sendRaw(messenger, "S:13406&" + this.actionKind);
               return;
            }

            if (this.itemNames[this.selectedIndex].equals(GameTextResources.unlockStates[1])) {
               messenger.sendRaw(messenger, "S:13463&0&2&" + this.itemId);
               return;
            } else if (!this.itemNames[this.selectedIndex].equals(GameTextResources.unlockStates[0])) {
               messenger.sendRaw(messenger, "S:13463&0&3&" + this.itemId + "&" + this.selectedIndex);
               return;
            }
            break;
         case 524288:
            this.resetGame();
         }

      }
   }

	private void handleKeyPress(int key) {
		// State 56 with the grid open: add sends the row in selectedIndex, the item and
		// cellValues[0].
		if (battleMode) {
			if (optionsOpen) {
				if (key == 131072 || key == 262144) {
					if (matchInput("Ki\u00ea\u0309m tra")) {
						messenger.sendRaw(messenger,
								"S:12215&0&1&" + itemId + "&" + items[cursorRow * this.painter.columns + colIndex].itemType);
					} else if (matchInput("Th\u00eam")) {
						messenger.sendRaw(messenger, "S:16000&0&" + selectedIndex + "&" + itemId + "&" + cellValues[0]);
					}
					optionsOpen = false;
				}
				return;
			}
			int n4;
			if ((n4 = moveGridCursor(key)) >= 0 && n4 < items.length && items[n4].id > 0) {
				openOptions(new String[] { "Th\u00eam", "Ki\u00ea\u0309m tra" }, items[n4].id);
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
			// Row 0 needs cellValues[1] empty, row 1 needs cellValues[0], and row 2 needs both;
			// each failure shows an upgradeErrors text.
			switch (selectedIndex) {
			case 0:
				if (cellValues[1] > 0) {
					openDialog(GameTextResources.upgradeErrors[0], true);
				} else {
					messenger.sendRaw(messenger, "S:13406&8");
				}
				break;
			case 1:
				if (cellValues[0] <= 0) {
					openDialog(GameTextResources.upgradeErrors[1], true);
				} else {
					messenger.sendRaw(messenger, "S:13406&6&" + cellValues[0]);
				}
				break;
			case 2:
				if (cellValues[0] > 0 && cellValues[1] > 0) {
					messenger.sendRaw(messenger, "S:16000&0&" + selectedIndex + "&" + cellValues[0] + "&" + cellValues[1]);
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
		// Confirm claims selectedItemCount through replyCode and reports success; any other key
		// cancels back to state 21.
		switch (key) {
		case 131072:
		case 262144:
			messenger.sendRaw(messenger, "S:1" + replyCode + "&" + itemCode + "&" + selectedItemCount);
			resetGame();
			awaitingAmount = false;
			amount = 0;
			openDialog("Nh\u00e2\u0323n tha\u0300nh c\u00f4ng", true);
			break;
		default:
			textBoxOpen = false;
			awaitingAmount = false;
			amount = 0;
			changeState(21);
		}
	}

	private void initUnits2() {
		// Builds the function picker for list mode 3 with one entry per function icon after the
		// first; entry i shows icon i+1, matching the cell+1 number bound in state 40.
		busy = false;
		this.listMode = 3;
		byte b = (byte) (GameTextResources.hotkeyFunctionIcons.length - 1);
		this.itemCount3 = b;
		items = new ItemDrop[b];
		this.cursorRow = 0;
		this.slotCount = 0;
		this.colIndex = 0;
		for (int i = 0; i < b; ++i) {
			instance.items[i] = new ItemDrop();
			instance.items[i].id = 1;
			instance.items[i].name = GameTextResources.hotkeyHints[i][0];
			instance.items[i].label = GameTextResources.hotkeyHints[i][1];
			instance.items[i].iconType = 0;
			instance.items[i].iconIndex = GameTextResources.hotkeyFunctionIcons[i + 1];
		}
	}

	private void handleMenuOption() {
		// State 37 choices 0..6: inspect, two actions that need money or a slot, a request, page
		// back with borrow, page forward, and reopening the compose screen.
		switch (popupCursor) {
		case 0: {
			if (this.slotCounts[0] > 0) {
				messenger.sendRaw(messenger, "S:12215&0&2&" + this.slotCounts[0]);
                return;
			} 
			break;
		}
		case 1: {
			if (this.moneyAmounts[0] > 0) {
				messenger.sendRaw(messenger, "S:13202&2&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
                return;
			} 
			this.openDialog(GameTextResources.mailErrors[0], true);
            return;
		}
		case 2: {
			// A non-zero gold first shows a yes/no text; the request below is still sent when a
			// slot is set.
			if (this.gold > 0) {
				this.openText(
						new StringBuffer().append(GameTextResources.mailErrors[1]).append(this.gold)
								.append(GameTextResources.mailErrors[2]).toString(),
						(byte) 2);
			}
			if (this.slotCounts[0] > 0) {
				messenger.sendRaw(messenger, "S:13202&3&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
                return;
			} 
			this.openDialog(GameTextResources.mailErrors[3], true);
            return;
		}
		case 3: {
			messenger.sendRaw(messenger, "S:13202&1&" + this.slotCounts[2] + "&" + this.slotCounts[1]);
            return;
		}
		case 4: {
			// Page back borrows like a two-digit counter in base 10: part 2 = 1 and part 1 = 0
			// request part 2 = 0, part 1 = 9.
			if (this.slotCounts[1] == 0) {
				if (this.slotCounts[2] == 0) {
					this.openDialog(GameTextResources.mailErrors[4], true);
                    return;
				} 
				this.slotCounts[1] = 10;
				--this.slotCounts[2];
			} 
			messenger.sendRaw(messenger, "S:13202&0&" + this.slotCounts[2] + "&" + (this.slotCounts[1] - 1));
            return;
		}
		case 5: {
			messenger.sendRaw(messenger, "S:13202&0&" + this.slotCounts[2] + "&" + (this.slotCounts[1] + 1));
            return;
		}
		case 6: {
			this.showMessage(this.slotNames[1], false);
			break;
		}
		}
	}

	private void handleWorldKey(int key) {
		try {
			int n = key;
			GameCanvas game = this;
			boolean b = false;
			// The player sub-popup acts only on confirm keys, and it consumes every key while
			// open.
			if (subOptionsOpen) {
				if (n == 131072 || n == 262144) {
					subOptionsOpen = false;
					if (game.matchInput("Xem")) {
						messenger.sendRaw(messenger, "S:12215&12&" + game.itemId);
					} else if (game.matchInput("K\u00ea\u0301t ba\u0323n")) {
						messenger.sendRaw(messenger, "S:12207&0&0&" + game.itemId);
					} else if (game.matchInput("L\u00e2\u0323p \u0111\u00f4\u0323i")) {
						messenger.sendRaw(messenger, "S:12903&0&" + game.itemId);
					} else if (game.matchInput("Chat ri\u00eang")) {
						// Private chat looks the player up by decimal id string and opens chat
						// with its effectId.
						Actor actor = (Character) GameCanvas.playerTable.get(new StringBuffer().append("").append(game.itemId).toString());
						game.chatPanel.setChatInput((byte) 1, new StringBuffer().append("").append(actor.effectId).toString(), true);
					} else if (game.matchInput("Giao di\u0323ch")) {
						game.currentNpcId = game.itemId;
						messenger.sendRaw(messenger, "S:13101&0&" + game.itemId);
					}
				}
				b = true;
			}
			if (b) {
				return;
			}
            // Number keys 1-8 are hotkeys; key 3 uses slot 2, or slot 10 in the second bank.
            for (byte b2 = 0; b2 < 8; ++b2) {
                if (key == GameCanvas.keyCodes[b2]) {
                    // the second hotkey bank is used when settingBytes[0] is set
                    byte b3 = (byte) ((GameSettings.settingBytes[0] == 0) ? b2 : (b2 + 8));
                    // Non-function hotkeys are refused while shifted flag 1 is set, and the
                    // current action is ended instead.
                    if (this.keyKinds[b3] != -1 && GameCanvas.world.hasShiftedFlag(1)) {
                        GameCanvas.world.endAction();
                        return;
                    }
                    if (this.keyIds[b3] > 0) {
                        // Item hotkeys need no cooldown and attacks above 0; icons 29 and 30 with
                        // kind 1 refuse use at full health or mana and clear the cooldown.
                        switch (this.keyKinds[b3]) {
                            default: {
                                if (this.keyCooldownsLeft[b3] > 0) {
                                    this.openDialog(GameTextResources.itemErrors[0], false);
                                    return;
                                }
                                if (this.attacks[b3] <= 0) {
                                    this.openDialog(GameTextResources.itemErrors[1], false);
                                    return;
                                }
                                switch (this.keyIcons[b3]) {
                                    default: {
                                        // Switches the cooldown arc to a full 360-degree sweep for
                                        // the item just used.
                                        this.progressMax = 360;
                                        break;
                                    }
                                    case 29: {
                                        if (this.keyKinds[b3] != 1) break;
                                        if (GameCanvas.world.health >= GameCanvas.world.maxHealth) {
                                            this.openDialog(new StringBuffer().append(UiPainter.formatColorCode(4)).append(GameTextResources.itemErrors[2]).toString(), false);
                                            this.keyCooldownsLeft[b3] = 0;
                                            return;
                                        }
                                        this.progressMax = 360;
                                        break;
                                    }
                                    case 30: {
                                        if (this.keyKinds[b3] != 1) break;
                                        if (GameCanvas.world.mana >= GameCanvas.world.maxMana) {
                                            this.openDialog(new StringBuffer().append(UiPainter.formatColorCode(2)).append(GameTextResources.itemErrors[3]).toString(), false);
                                            this.keyCooldownsLeft[b3] = 0;
                                            return;
                                        }
                                        this.progressMax = 360;
                                    }
                                }
                                GameCanvas.messenger.sendUseHotkey(b3, 0, 0);
                                break;
                            }
                            case -1: {
                                // Function hotkeys 1-5 replay the direction and fire keys on the
                                // world, 12 opens state 49, and the rest send fixed requests.
                                switch (this.keyIds[b3]) {
                                    case 1: {
                                        GameCanvas.world.handleKey(8192);
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.world.handleKey(16384);
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.world.handleKey(32768);
                                        break;
                                    }
                                    case 4: {
                                        GameCanvas.world.handleKey(65536);
                                        break;
                                    }
                                    case 5: {
                                        GameCanvas.world.handleKey(131072);
                                        break;
                                    }
                                    case 6: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12210");
                                        break;
                                    }
                                    case 7: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12107");
                                        break;
                                    }
                                    case 8: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12202");
                                        break;
                                    }
                                    case 9: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12220");
                                        break;
                                    }
                                    case 10: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12704");
                                        break;
                                    }
                                    case 11: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:13015");
                                        break;
                                    }
                                    case 12: {
                                        this.changeState(49);
                                        break;
                                    }
                                    case 13: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:15940");
                                        break;
                                    }
                                    case 14: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:13800");
                                        break;
                                    }
                                    case 15: {
                                        GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:14500");
                                        break;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                // Skills are skipped while casting, then need enough mana, no
                                // cooldown and shifted flag 5 clear; special ids interact instead.
                                if (GameCanvas.world.isCasting()) {
                                    break;
                                }
                                if (this.attacks[b3] > GameCanvas.world.mana) {
                                    this.openDialog(GameTextResources.skillErrors[0], false);
                                    break;
                                }
                                if (this.keyCooldownsLeft[b3] > 0) {
                                    this.openDialog(GameTextResources.skillErrors[1], false);
                                    break;
                                }
                                if (GameCanvas.world.hasShiftedFlag(5)) {
                                    this.openDialog(GameTextResources.skillErrors[2], false);
                                    break;
                                }
                                if (MapUnit.isSpecialId(this.keyIds[b3])) {
                                    GameCanvas.world.interact();
                                    break;
                                }
                                if (GameCanvas.world.useSkill(this.keyIds[b3])) {
                                    break;
                                }
                            }
                        }
                    }
                    // A key that matched a hotkey never reaches world.handleKey.
                    return;
                }
            }
		} catch (Exception ex) {
			// Any exception drops the key silently.
			return;
		}
        // Non-hotkey keys: zero opens chat menu state 23, 9 swaps hotkey banks and applies the
        // setting, pound requests auto-fight settings, 262144 opens the main menu, and back opens
        // the quick menu or finishes the route while the player is visible. Every such key then
        // also goes to the world.
        switch (key) {
            case 2: {
                GameCanvas.menuOpen = true;
                this.changeState(23);
                this.chatPanel.rowIndex = 0;
                break;
            }
            case 1024: {
                GameSettings.settingBytes[0] = (byte) ((GameSettings.settingBytes[0] == 0) ? 1 : 0);
                GameSettings.applySettings(1, true);
                break;
            }
            case 4096: {
                this.autoFightSettings.requestSettings();
                break;
            }
            case 262144: {
                this.openMenu(true);
                break;
            }
            case 524288: {
                if (!GameCanvas.world.visible) {
                    this.openMenu(false);
                    break;
                }
                GameCanvas.world.finishRoute();
                break;
            }
        }
        GameCanvas.world.handleKey(key);
	}

	private void handleSettingsKey(int key) {
		switch (key) {
		case 8192: {
			// In state 122 only left/right and confirm/back act; elsewhere up/down move the
			// setting row.
			if (gameState != 122) {
				if (--selectedIndex < 0) {
                    selectedIndex = (byte) (GameTextResources.gameSettingValues.length - 1);
                }
                // pageIndex keeps the row visible: with 6 rows on screen, row 8 gives a first
                // shown row of 3.
                pageIndex = (byte) (selectedIndex - UiPainter.settingRows + 1 > 0
                        ? selectedIndex - UiPainter.settingRows + 1
                        : 0);
				break;
			}
			break;
		}
		case 16384: {
			if (gameState != 122) {
				if (++selectedIndex > GameTextResources.gameSettingValues.length - 1) {
                    selectedIndex = 0;
                }
                pageIndex = (byte) (selectedIndex - UiPainter.settingRows + 1 > 0
                        ? selectedIndex - UiPainter.settingRows + 1
                        : 0);
				break;
			}
			break;
		}
		case 32768: {
			// steps the chosen option back by one, wrapping to the last choice
			GameSettings.settingBytes[selectedIndex + 1] = (byte) (((GameSettings.settingBytes[selectedIndex
					+ 1]--) <= 0)
							? (GameTextResources.gameSettingValues[selectedIndex].length - 1)
							: (GameSettings.settingBytes[selectedIndex + 1]--));
			// Option 1 selects a preset that is merged into the settings; option 0's byte is
			// forced to 0 below player level 21.
			if (selectedIndex + 1 == 2) {
				GameSettings.mergeSettings(GameConstants.settingPresets[GameSettings.settingBytes[2]]);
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
			GameSettings.settingBytes[selectedIndex + 1] = (((GameSettings.settingBytes[selectedIndex
					+ 1]++) >= GameTextResources.gameSettingValues[selectedIndex].length - 1) ? 0
							: (GameSettings.settingBytes[selectedIndex + 1]++));
			if (selectedIndex + 1 == 2) {
				GameSettings.mergeSettings(GameConstants.settingPresets[GameSettings.settingBytes[2]]);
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
			// Confirm applies the settings in state 2 or returns to the world from 122, then
			// clears backup preset 3.
			if (gameState != 122) {
				GameSettings.applySettings(0, true);
			} else {
				this.resetGame();
			}
			for (int n = 0; n < GameConstants.settingPresets[3].length; ++n) {
                GameConstants.settingPresets[3][n] = -1;
            }
			break;
		}
		case 524288: {
			// Back restores preset 3 when it holds a backup (entry 2 not -1), clears it, and sets
			// gameState directly to 24 or 112.
			if (GameConstants.settingPresets[3][2] != -1) {
				GameSettings.mergeSettings(GameConstants.settingPresets[3]);
			} 
			for (int n = 0; n < GameConstants.settingPresets[3].length; ++n) {
                GameConstants.settingPresets[3][n] = -1;
            }
			if (gameState != 122) {
				gameState = 24;
				break;
			} 
			gameState = 112;
			break;
		}
		}
	}

	private void handleOptionsKey(int key) {
		// Wraps the popup cursor; back closes both popups without choosing.
		switch (key) {
		case 8192:
			if (--this.popupCursor < 0) {
                this.popupCursor = (byte) (this.popupOptions.length - 1);
            }
            break;
		case 16384:
			if (++this.popupCursor > this.popupOptions.length - 1) {
                this.popupCursor = 0;
            }
            break;
		case 524288:
			subOptionsOpen = false;
			optionsOpen = false;
			break;
		}
	}

	public final int inputDigit(int key) {
		// Number keys append a digit: amount 4 then key 7 gives 47, capped at maxNumber. The zero
		// key appends a 0 digit.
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
        // Up adds 1, down subtracts 1, left adds 10 and right subtracts 10, staying within
        // 0..maxNumber; confirm returns the amount, back returns 0, and other keys return -1.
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

    private void handleCursorKey(int action) {
        // Warehouse cells fill the top max rows, at least minCellRows, and bag items the rows
        // below; cursorRow below max is a cell row.
        int itemRows = this.items.length / this.painter.itemColumns + (this.items.length % this.painter.itemColumns > 0 ? 1 : 0);
        int cellRows = this.cellValues.length / this.painter.cellColumns;
        int extraRow = this.cellValues.length % this.painter.cellColumns > 0 ? 1 : 0;
        int max = Math.max(this.painter.minCellRows, cellRows + extraRow);
        if (awaitingAmount) {
            // In a number prompt, confirm sends "S:1" with the code from the highlighted
            // "label/code" entry, the cell value, its index and the amount, then ends the prompt.
            int digit = inputDigit(action);
            if (action == 131072 || action == 262144) {
                if (this.cursorRow < max) {
                    String entry;
					int sep = (entry = (String) activeEffects.elementAt(this.popupCursor)).indexOf("/");
					if (matchInput(entry.substring(0, sep))) {
						String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(this.cellValues[this.itemIndex])
								.append("&").append(this.itemIndex).append("&").append(digit).toString();

						this.messenger.sendRaw(messenger, message);
					}
                }
                awaitingAmount = false;
                return;
            }
            return;
        } else if (ready && (action == 131072 || action == 262144)) {
            // After choosing move, the next confirm on a cell sends the code with the source in
            // selectedIndex and the target cell: row 1, column 2 with 5 columns is cell 7.
            if (this.cursorRow < max) {
                String entry;
				int sep = (entry = (String) activeEffects.elementAt(this.popupCursor)).indexOf("/");
				if (matchInput(entry.substring(0, sep))) {
                    String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(this.selectedIndex)
                            .append("&").append((this.cursorRow * this.painter.cellColumns) + this.colIndex).toString();
                    this.messenger.sendRaw(messenger, message);
                }
            }
            ready = false;
			return;
		} else {
            if (optionsOpen) {
                if (action == 131072 || action == 262144) {
                	optionsOpen = false;
                    int index = 0;
                    Object marker=null;
                    // For bag items the first option sends the item's id and type.
                    if (matchInput("G\u01b0\u0309i") && this.itemIndex < this.items.length && this.items[this.itemIndex] != null) {
                        int sep = this.items[this.itemIndex].name.indexOf("/n");
                        String itemText = this.items[this.itemIndex].name;
                        if (this.cursorRow >= max) {
                            if (this.items != null && this.cellValues != null) {
                                this.selectedItemCount = this.items[this.itemIndex].height;
                                if ( sep != -1)
                                    new StringBuffer().append(itemText.substring(0, sep)).append(itemText.substring(sep + 2)).toString();
                                if ( this.popupCursor == 0) {
                                    String entry = new StringBuffer().append("S:16002&").append(this.items[this.itemIndex].id).append("&").append(this.items[this.itemIndex].itemType).toString();
                                    this.messenger.sendRaw(messenger, entry);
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
                            if ( this.popupCursor == 0) {
                                String message = new StringBuffer().append("S:16003&").append(this.cellValues[this.itemIndex]).append("&").append(this.itemIndex).toString();
                                this.messenger.sendRaw(messenger, message);
                                return;
                            }
                        }
                    } else {
                        // Sort applies to bag rows; split asks for 1..count-1 of the cell; move
                        // waits for a target; other options on cells send their code with itemId.
                        if (matchInput("S\u0103\u0301p x\u00ea\u0301p") && this.cursorRow >= max) {
                            this.messenger.sendRaw(messenger, "S:12804&1");
                            return;
                        }
                        if (matchInput("Ta\u0301ch")) {
                            if (this.cellCosts[this.itemIndex] > 1) {
                                openPrompt(GameTextResources.splitErrors[0], GameTextResources.splitErrors[1], this.cellCosts[this.itemIndex] - 1);
                                awaitingAmount = true;
                                this.selectedIndex = (short) this.itemIndex;
                            }
                            optionsOpen = false;
                            return;
                        }
                        if (matchInput("Di chuy\u00ea\u0309n")) {
                            ready = true;
                            optionsOpen = false;
                            this.selectedIndex = (short) this.itemIndex;
                            return;
                        }
                        if (this.cursorRow < max) {
                            String entry;
                            int sep = (entry = (String) activeEffects.elementAt(this.popupCursor)).indexOf("/");
                            if (matchInput(entry.substring(0, sep))) {
                                String message = new StringBuffer().append("S:1").append(entry.substring(sep + 1)).append("&").append(itemId).toString();
                                this.messenger.sendRaw(messenger, message);
                            }
                            return;
                        }
                        if (matchInput("Ki\u00ea\u0309m tra")) {
                            String entry = new StringBuffer().append("S:12215&0&1&").append(itemId).toString();
                            this.messenger.sendRaw(messenger, entry);
                        }
                    }
                    return;
                } else {

					handleOptionsKey(action);
                }
            } else {
                switch (action) {
                    case 8192:
                        this.cursorRow = (byte) (this.cursorRow - 1);
                        if (this.cursorRow < 0) {
                            this.cursorRow = (byte) (max + itemRows - 1);
                        }

						// On the last bag row, or on a short cell row, the column returns to 0
						// when it would pass the last entry.
						if (this.cursorRow == max + itemRows - 1 && ((this.cursorRow - max) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.painter.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 16384:
                        this.cursorRow = (byte) (this.cursorRow + 1);
                        if (this.cursorRow > max + itemRows - 1) {
                            this.cursorRow = 0;
                        }

						if (this.cursorRow == max + itemRows - 1 && ((this.cursorRow - max) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.painter.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 32768:
                        this.colIndex = (byte) (this.colIndex - 1);
                        if (this.colIndex < 0) {
                            this.colIndex = (byte) (this.painter.itemColumns - 1);
                        }

						// Left on the last cell row or on a bag row clamps to the last filled
						// column.
						if (this.cursorRow == max - 1 && this.cellValues != null && this.colIndex > ((this.cellValues.length - (this.cursorRow * this.painter.cellColumns)) - 1)) {
                            this.colIndex = (byte) ((this.cellValues.length - (this.cursorRow * this.painter.cellColumns)) - 1);
                        } else if (this.cursorRow >= max && ((this.cursorRow - max) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = (byte) ((this.itemCount3 - ((this.cursorRow - max) * this.painter.itemColumns)) - 1);
                        }
                        cursorTimer = 30;

						return;
                    case 65536:
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > this.painter.itemColumns - 1) {
                            this.colIndex = 0;
                        }

						if (this.cursorRow >= max && ((this.cursorRow - max) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = 0;
                        } else if (this.cursorRow < max && this.cellValues != null && (this.cursorRow * this.painter.cellColumns) + this.colIndex >= this.cellValues.length) {
                            this.colIndex = 0;
                        }
                        cursorTimer = 30;

						return;
                    case 131072:
                    case 262144:
						if (this.cursorRow < max && this.cellValues != null) {
                            int index;
                            if ((index = (this.cursorRow * this.painter.cellColumns) + this.colIndex) < this.cellValues.length && this.cellValues[index] != 0) {
                                this.itemIndex = index;

								int value = this.cellValues[index];
                                // Cell options are the label parts of the activeEffects entries,
                                // before the '/'.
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
                            if ((index = ((this.cursorRow - max) * this.painter.itemColumns) + this.colIndex) < this.items.length && this.items[index].id != 0) {
                                this.itemIndex = index;
                                this.openOptions(new String[]{"G\u01b0\u0309i", "S\u0103\u0301p x\u00ea\u0301p", "Ki\u00ea\u0309m tra"}, this.items[index].id);
                            }
                        }
                        break;
                    case 524288:
                        // Back drops the option list and the cell levels and returns to the world.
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

    private void handleTradeKey(int action) {


		// A number prompt stores the entered amount as the money offer for row 0 or row 1.
		if (awaitingAmount) {
            int digit = inputDigit(action);
            if (this.cursorRow == 0 && digit >= 0) {
                this.moneyAmounts[0] = digit;
                return;
            } else if (this.cursorRow == 1 && digit >= 0) {
                this.moneyAmounts[2] = digit;
                return;
            } else {
                return;
            }
        } else if (optionsOpen) {
            if (action == 131072 || action == 262144) {
            	optionsOpen = false;
                if (matchInput("Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i")) {
                    // Reset is refused while locked; it keeps the tens digit of tradeLocks,
                    // restores the coin amount and returns every slot's quantity to its bag entry.
                    if (this.tradeLocks % 10 == 1) {
                        openDialog(GameTextResources.tradeLockErrors[0], true);
                        return;
                    }
                    this.tradeLocks = (byte) ((this.tradeLocks / 10) * 10);
                    this.coinAmount = this.goldAmount;
                    this.moneyAmounts[0] = 0;
                    this.moneyAmounts[2] = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.slotCounts[i] > 0) {
                            ItemDrop[] itemDropArr = this.items;
                            byte b = this.slotBagIndices[i];
                            itemDropArr[b].height = (short) (itemDropArr[b].height + this.slotValues[i]);
                        }
                        this.slotCounts[i] = 0;
                        this.slotNames[i] = "";
                        this.slotIcons[i] = 0;
                        this.slotLevels[i] = 0;
                        this.slotFlags[i] = 0;
                        this.slotValues[i] = 0;
                        this.slotBagIndices[i] = 0;
                    }
                    return;
                } else if (matchInput("Kho\u0301a")) {
                    busy = true;
                    // Lock and unlock change the ones digit of tradeLocks and wait for the server.
                    this.tradeLocks = (byte) (this.tradeLocks + 1);
                    this.messenger.sendTradeLock(true);
                    return;
                } else if (matchInput("M\u01a1\u0309 kho\u0301a")) {
                    busy = true;
                    this.tradeLocks = (byte) (this.tradeLocks - 1);
                    this.messenger.sendTradeLock(false);
                    return;
                } else if (this.popupOptions[this.popupCursor].equals("Giao di\u0323ch")) {
                    // Trading needs tradeLocks to be exactly 11.
                    if (this.tradeLocks != 11) {
                        openDialog(GameTextResources.tradeLockErrors[1], true);
                        return;
                    } else {
                        this.messenger.sendTradeDecision((byte) 1);
                    }
                } else if (matchInput("Ki\u00ea\u0309m tra") && this.itemId > 0) {
                    // Inspect uses source 2 for cells at row 2 or below and column 3 or right,
                    // otherwise 1.
                    this.messenger.sendRaw(messenger, new StringBuffer().append("S:12215&0&").append(this.cursorRow >= 2 && this.colIndex >= 3 ? 2 : 1).append("&").append(this.itemId).toString());
                    return;
                } else if (matchInput("Xem la\u0323i") && this.itemId > 0) {
                    this.messenger.sendRaw(messenger, new StringBuffer().append("S:13700&0&").append(this.itemId).toString());
                    return;
                } else if ((this.itemId > 0 && matchInput("C\u00e2\u0301t")) || matchInput("L\u00e2\u0301y v\u00ea\u0300") || matchInput("Nh\u00e2\u0323p")) {
                    if (this.tradeLocks % 10 == 1) {
                        openDialog(GameTextResources.tradeLockErrors[2], true);
                        return;
                    } else {
                        handleTradeKey(action);
                        return;
                    }
                } else {
                    return;
                }
            } else {
                handleOptionsKey(action);
                return;
            }
        } else {
            // Rows 0 and 1 are the money rows, then tradeSlotRows rows of slots, then bag rows:
            // with 2 slot rows there are 4 header rows, and each slot row holds 3 of the six
            // slots.
            int headerRows = 2 + this.painter.tradeSlotRows;
            int perRow = 6 / this.painter.tradeSlotRows;
            int totalRows = headerRows + (this.items.length / this.painter.itemColumns) + (this.items.length % this.painter.itemColumns > 0 ? 1 : 0);
            switch (action) {
                case 8192:
                    this.cursorRow = (byte) (this.cursorRow - 1);
                    if (this.cursorRow < 0) {
                        this.cursorRow = (byte) (totalRows - 1);
                    }
                    if (this.cursorRow < headerRows) {
                        this.colIndex = 0;
                    } else if (((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                        // On bag rows past the last item, the column goes to the last one in a
                        // partial row: (itemCount3 % columns) - 1 gives column 1 for 10 items in 4
                        // columns.
                        this.colIndex = (byte) ((this.itemCount3 % this.painter.itemColumns) - 1);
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
                    } else if (((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                        this.colIndex = (byte) ((this.itemCount3 % this.painter.itemColumns) - 1);
                    } else if (this.colIndex > this.painter.itemColumns - 1) {
                        this.colIndex = (byte) (this.painter.itemColumns - 1);
                    }
                    cursorTimer = 30;
                    return;
                case 32768:
                    this.colIndex = (byte) (this.colIndex - 1);
                    if (this.colIndex < 0) {
                        if (this.cursorRow < headerRows) {
                            this.colIndex = 0;
                        } else {
                            this.colIndex = (byte) (this.painter.itemColumns - 1);
                        }
                    }
                    if (((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                        this.colIndex = (byte) ((this.itemCount3 % this.painter.itemColumns) - 1);
                    }
                    cursorTimer = 30;
                    return;
                case 65536:
                    // On slot rows, right cycles over perRow columns, or twice that when the tens
                    // digit of tradeLocks is 1.
                    if (this.cursorRow > 1 && this.cursorRow < 2 + this.painter.tradeSlotRows) {
                        int limit = this.tradeLocks / 10 == 1 ? (perRow * 2) - 1 : perRow - 1;
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > limit) {
                            this.colIndex = 0;
                        }

					} else {
                        this.colIndex = (byte) (this.colIndex + 1);
                        if (this.colIndex > this.painter.itemColumns - 1) {
                            this.colIndex = 0;
                        }
                        if (((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex >= this.itemCount3) {
                            this.colIndex = (byte) ((this.itemCount3 % this.painter.itemColumns) - 1);
                    	}
                    }
                    cursorTimer = 30;
                    return;
                case 131072:
                    // Fire on row 0 prompts for coins up to coinAmount and row 1 up to
                    // agilityStat; on a filled slot it gives the quantity back to its bag entry
                    // and empties the slot.
                    switch (this.cursorRow) {
                        case 0:
                            if (this.tradeLocks % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[3], true);
                                return;
                            } else {
                                openPrompt(GameTextResources.tradeLockErrors[4], GameTextResources.tradeLockErrors[5], this.coinAmount);
                                return;
                            }
                        case 1:
                            if (this.tradeLocks % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[6], true);
                                return;
                            } else {
                                openPrompt(GameTextResources.tradeLockErrors[7], GameTextResources.tradeLockErrors[8], this.agilityStat);
                                return;
                            }
                        default:
                            if (this.cursorRow < 2 + this.painter.tradeSlotRows) {
                                if (this.colIndex < perRow && this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] > 0) {
                                    if (this.tradeLocks % 10 == 1) {
                                        openDialog(GameTextResources.tradeLockErrors[9], true);
                                        return;
                                    } else {
                                        ItemDrop[] itemDropArr2 = this.items;
                                        byte b2 = this.slotBagIndices[((this.cursorRow - 2) * perRow) + this.colIndex];
                                        itemDropArr2[b2].height = (short) (itemDropArr2[b2].height + this.slotValues[((this.cursorRow - 2) * perRow) + this.colIndex]);
                                        this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotNames[((this.cursorRow - 2) * perRow) + this.colIndex] = "";
                                        this.slotLevels[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotIcons[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotValues[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        this.slotBagIndices[((this.cursorRow - 2) * perRow) + this.colIndex] = 0;
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else if (this.tradeLocks % 10 == 1) {
                                openDialog(GameTextResources.tradeLockErrors[10], true);
                                return;
                            } else {
                                int index2 = ((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex;
                                // A bag item in state 0 or 3 is refused; otherwise its whole
                                // quantity moves over, the bag entry drops to 0 and the slot
                                // remembers the bag index.
                                if (this.items[index2].id > 0 && (this.items[index2].state == 3 || this.items[index2].state == 0)) {
                                    openDialog(GameTextResources.tradeLockErrors[11], true);
                                    return;
                                } else if (this.items != null && index2 < this.items.length && this.items[index2].id > 0 && this.items[index2].height > 0) {
                                    // put the item into the first free trade slot
                                    for (int i2 = 0; i2 < 6; i2++) {
                                        if (this.slotCounts[i2] <= 0) {
                                            this.slotCounts[i2] = this.items[index2].id;
                                            this.slotNames[i2] = this.items[index2].name;
                                            this.slotLevels[i2] = this.items[index2].iconType;
                                            this.slotIcons[i2] = this.items[index2].iconIndex;
                                            this.slotValues[i2] = this.items[index2].height;
                                            this.slotClasses[i2] = (byte) this.items[index2].itemType;
                                            this.slotBagIndices[i2] = (byte) index2;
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
                    // 262144 opens a popup whose lock label shows the opposite of the current
                    // lock; on a bag row the id is -1 when the entry has no quantity.
                    switch (this.cursorRow) {
                        case 0:
                        case 1:
                            openOptions(new String[]{"Nh\u00e2\u0323p", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeLocks % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, -1);
                            return;
                        default:
                            if (this.cursorRow < 2 + this.painter.tradeSlotRows) {
                                if (this.colIndex < perRow && this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex] > 0) {
                                    openOptions(new String[]{"L\u00e2\u0301y v\u00ea\u0300", "Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeLocks % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, this.slotCounts[((this.cursorRow - 2) * perRow) + this.colIndex]);
                                    return;
                                } else {
                                    openOptions(new String[]{"Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeLocks % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, this.slotCounts[((this.colIndex / perRow) * 6) + (this.colIndex % perRow) + ((this.cursorRow - 2) * perRow)]);
                                    return;
                                }
                            } else {
                                int index4;
                                int value3 = -1;
                                if ((index4 = ((this.cursorRow - headerRows) * this.painter.itemColumns) + this.colIndex) < this.items.length && this.items[index4].height > 0) {
                                    value3 = this.items[index4].id;
                                }
                                openOptions(new String[]{"C\u00e2\u0301t", "Ki\u00ea\u0309m tra", "Thi\u00ea\u0301t l\u00e2\u0323p la\u0323i", this.tradeLocks % 10 == 1 ? "M\u01a1\u0309 kho\u0301a" : "Kho\u0301a", "Giao di\u0323ch"}, value3);
                                return;
                            }
                    }
                case 524288:
                    // Back asks for confirmation and marks pageIndex 3, so a yes cancels the
                    // trade.
                    openText(GameTextResources.tradeLockErrors[12], (byte) 2);
                    this.pageIndex = 3;
					break;
                default:
					break;
            }

		}
	}

    private static void runCommand(int cm, int data) {
        // Only the world state reacts: any release stops the player.
        switch (cm) {
            case 4:
                world.stopMoving();
				break;
            default:
				break;
        }
    }

    private static void clearSprites() {
        try {
            // Resets each pooled monster, drops the pool, then removes monsters from renderList,
            // stepping the index back after each removal; errors are ignored.
            if ( Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; i++) {

					Monster.monsters[i].reset();
                    Monster.monsters[i] = null;
                }
                Monster.monsters = null;
            }
            for (int i2 = 0; i2 < renderList.size(); i2++) {
                Object obj;
                if ((obj = renderList.elementAt(i2)) instanceof Monster) {
                    renderList.removeElementAt(i2--);
                }
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void clearTiles() {
        try {
            // Deactivates and drops every NPC, then removes NPCs from renderList in the same way.
            if ( npcArray != null) {
                for (int i = 0; i < npcArray.length; i++) {

					Npc c = npcArray[i];
                    c.active = false;
                    npcArray[i] = null;
                }
                npcArray = null;
            }
            for (int i2 = 0; i2 < renderList.size(); i2++) {
                Object obj;
                if ((obj = renderList.elementAt(i2)) instanceof Npc) {
                    renderList.removeElementAt(i2--);
                }
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    protected final void resetState() {
        // Clears the loader counters and the overlay flags before releasing the caches.
        DataLoader.tick = 0;
        DataLoader.idleTicks = 0;
        textBoxOpen = false;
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

			// Animations whose keys are in ResourceIds.ids, or, in game, match a caster or target
			// effect of one of the player's skills, are kept; all others have their images
			// released and are removed.
			while (i < ResourceIds.ids.length) {
                if (key.equals(new StringBuffer().append("").append(ResourceIds.ids[i]).toString())) {
                    skip = true;
                    break;
                }
                i++;
            }

			if (!skip && inGame && world != null && world.skills != null) {
                int i2 = 0;

				while (true) {
                    if (i2 >= world.skills.length) {
                        break;
                    }
                    if (key.equals(new StringBuffer().append("").append(world.skills[i2].targetEffectId).toString()) || key.equals(new StringBuffer().append("").append(world.skills[i2].casterEffectId).toString())) {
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
        // Tile images, bitmaps, monsters, NPCs, other players and map items are dropped, and
        // renderList is left holding only world.
        tileImageCache.clear();

		imageCache.clear();

		clearSprites();


		clearTiles();

		playerTable.clear();

		renderList.removeAllElements();

		renderList.addElement(world);

		if (tileMap != null && tileMap != null) {
            tileMap.exitCount = 0;
        }

		mapItems.removeAllElements();

		// Asks the VM to collect the freed images.
		System.gc();

		return;
	}

    public final void setStatus(String msg) {
    }

	private void paintState(int key) {
		// While the loader is locked, any state but 1 draws only loading progress and checks its
		// time-out.
		if (key != 1 && DataLoader.locked) {
			DataLoader.checkTimeout();
			UiPainter.drawLoadingProgress();
		} else {
			// Pool sizes of 0 or below free the monster and NPC pools.
			if (monsterCount <= 0) {
				clearSprites();
			}
			if (npcCount <= 0) {
				clearTiles();
			}
			if (checkPageOpen) {
				painter.paintCheckPage();
			} else {
				// Picks the screen painter for the state; state 4 and several other in-game states
				// draw the map through refreshScreen.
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
						painter.drawSettings();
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
							painter.drawColorPalette();
						}
						break;
					case 5:
						painter.drawOptionList(true);
						break;
					case 11:
						painter.drawSubMenu();
						break;
					case 12:
						painter.drawOptionList(false);
						break;
					case 22:
						painter.drawGridPicker();
						break;
					case 23:
						painter.drawChatHistory();
						break;
					case 35:
						painter.drawTwoColumnPanel();
						break;
					case 36:
					case 37:
					case 38:
						painter.paintInfoPage();
						break;
					case 39:
						painter.drawShopMenu();
						break;
					case 40:
					case 310:
						painter.drawKeyBindings();
						break;
					case 41:
						painter.drawFrameWithTitle("Th\u00f4\u0301ng k\u00ea l\u01b0u l\u01b0\u01a1\u0323ng");
						UiPainter.drawTextWithColor(sharedBuffer.delete(0, sharedBuffer.length())
								.append("L\u01b0u l\u01b0\u01a1\u0323ng g\u01b0\u0309i l\u00e2\u0300n na\u0300y:").append(GameSettings.sessionBytesSent / 1024).append("K").toString(), screenWidth / 2, 50, 17, 0);
						UiPainter.drawTextWithColor(sharedBuffer.delete(0, sharedBuffer.length())
								.append("L\u01b0u l\u01b0\u01a1\u0323ng nh\u00e2\u0323n l\u00e2\u0300n na\u0300y:").append(GameSettings.sessionBytesReceived / 1024).append("K").toString(), screenWidth / 2, 70, 17, 0);
						UiPainter.drawTextWithColor(resetTextBuffer()
								.append("T\u00f4\u0309ng th\u01a1\u0300i gian ch\u01a1i:").append(GameSettings.totalPlaySeconds / 3600).append("Gi\u01a1\u0300")
								.append(GameSettings.totalPlaySeconds % 3600 / 60).append("Phu\u0301t").append(GameSettings.totalPlaySeconds % 60).append("Gi\u00e2y").toString(), screenWidth / 2, 100, 17, 0);
						UiPainter.drawTextWithColor(sharedBuffer.delete(0, sharedBuffer.length())
								.append("T\u00f4\u0309ng l\u01b0u l\u01b0\u01a1\u0323ng g\u01b0\u0309i:").append(GameSettings.totalBytesSent / 1024L).append("K").toString(), screenWidth / 2, 120, 17, 0);
						UiPainter.drawTextWithColor(sharedBuffer.delete(0, sharedBuffer.length())
								.append("T\u00f4\u0309ng l\u01b0u l\u01b0\u01a1\u0323ng nh\u00e2\u0323n:").append(GameSettings.totalBytesReceived / 1024L).append("K").toString(), screenWidth / 2, 140, 17, 0);
						painter.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
						break;
					case 53:
						painter.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
						break;
					case 54:
						painter.paintEnhancePage();
						break;
					case 55:
						painter.drawEquipMenu();
						break;
					case 56:
						painter.drawRefineMenu();
						break;
					case 57:
						painter.paintGemPage();
						break;
					case 58:
						painter.drawRankMenu();
						break;
					case 121:
						painter.drawListMenu();
						break;
					case 161:
						if (inGame) {
							refreshScreen();
						} else {
							gameMenu.drawVersion();
						}
						break;
					case 271:
						painter.drawHeader();
						break;
					case 300:
						painter.drawWarehouse();
						break;
					case 320:
						painter.drawSetupMenu();
						break;
					default:
						break;
				}

				// Overlays follow in order, later ones on top: world touch handling, cursor hint,
				// preview, list box, timer bar or timed message, popups, number prompt, text box
				// or revive prompt, chat text, reconnect banner, flash and health warning.
				if (key == 4) {
					world.handleTouch();
				}
				// cursorTimer drops once per drawn frame, and the hint shows while the timer
				// remains above 0 after the drop.
				if (cursorTimer > 0 && --cursorTimer > 0 && pendingMessage.length() > 0) {
					painter.drawText(PathFinder.wrapText(pendingMessage, screenWidth), messageX, messageY, -1);
				}
				if (previewOpen) {
					painter.drawPreviewButtons();
				}
				if (listBoxOpen) {
					painter.drawSelectionMenu();
				}
				if (progressAction != 0) {
					// A timer with no length ends at once; one that reaches its length runs its
					// action, 2 returning the player to spawn, and clears busy.
					if (progressLength <= 0) {
						progressAction = 0;
						busy = false;
						replyDelay = 0;
					} else if (progressTicks < progressLength) {
						progressTicks++;
						UiPainter.drawMiniBar(progressTicks, progressLength);
					} else {
						switch (this.progressAction) {
							case 2:
								world.resetToSpawn();
								break;
							default:
								break;
						}
						progressTicks = progressLength;
						replyDelay = 0;
						busy = false;
						progressAction = 0;
					}
				} else {
					painter.drawTimedMessage();
					if (chatPanel != null) {
						chatPanel.updateTipScroll();
					}
				}
				if (optionsOpen) {
					// While a popup is shown, pressedKey is cleared unless it is back.
					if (pressedKey != 524288) {
						pressedKey = 0;
					}
					if (popupOptions == null) {
						optionsOpen = false;
					} else {
						painter.drawPopupMenu(popupOptions, 0, screenHeight - popupOptions.length * (charHeight + 2) - 26,
								popupCursor);
					}
				} else if (subOptionsOpen) {
					if (pressedKey != 524288) {
						pressedKey = 0;
					}
					painter.drawChoiceMenu();
				}

				if (awaitingAmount) {
					pressedKey = 0;
					painter.drawConfirmDialog();
				}
				if (textBoxOpen && textBoxMode != 5) {
					pressedKey = 0;
					painter.drawMessageBox();
				} else if (world != null && world.isDead() && reviveTimer > 0 && !busy) {
					// A dead player with revive time left and no pending request gets the revive
					// prompt, mode 10.
					openText("Ba\u0323n \u0111a\u0303 bi\u0323 ch\u00ea\u0301t. Ba\u0323n co\u0301 xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303 kh\u00f4ng?Phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303 se\u0303 kh\u00f4ng la\u0300m a\u0309nh h\u01b0\u01a1\u0309ng \u0111\u00ea\u0301n \u0111\u00f4\u0323 b\u00ea\u0300n cu\u0309a trang bi\u0323, kh\u00f4ng th\u00ea\u0309 m\u00e2\u0301t BUFF. Cho\u0323n hu\u0309y bo\u0309 se\u0303 quay la\u0323i nghi\u0303a \u0111i\u0323a phu\u0323c h\u00f4\u0300i, BUFF se\u0303 m\u00e2\u0301t, nh\u01b0ng se\u0303 \u0111\u01b0\u01a1\u0323c v\u00f4 \u0111i\u0323ch trong 10 gi\u00e2y ",
							(byte) 10);
				}

				if (chatPanel != null) {
					chatPanel.drawPendingText();
				}
				if (handshaking) {
					graphics.setColor(0x604B48);
					graphics.fillRect(0, (viewHeight >> 1) - 25, screenWidth, 70);
					String body1 = GameTextResources.reconnectTexts[0];
					// Loading dots: one per four counted frames, so frameCounter % 20 = 9 gives
					// three dots (for 0, 4 and 8).
					for (int pl = 0; pl < frameCounter % 20; pl++) {
						if (pl % 4 == 0) {
							body1 += ".";
						}
					}
					UiPainter.drawTextWithColor(body1,
							(viewWidth - PathFinder.stringWidth(body1)) >> 1, (viewHeight >> 1) - 20, 20, 0xB);
					String body2 = GameTextResources.reconnectTexts[1];
					UiPainter.drawTextWithColor(body2,
							(viewWidth - PathFinder.stringWidth(body2)) >> 1, viewHeight >> 1, 20, 0xB);
					String body3 = GameTextResources.reconnectTexts[2];
					UiPainter.drawTextWithColor(body3,
							(viewWidth - PathFinder.stringWidth(body3)) >> 1, (viewHeight >> 1) + 20, 20, 0xB);
				}
				// flashTimer counts down each frame and fills the view red only on the frame it
				// reaches 0, and only when world flag 11 is off or the state is the world.
				if (flashTimer > 0) {
					flashTimer--;
					if (world == null || !world.hasFlag(11) || key == 4) {
						if (flashTimer == 0) {
							fillBackground(graphics, 255 << 16, 0, 0, viewWidth, viewHeight);
						}
					}
				}
				// Blinking red border while health is below a tenth
				if (inGame && world != null && world.health > 0 && (((world.health * 10) < world.maxHealth)) &&
						((frameCounter / 3 % 2) == 0)) {
					// The test is health * 10 < maxHealth, so 99 of 1000 shows the border and 100
					// does not; it is on for 3 frames and off for 3.
					graphics.setColor(0xff0000);
					graphics.drawRect(0, 0, viewWidth - 1, viewHeight - 1);
				}
			}
		}
	}

	public final void openPreview(byte index, byte offset, byte page) {
		// Copies the player's look, then overrides parts 2 and 3; a negative offset becomes 0, and
		// a page of 0 or less defaults to 1 + stats[0].
		previewOpen = true;
		this.menuIndex = index;
		System.arraycopy(world.stats, 0, this.figureLook, 0, world.stats.length);
		if (offset < 0) {
			offset = 0;
		}
		if (page <= 0) {
			page = (byte) (1 + world.stats[0]);
		}
		this.figureLook[2] = offset;
		this.figureLook[3] = page;
	}

	public static void drawCursorIcon(int centerX, int centerY) {
		// The 25 by 15 ellipse image is built once and then drawn centred at the given point.
		if (cachedFrame == null) {
			Graphics gc;
			cachedFrame = Image.createImage(25, 15);
			gc = cachedFrame.getGraphics();
			gc.setColor(0x44444444);
			gc.fillArc(0, 0, 25, 15, 0, 360);
			cachedFrame = ImageUtil.setAlpha(cachedFrame, 120);
		}
		ImageUtil.drawImage(graphics, cachedFrame, centerX, centerY, 3);
	}

	public final void drawFigure(int screenX, int screenY, boolean useTileMap) {
		if (useTileMap) {
			// The panel is drawn even while the preview is open, but the figure is not.
			UiPainter.drawRoundedPanel(screenX - 50, screenY - 80, 100, 100);
		}
		if (previewOpen) {
			return;
		}
		drawCursorIcon(screenX, screenY);
		drawFigurePose(screenX, screenY, figureSequence, figureLook);
		int action = (figureLook[1]);
		// Each time the sequence finishes, a new one is chosen from frameCounter, and pageIndex
		// counts finished rounds up to 3 before sequence 6 is forced.
		if (AnimationLoader.advance(AnimationLoader.sharedAnimations[action], figureSequence)) {
			int p = (frameCounter / 16 % 2) == 0 ? 6 : 0;
			AnimationLoader.setSequence(AnimationLoader.sharedAnimations[action], figureSequence, p);
			if (figureSequence[0] == 6) {
				AnimationLoader.setSequence(AnimationLoader.sharedAnimations[action], figureSequence, 0);
				return;
			}
			pageIndex++;
			if (pageIndex > 2) {
				pageIndex = 0;
				AnimationLoader.setSequence(AnimationLoader.sharedAnimations[action], figureSequence, 6);
			}
		}
	}

	public final void drawLabel(int index, String text, int x, int y, int iconType, int textColor, String background) {
		UiPainter.drawMarker(x, y);
		// A filled cell shows its icon and name followed by the background suffix; an empty cell
		// shows the given text.
		if (this.cellValues[index] > 0) {
			painter.drawIconDefault(x, y, cellTypes[index], cellFlags[index], UiPainter.parseColorCode(this.itemNames[index]), false);
			UiPainter.drawText(this.itemNames[index] + background, x + iconType, y, textColor);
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
		// Returns -1 when size already appears among the first slotCount cell values, otherwise
		// min; with no cells, min is returned.
		if (this.cellValues == null) {
			return min;
		}
		for (int idx = 0; idx < slotCount; idx++) {
			if (size == this.cellValues[idx]) {
				return -1;
			}
		}
		return min;
	}

	public final void drawSlotFrame(int itemCode, int type, int frame, int x, int y, int slotIndex) {
		// Frame image 55 marks the selected slot and 54 the others; type -1 draws the frame only.
		Image frameImage = GameCanvas.getBitmap(this.selectedIndex == type ? 55 : 54);
		ImageUtil.drawImage(graphics, frameImage, x, y, 20);
		graphics.setColor(0);
		if (type != -1) {
			if (flagRaised) {
				// The highlight runs over the slots in slowing rounds, then the picked slot is sent
				boolean found;
				// itemCount remembers the frame of the last highlight, so a slot is marked once
				// per frame. With 8 slots, frames 0-23 step every frame, 24-47 every 2nd, 48-71
				// every 4th with 0..10 extra rounds chosen at frame 48, then every 8th; the result
				// is stored in the cell, and after the last round it is sent.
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
						pageIndex = (byte) ((pageIndex < 0 ? (frame + pageIndex) : pageIndex));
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
						pageIndex = (byte) (pageIndex < 0 ? (frame + pageIndex) : pageIndex);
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
							cellValues[slotCount] = itemCode;
							itemCount = (short) frameCounter;
						}
					} else {
						if ((frameCounter / frame) >= (9 + cursorRow)) {
							String packet = "S:15300&" + slotCount;
							messenger.sendRaw(messenger, packet);
							busy = true;
							flagRaised = false;
						}
						found = false;
					}
				} else {
					found = false;
				}
				if (found) {
					graphics.setColor(0xFF0000);
					selectedIndex = (short) type;
				}
			}
			// Before results a placeholder icon is drawn; with results, the slot's own icon, when
			// the cell tables are long enough.
			if (!autoMove) {
				UiPainter.drawIcon(x + 9, y + 9, 1, 13, 20);
			} else if (type < ((this.cellTypes.length)) && type < ((this.cellFlags.length))) {
				painter.drawIconDefault(x + 9, y + 9, this.cellTypes[type], this.cellFlags[type], -1, false);
			}
		}
	}

	private void refreshScreen() {
		// A full-screen page in state 21 replaces the map, and only the cast bar is added.
		if (gameState == 21 && pageManager != null && pageManager.paintPage(true)) {
			world.drawCastBar();
			return;
		}
		boolean showMap = (tileMap != null && inGame);
		if (showMap) {
			// The save packet goes out before the map paints.
			flushSave();
			tileMap.paint();
			world.drawTargetMarker();
			tileMap.drawExits(true);// 画特效后
			// The minimap shows its full form when setting byte 4 is 0 or 2.
			if (GameSettings.settingBytes != null) {
				painter.drawMinimap(screenWidth, 0,
						GameSettings.settingBytes != null && (GameSettings.settingBytes[4] == 0 || GameSettings.settingBytes[4] == 2));
			}// 小地图后

			painter.drawPanel(0, 0);
			painter.drawActionBar(graphics);
		}
		// Chat controls, the state 21 page, the state 24 menu and the cast bar are drawn over the
		// map.
		painter.drawChatControls();
		if (gameState == 21 && pageManager != null) {
			pageManager.paintPage(false);
		}
		if (gameState == 24) {
			mainMenu.paint();
		}
		world.drawCastBar();
	}

	public final int countSlots(boolean invert) {
		// invert counts positive cell values; otherwise it counts non-null items with an id.
		int cnt = 0;
		int i;
		if (invert) {
			for (i = 0; i < this.cellValues.length; i++) {
				if (this.cellValues[i] > 0) {
					cnt++;
				}
			}
		} else {
			for (i = 0; i < this.items.length; i++) {
				if (this.items[i] == null || this.items[i].id == 0) {
					continue;
				}
				cnt++;
			}
		}

		return cnt;
	}

	private static void flushSave() {
		// Networking (packet 9104)
		if (inGame && lowMemory) {
			// When in game with lowMemory set, sends packet 9104 with byte 1 once and clears the
			// flag.
			ByteArrayOutputStream stream = messenger.beginPacket(9104);
			PacketClient.writeByte(stream, 1);
			messenger.sendPacket(stream);
			lowMemory = false;
		}
	}

   protected final void applyState(int state) {
      // Every state change resets the timer action, popups, shared cursors and busy; the loader is
      // unlocked for every state except 1.
      progressAction = 0;
      subOptionsOpen = false;
      if (state != 1) {
         DataLoader.locked = false;
      }
      optionsOpen = false;
      selectedIndex = 0;
      pageIndex = 0;
      itemCount = 0;
      busy = false;
      scrollPositions = 0;
      scrollPosition = 0;
      cursorRow = 0;
      slotCount = 0;
      colIndex = 0;
      previewOpen = false;
      if (gameMenu == null) {
         gameMenu = new GameMenu(this);
      }
      switch (state) {
         // States 0, 13, 1/8/9/112 and 30..63 fall through in that order, so state 0 loads the
         // background, resets frameCounter, leaves the game and enters gameMenu.
         case 0:
            if (accountName != null && !accountName.equals("")) {
               backgroundImage = ImageUtil.loadImage(accountName);
            }
            // falls through
         case 13:
            frameCounter = 0;
            // falls through
         case 1:
         case 8:
         case 9:
         case 112:
            inGame = false;
            // falls through
         case 30:
         case 49:
         case 60:
         case 62:
         case 63:
            lowMemory = false;
            DataLoader.loading = false;
            DataLoader.locked = false;
            gameMenu.enterState(state);
            if (state == 13 && world == null) {
               DataLoader.request(true, (byte)0, true, true, null);
            }
            break;
         case 2:
            // State 2 sets itemCount to the scroll range for seven visible rows: 10 names give 4,
            // and fewer than 7 give 0.
            itemCount = (byte)(GameTextResources.gameSettingNames.length / 7);
            if (itemCount > 0) {
               itemCount = (byte)(GameTextResources.gameSettingNames.length - 7 + 1);
            }
            GameSettings.reset();
            break;
         case 3: {
            // State 3 builds the help pages: the root links topic 0 as id 1, each brand j as id
            // j+2, and topic i > 0 as id i+1+brands, so with 3 brands topic 1 is id 5. It then
            // shows them as state 21.
            pageManager.currentIndex = 0;
            pageManager.clear();
            ListMenu rootPage = pageManager.addPage(3, GameTextResources.loginMenuItems[4], "", "L:1");
            rootPage.bind(pageManager);
            PageManager.addButton(rootPage, "Ki\u00ea\u0309m tra", "F:0");
            for (int i = 0; i < GameTextResources.supportMenuItems.length; i++) {
               if (i == 0) {
                  PageManager.addLink(rootPage, "", GameTextResources.supportMenuItems[i], new StringBuffer().append("").append(i + 1).toString(), 0, 0, 0, 0);
                  ListMenu topicPage = pageManager.addPage(3, GameTextResources.supportMenuItems[0], "", "F:00");
                  topicPage.bind(pageManager);
                  PageManager.addButton(topicPage, "Ki\u00ea\u0309m tra", "F:0");
                  for (int j = 0; j < GameTextResources.phoneBrands.length; j++) {
                     PageManager.addLink(topicPage, "", GameTextResources.phoneBrands[j], new StringBuffer().append("").append(j + 2).toString(), 0, 0, 0, 0);
                     pageManager.addPage(2, GameTextResources.phoneBrands[j], GameTextResources.setupGuides[j], "F:01").bind(pageManager);
                  }
               } else {
                  PageManager.addLink(rootPage, "", GameTextResources.supportMenuItems[i], new StringBuffer().append("").append(i + 1 + GameTextResources.phoneBrands.length).toString(), 0, 0, 0, 0);
                  pageManager.addPage(2, GameTextResources.supportMenuItems[i], GameTextResources.gameInfoTexts[i], "F:00").bind(pageManager);
               }
            }
            gameState = 21;
            return;
         }
         case 4:
            // Entering the world clears the map's dirty flag and busy.
            resetScene();
            busy = false;
            soundOn = true;
            break;
         // States 5 and 122 pass the messenger state, plus 1 for 122, to the settings through
         // pendingArgs.
         case 5:
            (GameSettings.pendingArgs = new byte[1])[0] = messenger.getState();
            break;
         case 7:
            selectedIndex = 0;
            GameSettings.loadConfig();
            // State 7 selects the label matching the saved name, or row 0 if none matches.
            for (byte i = 0; i < labels.length; i++) {
               if (GameSettings.selectedName.equals(labels[i])) {
                  selectedIndex = (short)i;
               }
            }
            break;
         case 11:
            selectedIndex = (short)messenger.getState();
            break;
         case 12:
            selectedIndex = 1;
            break;
         case 22:
            chatPanel.resetIndex();
            break;
         case 24:
            mainMenu.resetSelection();
            if (slotNames != null && slotNames.length > 2) {
               slotNames[2] = "";
            }
            break;
         case 26:
            // State 26 opens the quit question over the current screen without changing gameState.
            openText("Thoa\u0301t game hay kh\u00f4ng", (byte)1);
            return;
         case 35:
            // A trade without a loaded partner returns here after prepareTrade has already reset
            // to the world.
            if (!prepareTrade()) {
               return;
            }
            cursorTimer = 30;
            break;
         case 39:
            cursorRow = 0;
            colIndex = 0;
            textBoxOpen = false;
            cursorTimer = 30;
            break;
         case 40:
            listMode = 0;
            break;
         case 43:
            changeScreen((byte)31);
            break;
         case 50:
            openText("Co\u0301 cho\u0323n la\u0323i nh\u00e2n v\u00e2\u0323t \u0111\u0103ng nh\u00e2\u0323p hay kh\u00f4ng?", (byte)2);
            break;
         case 51:
            setMenuState((byte)3);
            break;
         case 54:
            // Item screens 54-58 allocate fresh cell tables of their own sizes, dropping any
            // earlier contents.
            cellValues = new int[3];
            itemNames = new String[3];
            cellTypes = new byte[3];
            cellFlags = new byte[3];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            optionsOpen = false;
            cursorTimer = 30;
            break;
         case 55:
            cellValues = new int[4];
            itemNames = new String[7];
            cellTypes = new byte[4];
            cellFlags = new byte[4];
            cellLabels = new String[4];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            optionsOpen = false;
            pendingCommand = "";
            cursorTimer = 30;
            break;
         case 56:
            cellValues = new int[4];
            itemNames = new String[4];
            cellTypes = new byte[4];
            cellFlags = new byte[4];
            cellLabels = new String[4];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            optionsOpen = false;
            pendingCommand = "";
            cursorTimer = 30;
            break;
         case 57:
            cellValues = new int[7];
            itemNames = new String[9];
            cellTypes = new byte[7];
            cellFlags = new byte[7];
            cellLabels = new String[7];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            optionsOpen = false;
            cursorTimer = 30;
            break;
         case 58:
            cellValues = new int[1];
            itemNames = new String[6];
            cellTypes = new byte[6];
            cellLabels = new String[6];
            cellFlags = new byte[1];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            optionsOpen = false;
            cursorTimer = 30;
            break;
         // Form states open a screen and return, so gameState keeps its previous value.
         case 114:
         case 124:
            changeScreen((byte)4);
            return;
         case 115:
            changeScreen((byte)3);
            return;
         case 116:
            changeScreen((byte)5);
            return;
         case 117:
            changeScreen((byte)7);
            return;
         case 122:
            (GameSettings.pendingArgs = new byte[1])[0] = (byte)(messenger.getState() + 1);
            break;
         case 162:
            setMenuState((byte)4);
            break;
         case 200:
            chatPanel.setChatInput((byte)7, "", true);
            break;
         case 210:
         case 213:
            changeScreen(state == 210 ? (byte)15 : (byte)37);
            break;
         case 250:
            changeScreen((byte)21);
            break;
         case 254:
            changeScreen((byte)27);
            break;
         case 300:
            cursorRow = 0;
            colIndex = 0;
            textBoxOpen = false;
            cursorTimer = 30;
            break;
         case 301:
            changeScreen((byte)34);
            return;
         case 320: {
            // The auto-fight screen fills default names and toggles only once; optionCount is the
            // names plus the auto options plus 6.
            AutoFightSettings hud;
            if ((hud = autoFightSettings).monsterNames == null) {
               hud.monsterNames = new String[]{"\u5c0f\u4e3d\u4e3d", "ZZH(\u4efb\u52a1)", "\u5927\u6d74\u7f38", "\u5927\u5e08\u5144"};
               hud.toggles = new boolean[]{true, false, false, true};
               hud.optionCount = (byte)(hud.monsterNames.length + hud.autoOptions.length + 6);
               hud.cursor = 1;
            }
            break;
         }
         // State 999 does nothing beyond the resets above.
         case 999:
            return;
         default:
            break;
      }
      // Stored last, so the cases above still see the previous state.
      gameState = state;
   }

   public final void paint(Graphics g) {
      try {
         // Per-frame input state is reset first; any exception ends the frame silently, leaving it
         // partly drawn.
         graphics = g;
         g.setFont(FontHolder.defaultFont);
         lastEventTime = System.currentTimeMillis();
         messageQueue.removeAllElements();
         touchKey = 0;
         fillBackground(graphics, 0, 0, 0, screenWidth, screenHeight);
         inputBuffer = "";
         pendingMessage = "";
         scrollX = 0;
         scrollY = 0;
         if (painter != null) {
            painter.visible = true;
         }
         if (world != null) {
            world.tickCooldowns();
         }

         // While loading, any state but 1 draws progress, unless the loader is at step 4.
         if (gameState != 1 && DataLoader.loading && DataLoader.loadStep != 4) {
            DataLoader.checkTimeout();
            UiPainter.drawLoadingProgress();
         } else {
            paintState(gameState);
         }

         // marker at the last touched point
         if (pointerTimer > 0) {
            // The tap marker lasts 5 frames at the tapped world point, shifted by the view.
            AnimationLoader.drawAt(loadAnimation(3044), pointerX - TileMap.viewX, pointerY - TileMap.viewY);
         }

         // busy shows a spinner and counts frames: in trade, 100 seconds (1428 frames) cancels the
         // trade; elsewhere 30 seconds (428 frames) triggers a reconnect.
         if (busy) {
            AnimationLoader.drawAt(loadAnimation(630), viewWidth / 2, viewHeight / 2);
            if (gameState == 35) {
               if (++DataLoader.tick > toTicks(100)) {
                  busy = false;
                  DataLoader.tick = 0;
                  messenger.sendRaw(messenger, new StringBuffer().append("S:13101&5&").append(currentNpcId).toString());
                  resetGame();
                  openText("Ma\u0323ng qua\u0301 th\u01a1\u0300i gian, giao di\u0323ch th\u00e2\u0301t ba\u0323i!", (byte)0);
               }
            } else if (++DataLoader.tick > toTicks(30)) {
               busy = false;
               DataLoader.tick = 0;
               messenger.reconnect();
            }
         }

         if (world != null) {
            world.updateEffects(true);
         }

         if (touchKey != 0) {
            handleKey(touchKey);
         }

         if (canDraw()) {
            dragX = 0;
            dragY = 0;
         }

         graphics.setColor(16711680);
         graphics.setFont(FontHolder.defaultFont);
      } catch (Exception e) {
      }
   }

   protected final void pointerPressed(int x, int y) {
      // Stores the tap in world coordinates for the marker and lets canDraw pass from now on.
      pointerX = (short)(x + TileMap.viewX);
      pointerY = (short)(y + TileMap.viewY);
      pointerTimer = 5;
      touchReady = true;
      pendingMessage = "";
      // The tap is recorded for hit tests only when canDraw allows and nothing is pending, and it
      // cancels a timer of action 2.
      if (canDraw() && !busy) {
         dragX = x;
         dragY = y;
         if (progressAction == 2) {
            progressAction = 0;
         }
      }
   }

   protected final void pointerReleased(int x, int y) {
      // Release passes touchKey to runCommand, which stops walking in the world.
      runCommand(gameState, touchKey);
   }

   public final void run() {
      long frameStart = 0L;

      // Each pass updates the world when in game, repaints and waits for painting, checks exits,
      // counts play time, advances chat and timers, then sleeps for the rest of frameMillis.
      while (Thread.currentThread() == gameThread) {
         try {
            frameStart = useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
            if (inGame) {
               updateFrame();
            }
            this.repaint();
            this.serviceRepaints();
            if (world != null) {
               world.checkMapExits();
            }

            if (inGame) {
               framesThisSecond++;
               // Play time: frames count up until frameMillis times the count reaches a second; at
               // 70 ms the 15th frame gives 1050/1000 = 1 and adds a second.
               if (world != null && frameMillis * framesThisSecond / 1000 == 1) {
                  framesThisSecond = 0;
                  GameSettings.totalPlaySeconds++;
               }
            }

            if (chatPanel != null) {
               chatPanel.update();
            }

            if (++frameCounter > Integer.MAX_VALUE) {
               frameCounter = 0;
            }

            // The clock is read 10 frames after each state change and then every 720 frames, about
            // 50 seconds at 70 ms.
            if (frameCounter % 720 == 10) {
               Calendar now = Calendar.getInstance();
               clockHhmm = now.get(11) * 100 + now.get(12);
            }

            if (pointerTimer > 0) {
               pointerTimer--;
            }

            if (exitWarningTimer > 0) {
               exitWarningTimer--;
            }

            if (reviveTimer > 0) {
               reviveTimer--;
            }

            if (world != null) {
               world.update();
            }

            if (keyCooldownsLeft != null) {
               for (int i = 0; i < keyCooldownsLeft.length; i++) {
                  if (keyCooldownsLeft[i] > 0) {
                     keyCooldownsLeft[i]--;
                  }
               }
            }

            PacketHandler.tickRequestWaits();
            // autoRun ends the loop: the thread reference is cleared, homeUrl is requested if set,
            // and the app is destroyed in the finally block either way.
            if (autoRun) {
               gameThread = null;
               try {
                  if (homeUrl != null && !homeUrl.equals("")) {
                     gameApp.platformRequest(homeUrl);
                  }
               } catch (Exception e) {
                  return;
               } finally {
                  gameApp.destroyApp(true);
                  gameApp.notifyDestroyed();
               }
               return;
            }

            long elapsed;
            // A frame that took 30 ms of 70 waits 40 ms more; longer frames only yield.
            if ((elapsed = (useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - frameStart) < frameMillis) {
               synchronized (this) {
                  this.wait(frameMillis - elapsed);
               }
            }

            Thread.yield();
         } catch (Exception e) {
         }

         long frameTime;
         // fps comes from the full frame time: 80 ms gives 12.
         if ((frameTime = System.currentTimeMillis() - frameStart) > 0L) {
            fps = (short)(1000L / frameTime);
         }
      }
   }

   public final void startGame() {
      // Starts the loop before showing the canvas.
      gameThread.start();
      Display.getDisplay(gameApp).setCurrent(this);
   }

   protected final void hideNotify() {
      // Hiding resets the idle count and closes the list box.
      isHidden = true;
      idleTicks = 0;
      listBoxOpen = false;
   }

   protected final void showNotify() {
      // Showing again does the same resets, then clears stale targets and pending actions.
      isHidden = false;
      idleTicks = 0;
      listBoxOpen = false;
      resumeScreens();
   }

   public final void resumeScreens() {
      // Keeps only the two newest chat popups, then drops the player's target and the pending
      // actions of monsters and players.
      if (chatPanel != null) {
         trimToSize(chatPanel.chatPopups, 2);
      }

      if (world != null) {
         world.resetTarget();
      }

      if (Monster.monsters != null) {
         for (int i = 0; i < Monster.monsters.length; i++) {
            Monster.monsters[i].clearPending();
         }
      }

      Enumeration characters = playerTable.elements();
      while (characters.hasMoreElements()) {
         ((Character)characters.nextElement()).clearPending();
      }
   }

   private void trimToSize(Vector vector, int size) {
      // Removes from the front, so the newest size elements remain.
      while (vector.size() > size) {
         vector.removeElementAt(0);
      }
   }

   public final void changeState(int state) {
      // frameCounter is reset after applyState, so countdowns, blinking and the slot spin start
      // from 0 on each screen.
      applyState(state);
      frameCounter = 0;
      // Entering 23 also marks the chat menu open.
      if (state == 23) {
         menuOpen = true;
      }
   }

   public static void connectToServer() {
      try {
         // Leaves the game and clears the user name; queued packets are dropped unless a handshake
         // or guildOpen is in progress, and guildOpen also keeps the current host.
         inGame = false;
         messenger.userName = "";
         if (!handshaking && !guildOpen) {
            if (messenger.inbox != null) {
               messenger.inbox.removeAllElements();
            }
            if (messenger.outbox != null) {
               messenger.outbox.removeAllElements();
            }
         }

         if (!guildOpen) {
            messenger.setHostAddress(serverAddress);
         }

         messenger.reconnect();
      } catch (Exception e) {
      }
   }

   public static void connectToFallback() {
      try {
         // Same steps as connectToServer, but the host is fallbackAddress.
         inGame = false;
         messenger.userName = "";
         if (!handshaking && !guildOpen) {
            if (messenger.inbox != null) {
               messenger.inbox.removeAllElements();
            }
            if (messenger.outbox != null) {
               messenger.outbox.removeAllElements();
            }
         }

         if (!guildOpen) {
            messenger.setHostAddress(fallbackAddress);
         }

         messenger.reconnect();
      } catch (Exception e) {
      }
   }

   private boolean prepareTrade() {
      // Clears the locks, the four money fields and all twelve slot entries.
      tradeLocks = 0;
      for (int i = 0; i < 4; i++) {
         moneyAmounts[i] = 0;
      }

      for (int i = 0; i < 12; i++) {
         slotCounts[i] = 0;
         slotNames[i] = "";
         slotIcons[i] = 0;
         slotLevels[i] = 0;
         slotFlags[i] = 0;
         slotValues[i] = 0;
         if (i < 6) {
            slotBagIndices[i] = 0;
         }
      }

      boolean found = false;
      Character partner;
      // The partner is the loaded player whose id string equals currentNpcId; without one, the
      // trade is refused with a message.
      if ((partner = (Character)playerTable.get(new StringBuffer().append("").append(currentNpcId).toString())) != null && partner.loaded) {
         nameLabel = partner.effectName;
         found = true;
      }

      if (!found) {
         openText("Kh\u00f4ng ti\u0300m th\u00e2\u0301y \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng giao di\u0323ch.", (byte)0);
         resetGame();
         return false;
      }
      return true;
   }

   public static void removeRequest(ItemDrop request) {
      // Drops a map item and clears busy, ending the wait for its reply.
      instance.mapItems.removeElement(request);
      busy = false;
   }

   public final void loadConfig() {
      // Copies the player's five look bytes into the figure.
      setFigure(world.stats[0], world.stats[1], world.stats[2], world.stats[3], world.stats[4]);
   }

   public final void setFigure(byte first, byte animationIndex, byte level, byte last, byte extra) {
      // A negative level becomes 0, a last part of 0 or less defaults to first + 1, and the
      // sequence restarts at 0.
      if (level < 0) {
         level = 0;
      }

      figureLook[0] = first;
      figureLook[1] = animationIndex;
      figureLook[2] = level;
      figureLook[4] = extra;
      figureLook[3] = (byte)(last > 0 ? (int)last : first + 1);
      AnimationLoader.setSequence(AnimationLoader.sharedAnimations[figureLook[1]], figureSequence, 0);
   }

   public static void drawFigurePose(int x, int y, short[] cells, byte[] parts) {
      byte animationIndex = parts[1];
      AnimationLoader.drawPose(AnimationLoader.sharedAnimations[animationIndex], x, y, cells, false, parts);
   }

   public static Animation loadAnimation(int id) {
      // Id 0 means no animation.
      if (id == 0) {
         return null;
      }

      Animation animation;
      // Found animations are cached under the decimal id. Misses are not cached, so they are
      // retried on the next call, and ids above 2000 are also requested from the server.
      if ((animation = (Animation)animationCache.get(new StringBuffer().append("").append(id).toString())) == null) {
         try {
            if ((animation = AnimationLoader.loadAnimation(new StringBuffer().append(ResourcePaths.CHR_ANI_DIR).append(id).append(".k").toString())) != null) {
               animationCache.put(new StringBuffer().append("").append(id).toString(), animation);
            } else if (id > 2000) {
               PacketHandler.requestAnimation(id);
            }
         } catch (Exception e) {
         }
      }

      return animation;
   }

   public static Image getTileImage(int category, int index) {
      // Categories 0..6 with an index below that category's count are valid, except category 6
      // index 0; anything else returns null.
      if (category >= 0 && category < 7 && index < ResourceConstants.tileImageCounts[category] && (category != 6 || index != 0)) {
         Image image;
         // The key is category*100 + index, so category 3, index 7 is "307". A missing file is
         // replaced by image (0,0), which is cached under the requested key.
         if ((image = (Image)tileImageCache.get(new StringBuffer().append("").append(category * 100 + index).toString())) == null) {
            if ((image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.ITEM_IMG_DIR).append(category).append("/").append(index).toString())) == null) {
               image = getTileImage(0, 0);
            }

            tileImageCache.put(new StringBuffer().append("").append(category * 100 + index).toString(), image);
         }

         return image;
      }
      return null;
   }

   public static Image getIcon(int id) {
      Image image;
      if ((image = (Image)iconCache.get(new StringBuffer().append("").append(id).toString())) == null) {
         // Ids 100-102 are 20-pixel solid squares built in code, and other ids load from the UI
         // folder; a null result is not cached.
         switch (id) {
            case 100:
               image = ImageUtil.createSolidImage(20, 20, -1072362238);
               break;
            case 101:
               image = ImageUtil.createSolidImage(20, 20, -891361065);
               break;
            case 102:
               image = ImageUtil.createSolidImage(20, 20, -1358954496);
               break;
            default:
               image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.UI_IMG_DIR).append(id).toString());
               break;
         }

         if (image != null) {
            iconCache.put(new StringBuffer().append("").append(id).toString(), image);
         }
      }

      return image;
   }

   public static Image getBitmap(int id) {
      Image image;
      // Loads from the special image folder on the first request for an id.
      if ((image = (Image)imageCache.get(new StringBuffer().append("").append(id).toString())) == null) {
         image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.SPE_IMG_DIR).append(id).toString());
         imageCache.put(new StringBuffer().append("").append(id).toString(), image);
      }

      return image;
   }

   public static boolean isTrial() {
      return false;
   }

   // always loads animation 530, whatever id is passed
   public static Animation loadSpecialAnimation(int id) {
      // The same cache entry serves every id passed in.
      Animation animation;
      if ((animation = (Animation)specialAnimationCache.get(new StringBuffer().append("").append(530).toString())) == null) {
         animation = AnimationLoader.loadAnimation(new StringBuffer().append(ResourcePaths.CHR_ANI_DIR).append(530).append(".k").toString());
         specialAnimationCache.put(new StringBuffer().append("").append(530).toString(), animation);
      }

      return animation;
   }

   public static void releaseSpecialImages() {
      // Releases the images of every cached special animation and empties the cache.
      Enumeration animations = specialAnimationCache.elements();
      while (animations.hasMoreElements()) {
         ((Animation)animations.nextElement()).clearImages();
      }

      specialAnimationCache.clear();
   }

   public final byte[][] getTileData(int startX, int startY, int target, boolean refresh) {
      // The path finder is built on first use, and afterwards it is given the current tiles with
      // refresh passed on.
      if (pathFinder == null) {
         pathFinder = new PathFinder(tileMap.tiles);
      } else {
         pathFinder.setMap(tileMap.tiles, refresh);
      }

      return pathFinder.findPath(startX, startY, target);
   }

	private void closeOverlay() {
		// Restores the figure look from the player's stats after the preview.
		System.arraycopy(world.stats, 0, this.figureLook, 0, world.stats.length);
	}

	private void resetScene() {
		if (tileMap != null) {
			tileMap.dirty = false;
		}
	}

	public static boolean pickingItem;
	public static boolean overlayOpen;
	public static boolean returnPending;
	public static int location;
	public String softKeyHint = "";
	public String presetCommand = "";

	public static void resetHints() {
		instance.softKeyHint = "";
	}

	public static void resetKeys() {
		// Clears both the held key bit and the touch key so no stale input is handled.
		pressedKey = 0;
		touchKey = 0;
	}

	public static void onServerSelected() {
		GameSettings.savePlayer();
	}

	public static int defaultPort;
	public static int menuLevel;

	public final void closeText() {
		// Closes the text box without running any confirm or back action.
		textBoxOpen = false;
		textLines = null;
	}
}
