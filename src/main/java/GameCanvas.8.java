import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements FontHolder, GameConstants, UiConstants, ResourceConstants, Runnable {
   public static int targetFps = 90;
   public static String version = "7.1";
   private static String homeUrl = "http://portal.example";
   public static String backgroundPath = "";
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int viewWidth = 240;
   public static int viewHeight = 320;
   public static String serverAddress = "localhost:28666~0";
   private static String fallbackAddress = "";
   public static byte[] rawData;
   public static String[] stringTable;
   public FormScreen inputForm;
   public GameMenu canvasView = new GameMenu(this);
   public AutoSetupScreen commands = new AutoSetupScreen();
   public MenuController2 dialog;
   public ChatPanel menu;
   public MenuController hudState;
   public static byte charWidth = (byte)FontHolder.defaultFont.charWidth('\u7e41');
   public static byte fontSize = 16;
   static byte timeScale;
   static SoundPlayer assets;
   boolean useCalendarClock = false;
   byte countdownStart = 0;
   public byte idleTicks;
   public int cursor;
   public static boolean busy;
   public static boolean soundOn = true;
   public static boolean menuOpen;
   public static boolean inGame;
   public static boolean tradeOpen;
   public static boolean bankOpen;
   public static boolean busy2;
   public static boolean guildOpen;
   public static boolean battleMode;
   public static boolean resetFlag;
   public static boolean keepCache;
   public static boolean busy3;
   public static boolean ready;
   private static boolean canvasReady;
   public static int dragX;
   public static int dragY;
   public static int activeRegion;
   public static int frameCounter;
   public static int gameState = -1;
   public static Graphics graphics;
   protected static GameApp gameApp;
   private static boolean autoRun;
   private static Thread gameThread;
   static GameCanvas instance;
   static Image backgroundImage;
   static GamePacketHandler messenger;
   static TileMap boardState;
   static MapUnit world;
   public static Hashtable npcTable = new Hashtable();
   public String inputBuffer = "";
   public static boolean lowMemory = false;
   private boolean dirty;
   public static short fps;
   private byte pointerTimer;
   private short pointerX;
   private short pointerY;
   short selectedIndex;
   short itemCount;
   int pageIndex;
   byte cursorRow;
   byte slotCount;
   byte colIndex;
   public int currentNpcId;
   private byte effect = 0;
   public short cooldown2;
   public short[] cellBuffer;
   public byte[] selectionData;
   public int[] hpValues2;
   public PageManager chatPanel;
   short[] itemCount2;
   String[] labels;
   byte listMode = 0;
   public String nameLabel = "";
   byte gridX;
   int[] pendingBuy = new int[4];
   int[] slotCounts = new int[12];
   byte[] slotLevels = new byte[12];
   byte[] flags2 = new byte[12];
   byte[] slotFlags = new byte[12];
   short[] slotValues = new short[12];
   public String[] slotNames = new String[16];
   private byte[] pageFlags = new byte[6];
   int[] cellValues;
   byte[] cellTypes;
   byte[] cellFlags;
   String[] itemNames;
   String[] cellLabels;
   public static byte cursorTimer;
   private String pendingMessage;
   byte cursorX2;
   byte cursor2;
   private byte idleSeconds;
   String pendingCommand = "";
   private static int clockHhmm;
   private Vector messageQueue = new Vector();
   private long lastEventTime;
   public static int scrollX;
   public static int scrollY;
   public static boolean isHidden = false;
   public static Hashtable imageCache = new Hashtable();
   private static Hashtable specialAnimationCache = new Hashtable();
   private static Hashtable iconCache = new Hashtable();
   private static Hashtable tileImageCache = new Hashtable();
   public static Hashtable animationCache = new Hashtable();
   private PathFinder pathFinder;

   protected final void applyState(int state) {
      effect = 0;
      busy3 = false;
      if (state != 1) {
         DataLoader.loadRequested = false;
      }
      resetFlag = false;
      selectedIndex = 0;
      pageIndex = 0;
      itemCount = 0;
      busy = false;
      cursorX2 = 0;
      cursor2 = 0;
      cursorRow = 0;
      slotCount = 0;
      colIndex = 0;
      dirty = false;
      if (canvasView == null) {
         canvasView = new GameMenu(this);
      }
      switch (state) {
         case 0:
            if (backgroundPath != null && !backgroundPath.equals("")) {
               backgroundImage = ImageUtil.loadImage(backgroundPath);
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
            DataLoader.loadRequested = false;
            canvasView.enterState(state);
            break;
         case 2:
            itemCount = (byte)(TextData.noticeLines.length / 7);
            if (itemCount > 0) {
               itemCount = (byte)(TextData.noticeLines.length - 7 + 1);
            }
            GameSettings.reset();
            break;
         case 3: {
            chatPanel.selected = 0;
            chatPanel.clear();
            MenuPage rootPage = chatPanel.addPage(3, TextData.titles[4], "", "L:1");
            rootPage.attachTo(chatPanel);
            PageManager.setCommand(rootPage, "Ki\u00ea\u0309m tra", "F:0");
            for (int i = 0; i < TextData.topicTitles.length; i++) {
               if (i == 0) {
                  PageManager.addItem(rootPage, "", TextData.topicTitles[i], new StringBuffer().append("").append(i + 1).toString(), 0, 0, 0, 0);
                  MenuPage topicPage = chatPanel.addPage(3, TextData.topicTitles[0], "", "F:00");
                  topicPage.attachTo(chatPanel);
                  PageManager.setCommand(topicPage, "Ki\u00ea\u0309m tra", "F:0");
                  for (int j = 0; j < TextData.subTopicTitles.length; j++) {
                     PageManager.addItem(topicPage, "", TextData.subTopicTitles[j], new StringBuffer().append("").append(j + 2).toString(), 0, 0, 0, 0);
                     chatPanel.addPage(2, TextData.subTopicTitles[j], TextData.subTopicTexts[j], "F:01").attachTo(chatPanel);
                  }
               } else {
                  PageManager.addItem(rootPage, "", TextData.topicTitles[i], new StringBuffer().append("").append(i + 1 + TextData.subTopicTitles.length).toString(), 0, 0, 0, 0);
                  chatPanel.addPage(2, TextData.topicTitles[i], TextData.topicTexts[i], "F:00").attachTo(chatPanel);
               }
            }
            gameState = 21;
            return;
         }
         case 4:
            resetScene();
            busy = false;
            soundOn = true;
            break;
         case 5:
            (GameSettings.pendingArgs = new byte[1])[0] = messenger.readByte();
            break;
         case 7:
            selectedIndex = 0;
            GameSettings.load();
            for (byte i = 0; i < labels.length; i++) {
               if (GameSettings.selectedName.equals(labels[i])) {
                  selectedIndex = (short)i;
               }
            }
            break;
         case 11:
            selectedIndex = (short)messenger.readByte();
            break;
         case 12:
            selectedIndex = 1;
            break;
         case 22:
            menu.open();
            break;
         case 24:
            dialog.reset();
            if (slotNames != null && slotNames.length > 2) {
               slotNames[2] = "";
            }
            break;
         case 26:
            openText("Thoa\u0301t game hay kh\u00f4ng", (byte)1);
            return;
         case 35:
            if (!prepareTrade()) {
               return;
            }
            cursorTimer = 30;
            break;
         case 39:
            cursorRow = 0;
            colIndex = 0;
            tradeOpen = false;
            cursorTimer = 30;
            break;
         case 40:
            listMode = 0;
            break;
         case 43:
            openPanel((byte)31);
            break;
         case 50:
            openText("Co\u0301 cho\u0323n la\u0323i nh\u00e2n v\u00e2\u0323t \u0111\u0103ng nh\u00e2\u0323p hay kh\u00f4ng?", (byte)2);
            break;
         case 51:
            setMenuState((byte)3);
            break;
         case 54:
            cellValues = new int[3];
            itemNames = new String[3];
            cellTypes = new byte[3];
            cellFlags = new byte[3];
            cursorRow = 0;
            colIndex = 0;
            battleMode = false;
            resetFlag = false;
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
            resetFlag = false;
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
            resetFlag = false;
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
            resetFlag = false;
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
            resetFlag = false;
            cursorTimer = 30;
            break;
         case 114:
         case 124:
            openPanel((byte)4);
            return;
         case 115:
            openPanel((byte)3);
            return;
         case 116:
            openPanel((byte)5);
            return;
         case 117:
            openPanel((byte)7);
            return;
         case 122:
            (GameSettings.pendingArgs = new byte[1])[0] = (byte)(messenger.readByte() + 1);
            break;
         case 162:
            setMenuState((byte)4);
            break;
         case 200:
            menu.show((byte)7, "", true);
            break;
         case 210:
         case 213:
            openPanel(state == 210 ? (byte)15 : (byte)37);
            break;
         case 250:
            openPanel((byte)21);
            break;
         case 254:
            openPanel((byte)27);
            break;
         case 300:
            cursorRow = 0;
            colIndex = 0;
            tradeOpen = false;
            cursorTimer = 30;
            break;
         case 301:
            openPanel((byte)34);
            return;
         case 320: {
            MenuController hud;
            if ((hud = hudState).entries == null) {
               hud.entries = new String[]{"\u5c0f\u4e3d\u4e3d", "ZZH(\u4efb\u52a1)", "\u5927\u6d74\u7f38", "\u5927\u5e08\u5144"};
               hud.entryFlags = new boolean[]{true, false, false, true};
               hud.rowCount = (byte)(hud.entries.length + hud.extraEntries.length + 6);
               hud.mode = 1;
            }
            break;
         }
         case 999:
            return;
         default:
            break;
      }
      gameState = state;
      new StringBuffer().append("gameState").append(gameState).toString();
   }

   public final void paint(Graphics g) {
      try {
         graphics = g;
         g.setFont(FontHolder.defaultFont);
         lastEventTime = System.currentTimeMillis();
         messageQueue.removeAllElements();
         activeRegion = 0;
         fillBackground(graphics, 0, 0, 0, screenWidth, screenHeight);
         inputBuffer = "";
         pendingMessage = "";
         scrollX = 0;
         scrollY = 0;
         if (commands != null) {
            commands.visible = true;
         }
         if (world != null) {
            MapUnit.beginFrame();
         }

         if (gameState != 1 && DataLoader.loading && DataLoader.loadStep != 4) {
            DataLoader.checkTimeout();
            AutoSetupScreen.drawLoadingProgress();
         } else {
            drawState(gameState);
         }

         // marker at the last touched point
         if (pointerTimer > 0) {
            AnimationLoader.setPosition(loadAnimation(3044), pointerX - TileMap.viewX, pointerY - TileMap.viewY);
         }

         new StringBuffer().append(frameCounter).append("\u6253\u5370\u540e").toString();
         if (busy) {
            AnimationLoader.setPosition(loadAnimation(630), viewWidth / 2, viewHeight / 2);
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
               messenger.flush();
            }
         }

         if (world != null) {
            world.updateEffects();
         }

         if (activeRegion != 0) {
            handleRegion(activeRegion);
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
      pointerX = (short)(x + TileMap.viewX);
      pointerY = (short)(y + TileMap.viewY);
      pointerTimer = 5;
      canvasReady = true;
      pendingMessage = "";
      if (canDraw() && !busy) {
         dragX = x;
         dragY = y;
         if (effect == 2) {
            effect = 0;
         }

         if (boardState != null) {
            int mapX = x + TileMap.viewX;
            int mapY = y + TileMap.viewY;
            TileMap map = boardState;
            // number of the 16x16 tile under the pointer
            new StringBuffer().append("\u5757")
                  .append(mapX >= 0 && mapX < map.pixelWidth && mapY >= 0 && mapY < map.pixelHeight
                        ? ((mapY - 16) / 16 + 1) * map.columns + mapX / 16 + 1 : 0)
                  .append(", ").append(x).append(", ").append(y).toString();
         }
      }
   }

   protected final void pointerReleased(int x, int y) {
      runCommand(gameState, activeRegion);
   }

   public final void run() {
      long frameStart = 0L;

      while (Thread.currentThread() == gameThread) {
         try {
            frameStart = useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
            if (inGame) {
               updateGame();
            }
            this.repaint();
            this.serviceRepaints();
            if (world != null) {
               MapUnit.endFrame();
            }

            if (inGame) {
               idleSeconds++;
               if (world != null && timeScale * idleSeconds / 1000 == 1) {
                  idleSeconds = 0;
                  GameSettings.sessionCount++;
               }
            }

            if (menu != null) {
               menu.update();
            }

            if (++frameCounter > Integer.MAX_VALUE) {
               frameCounter = 0;
            }

            if (frameCounter % 720 == 10) {
               Calendar now = Calendar.getInstance();
               clockHhmm = now.get(11) * 100 + now.get(12);
            }

            if (pointerTimer > 0) {
               pointerTimer--;
            }

            if (cursor > 0) {
               cursor--;
            }

            if (cooldown2 > 0) {
               cooldown2--;
            }

            if (world != null) {
               world.update();
            }

            if (itemCount2 != null) {
               for (int i = 0; i < itemCount2.length; i++) {
                  if (itemCount2[i] > 0) {
                     itemCount2[i]--;
                  }
               }
            }

            PacketHandler.tickCooldowns();
            if (autoRun) {
               gameThread = null;
               try {
                  if (homeUrl != null && !homeUrl.equals("")) {
                     ((MIDlet)gameApp).platformRequest(homeUrl);
                  }
               } catch (Exception e) {
                  return;
               } finally {
                  ((MIDlet)gameApp).notifyDestroyed();
               }
               return;
            }

            long elapsed;
            if ((elapsed = (useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - frameStart) < timeScale) {
               synchronized (this) {
                  this.wait(timeScale - elapsed);
               }
            }

            Thread.yield();
         } catch (Exception e) {
         }

         long frameTime;
         if ((frameTime = System.currentTimeMillis() - frameStart) > 0L) {
            fps = (short)(int)(1000L / frameTime);
         }
      }
   }

   public final void startGame() {
      gameThread.start();
      Display.getDisplay(gameApp).setCurrent(this);
   }

   protected final void hideNotify() {
      isHidden = true;
      idleTicks = 0;
      bankOpen = false;
   }

   protected final void showNotify() {
      isHidden = false;
      idleTicks = 0;
      bankOpen = false;
      resumeScreens();
   }

   public final void resumeScreens() {
      if (menu != null) {
         trimToSize(menu.chatPopups, 2);
      }

      if (world != null) {
         world.resetTarget();
      }

      if (Monster.monsters != null) {
         for (int i = 0; i < Monster.monsters.length; i++) {
            Monster.monsters[i].clearState();
         }
      }

      Enumeration characters = npcTable.elements();
      while (characters.hasMoreElements()) {
         ((GameCharacter)characters.nextElement()).clearState();
      }
   }

   private void trimToSize(Vector vector, int size) {
      while (vector.size() > size) {
         vector.removeElementAt(0);
      }
   }

   public final void changeState(int state) {
      applyState(state);
      frameCounter = 0;
      if (state == 23) {
         menuOpen = true;
      }
   }

   public static void connectToServer() {
      try {
         inGame = false;
         messenger.statusText = "";
         if (!keepCache && !guildOpen) {
            if (messenger.inbox != null) {
               messenger.inbox.removeAllElements();
            }
            if (messenger.outbox != null) {
               messenger.outbox.removeAllElements();
            }
         }

         if (!guildOpen) {
            messenger.connect(serverAddress);
         }

         messenger.flush();
      } catch (Exception e) {
      }
   }

   public static void connectToFallback() {
      try {
         inGame = false;
         messenger.statusText = "";
         if (!keepCache && !guildOpen) {
            if (messenger.inbox != null) {
               messenger.inbox.removeAllElements();
            }
            if (messenger.outbox != null) {
               messenger.outbox.removeAllElements();
            }
         }

         if (!guildOpen) {
            messenger.connect(fallbackAddress);
         }

         messenger.flush();
      } catch (Exception e) {
      }
   }

   private boolean prepareTrade() {
      gridX = 0;
      for (int i = 0; i < 4; i++) {
         pendingBuy[i] = 0;
      }

      for (int i = 0; i < 12; i++) {
         slotCounts[i] = 0;
         slotNames[i] = "";
         flags2[i] = 0;
         slotLevels[i] = 0;
         slotFlags[i] = 0;
         slotValues[i] = 0;
         if (i < 6) {
            pageFlags[i] = 0;
         }
      }

      boolean found = false;
      GameCharacter partner;
      if ((partner = (GameCharacter)npcTable.get(new StringBuffer().append("").append(currentNpcId).toString())) != null && partner.loaded) {
         nameLabel = partner.name;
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
      instance.pendingRequests.removeElement(request);
      busy = false;
   }

   public final void loadConfig() {
      setTileInfo(world.values[0], world.values[1], world.values[2], world.values[3], world.values[4]);
   }

   public final void setTileInfo(byte first, byte animationIndex, byte level, byte last, byte extra) {
      if (level < 0) {
         level = 0;
      }

      selectionData[0] = first;
      selectionData[1] = animationIndex;
      selectionData[2] = level;
      selectionData[4] = extra;
      selectionData[3] = (byte)(last > 0 ? (int)last : first + 1);
      AnimationLoader.setPartIndices(AnimationLoader.animations[selectionData[1]], cellBuffer, 0);
   }

   public static void drawTile(int x, int y, short[] cells, byte[] parts) {
      byte animationIndex = parts[1];
      AnimationLoader.drawPose(AnimationLoader.animations[animationIndex], x, y, cells, false, parts);
   }

   public static Animation loadAnimation(int id) {
      if (id == 0) {
         return null;
      }

      Animation animation;
      if ((animation = (Animation)animationCache.get(new StringBuffer().append("").append(id).toString())) == null) {
         try {
            if ((animation = AnimationLoader.loadAnimation(new StringBuffer().append(ResourcePaths.aniPath).append(id).append(".k").toString())) != null) {
               animationCache.put(new StringBuffer().append("").append(id).toString(), animation);
            } else if (id > 2000) {
               PacketHandler.castSkillThree(id);
            }
         } catch (Exception e) {
            new StringBuffer().append("------------------\u627e\u4e0d\u5230\u52a8\u753b -----------------").append(id).toString();
         }
      }

      return animation;
   }

   public static Image getTileImage(int category, int index) {
      if (category >= 0 && category < 7 && index < ResourceConstants.tileImageCounts[category] && (category != 6 || index != 0)) {
         Image image;
         if ((image = (Image)tileImageCache.get(new StringBuffer().append("").append(category * 100 + index).toString())) == null) {
            if ((image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.iconPath).append(category).append("/").append(index).toString())) == null) {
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
               image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.uiPath).append(id).toString());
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
      if ((image = (Image)imageCache.get(new StringBuffer().append("").append(id).toString())) == null) {
         image = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.spePath).append(id).toString());
         imageCache.put(new StringBuffer().append("").append(id).toString(), image);
      }

      return image;
   }

   public static boolean isTrial() {
      return false;
   }

   // always loads animation 530, whatever id is passed
   public static Animation loadSpecialAnimation(int id) {
      Animation animation;
      if ((animation = (Animation)specialAnimationCache.get(new StringBuffer().append("").append(530).toString())) == null) {
         animation = AnimationLoader.loadAnimation(new StringBuffer().append(ResourcePaths.aniPath).append(530).append(".k").toString());
         specialAnimationCache.put(new StringBuffer().append("").append(530).toString(), animation);
         new StringBuffer().append("\u52a0\u8f7d\u7279\u6b8a\u56fe:  ").append(530).toString();
      }

      return animation;
   }

   public static void releaseSpecialImages() {
      Enumeration animations = specialAnimationCache.elements();
      while (animations.hasMoreElements()) {
         ((Animation)animations.nextElement()).clearImages();
      }

      specialAnimationCache.clear();
   }

   public final byte[][] getTileData(int startX, int startY, int target, boolean refresh) {
      if (pathFinder == null) {
         pathFinder = new PathFinder(boardState.tiles);
      } else {
         pathFinder.setMap(boardState.tiles, refresh);
      }

      return pathFinder.findPath(startX, startY, target);
   }
}
