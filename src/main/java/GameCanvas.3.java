import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class GameCanvas extends Canvas implements FontHolder, CommandListener2, ScreenLayout, ByteKeys, Runnable {
    public static int frameDelay = 90;
    public static String version = "7.1";
    public static String accountName = "";
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    public static String serverAddress = "localhost:28666~0";
    public static byte[] buffer;
    public GameMenu canvasView = new GameMenu(this);
    public AutoSetupScreen commands = new AutoSetupScreen();
    public MenuController2 dialog;
    public ChatPanel menu;
    public MenuController hudState;
    public static byte charWidth = (byte) FontHolder.font.charWidth('\u7e41');
    public static byte fontSize = 16;
    static byte timeScale;
    static SoundPlayer assets;
    boolean paused = false;
    byte countdownStart = 0;
    public static boolean busy;
    public static boolean soundOn = true;
    public static boolean menuOpen;
    public static boolean inBattle;
    public static boolean canceled;
    public static boolean tradeOpen;
    public static boolean bankOpen;
    public static boolean countdownActive;
    public static boolean confirmPending;
    public static boolean awaitingAmount;
    public static boolean cancelPending;
    public static boolean battleMode;
    public static boolean optionsOpen;
    public static boolean checkMode;
    public static boolean confirmMode;
    public static boolean flagRaised;
    public static boolean autoMove;
    public static boolean busy3;
    public static boolean ready;
    public static boolean autoFight;
    public static int dragY;
    public static int frameCounter;
    public static int activeTab = -1;
    protected static GameApp gameApp;
    static GameCanvas instance;
    static GamePacketHandler messenger;
    private boolean dirty;
    byte selectedMode;
    short selectedIndex;
    short tabIndex;
    int pageIndex;
    byte cursorRow;
    byte slotCount;
    byte colIndex;
    public byte listCursor;
    public byte state = 0;
    public int currentNpcId;
    public String itemCode;
    int playerLevel;
    public static byte cooldown = 0;
    public static short comboCount = 0;
    public static short critCount = 0;
    private byte effect = 0;
    public static int lastError;
    public PageManager chatPanel;
    String[] labels;
    byte listMode = 0;
    public int goldAmount;
    public int bagAmount;
    public int agilityStat;
    public int gemAmount;
    public int coinAmount;
    byte itemCount3;
    ItemDrop[] items;
    int[] pendingBuy = new int[4];
    int[] slotCounts = new int[12];
    byte[] slotLevels = new byte[12];
    byte[] flags2 = new byte[12];
    byte[] slotFlags = new byte[12];
    short[] slotValues = new short[12];
    public String[] slotNames = new String[16];
    int shopType;
    int menuMode;
    int[] cellValues;
    String[] itemNames;
    int[] cellCosts;
    byte[] cellStates;
    private int itemIndex;
    public static byte cursorTimer;
    int amount;
    private int itemId;
    public int menuIndex2;
    byte cursorX2;
    byte cursor2;
    private byte actionKind;

    // Key codes: 8192/16384 move up/down, 32768/65536 move left/right,
    // 131072/262144 confirm, 524288 back.
    private void handleKey(int keyCode) {
        if (DataLoader.loading) {
            return;
        }
        cooldown = 0;
        if (this.effect == 2) {
            busy = false;
            this.effect = 0;
        }
        if (busy || DataLoader.locked) {
            return;
        }
        if (GameCanvas.checkMode) {
            switch (keyCode) {
                case 8192: {
                    if (--this.cursor2 < 0) {
                        this.cursor2 = 0;
                    }
                    break;
                }
                case 16384: {
                    if (++this.cursor2 > this.cursorX2 - 1) {
                        this.cursor2 = (byte) (this.cursorX2 - 1);
                    }
                    break;
                }
                case 524288: {
                    GameCanvas.checkMode = false;
                    cancelPending = false;
                    break;
                }
            }
            if (keyCode == 2 && canceled && GameCanvas.activeTab != 4 && GameCanvas.activeTab != 23 && GameCanvas.activeTab != 24 && !GameCanvas.awaitingAmount && Display.getDisplay(GameCanvas.gameApp).getCurrent() == GameCanvas.instance) {
                this.resetGame();
                GameCanvas.checkMode = false;
            }
            return;
        }
        if (dirty) {
            switch (keyCode) {
                case 524288: {
                    this.closeOverlay();
                    dirty = false;
                    return;
                }
                case 8192:
                case 16384:
                case 32768:
                case 65536:
            }
            return;
        }
        else if (awaitingAmount && tradeOpen) {
            int amount = this.handleKey2(keyCode);
            if (amount > 0) {
                selectedIndex = (short) amount;
                awaitingAmount = false;
                tradeOpen = false;
                messenger.send(messenger, "S:1" + playerLevel + "&" + itemCode + "&" + amount);
                return;
            } else if (amount == 0) {
                awaitingAmount = false;
                tradeOpen = false;
                return;
            }
            return;
        } else if (tradeOpen && (GameCanvas.activeTab != 21 || (GameCanvas.activeTab == 21 && this.state != 2))) {
            this.handleTradeMenu(keyCode);
            return;
        }
        else if (GameCanvas.bankOpen) {
            switch (keyCode) {
                case 8192: {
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
                    GameCanvas.bankOpen = false;
                    if (GameCanvas.activeTab == 39) {
                        switch (this.listCursor) {
                            case 0: {
                                messenger.send(messenger, "S:14305");
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    messenger.send(messenger, "S:1" + this.playerLevel + "&" + this.currentNpcId + "&" + this.listCursor);
                    return;
                }
                case 524288: {
                    GameCanvas.bankOpen = false;
                    break;
                }
            }
            return;
        } else if (countdownActive) {
            return;
        } else if (!optionsOpen && !busy3 || keyCode == 131072 || keyCode == 262144) {
            switch (GameCanvas.activeTab) {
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
                    this.canvasView.handleKey(keyCode);
                    break;
                }
                case 2:
                case 122: {
                    this.handleNavKey(keyCode);
                    break;
                }
                case 3:
                case 53: {
                    switch (keyCode) {
                        case 524288: {
                            this.changeState(1);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    this.handleGameKey(keyCode);
                    break;
                }
                case 5: {
                    this.navigateMenu(keyCode, true);
                    break;
                }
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
                            if (GameCanvas.activeTab == 5) {
                                this.changeState(1);
                                break;
                            }
                            this.changeState(112);
                            break;
                        }
                        case 524288: {
                            if (GameCanvas.activeTab == 5) {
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
                    if (confirmPending && keyCode == 524288) {
                        this.applyState(114);
                        break;
                    }
                    this.chatPanel.handleKey(messenger, keyCode);
                    break;
                }
                case 22: {
                    this.menu.handleListKey(keyCode);
                    break;
                }
                case 23: {
                    this.menu.handleDetailKey(keyCode);
                    break;
                }
                case 24: {
                    this.dialog.handleKey(keyCode);
                    break;
                }
                case 35: {
                    this.handleMenuKey(keyCode);
                    break;
                }
                case 36: {
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        switch (this.menuIndex2) {
                            case 0: {
                                this.openView((byte) 9);
                                break;
                            }
                            case 1: {
                                messenger.send(messenger, "S:12202&1");
                                break;
                            }
                            case 2: {
                                this.openPrompt(GameTextResources.warehouseTexts[0], GameTextResources.warehouseTexts[1], this.goldAmount);
                                break;
                            }
                            case 3: {
                                busy = true;
                                messenger.send(messenger, "S:12214&4");
                                break;
                            }
                            case 4: {
                                this.slotNames[3] = "Kh\u00f4ng";
                                this.slotCounts[0] = 0;
                                this.slotValues[0] = 0;
                                this.flags2[0] = 0;
                                break;
                            }
                            case 5: {
                                if (this.slotNames[0].equals("")) {
                                    this.openDialog(GameTextResources.warehouseTexts[2], true);
                                    break;
                                }
                                messenger.sendPending();
                                break;
                            }
                        }
                        break;
                    }
                    if (awaitingAmount) {
                        int amount = this.handleKey2(keyCode);
                        if (battleMode && amount >= 0) {
                            int cell = this.moveGridCursor(131072);
                            this.slotCounts[0] = this.items[cell].quantity;
                            this.slotNames[3] = this.items[cell].description.substring(0, this.items[cell].description.indexOf("/n"));
                            this.slotLevels[0] = this.items[cell].level;
                            this.flags2[0] = this.items[cell].colorFlag;
                            this.slotFlags[0] = this.items[cell].slotFlag;
                            this.slotValues[0] = (short) amount;
                            battleMode = false;
                            awaitingAmount = false;
                            break;
                        }
                        if (amount >= 0) {
                            this.pendingBuy[0] = amount;
                            awaitingAmount = false;
                        }
                        break;
                    }
                    if (battleMode) {
                        int cell;
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && this.items != null && cell < this.items.length && this.items[cell].quantity > 0) {
                            if (keyCode == 131072) {
                                messenger.send(messenger, "S:12215&0&1&" + this.items[cell].quantity + "&" + this.items[cell].itemType);
                                break;
                            }
                            if (this.items[cell].bindState != 3 && this.items[cell].bindState != 0) {
                                this.slotCounts[0] = this.items[cell].quantity;
                                int lineBreak;
                                if ((lineBreak = this.items[cell].description.indexOf("/n")) > 0) {
                                    this.slotNames[3] = this.items[cell].description.substring(0, lineBreak);
                                } else {
                                    this.slotNames[3] = this.items[cell].description;
                                }
                                this.slotNames[3] = this.slotNames[3] + TextFormat.padding(8) + "X" + this.items[cell].stackSize;
                                this.slotLevels[0] = this.items[cell].level;
                                this.flags2[0] = this.items[cell].colorFlag;
                                this.slotFlags[0] = this.items[cell].slotFlag;
                                this.slotValues[0] = this.items[cell].itemType;
                                battleMode = false;
                                break;
                            }
                            this.openText(GameTextResources.warehouseTexts[3], (byte) 0);
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            if (this.cursor2 == 0 && --this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                            if (this.pageIndex == 2 && --this.cursor2 < 0) {
                                this.cursor2 = 0;
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.pageIndex > 2) {
                                this.pageIndex = 2;
                            }
                            if (this.pageIndex == 2 && ++this.cursor2 > this.cursorX2 - 1) {
                                this.cursor2 = (byte) (this.cursorX2 - 1);
                            }
                            break;
                        }
                        case 131072: {
                            this.openView((byte) 9);
                            break;
                        }
                        case 262144: {
                            this.openOptions(GameTextResources.warehouseOptions, -1);
                            break;
                        }
                        case 524288: {
                            this.openText(GameTextResources.warehouseTexts[4], (byte) 2);
                            break;
                        }
                    }
                    break;
                }
                case 37:
                case 38: {
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        if (GameCanvas.activeTab == 37) {
                            this.handleMenuOption();
                            break;
                        }
                        switch (menuIndex2) {
                            case 0: {
                                if (slotCounts[0] > 0) {
                                    messenger.send(messenger, "S:12215&0&2&" + slotCounts[0]);
                                }
                                break;
                            }
                            case 1: {
                                messenger.send(messenger, "S:13203&1&" + slotCounts[2] + "&" + slotCounts[1]);
                                break;
                            }
                            case 2: {
                                if (slotCounts[1] == 0) {
                                    if (slotCounts[2] == 0) {
                                        this.openDialog(GameTextResources.mailErrors[4], true);
                                        break;
                                    }
                                    slotCounts[1] = Integer.parseInt(GameTextResources.optionChoices[13][GameSettings.settingBytes[14]]);
                                    --slotCounts[2];
                                }
                                messenger.send(messenger, "S:13203&0&" + slotCounts[2] + "&" + (slotCounts[1] - 1));
                                break;
                            }
                            case 3: {
                                messenger.send(messenger, "S:13203&0&" + slotCounts[2] + "&" + (slotCounts[1] + 1));
                                break;
                            }
                        }
                        break;
                    }
                    switch (keyCode) {
                        case 8192: {
                            if (--this.cursor2 < 0) {
                                this.cursor2 = (byte) (this.cursorX2 - 1);
                            }
                            break;
                        }
                        case 16384: {
                            if (++this.cursor2 > this.cursorX2 - 1) {
                                this.cursor2 = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            this.openOptions(activeTab == 37 ? GameTextResources.mailboxOptions : GameTextResources.outboxOptions, -1);
                            break;
                        }
                        case 524288: {
                            messenger.send(messenger, "S:13201&" + (GameCanvas.activeTab - 37));
                            break;
                        }
                    }
                    break;
                }
                case 39: {
                    byte minRows = commands.minRows;
                    int itemCount = this.items.length / commands.columns + ((this.items.length % commands.columns > 0) ? 1 : 0);
                    int max = Math.max(minRows, this.cellValues.length / commands.cellsPerRow + ((this.cellValues.length % commands.cellsPerRow > 0) ? 1 : 0));
                    if (awaitingAmount) {
                        int amount2;
                        if ((amount2 = this.handleKey2(keyCode)) > 0) {
                            awaitingAmount = false;
                            String formatMessage = null;
                            if (this.cursorRow < max) {
                                if (this.menuIndex2 == 0) {
                                    String name;
                                    String[] parts;
                                    formatMessage = GameTextResources.tradeItemErrors[0] + "["
                                            + ((parts = PathFinder.split(name = this.itemNames[this.itemIndex], "/")) != null ? parts[0] : name)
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
                                int index = this.items[this.itemIndex].description.indexOf("/n");
                                String description = this.items[this.itemIndex].description;
                                if (index != -1) {
                                    description = description.substring(0, index) + description.substring(index + 2);
                                }
                                formatMessage = GameTextResources.tradeItemErrors[2] + amount2 + "\u4e2a[" + description
                                        + GameTextResources.tradeItemErrors[3] + amount2 * this.items[this.itemIndex].price
                                        + "Ng\u00e2n l\u01b0\u01a1\u0323ng" + "?";
                            }
                            this.openText(formatMessage, (byte) 2);
                        }
                        break;
                    }
                    else if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            this.handleScrollKey(keyCode);
                            break;
                        }
                        optionsOpen = false;
                        if (this.matchInput("So sa\u0301nh")) {
                            messenger.send(messenger, "S:12809&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Xem la\u0323i")) {
                            messenger.send(messenger, "S:13700&0&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Ki\u00ea\u0309m tra")) {
                            int n = 2;
                            if (this.cursorRow < max + itemCount && this.cursorRow >= max && this.items != null) {
                                n = 1;
                            }
                            messenger.send(messenger, "S:12215&0&" + n + "&" + this.itemId);
                            break;
                        }
                        if (this.matchInput("Mua")) {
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
                            if (this.items[this.itemIndex].stackSize <= 1) {
                                this.amount = 1;
                                String name = PathFinder.trimAtLineBreak(this.items[this.itemIndex].description);
                                this.openText(GameTextResources.tradeItemErrors[6] + name + GameTextResources.tradeItemErrors[7]
                                        + this.items[this.itemIndex].price + "Ng\u00e2n l\u01b0\u01a1\u0323ng", (byte) 2);
                                break;
                            }
                            this.openPrompt(GameTextResources.tradeItemErrors[8], GameTextResources.tradeItemErrors[9], this.items[this.itemIndex].stackSize);
                        }
                        break;
                    }
                    else {
                        switch (keyCode) {
                            case 8192: {
                                if (--this.cursorRow < 0) {
                                    this.cursorRow = (byte) (max + itemCount - 1);
                                }
                                if (this.cursorRow == max + itemCount - 1 && (this.cursorRow - max) * commands.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * commands.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 16384: {
                                if (++this.cursorRow >= max + itemCount) {
                                    this.cursorRow = 0;
                                }
                                if (this.cursorRow == max + itemCount - 1 && (this.cursorRow - max) * commands.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * commands.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 32768: {
                                if (--this.colIndex < 0) {
                                    this.colIndex = (byte) (commands.columns - 1);
                                }
                                if ((this.cursorRow - max) * commands.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = (byte) (this.itemCount3 - (this.cursorRow - max) * commands.columns - 1);
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 65536: {
                                if (++this.colIndex > commands.columns - 1) {
                                    this.colIndex = 0;
                                }
                                if ((this.cursorRow - max) * commands.columns + this.colIndex >= this.itemCount3) {
                                    this.colIndex = 0;
                                }
                                cursorTimer = 30;
                                break;
                            }
                            case 131072:
                            case 262144: {
                                if (this.cursorRow < max && this.cellValues != null) {
                                    int n3;
                                    if ((n3 = this.cursorRow * commands.cellsPerRow + this.colIndex) < this.cellValues.length && this.cellValues[n3] > 0) {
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
                                if (this.cursorRow < max + itemCount && this.cursorRow >= max && this.items != null && ((n5 = (this.cursorRow - max) * commands.columns + this.colIndex) < this.items.length && this.items[n5].quantity != 0)) {
                                    this.itemIndex = n5;
                                    if (this.menuMode == 0) {
                                        this.openOptions(new String[] { "Ba\u0301n", "Ki\u00ea\u0309m tra" }, this.items[n5].quantity);
                                    }
                                    else {
                                        this.openOptions(new String[] { "Ki\u00ea\u0309m tra" }, this.items[n5].quantity);
                                    }
                                }
                                break;
                            }
                            case 524288: {
                                if (this.shopType != 3 && this.shopType != 4) {
                                    if (this.menuMode == 1) {
                                        battleMode = false;
                                        messenger.send(messenger, "S:13304");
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
                    if (optionsOpen) {
                        if (keyCode != 131072 && keyCode != 262144) {
                            break;
                        }
                        optionsOpen = false;
                        switch (menuIndex2) {
                            case 0: {
                                messenger.send(messenger, "S:13451&1");
                                break;
                            }
                            case 1: {
                                messenger.send(messenger, "S:13451&2");
                                break;
                            }
                            case 2: {
                                this.refreshList();
                                break;
                            }
                            case 3: {
                                messenger.requestDetail(0);
                                break;
                            }
                        }
                        break;
                    }
                    if (this.listMode > 0 && GameCanvas.activeTab != 310) {
                        int cell;
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && cell < this.items.length) {
                            messenger.requestDetail(this.items[cell].quantity);
                        }
                        if (this.listMode == 3 && cell >= 0) {
                            if (cell <= GameTextResources.keyCodes.length - 2) {
                                messenger.requestDetail(cell + 1);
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
                            if (--this.tabIndex < 0) {
                                this.tabIndex = 7;
                            }
                            break;
                        }
                        case 65536: {
                            if (++this.tabIndex > 7) {
                                this.tabIndex = 0;
                            }
                            break;
                        }
                        case 131072:
                        case 262144: {
                            if (GameCanvas.activeTab == 310) {
                                messenger.requestDetail(this.currentNpcId);
                                break;
                            }
                            this.openOptions(GameTextResources.skillMenuLabels, -1);
                            break;
                        }
                        case 524288: {
                            if (GameCanvas.activeTab == 310) {
                                if (this.listMode == 1) {
                                    messenger.send(messenger, "S:13521");
                                } else {
                                    messenger.send(messenger, "S:12210");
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
                    if (battleMode) {
                        if (optionsOpen) {
                            if (keyCode != 131072 && keyCode != 262144) {
                                break;
                            }
                            if (this.matchInput("Ki\u00ea\u0309m tra")) {
                                messenger.send(messenger, "S:12215&0&1&" + itemId + "&" + this.items[this.cursorRow * commands.columns + this.colIndex].itemType);
                            } else if (this.matchInput("Th\u00eam")) {
                                messenger.send(messenger, "S:13407&" + actionKind + "&" + itemId + "&" + itemId);
                            } else if (this.matchInput("Xem la\u0323i")) {
                                messenger.send(messenger, "S:13700&2&" + itemId);
                            }
                            optionsOpen = false;
                            break;
                        }
                        int cell;
                        if ((cell = this.moveGridCursor(keyCode)) >= 0 && cell < this.items.length && this.items[cell].quantity > 0) {
                            this.openOptions(new String[] {"Th\u00eam", "Ki\u00ea\u0309m tra"}, this.items[cell].quantity);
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
                            switch (this.selectedIndex) {
                                case 0: {
                                    actionKind = 1;
                                    messenger.send(messenger, "S:13406&" + actionKind);
                                    break;
                                }
                                case 1: {
                                    if (cellValues[0] == 0) {
                                        this.selectedIndex = 0;
                                        this.openDialog(GameTextResources.missingItemMessages[0], true);
                                        break;
                                    }
                                    if (cellValues[2] > 0) {
                                        cellValues[2] = 0;
                                        break;
                                    }
                                    actionKind = 2;
                                    messenger.send(messenger, "S:13406&" + actionKind);
                                    break;
                                }
                                case 2: {
                                    if (cellValues[0] == 0) {
                                        this.selectedIndex = 0;
                                        this.openDialog(GameTextResources.missingItemMessages[0], true);
                                        break;
                                    }
                                    messenger.send(messenger, "S:13408&0&" + cellValues[0] + "&" + cellValues[2]);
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
                    this.handleStorageKey(keyCode);
                    break;
                }
                case 56: {
                    this.handleKeyPress(keyCode);
                    break;
                }
                case 57: {
                    this.handlePanelKey(keyCode);
                    break;
                }
                case 58: {
                    this.handleBoardKey(keyCode);
                    break;
                }
                case 61: {
                    this.menu.handleOptionKey(keyCode);
                    break;
                }
                case 121: {
                    switch (keyCode) {
                        case 8192: {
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
                            messenger.send(messenger, "S:12910&1&" + this.selectedMode);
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
                            if (!autoMove) {
                                if (!flagRaised) {
                                    if (this.slotCount == 0) {
                                        messenger.send(messenger, "S:15303&" + this.slotCount);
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
                            messenger.send(messenger, "S:12215&0&2&" + this.slotCounts[this.selectedIndex]);
                            break;
                        }
                        case 524288: {
                            if (!autoMove) {
                                this.resetGame();
                                this.openDialog("Ba\u0323n co\u0301 th\u00ea\u0309 th\u00f4ng qua h\u00ea\u0323 th\u00f4\u0301ng C\u01b0\u0309u cung ca\u0301ch trong<Th\u01b0\u01a1ng tha\u0300nh>mu\u0323c<ru\u0301t th\u01b0\u01a1\u0309ng>\u0111\u00ea\u0309 va\u0300o giao di\u00ea\u0323n ru\u0301t th\u01b0\u01a1\u0309ng!", true);
                                break;
                            }
                            messenger.send(messenger, "S:15302&" + this.slotCounts[0]);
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
                    hudState.handleKey(keyCode);
                    break;
                }
            }
            if (keyCode == 2) {
                if (canceled && GameCanvas.activeTab != 4 && GameCanvas.activeTab != 23 && GameCanvas.activeTab != 24 && !GameCanvas.awaitingAmount) {
                    if (Display.getDisplay(GameCanvas.gameApp).getCurrent() == GameCanvas.instance) {
                        if (GameCanvas.activeTab != 35) {
                            this.resetGame();
                            GameCanvas.busy3 = false;
                            GameCanvas.checkMode = false;
                            GameCanvas.optionsOpen = false;
                            return;
                        }
                        this.openText("Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n hu\u0309y l\u00e2\u0300n giao di\u0323ch na\u0300y kh\u00f4ng?", (byte) 2);
                        this.pageIndex = 3;
                        return;
                    }
                }
                else if (GameCanvas.activeTab == 4) {
                    GameCanvas.optionsOpen = false;
                }
            }
            return;
        }
        this.handleScrollKey(keyCode);
    }

}
