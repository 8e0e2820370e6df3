import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable
{
    public static int targetFps = 90;
    public static String version = "7.1";
    public static int screenWidth3 = 240;
    public static int screenWidth2 = 320;
    public static int screenHeight3 = 240;
    public static int screenHeight2 = 320;
    public static String serverAddress2 = "localhost:28666~0";
    public static byte[] buffer;
    public static String[] configLabels;
    public FormScreen inputForm;
    public GameMenu canvasView = new GameMenu(this);
    public AutoSetupScreen commands = new AutoSetupScreen();
    public MenuController2 dialog;
    public ChatPanel menu;
    static byte timeScale;
    static SoundPlayer assets;
    public static boolean busy;
    public static boolean menuOpen;
    public static boolean canceled;
    public static boolean tradeOpen;
    public static boolean bankOpen;
    public static boolean busy2;
    public static boolean confirmPending;
    public static boolean awaitingAmount;
    public static boolean battleMode;
    public static boolean listMode;
    public static boolean checkMode;
    public static boolean confirmMode;
    public static boolean busy3;
    public static boolean ready;
    public static byte cellSize = 30;
    public static byte gridSize = 12;
    public static int currentKey;
    public static int activeTab = -1;
    public static Graphics graphics;
    protected static GameApp gameApp;
    static GamePacketHandler messenger;
    static TileMap boardState;
    static MapUnit world;
    static Npc[] npcArray;
    private boolean dirty;
    short selectedIndex;
    short itemCount;
    public int pageIndex;
    public String[] options;
    public String[] noticeLines;
    public byte listCursor;
    public byte state = 0;
    public String itemCode;
    public boolean busy4;
    public static byte cooldown = 0;
    public static short comboCount = 0;
    public static short critCount = 0;
    public static short frameCounter2 = 0;

    private byte effect = 0;
    public short cooldown2;
    String[] labels2;
    int[] skillCosts;
    int[] counts;
    short[] ids;
    byte[] flags;
    public int[] hpValues2;
    public int[] mpValues;
    byte buffTurns = 0;
    short[] equipIds;
    byte[] equipSlots;
    byte[] equipLevels;
    byte[] equipRarity;
    short[] hpValues;
    short[] itemCount2;
    byte[] shopTypes;
    short[] attacks;
    short[] defenses;
    byte[] elements;
    short[] questTimers;
    String[] labels;
    String[] choices;
    int[] pendingBuy = new int[4];
    int[] slotCounts = new int[12];
    byte[] flags2 = new byte[12];
    short[] slotValues = new short[12];
    public String[] slotNames = new String[16];
    int amount;
    int maxNumber;
    String currentTitle = "";
    String[] options2;
    private int itemId;
    public int menuIndex2;
    public String headerText;
    byte cursorX2;
    byte cursor2;
    boolean isFocused;
    private static int clockHhmm;

        public final void handleCommand(String command, String argument)
        {
                if (command.equals(""))
                        return;
        char firstChar=command.charAt(0),secondChar;
        if((secondChar=command.charAt(1))!=':')
        return;
        switch(firstChar){
        case 'S':if(argument!=null)command+="&"+argument;
        messenger.sendRaw(messenger,command);
        busy=true;break;
        case 'L':int code;
        switch(code=Integer.parseInt(command.substring(2,command.length()))){
        case 33:this.setMenuState((byte)1);break;
        case 27:this.menu.setChatInput((byte)1,argument,true);break;case 52:this.setMenuState((byte)20);break;case 210:case 213:
        this.changeScreen(code==213?(byte)37:(byte)15);break;
        case 114:byte type=(byte)Integer.parseInt(argument);
        this.menu.setChatInput(type,"",true);break;case 119:this.setMenuState((byte)0);break;case 211:case 212:
        this.changeScreen(code==211?(byte)16:(byte)36);break;case 34:this.setMenuState((byte)2);break;
        case 36:case 150:case 251:break;case 32:this.openHeader("Ki\u00ea\u0309m tra th\u00f4ng tin",argument);break;case 120:this.changeScreen((byte)11);break;case 42:this.resetGame();
        this.startTimer(false,20,(byte)2);break;case 123:break;case 24:if(menuOpen)this.resetGame();
        else {
                int tab=24;activeTab=tab;}break;
        default:changeState(code);
        return;
        }break;case 'B':try{((MIDlet)GameCanvas.gameApp).platformRequest(command.substring(2,command.length()));}catch(Exception localException){return;}case 'F':}
        }
    /** Whether a box anchored at its bottom center overlaps the visible screen. */
    public static boolean isInsideView(int x, int y, int width, int height)
    {
        return Collision.collidesWithBox(x - TileMap.viewX - (width >> 1), y - TileMap.viewY - height, width, height, 0, 0, screenHeight3, screenHeight2);
    }
    /** Whether a point lies within the given range of the world position. */
    public static boolean isWithinRange(int x, int y, int range)
    {
        return MathUtil.distance(x, y, world.posX, world.posY) <= range;
    }
    /** Draws {@link #clockHhmm} as two digit groups with a separator glyph near the top. */
    public static void drawNumber(int x, int y)
    {
        Image image;
        if ((image = getIcon(40)) == null)
            return;
        int w1 = image.getWidth() / 10;
        ImageUtil.drawNumber(graphics, image, clockHhmm / 100, x - w1 / 2, 2, w1, 24);
        Image image1;
        int l = (image1 = getIcon(39)).getWidth() / UiPainter.symbolChars.length;
        ImageUtil.drawRegionImage(graphics, image1, l * 7, 0, l, image1.getHeight(), 0, x - w1 / 2, 2, 20);
        x += (l - 2);
        if (clockHhmm % 100 < 10)
        {
            ImageUtil.drawNumber(graphics, image, 0, x, 2, w1, 20);
            x += w1;
        }
        ImageUtil.drawNumber(graphics, image, clockHhmm % 100, x, 2, w1, 20);
    }
    /** Converts a timer value to ticks using {@link #timeScale}. */
    public static short toTicks(int ms)
    {
        return (short) (ms * 1000 / timeScale);
    }
    /** Maps a key code, or else its game action, to an input bit. */
    private static int mapKeyCode(int keyCode, int gameAction)
    {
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
        busy = false;
        effect = 0;
        tradeOpen = true;
        options = TextUtil.wrapText(text, screenWidth3 - commands.rowHeight2);
        state = mode;
        new StringBuffer().append(state).append(":").append(mode).toString();
        DataLoader.locked = false;
        if (state == 5)
        {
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
        if (state != 2 && state != 0 && state != 6 && state != 4 && state != 9 && state != 7 && state != 8)
            changeState(4);
        if (text == null || text.equals(""))
            handleKey2(262144);
    }
    /** Opens a list of items under an optional wrapped header text. */
    public final void openList(String text, String[] items)
    {
        int w = screenWidth3 - 90;
        busy = false;
        bankOpen = true;
        listCursor = 0;
        options = text == null ? null : TextUtil.wrapText(text, w - 20);
        labels = items;
    }
    /** Starts a countdown of the given length, optionally starting full. */
    private void startTimer(boolean show, int seconds, byte effect)
    {
        this.effect = effect;
        critCount = toTicks(seconds);
        comboCount = 0;
        busy = true;
        frameCounter2 = show ? critCount : (short) 0;
    }
    public final void setTitle(String title)
    {
        itemCode = title;
        changeScreen((byte)17);
    }
    public final void openDialog(String text, boolean flag)
    {
        openDialogStyled(text, flag, (byte)30);
    }
    public final void openDialogStyled(String text, boolean busyFlag, byte style)
    {
        busy4 = busyFlag;
        noticeLines = TextUtil.wrapText(text, screenWidth3 - 40);
        cooldown = style;
    }
    /** Sets the chat type and opens the chat screen. */
    public final void setMenuState(byte value)
    {
        menu.chatType = value;
        changeScreen((byte)8);
    }
    public final void changeScreen(byte screen)
    {
        inputForm.showScreen(screen);
    }
    /** Sets the chat text and opens screen 12. */
    public final void setDialogText(String text)
    {
        menu.chatText = text;
        inputForm.showScreen((byte)12);
    }
    public final void resetCanvas()
    {
        menu.clear();
        messenger.sendKind((byte)-1);
        GameSettings.savePlayer();
        messenger.sendVersionCheck();
    }
    public final void showMessage(String text, boolean keepText)
    {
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
        if (!keepText)
        {
            slotNames[0] = "";
            slotNames[2] = "";
            slotNames[3] = "Kh\u00f4ng";
            choices = null;
            pendingBuy[0] = 0;
            slotCounts[0] = 0;
            slotValues[0] = 0;
            flags2[0] = 0;
            selectedIndex = 1;
            pageIndex = 0;
            itemCount = 0;
        }
        changeState(36);
    }
    private void updateView(boolean flag)
    { 
        confirmMode = flag;
        world.endAction();
        changeState(24);
        if (confirmMode)
        {
            if (dialog.labels == null)
            {
                messenger.sendCancel();
                return;
            }
        }
        else
        if (dialog.quickLabels == null || !dialog.quickLabels[0].equals("Hoa\u0323t \u0111\u00f4\u0323ng"))
            messenger.sendRefresh();
    }
    public final void resetGame()
    {
        if (!canceled)
            canceled = true;
        battleMode = false;
        DataLoader.tick = 0;
        DataLoader.idleTicks = 0;
        DataLoader.progress = 100;
        cooldown2 = 0;
        awaitingAmount = false;
        tradeOpen = false;
        bankOpen = false;
        menuOpen = false;
        confirmPending = false;
        busy2 = false;
        listMode = false;
        checkMode = false;
        dirty = false;
        isFocused = false;
        canvasView.reset();
        changeState(4);
    }
    public final void restartGame()
    {
        if(cooldown2 > 0)
            return;
        resetGame();
        cooldown2 = toTicks(120);
    }
    public final void openOptions(String[] options, int itemId)
    {
        listMode = true;
        busy3 = false;
        options2 = options;
        menuIndex2 = 0;
        this.itemId = itemId;
    }
    private void reloadData()
    {
        menu.clear();
        messenger.sendQuit();
        DataLoader.request(false, (byte)-1, false, false, null);
    }
    public final void openSubOptions(String[] options, int itemId)
    {
        listMode = false;
        busy3 = true;
        options2 = options;
        menuIndex2 = 0;
        this.itemId = itemId;
    }
    public final boolean matchInput(String input)
    {
      try{
         String str = options2[menuIndex2].trim();

         input.length();

         boolean result = (str.equals(input.trim()));

         options2[menuIndex2].equals(new String(input.getBytes(),"utf-8"));

         return result;
      }catch(UnsupportedEncodingException uee){
         uee.printStackTrace();
      }
         return false;
    }
    public final void openPrompt(String title, String text, int max)
    {
        if (max <= 0)
        {
            maxNumber = max;
            openText(text, (byte)0);
            return;
        }
        currentTitle = title;
        awaitingAmount = true;
        amount = 0;
        maxNumber = max;
    }
    public final void openHeader(String header, String text)
    {
        headerText = header;
        header.equals("Ki\u00ea\u0309m tra th\u00f4ng tin");
        labels = TextUtil.wrapText(text, screenWidth3 - UiPainter.borderSize);
        header.equals("Ki\u00ea\u0309m tra th\u00f4ng tin");
        checkMode = true;
        busy = false;
        cursorX2 = 0;
        cursor2 = 0;
    }
    protected final void keyPressed(int keyCode)
    {
        currentKey = mapKeyCode(keyCode, ((Canvas) this).getGameAction(keyCode));
        handleKey(currentKey);
    }
    protected final void keyReleased(int keyCode)
    {
        currentKey = 0;
        int key = mapKeyCode(keyCode, ((Canvas) this).getGameAction(keyCode));
        runCommand(activeTab, key);
    }
    protected final void keyRepeated(int keyCode)
    {
        ((Canvas) this).getGameAction(keyCode);
        int tab = activeTab;
    }
    final void allocSprites()
    {
        equipIds = new short[16];
        equipLevels = new byte[16];
        equipSlots = new byte[16];
        equipRarity = new byte[16];
        hpValues = new short[16];
        itemCount2 = new short[16];
        shopTypes = new byte[16];
        attacks = new short[16];
        defenses = new short[16];
        elements = new byte[16];
        questTimers = new short[16];
    }
    /** Allocates the monster pool. */
    public static void initUnits()
    {
        Monster.monsters = new Monster[cellSize];
        for (int i = 0; i < cellSize; i++)
            Monster.monsters[i] = new Monster();
    }
    /** Allocates the monster data tables for {@code count} entries. */
    public final void allocPool(int count)
    {
        Monster.ids = new short[count];
        Monster.names = new String[count];
        Monster.levels = new short[count];
        Monster.exps = new int[count];
        Monster.types = new byte[count];
        Monster.imageIds = new byte[count];
        Monster.sizes = new byte[count];
        Monster.widths = new short[count];
        Monster.heights = new short[count];
        Monster.ranks = new byte[count];
        Monster.flags = new byte[count];
    }
    /** Allocates the NPC pool. */
    public static void initObjects()
    {
        npcArray = new Npc[gridSize];
        for (int i = 0; i < gridSize; i++)
            npcArray[i] = new Npc();
    }
    public static void reset()
    {
    }
    final void allocLists()
    {
        buffTurns = 0;
        labels2 = new String[4];
        skillCosts = new int[4];
        counts = new int[4];
        ids = new short[4];
        flags = new byte[4];
        hpValues2 = new int[4];
        mpValues = new int[4];
    }
    /**
     * Whether a pixel position lies inside the map and, unless {@code ignoreBlock} is set,
     * on a passable 16-pixel tile.
     */
    public static boolean isPassable(int x, int y, boolean ignoreBlock)
    {
        int col = x / 16;
        int row = y / 16;
        if ((x > 0) && (x < boardState.pixelWidth) && (y > 0) && (y < boardState.pixelHeight))
        {
            if (ignoreBlock)
                return true;
            else
                return boardState.isPassable(col, row);
        } else
        {
            return false;
        }
    }
}
