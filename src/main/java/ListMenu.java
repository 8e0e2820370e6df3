/*
 * Models one menu screen whose ItemData type byte picks its layout, and turns key codes into
 * cursor moves, option pop-ups and command strings. bind attaches the menu to its PageManager and
 * prepares per-type state such as wrapped text, counters and grid cursors, and paint draws
 * according to the same type. handleKey routes each key by type, and hands it to handleOptionKey
 * instead while an option pop-up is open. Every chosen action ends in execute, which reads the
 * letter before ':' to open a platform request (B), switch page (F), run a local action (L) or
 * send a packet (S). Much of the flow also reads and writes static GameCanvas flags such as
 * awaitingAmount, battleMode, ready and busy2.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The inherited type, name, description and command fields describe the menu itself, while the
 * same ItemData fields on each entry or option carry that row's label, command string and bit
 * mask.
 */
public final class ListMenu extends ItemData implements FontHolder, ScreenLayout {

    /**
     * For types 7 and 21, bind parses current and total from a "current/total" description, and
     * total is then the number of grid cells; type 17 uses both for its progress bar.
     */
    public short total = 0;
    public short current = 0;
    /**
     * Pop-up size in pixels, set by openOptions from the widest visible label and the number of
     * visible rows.
     */
    public short menuWidth;
    public short menuHeight;
    /**
     * Every action this menu offers, in server order; an entry's value bit i refers to options[i].
     */
    public Vector options = new Vector();
    /**
     * Subset of options shown in the open pop-up; selectedOption indexes this list while
     * showingOptions is true.
     */
    public Vector visibleOptions = new Vector();
    /**
     * Rows of a list or cells of a grid; their command strings are appended to outgoing requests.
     */
    public Vector entries = new Vector();
    /**
     * Wrapped body text for types 2, 19 and 26; extractName also scans it for column headers.
     */
    public String[] lines;
    /**
     * Index into options, or into visibleOptions while the pop-up is open; -1 makes execute skip
     * the branch that rebuilds a request from the selected option.
     */
    public byte selectedOption;
    /**
     * Upper bound for several cursor wraps in handleKey; reset sets it to zero.
     */
    public byte pageCount;
    /**
     * The entry that the pending action applies to; execute appends its command and reads its
     * count and lines.
     */
    ItemData selectedEntry;
    /**
     * Current row. In type 7 rows 0 to 2 are a fixed header area and rows from 3 map onto the item
     * grid; in type 8 -1 is a valid extra position.
     */
    public byte cursor;
    /**
     * Scroll offset for text lists; in type 26 it is the index of the highlighted entry, and in
     * type 23 it follows cursor minus 3.
     */
    public byte scroll;
    public byte cursorColumn;
    /**
     * Index of the entry that opened the pop-up; -1 means the pop-up was opened without an entry,
     * and handleOptionKey then sends the option command directly instead of through execute.
     */
    private int actionIndex;
    /**
     * Source grid slot recorded when an S:12803 option is chosen; selectEntry later sends it
     * together with the target slot.
     */
    private byte moveFromSlot;
    /**
     * While true, the types that check it send keys to handleOptionKey and updateSoftKeys draws
     * the pop-up instead of soft keys.
     */
    public boolean showingOptions;
    String[] titleLines;
    public PageManager pageManager;
    /**
     * Five indices that reset sets to -1; the 211 and 212 local actions in execute store the
     * acting entry in slot 0 and a matched entry position, or -1, in slot 1.
     */
    public byte[] selection;
    public short scrollState;
    int extraValue;
    /**
     * Commands bound to key codes 2048 and 4096; when either is non-empty, paint adds a soft-key
     * hint.
     */
    String leftKeyCommand;
    String rightKeyCommand;
    static String[] headers;
    static String[] footers;
    int reserved;
    static {
        headers = new String[0];
        footers = new String[0];
    }

    /**
     * The base ItemData gets a null second argument and zero numeric fields; only type, title and
     * description come from the caller.
     */
    public ListMenu(byte type, String title, String description) {
        super(type, null, title, description, 0, 0, 0, 0);
        // Allocated here because bind calls reset, which fills this array with -1 and would throw
        // if it were still null.
        this.selection = new byte[5];
    }

    /**
     * Draws the bottom bar: the option pop-up when it is open, otherwise soft keys whose left
     * label is the single option's description or "Menu" and whose right label is "Back".
     */
    public final void updateSoftKeys(boolean withOptions) {
        // The final branch runs only when the name starts with one of the two fixed prefixes, the
        // list is empty and the pop-up is open; it then draws the pop-up one text line above the
        // bottom edge.
        if ((!this.name.startsWith("Ha\u0309o h\u01b0\u0303u") && !this.name.startsWith("Danh sa\u0301ch \u0111en")) || this.entries.size() != 0 || !this.showingOptions) {
            if (!GameCanvas.confirmPending && withOptions && this.options.size() > 0) {
                if (this.showingOptions) {
                    GameCanvas.location = 0;
                    // The pop-up sits directly above the bottom edge; with three visible options
                    // and a charHeight of 12 it starts at screenHeight - 3 * 14 = screenHeight -
                    // 42.
                    this.pageManager.game.painter.drawMenuList(this, 0,
                            GameCanvas.screenHeight - this.visibleOptions.size() * (GameCanvas.charHeight + 2));
                    return;
                }
                if (this.options.size() > 0) {
                    String label = ((ItemData) this.options.elementAt(0)).description;
                    // With exactly one option its own label replaces the generic "Menu" label,
                    // because selecting then runs that option without a pop-up.
                    this.pageManager.game.painter.drawSoftKeys(this.options.size() == 1 ? label : "Menu", "Back");
                    return;
                }
                this.pageManager.game.painter.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
                return;
            }
            // Reached when a confirmation is pending, withOptions is false or there are no
            // options, so only the right "Back" label is drawn.
            this.pageManager.game.painter.drawSoftKeys((String) null, "Back");
            return;
        }
        this.pageManager.game.painter.drawMenuList(this, 0, GameCanvas.screenHeight - GameCanvas.charHeight);
    }

    /**
     * Draws one row split on '&': the first part at x, any further parts placed relative to the
     * screen middle, and the text after the last '&' right-aligned near the right edge.
     */
    public final void drawColumns(Graphics g, String str, int x, int y, int color) {
        int indexOf = str.indexOf('&');
        int start = 0;
        int column = 0;
        for (; indexOf != -1; indexOf = str.indexOf('&', indexOf + 1)) {
            // From the second part on, x moves to half the screen width and stays there, so later
            // middle parts share that centre.
            if (column == 1) {
                x = GameCanvas.screenWidth / 2;
            }
            String substring = str.substring(start, indexOf);
            // These are Graphics anchor constants: 20 is TOP|LEFT for the first part and 17 is
            // TOP|HCENTER for the rest; 24 below is TOP|RIGHT.
            int anchor = column == 0 ? 20 : 17;
            UiPainter.drawText(substring, ImageUtil.alignX(x, PathFinder.stringWidth(substring), anchor), y + 2, color);
            start = indexOf + 1;
            column++;
        }
        // The right-aligned tail stops 30 pixels from the edge, or 40 when isTrial() is true.
        // Example "A&B&9": "A" at x, "B" centred on screenWidth/2, "9" right-aligned; a string
        // with no '&' is drawn whole by this call at y rather than y + 2.
        int right = GameCanvas.screenWidth - 30;
        if (GameCanvas.isTrial()) {
            right -= 10;
        }
        UiPainter.drawColoredText(str.substring(start), right, y, 24, color);
    }

    /**
     * Pulls a display name out of a formatted row by trying fixed patterns in order and returning
     * the first match, or the whole string when none applies.
     */
    public final String extractName(String str) {
        // Example "Bob/nLevel 5" gives "Bob"; the two-character marker "/n" is checked first, so
        // it wins over every later pattern.
        if (str.indexOf("/n") != -1) {
            return str.substring(0, str.indexOf("/n"));
        }
        // Channel-tagged chat line: the name is the text between the first ']' and the first
        // chatLabels[0].
        if (str.indexOf("[" + GameTextResources.channelPrefixes[1] + "]") != -1 && str.indexOf(GameTextResources.chatLabels[0]) != -1) {
            return str.substring(str.indexOf(']') + 1, str.indexOf(GameTextResources.chatLabels[0]));
        }
        if (str.indexOf("[" + GameTextResources.channelPrefixes[1] + "]" + GameTextResources.chatLabels[1]) != -1 && str.indexOf(GameTextResources.chatLabels[2]) != -1) {
            return str.substring(str.indexOf(GameTextResources.chatLabels[3]) + 1, str.indexOf(GameTextResources.chatLabels[2]));
        }
        // 65306 is the same full-width colon searched for on the next line; requiring it past
        // index 4 keeps a colon inside a short tag from matching.
        if (str.indexOf(']') != -1 && str.indexOf(65306) > 4) {
            return str.substring(str.indexOf(']') + 1, str.indexOf("\uff1a"));
        }
        // Multi-column row: the column to read is the last header in lines equal to chatLabels[4]
        // or chatLabels[5], or column 0 when neither appears.
        if (str.indexOf('&') != -1 && this.lines != null) {
            int column = 0;
            for (int i = 0; i < this.lines.length; i++) {
                if (this.lines[i].equals(GameTextResources.chatLabels[4]) || this.lines[i].equals(GameTextResources.chatLabels[5])) {
                    column = i;
                }
            }
            int indexOf = str.indexOf('&');
            int index = 0;
            int start = 0;
            // start keeps pointing at the '&' before the current part, so start + 1 skips it.
            // Example: header at lines[1] and str "1&Bob&9": the first '&' is at 1, the part index
            // becomes 1 at the '&' at 5, and substring(2, 5) returns "Bob".
            while (indexOf != -1) {
                if (index == column) {
                    if (column == 0) {
                        return str.substring(start, indexOf);
                    }
                    String part = str.substring(start + 1, indexOf);
                    int bar = part.indexOf('|');
                    // A '|' inside the part is dropped together with the two characters after it.
                    // If the row has fewer parts than the column, control falls through to the
                    // later patterns.
                    if (bar != -1) {
                        part = part.substring(bar + 3);
                    }
                    return part;
                }
                start = indexOf;
                indexOf = str.indexOf('&', indexOf + 1);
                index++;
            }
            if (index == column) {
                return str.substring(start + 1, str.length());
            }
        }
        // Name between ']' and '(', e.g. "[x]Bob(12)" gives "Bob"; without ']' the next test takes
        // the text before '('.
        if (str.indexOf(']') != -1 && str.indexOf('(') != -1) {
            return str.substring(str.indexOf(']') + 1, str.indexOf("("));
        }
        if (str.indexOf('(') != -1) {
            return str.substring(0, str.indexOf("("));
        }
        // Skips '|' and the two characters after it and drops the last three: "a|12Bob345" gives
        // substring(4, 7) = "Bob".
        if (str.indexOf('|') != -1) {
            return str.substring(str.indexOf('|') + 3, str.length() - 3);
        }
        return str;
    }

    /**
     * Opens the pop-up for one entry; options must be non-empty, because width starts from
     * options[0] even when that option is later filtered out.
     */
    private void openOptions(int index, ItemData entry) {
        this.actionIndex = index;
        this.selectedEntry = entry;
        this.selectedOption = (byte) 0;
        this.visibleOptions.removeAllElements();
        GameCanvas.confirmPending = false;
        // Width is the label length plus two, times charWidth, and grows to fit the longest
        // visible label.
        this.menuWidth = (short) ((((ItemData) this.options.elementAt(0)).description.length() + 2) * GameCanvas.charWidth);
        // With no entry or index -1 every option is shown. Example: value 5 (binary 101) shows
        // options 0 and 2 and hides option 1.
        for (int i = 0; i < this.options.size(); i++) {
            ItemData itemData = (ItemData) this.options.elementAt(i);
            // the entry's value is a bit mask of the options it offers
            if (entry == null || index == -1 || (entry.value & (1 << i)) > 0) {
                this.visibleOptions.addElement(itemData);
                if ((itemData.description.length() + 2) * GameCanvas.charWidth > this.menuWidth) {
                    this.menuWidth = (short) ((itemData.description.length() + 2) * GameCanvas.charWidth);
                }
            }
        }
        // Each row is charHeight + 2 plus four pixels of padding: two visible rows at charHeight
        // 12 give 2 * 14 + 4 = 32.
        this.menuHeight = (short) ((this.visibleOptions.size() * (GameCanvas.charHeight + 2)) + 4);
        this.showingOptions = true;
    }

    /**
     * Attaches the menu to its page manager and prepares per-type state; it must run before paint
     * or handleKey, which both reach the game through pageManager.
     */
    public final void bind(PageManager pageManager) {
        // Stored before anything else because several cases below call pageManager.game.
        this.pageManager = pageManager;
        int width = GameCanvas.viewWidth - UiPainter.totalBtnWidth;
        // reset(true) also closes any pop-up and restores the cursor start (row 3 for type 7),
        // which the type 7 and 21 cases then overwrite.
        reset(true);
        switch (this.type) {
            case 1:
            case 18:
            case 22:
                if (this.type == 1) {
                    // Type 1 uses UiPainter's scroll type and reserves totalBtnHeight more width.
                    this.scroll = (byte) UiPainter.scrollType;
                    width -= UiPainter.totalBtnHeight;
                    // replace every "(N)" with the player's name
                    String text = this.description;
                    String playerName = GameCanvas.world.effectName;
                    String token = "(N)";
                    int start = 0;
                    int pos = 0;
                    String result = "";
                    int length = token.length();
                    // Each "(N)" is replaced with world.effectName while the rest is copied.
                    // Example "Hi (N)!" with "An" gives "Hi An!"; pos jumps past a replaced token
                    // so it is never rescanned.
                    while (pos < text.length()) {
                        if (text.substring(pos).startsWith(token)) {
                            result = result + text.substring(start, pos) + playerName;
                            start = pos += length;
                            continue;
                        }
                        pos++;
                    }
                    this.description = result + text.substring(start);
                } else if (this.type == 22) {
                }
                GameCanvas.awaitingAmount = false;
                GameCanvas.textBoxOpen = false;
                // Clears any pending amount entry and wraps the text to the width left after the
                // buttons.
                this.titleLines = PathFinder.wrapText(this.description, width);
                for (int i = 0; i < this.titleLines.length; i++) {
                }
                return;
            case 2:
                this.lines = PathFinder.wrapText(this.description, width);
                return;
            case 7:
            case 21: {
                // The description must look like "current/total" with both values within byte
                // range, since Byte.parseByte throws above 127.
                String[] split = PathFinder.splitString(this.description, "/");
                this.current = (short) Byte.parseByte(split[0]);
                this.total = (short) Byte.parseByte(split[1]);
                if (this.type == 7) {
                    // Type 7 adds 3 because grid rows start below three header rows; handleKey
                    // subtracts 3 again when it saves the position, so the grid reopens on the
                    // same cell.
                    this.cursor = (byte) (this.pageManager.game.cursorRow + 3);
                    this.cursorColumn = this.pageManager.game.colIndex;
                } else {
                    this.cursor = this.pageManager.game.cursorRow;
                    this.cursorColumn = this.pageManager.game.colIndex;
                }
                this.pageManager.game.loadConfig();
                return;
            }
            case 16:
                GameCanvas.battleMode = false;
                return;
            case 17: {
                // Expects exactly three digits before '/' and the total after it, e.g.
                // "Text045/100" gives current 45 and total 100.
                int indexOf = this.description.indexOf('/');
                if (indexOf != -1) {
                    this.current = (short) Integer.parseInt(this.description.substring(indexOf - 3, indexOf));
                    this.total = (short) Integer.parseInt(this.description.substring(indexOf + 1, this.description.length()));
                }
                // Always cuts seven characters, which matches a "NNN/NNN" suffix: "Text045/100"
                // becomes "Text".
                this.description = this.description.substring(0, this.description.length() - 7);
                return;
            }
            case 19:
            case 26:
                this.titleLines = PathFinder.wrapText(this.name, width);
                this.lines = PathFinder.wrapText(this.description, width);
                return;
            case 20:
                this.pageManager.game.loadConfig();
                break;
            case 23: {
                // The first entry is not a real cell: its description is at least seven
                // comma-separated integers.
                ItemData itemData = (ItemData) this.entries.elementAt(0);
                String[] split2 = PathFinder.splitString(itemData.description, ",");
                int length = split2.length;
                int[] iArr = new int[length];
                for (int i = 0; i < length; i++) {
                    iArr[i] = Integer.parseInt(split2[i]);
                }
                // Removed so that grid indices in handleKey start at the first real entry; fields
                // 6, 5, 2 and 3 go to setFigure, and 0 and 1 become actionIndex and extraValue.
                this.entries.removeElementAt(0);
                this.pageManager.game.setFigure((byte) iArr[6], (byte) iArr[5], (byte) iArr[2], (byte) iArr[3], (byte) -1);
                this.actionIndex = iArr[0];
                this.extraValue = iArr[1];
                return;
            }
            default:
                break;
        }
    }

    public final void setTitleLines(String[] strArr) {
        this.titleLines = strArr;
    }

    public final void setLines(String[] strArr, byte[] bArr) {
        this.lines = strArr;
    }

    /**
     * Routes one key code; 2048 and 4096 are the bound soft-key commands, a pending amount entry
     * takes priority, and everything else depends on type.
     */
    public final void handleKey(PacketClient packetClient, int i) {
        switch (i) {
            case 2048:
                // selectedOption is set to -1 first so that execute sends the bound command as
                // given, without adding an option's command.
                if (this.leftKeyCommand != null && !this.leftKeyCommand.equals("")) {
                    this.selectedOption = (byte) -1;
                    execute(packetClient, this.leftKeyCommand);
                }
                return;
            case 4096:
                if (this.rightKeyCommand != null && !this.rightKeyCommand.equals("")) {
                    this.selectedOption = (byte) -1;
                    execute(packetClient, this.rightKeyCommand);
                }
                return;
            default:
                // While both amount flags are set, every key feeds inputDigit: a positive result
                // sends the amount, zero cancels, and any other result keeps waiting for the next
                // key.
                if (GameCanvas.awaitingAmount && GameCanvas.textBoxOpen) {
                    int amount = this.pageManager.game.inputDigit(i);
                    if (amount > 0) {
                        this.pageManager.game.selectedIndex = (short) amount;
                        GameCanvas.awaitingAmount = false;
                        GameCanvas.textBoxOpen = false;
                        // Request is "S:1" followed by replyCode, itemCode and the amount, joined
                        // by '&'.
                        packetClient.sendRaw(packetClient, new StringBuffer().append("S:1").append(this.pageManager.game.replyCode).append("&").append(this.pageManager.game.itemCode).append("&").append(amount).toString());
                        return;
                    }
                    if (amount == 0) {
                        GameCanvas.awaitingAmount = false;
                        GameCanvas.textBoxOpen = false;
                    }
                    return;
                }
                // Only a return follows this labelled switch, so "break dispatch" and "return"
                // both end the call; a plain break inside the inner key switches instead continues
                // below those switches.
                dispatch: switch (this.type) {
                    case 1:
                    case 18:
                    case 22: {
                        // Item-picking mode: non-select keys move the grid cursor, and the two
                        // select codes send different requests for the item under it.
                        if (GameCanvas.battleMode && GameCanvas.pickingItem) {
                            if (i == 262144 || i == 131072) {
                                if (GameCanvas.pickingItem) {
                                    int slot = this.pageManager.game.moveGridCursor(i);
                                    int itemId = this.pageManager.game.items[slot].itemId;
                                    short amount = this.pageManager.game.items[slot].count;
                                    if (itemId <= 0) {
                                        return;
                                    }
                                    // 262144 sends "S:15833&0&2&" with the item id, 131072 sends
                                    // "S:12215&0&1&" with id and count. An empty slot (id ≤ 0)
                                    // returns with both flags still set.
                                    if (i == 262144) {
                                        packetClient.sendRaw(packetClient, new StringBuffer().append("S:15833&0&2&").append(itemId).toString());
                                    } else {
                                        packetClient.sendRaw(packetClient, new StringBuffer().append("S:12215&0&1&").append(itemId).append("&").append(amount).toString());
                                    }
                                }
                                GameCanvas.battleMode = false;
                                GameCanvas.pickingItem = false;
                                break;
                            }
                            this.pageManager.game.moveGridCursor(i);
                        } else {
                            // Outside picking mode, 8192 and 16384 wrap selectedOption through
                            // options, 32768 and 65536 wrap cursor through pageCount, and the
                            // select codes continue below.
                            switch (i) {
                                case 8192:
                                    // With no options the decrement is skipped, so selectedOption
                                    // cannot go negative here.
                                    if (this.options.size() > 0 && --this.selectedOption < 0) {
                                        this.selectedOption = (byte) (this.options.size() - 1);
                                        break dispatch;
                                    }
                                    return;
                                case 16384:
                                    if (++this.selectedOption > this.options.size() - 1) {
                                        this.selectedOption = (byte) 0;
                                        break dispatch;
                                    }
                                    return;
                                case 32768:
                                    if (--this.cursor < 0) {
                                        this.cursor = (byte) (this.pageCount - 1);
                                        break dispatch;
                                    }
                                    return;
                                case 65536:
                                    if (++this.cursor > this.pageCount - 1) {
                                        this.cursor = (byte) 0;
                                        break dispatch;
                                    }
                                    return;
                                case 131072:
                                    break;
                                // 262144 runs the menu's own command only when there are no
                                // options; with options it joins 131072 in running the selected
                                // option below.
                                case 262144:
                                    if (this.options.size() == 0) {
                                        execute(packetClient, this.command);
                                    }
                                    break;
                                case 524288:
                                    execute(packetClient, this.command);
                                    return;
                                default:
                                    return;
                            }
                            // Runs the highlighted option; for type 1 any option other than index
                            // 1 also sets busy2.
                            if (this.options.size() > 0 && this.selectedOption < this.options.size()) {
                                execute(packetClient, ((ItemData) this.options.elementAt(this.selectedOption)).command);
                                if (this.type == 1 && this.selectedOption != 1) {
                                    GameCanvas.busy2 = true;
                                }
                                break;
                            }
                        }
                        return;
                    }
                    case 2: {
                        // Type 2: with the pop-up open keys go to handleOptionKey; otherwise the
                        // cursor is clamped to 0 through pageCount - 1 without wrapping.
                        if (this.showingOptions) {
                            handleOptionKey(packetClient, i);
                            break;
                        }
                        switch (i) {
                            case 8192:
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) 0;
                                    break dispatch;
                                }
                                break;
                            case 16384:
                                if (++this.cursor > this.pageCount - 1) {
                                    this.cursor = (byte) (this.pageCount - 1);
                                    break dispatch;
                                }
                                break;
                            case 131072:
                            case 262144:
                                // A single option runs at once; with several, a pop-up with every
                                // option opens, since openOptions gets no entry.
                                if (this.options.size() == 1) {
                                    ItemData itemData = (ItemData) this.options.elementAt(this.selectedOption);
                                    execute(packetClient, new StringBuffer().append("").append(itemData.command).toString());
                                    break dispatch;
                                }
                                if (this.options.size() > 1) {
                                    openOptions(0, null);
                                    break dispatch;
                                }
                                break;
                            case 524288:
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 7: {
                        // Amount entry for a grid item: a positive value sends the visible
                        // option's command, the entry's command and the amount joined by '&'.
                        if (GameCanvas.awaitingAmount) {
                            int amount = this.pageManager.game.inputDigit(i);
                            if (amount > 0) {
                                ItemData itemData = (ItemData) this.visibleOptions.elementAt(this.selectedOption);
                                GameCanvas.messenger.sendRaw(packetClient, itemData.command + "&" + this.selectedEntry.command + "&" + amount);
                                GameCanvas.awaitingAmount = false;
                                return;
                            }
                            if (amount == 0) {
                                GameCanvas.awaitingAmount = false;
                            }
                            return;
                        }
                        if (this.showingOptions) {
                            handleOptionKey(packetClient, i);
                            return;
                        }
                        // Saves the position before the move, minus the three header rows, for
                        // bind to restore.
                        this.pageManager.game.cursorRow = (byte) (this.cursor - 3);
                        this.pageManager.game.colIndex = this.cursorColumn;
                        // Grid rows are total divided by columns, rounded up: 10 items in 4
                        // columns give 2 + 1 = 3 rows, so cursor runs over 0 to 5 including the
                        // three header rows; max is at least 6 and is the page height used for
                        // scroll.
                        int rows = this.total / this.pageManager.game.painter.columns + (this.total % this.pageManager.game.painter.columns > 0 ? 1 : 0);
                        int max = Math.max(6, rows);
                        switch (i) {
                            case 8192:
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) (rows + 3 - 1);
                                }
                                if (this.cursor == 2) {
                                    this.cursorColumn = (byte) 0;
                                }
                                if (this.cursor == rows + 3) {
                                    GameCanvas.ready = false;
                                }
                                // On the last grid row a column past the last item is pulled back
                                // to it. Example: total 10, 4 columns, cursor 5, column 3 gives
                                // cell 11 ≥ 10, so column becomes 10 - 8 - 1 = 1.
                                if (this.cursor == rows + 2 && (this.cursor - 3) * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - (this.cursor - 3) * this.pageManager.game.painter.columns - 1);
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 16384:
                                if (++this.cursor > rows + 3 - 1) {
                                    this.cursor = (byte) 0;
                                    // When isTrial() is true, wrapping down skips the header rows
                                    // and lands on the first grid row.
                                    if (GameCanvas.isTrial()) {
                                        this.cursor = (byte) 3;
                                    }
                                }
                                if (this.cursor == 0) {
                                    this.cursorColumn = (byte) 0;
                                }
                                if (this.cursor == rows + 3) {
                                    GameCanvas.ready = false;
                                }
                                if (this.cursor == 3) {
                                    this.cursorColumn = (byte) 0;
                                }
                                if (this.cursor == rows + 2 && (this.cursor - 3) * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - (this.cursor - 3) * this.pageManager.game.painter.columns - 1);
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 32768:
                                // Header rows always have four columns (0 to 3); grid rows have
                                // painter.columns.
                                if (this.cursor < 3) {
                                    if (--this.cursorColumn < 0) {
                                        this.cursorColumn = (byte) 3;
                                    }
                                } else if (--this.cursorColumn < 0) {
                                    this.cursorColumn = (byte) (this.pageManager.game.painter.columns - 1);
                                }
                                if (this.cursor == rows + 2 && (this.cursor - 3) * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - (this.cursor - 3) * this.pageManager.game.painter.columns - 1);
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 65536:
                                if (this.cursor < 3) {
                                    if (++this.cursorColumn > 3) {
                                        this.cursorColumn = (byte) 0;
                                    }
                                } else if (++this.cursorColumn > this.pageManager.game.painter.columns - 1) {
                                    this.cursorColumn = (byte) 0;
                                }
                                if (this.cursor == rows + 2 && (this.cursor - 3) * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    // Moving right past the last item on the last row wraps to
                                    // column 0 rather than clamping.
                                    this.cursorColumn = (byte) 0;
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 131072:
                            case 262144:
                                if (this.cursor < 3) {
                                    // Header cells map to entries 0 to 11: columns 0 to 2 give 3 *
                                    // cursor + column and column 3 gives 9 + cursor, e.g. row 1,
                                    // column 3 is entry 10.
                                    int index = this.cursorColumn < 3 ? 3 * this.cursor + this.cursorColumn : 9 + this.cursor;
                                    selectEntry(packetClient, index, (ItemData) this.entries.elementAt(index));
                                    break dispatch;
                                }
                                if (this.cursor > 2
                                        && this.pageManager.game.painter.columns * (this.cursor - 3) + this.cursorColumn + this.pageManager.game.painter.columns * max * this.scroll < this.total) {
                                    // Grid cells start after the twelve header entries: with 4
                                    // columns, cursor 4, column 1 and scroll 0 the index is 12 + 4
                                    // + 1 = 17; cells at or past total are ignored.
                                    int index = 12 + this.pageManager.game.painter.columns * (this.cursor - 3) + this.cursorColumn + this.pageManager.game.painter.columns * max * this.scroll;
                                    selectEntry(packetClient, index, (ItemData) this.entries.elementAt(index));
                                    break dispatch;
                                }
                                break;
                            case 524288:
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 8: {
                        // At cursor -1, code 131072 cycles selectedOption through 0 to pageCount -
                        // 1.
                        if (this.cursor == -1 && i == 131072 && ++this.selectedOption > this.pageCount - 1) {
                            this.selectedOption = (byte) 0;
                        }
                        switch (i) {
                            case 8192:
                                // The cursor wraps over -1 to options.size() - 1, so -1 is one
                                // extra stop before the first option; selecting only acts on
                                // options 0 and up.
                                if (--this.cursor < -1) {
                                    this.cursor = (byte) (this.options.size() - 1);
                                    break dispatch;
                                }
                                break;
                            case 16384:
                                if (++this.cursor >= this.options.size()) {
                                    this.cursor = (byte) -1;
                                    break dispatch;
                                }
                                break;
                            case 131072:
                            case 262144:
                                if (this.cursor != -1) {
                                    ItemData itemData = (ItemData) this.options.elementAt(this.cursor);
                                    execute(packetClient, itemData.command);
                                    break dispatch;
                                }
                                break;
                            case 524288:
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 19:
                    case 26: {
                        if (this.showingOptions) {
                            handleOptionKey(packetClient, i);
                            return;
                        }
                        // The content is the entry rows plus the text lines, against visibleRows
                        // rows on screen.
                        int length = this.entries.size() + this.lines.length;
                        byte rows = this.pageManager.game.painter.visibleRows;
                        switch (i) {
                            case 8192:
                                if (this.type == 26) {
                                    // In type 26 scroll is the highlighted entry and wraps over
                                    // entries; in type 19 it is clamped at 0.
                                    if (--this.scroll < 0) {
                                        this.scroll = (byte) (this.entries.size() - 1);
                                        break dispatch;
                                    }
                                    break;
                                }
                                if (--this.scroll < 0) {
                                    this.scroll = (byte) 0;
                                    break dispatch;
                                }
                                break;
                            case 16384:
                                // Type 19 with more content than fits scrolls up to length - rows,
                                // e.g. 12 rows of content in 8 visible rows stop at 4; if
                                // everything fits it falls to the entry wrap below.
                                if (this.type != 26 && length > rows) {
                                    this.scroll++;
                                    if (this.scroll > length - rows) {
                                        this.scroll = (byte) (length - rows);
                                        if (this.scroll < 0) {
                                            this.scroll = (byte) 0;
                                            break dispatch;
                                        }
                                    }
                                    break;
                                }
                                if (++this.scroll > this.entries.size() - 1) {
                                    this.scroll = (byte) 0;
                                    break dispatch;
                                }
                                break;
                            case 32768:
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) (this.pageCount - 1);
                                    break dispatch;
                                }
                                break;
                            case 65536:
                                if (++this.cursor > this.pageCount - 1) {
                                    this.cursor = (byte) 0;
                                    break dispatch;
                                }
                                break;
                            case 131072: {
                                if (this.type == 26) {
                                    if (this.entries.size() > this.scroll) {
                                        this.selectedEntry = (ItemData) this.entries.elementAt(this.scroll);
                                        if (this.selectedEntry != null && this.leftKeyCommand != null && !this.leftKeyCommand.equals("")) {
                                            execute(packetClient, new StringBuffer().append("S:14100&2&").append(this.leftKeyCommand).append("&").append(this.selectedEntry.command).toString());
                                            break dispatch;
                                        }
                                    }
                                    break;
                                }
                                // Maps the scroll position back to an entry counted from the
                                // bottom: with 5 lines, scroll 0 and 4 visible rows the index is 5
                                // - 0 - 3 = 2; when everything fits the scroll value is used as
                                // is.
                                int index = this.lines.length - this.scroll - (rows - 1);
                                if (length <= rows) {
                                    index = this.scroll;
                                }
                                if (this.entries.size() > 0 && index >= 0 && index < this.entries.size()) {
                                    ItemData itemData = (ItemData) this.entries.elementAt(index);
                                    // Sent through the messenger directly rather than execute, so
                                    // busy2 is not set.
                                    GameCanvas.messenger.sendRaw(packetClient, new StringBuffer().append("S:12215&").append(itemData.command).toString());
                                }
                                break dispatch;
                            }
                            case 262144:
                                if (this.options.size() == 1) {
                                    ItemData itemData = (ItemData) this.options.elementAt(this.selectedOption);
                                    String str = itemData.command;
                                    // Characters 3 to 6 of the command are compared, so
                                    // "S:12703&5" yields 2703 and then gets the first entry's
                                    // command appended.
                                    int code = Integer.parseInt(str.substring(3, 7));
                                    if (code == 2703 && this.entries.size() > 0) {
                                        ItemData first = (ItemData) this.entries.elementAt(0);
                                        str = str + "&" + first.command;
                                    }
                                    GameCanvas.messenger.sendRaw(packetClient, str);
                                    break dispatch;
                                }
                                if (this.options.size() > 1) {
                                    // Type 26 filters the pop-up by the highlighted entry's mask;
                                    // type 19 opens it with actionIndex -1, so the chosen option
                                    // is later sent as is.
                                    if (this.type == 26) {
                                        openOptions(this.scroll, (ItemData) this.entries.elementAt(this.scroll));
                                        break dispatch;
                                    }
                                    openOptions(-1, null);
                                    break dispatch;
                                }
                                execute(packetClient, this.command);
                                break dispatch;
                            case 524288:
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 20:
                        handleNewsKey(packetClient, i);
                        return;
                    case 21: {
                        if (this.showingOptions) {
                            handleOptionKey(packetClient, i);
                            return;
                        }
                        // Type 21 has no header rows, so the position is saved without an offset.
                        this.pageManager.game.cursorRow = this.cursor;
                        this.pageManager.game.colIndex = this.cursorColumn;
                        // At least three rows are always navigable, even when total fills fewer;
                        // the same last-row column clamp as type 7 applies.
                        int max = Math.max(3, this.total / this.pageManager.game.painter.columns + (this.total % this.pageManager.game.painter.columns > 0 ? 1 : 0));
                        switch (i) {
                            case 8192:
                                GameCanvas.cursorTimer = 30;
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) (max - 1);
                                }
                                if (this.cursor == max - 1 && this.cursor * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - this.cursor * this.pageManager.game.painter.columns - 1);
                                    break dispatch;
                                }
                                break;
                            case 16384:
                                GameCanvas.cursorTimer = 30;
                                if (++this.cursor >= max) {
                                    this.cursor = (byte) 0;
                                }
                                if (this.cursor == max - 1 && this.cursor * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - this.cursor * this.pageManager.game.painter.columns - 1);
                                    break dispatch;
                                }
                                break;
                            case 32768:
                                GameCanvas.cursorTimer = 30;
                                if (--this.cursorColumn < 0) {
                                    this.cursorColumn = (byte) (this.pageManager.game.painter.columns - 1);
                                }
                                if (this.cursor == max - 1 && this.cursor * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) (this.total - this.cursor * this.pageManager.game.painter.columns - 1);
                                    break dispatch;
                                }
                                break;
                            case 65536:
                                GameCanvas.cursorTimer = 30;
                                if (++this.cursorColumn > this.pageManager.game.painter.columns - 1) {
                                    this.cursorColumn = (byte) 0;
                                }
                                if (this.cursor == max - 1 && this.cursor * this.pageManager.game.painter.columns + this.cursorColumn >= this.total) {
                                    this.cursorColumn = (byte) 0;
                                    break dispatch;
                                }
                                break;
                            case 131072:
                            case 262144: {
                                int index;
                                // Cell index is column + cursor * columns, and it opens the pop-up
                                // only when an entry exists there.
                                if ((index = this.cursorColumn + this.cursor * this.pageManager.game.painter.columns) < this.entries.size()) {
                                    this.selectedEntry = (ItemData) this.entries.elementAt(index);
                                    openOptions(index, this.selectedEntry);
                                    break dispatch;
                                }
                                break;
                            }
                            case 524288:
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 23: {
                        switch (i) {
                            case 8192:
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) 0;
                                }
                                if (this.cursor == 2) {
                                    this.cursorColumn = (byte) 0;
                                }
                                // scroll follows the cursor into the rows below the three header
                                // rows, clamped to 0 and, when moving down, to pageCount - 1.
                                this.scroll = (byte) (this.cursor - 3);
                                if (this.scroll < 0) {
                                    this.scroll = (byte) 0;
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 16384:
                                // Unlike the other grids, type 23 clamps the cursor at pageCount +
                                // 3 instead of wrapping.
                                if (++this.cursor > this.pageCount + 3) {
                                    this.cursor = (byte) (this.pageCount + 3);
                                }
                                if (this.cursor == 0) {
                                    this.cursorColumn = (byte) 0;
                                }
                                this.scroll = (byte) (this.cursor - 3);
                                if (this.scroll < 0) {
                                    this.scroll = (byte) 0;
                                }
                                if (this.scroll > this.pageCount - 1) {
                                    this.scroll = (byte) (this.pageCount - 1);
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 32768:
                                if (this.cursor < 3 && --this.cursorColumn < 0) {
                                    this.cursorColumn = (byte) 3;
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 65536:
                                if (this.cursor < 3 && ++this.cursorColumn > 3) {
                                    this.cursorColumn = (byte) 0;
                                }
                                GameCanvas.cursorTimer = 30;
                                break dispatch;
                            case 131072:
                            case 262144: {
                                ItemData itemData = (ItemData) this.options.elementAt(0);
                                // Only header cells act; an entry with zero rarity does nothing, a
                                // non-empty description runs options[0] with the entry, and an
                                // empty one runs the menu command.
                                if (this.cursor < 3) {
                                    int index = this.cursorColumn < 3 ? 3 * this.cursor + this.cursorColumn : 9 + this.cursor;
                                    this.selectedEntry = (ItemData) this.entries.elementAt(index);
                                    if (this.selectedEntry.rarity != 0) {
                                        if (!this.selectedEntry.description.equals("")) {
                                            execute(packetClient, itemData.command);
                                            break dispatch;
                                        }
                                        execute(packetClient, this.command);
                                    }
                                }
                                break;
                            }
                            case 524288:
                                execute(packetClient, this.command);
                                break dispatch;
                            default:
                                break;
                        }
                        return;
                    }
                    default: {
                        // Battle item choice for the flag set by handleOptionKey: each of the
                        // three flags sends its own request with the selected entry's command, the
                        // item id and selectedIndex.
                        if (GameCanvas.battleMode) {
                            if (i != 262144 && i != 131072) {
                                this.pageManager.game.moveGridCursor(i);
                                break;
                            }
                            // An empty slot leaves every flag set so the user can pick again;
                            // otherwise all five flags are cleared even when none of the three
                            // matched.
                            if (GameCanvas.giftOpen) {
                                int itemId;
                                if ((itemId = this.pageManager.game.items[this.pageManager.game.moveGridCursor(i)].itemId) <= 0) {
                                    break;
                                }
                                packetClient.sendRaw(packetClient, new StringBuffer().append("S:14508&").append(this.selectedEntry.command).append("&").append(itemId).append("&").append(this.pageManager.game.selectedIndex).toString());
                            } else if (GameCanvas.keysLocked) {
                                int itemId;
                                if ((itemId = this.pageManager.game.items[this.pageManager.game.moveGridCursor(i)].itemId) <= 0) {
                                    break;
                                }
                                packetClient.sendRaw(packetClient, new StringBuffer().append("S:14499&0&").append(this.selectedEntry.command).append("&").append(itemId).append("&").append(this.pageManager.game.selectedIndex).toString());
                            } else if (GameCanvas.autoFight) {
                                int itemId;
                                if ((itemId = this.pageManager.game.items[this.pageManager.game.moveGridCursor(i)].itemId) <= 0) {
                                    break;
                                }
                                packetClient.sendRaw(packetClient, new StringBuffer().append("S:14402&0&").append(this.selectedEntry.command).append("&").append(itemId).append("&").append(this.pageManager.game.selectedIndex).toString());
                            }
                            GameCanvas.battleMode = false;
                            GameCanvas.awaitingAmount = false;
                            GameCanvas.giftOpen = false;
                            GameCanvas.keysLocked = false;
                            GameCanvas.autoFight = false;
                            return;
                        }
                        // A name starting with "Auto" with an open text box hands all keys to the
                        // game's soft-key handler.
                        if (this.name.startsWith("Auto") && GameCanvas.textBoxOpen) {
                            this.pageManager.game.handleSoftKey(i);
                            return;
                        }
                        if (this.showingOptions) {
                            handleOptionKey(packetClient, i);
                            return;
                        }
                        this.scrollState = -10;
                        switch (i) {
                            case 8192:
                                if (--this.cursor < 0) {
                                    this.cursor = (byte) (this.entries.size() - 1);
                                }
                                // With an empty list the wrap would leave -1, so the cursor is
                                // forced back to 0.
                                if (this.cursor < 0) {
                                    this.cursor = (byte) 0;
                                    return;
                                }
                                break;
                            case 16384:
                                if (++this.cursor >= this.entries.size()) {
                                    this.cursor = (byte) 0;
                                    return;
                                }
                                break;
                            case 131072:
                            case 262144:
                                // Name-specific capture before the shared handling: a
                                // server-select menu stores the extracted name as the last
                                // character name, and the two fixed names with one option store it
                                // in slotNames[1].
                                if (!this.name.equals("Ng\u01b0\u01a1\u0300i ch\u01a1i l\u00e2n c\u00e2\u0323n")
                                        && !this.name.equals("Ha\u0309o h\u01b0\u0303u")) {
                                    if (this.name.startsWith(GameTextResources.serverSelectLabels[0])) {
                                        this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                        GameSettings.lastCharacterName = extractName(this.selectedEntry.description);
                                    }
                                } else if (this.options.size() == 1) {
                                    if (this.cursor >= this.entries.size()) {
                                        break;
                                    }
                                    this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                    String substring;
                                    if ((substring = extractName(this.selectedEntry.description)) == null) {
                                        break;
                                    }
                                    this.pageManager.game.slotNames[1] = substring;
                                }
                                // For the two fixed name prefixes the pop-up holds only the last
                                // option, and it stays closed when the list has entries and there
                                // is a single option.
                                if (this.name.startsWith("Ha\u0309o h\u01b0\u0303u")
                                        || this.name.startsWith("Danh sa\u0301ch \u0111en")) {
                                    this.visibleOptions.removeAllElements();
                                    this.visibleOptions.addElement(this.options.lastElement());
                                    if (this.entries.size() != 0 && this.options.size() == 1) {
                                        this.showingOptions = false;
                                    } else {
                                        this.showingOptions = true;
                                    }
                                    // For an empty list a small pop-up six characters wide and one
                                    // line high is kept; selectedEntry is not set.
                                    if (this.cursor >= this.entries.size() && this.entries.size() == 0) {
                                        this.menuWidth = (short) (6 * GameCanvas.charWidth);
                                        this.menuHeight = (short) (GameCanvas.charHeight + 4);
                                        return;
                                    }
                                    this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                }
                                // Stores the highlighted entry's command as the game's
                                // presetCommand.
                                if (this.name.startsWith("\u9884\u8bbe\u8bed\u53e5") && !this.entries.isEmpty()) {
                                    this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                    this.pageManager.game.presetCommand = this.selectedEntry.command;
                                }
                                // Several options open a pop-up filtered by the entry's mask. A
                                // single option runs directly when the entry's command is
                                // non-empty, or when the cursor is past the list and the entry is
                                // null or has bit 0 set, unless the name starts with the current
                                // page's title line.
                                if (this.options.size() > 1 && this.cursor >= 0 && this.cursor < this.entries.size()) {
                                    ItemData itemData = (ItemData) this.entries.elementAt(this.cursor);
                                    openOptions(this.cursor, itemData);
                                    return;
                                }
                                if (this.options.size() == 1) {
                                    if (this.cursor >= 0 && this.cursor < this.entries.size()) {
                                        this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                        if (!this.selectedEntry.command.equals("")) {
                                            execute(packetClient, ((ItemData) this.options.elementAt(0)).command);
                                            return;
                                        }
                                    } else if ((this.selectedEntry == null || (this.selectedEntry.value & 1) > 0)
                                            && !this.name.startsWith(this.titleLines[this.pageManager.currentIndex])) {
                                        execute(packetClient, ((ItemData) this.options.elementAt(0)).command);
                                        return;
                                    }
                                }
                                break;
                            case 524288:
                                // Types 16 and 3 turn sound back on; any overlay is closed before
                                // the menu's own command runs.
                                if (this.type == 16 || this.type == 3) {
                                    GameCanvas.soundOn = true;
                                }
                                if (GameCanvas.overlayOpen) {
                                    GameCanvas.overlayOpen = false;
                                }
                                this.selectedOption = (byte) -1;
                                execute(packetClient, this.command);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                return;
        }
    }

    /**
     * Handles a select on an item cell in one of three ways: insert a chat link while a
     * confirmation is pending, finish a move when ready is set, or otherwise open the pop-up for
     * that entry.
     */
    private void selectEntry(PacketClient packetClient, int i, ItemData itemData) {
        if (GameCanvas.confirmPending) {
            // insert an item link into the chat input
            if (itemData.command.length() > 0) {
                // Link is "{#", kind, rarity padded to two digits, name, '^', and the command text
                // before its first '&'. Example: kind 3, rarity 7, name "Sword", command "88&1"
                // gives "{#307Sword^88}".
                String str = "{" + "#" + itemData.kind + (itemData.rarity < 10 ? "0" + itemData.rarity : "" + itemData.rarity);
                String id = itemData.command.substring(0, itemData.command.indexOf('&'));
                String link = str + extractName(itemData.description) + '^' + id + '}';
                // Each queued placeholder counts as ten characters: 20 chars of input, one
                // placeholder and a 15-char link give 45, under the limit of 100, so "/-1" is
                // appended as its marker.
                int length = this.pageManager.game.chatPanel.chatInput.length() + (GameCanvas.placeholderValues.size() * 10) + link.length();
                if (itemData.command.length() != 0 && length < 100) {
                    GameCanvas.placeholderValues.addElement(link);
                    ChatPanel chatPanel = this.pageManager.game.chatPanel;
                    chatPanel.chatInput = chatPanel.chatInput + "/-1";
                }
            }
            this.pageManager.game.chatPanel.refreshInput();
            return;
        }
        if (GameCanvas.ready) {
            // Target slot uses the same grid formula as the S:12803 branch of execute; nothing is
            // sent for header rows, slots past total or the source slot itself.
            int target = this.pageManager.game.painter.columns * (this.cursor - 3) + this.cursorColumn;
            if (this.cursor > 2 && target < this.total && this.moveFromSlot != target) {
                GameCanvas.messenger.sendRaw(packetClient, new StringBuffer().append("S:12803&").append(this.moveFromSlot).append("&").append(target).toString());
            }
            return;
        }
        openOptions(i, itemData);
    }

    /**
     * Key handling for type 20, where cursor is the first visible entry.
     */
    private void handleNewsKey(PacketClient packetClient, int i) {
        switch (i) {
            case 8192:
                if (--this.cursor < 0) {
                    this.cursor = (byte) 0;
                    return;
                }
                break;
            case 16384: {
                // Visible rows leave 80 pixels for chrome: a screenHeight of 320 with charHeight
                // 12 gives 240 / 14 = 17 rows.
                int visible = (ScreenLayout.screenHeight - 80) / (GameCanvas.charHeight + 2);
                int size;
                if ((size = this.entries.size()) > visible) {
                    this.cursor++;
                    if (this.cursor > size - visible) {
                        this.cursor = (byte) (size - visible);
                    }
                    int extraLines = 0;
                    // Each visible entry that wraps onto several lines adds its extra lines to the
                    // cursor.
                    for (int row = this.cursor; row < visible + this.cursor; row++) {
                        ItemData itemData = (ItemData) this.entries.elementAt(row);
                        extraLines += PathFinder.wrapText(itemData.description, GameCanvas.screenWidth - UiPainter.totalBtnWidth).length - 1;
                    }
                    this.cursor += extraLines;
                    return;
                }
                break;
            }
            case 262144:
                // Select runs the single option directly; with several options nothing happens
                // here.
                if (this.options.size() == 1) {
                    execute(packetClient, ((ItemData) this.options.elementAt(0)).command);
                    return;
                }
                break;
            case 524288:
                execute(packetClient, this.command);
                break;
            default:
                break;
        }
    }

    /**
     * Keys for the open pop-up: 8192 and 16384 wrap over visibleOptions, the select codes run the
     * highlighted option, and 524288 only closes the pop-up.
     */
    private void handleOptionKey(PacketClient packetClient, int i) {
        switch (i) {
            case 8192:
                if (--this.selectedOption < 0) {
                    this.selectedOption = (byte) (this.visibleOptions.size() - 1);
                    return;
                }
                break;
            case 16384:
                if (++this.selectedOption >= this.visibleOptions.size()) {
                    this.selectedOption = (byte) 0;
                    return;
                }
                break;
            case 131072:
            case 262144: {
                // For one fixed menu name, the chosen entry's description (one fixed text counts
                // as empty) is appended to slotNames[2] and the form screen is shown; with two
                // options slot 2 is cleared first.
                if (this.name.equals("\u9884\u8bbe\u8bed\u53e5")) {
                    if (this.options.size() == 3) {
                        if (this.selectedOption == 1 || this.selectedOption == 0) {
                            String str;
                            if ((str = this.selectedEntry.description).equals("\u81ea\u5b9a\u4e49")) {
                                str = "";
                            }
                            String[] strArr = this.pageManager.game.slotNames;
                            strArr[2] = strArr[2] + str;
                            GameCanvas.showDisplayable(FormScreen.form);
                        }
                    } else if (this.options.size() == 2 && this.selectedOption == 0) {
                        String str;
                        if ((str = this.selectedEntry.description).equals("\u81ea\u5b9a\u4e49")) {
                            str = "";
                        }
                        this.pageManager.game.slotNames[2] = "";
                        String[] strArr = this.pageManager.game.slotNames;
                        strArr[2] = strArr[2] + str;
                        GameCanvas.showDisplayable(FormScreen.form);
                    }
                } else if (this.name.equals("Danh sa\u0301ch linh khi\u0301")) {
                    ItemData itemData = (ItemData) this.visibleOptions.elementAt(this.selectedOption);
                    String label = itemData.description;
                    String str;
                    // These three commands arm the battle-mode flags that the default branch of
                    // handleKey checks on the next item pick.
                    if ((str = itemData.command).equals("S:12214&3")) {
                        GameCanvas.giftOpen = true;
                    } else if (str.equals("S:12214&6")) {
                        GameCanvas.keysLocked = true;
                    } else if (str.equals("S:12214&7")) {
                        GameCanvas.autoFight = true;
                    }
                }
                // The pop-up closes before the command runs, but visibleOptions is kept because
                // execute still reads it at selectedOption.
                this.showingOptions = false;
                if (this.selectedOption >= this.visibleOptions.size()) {
                    return;
                }
                String str = ((ItemData) this.visibleOptions.elementAt(this.selectedOption)).command;
                // For one fixed menu name, option 1 gets "&27" appended.
                if (this.name.equals("Ki\u00ea\u0309m tra th\u00f4ng tin chat") && this.selectedOption == 1) {
                    str = str + "&" + 27;
                }
                // A pop-up opened without an entry sends the raw command, bypassing execute's
                // prefix handling and its busy2 flag.
                if (this.actionIndex == -1) {
                    GameCanvas.messenger.sendRaw(packetClient, str);
                    return;
                }
                execute(packetClient, str);
                break;
            }
            case 524288:
                this.showingOptions = false;
                return;
            default:
                break;
        }
    }

    /**
     * True for the types drawn by a dedicated painter method or layout; type 1, 8, 18 and 22 are
     * not in this set.
     */
    public final boolean hasCustomLayout() {
        switch (this.type) {
            case 2:
            case 3:
            case 7:
            case 10:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 23:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears hints, then draws according to type; type 17 also draws its soft keys.
     */
    public final void paint() {
        GameCanvas.resetHints();
        // A hint is shown whenever either soft-key command is bound.
        if ((this.leftKeyCommand != null && !this.leftKeyCommand.equals("")) || (this.rightKeyCommand != null && !this.rightKeyCommand.equals(""))) {
            GameCanvas.instance.softKeyHint = "*/#\u0110\u00f4\u0309i trang";
        }
        switch (this.type) {
            case 1:
                this.pageManager.game.painter.drawTextPage(this, true, false);
                return;
            case 2:
                this.pageManager.game.painter.drawSelectList(this);
                return;
            case 3:
                this.pageManager.game.painter.drawTitledList(this, this.name);
                return;
            case 7:
                this.pageManager.game.painter.drawItemGrid(this);
                return;
            case 8: {
                // Type 8 is drawn here: a frame sized from options[0]'s label, an optional centred
                // title and one centred row per option.
                Graphics graphics = GameCanvas.graphics;
                int top = 0;
                int titleHeight = 0;
                if (!this.name.equals("")) {
                    titleHeight = 0 + (GameCanvas.charHeight + 2);
                }
                ItemData itemData = (ItemData) this.options.elementAt(0);
                int width = itemData.description.length() * (GameCanvas.charHeight + 2);
                // Height is a title row when the name is non-empty plus one row per option and 4
                // px of padding: titled with three options at charHeight 12 gives 14 + 42 + 4 =
                // 60.
                int height = titleHeight + (this.options.size() * (GameCanvas.charHeight + 2) + 4);
                this.pageManager.game.painter.drawFrame(0, 0, width, height, true);
                if (!this.name.equals("")) {
                    UiPainter.drawTextWithColor(this.name, 0 + width / 2, 2, 17, 0);
                    top = 0 + (GameCanvas.charHeight + 2);
                }
                graphics.setColor(0);
                for (int i = 0; i < this.options.size(); i++) {
                    if (i == this.cursor) {
                        graphics.setColor(UiPainter.ACCENT_COLOR);
                    }
                    ItemData option = (ItemData) this.options.elementAt(i);
                    UiPainter.drawTextWithColor(option.description, 0 + width / 2, top + i * (GameCanvas.charHeight + 2), 17, 0);
                }
                // Painting turns cursor -1 into 0, which also changes how the next key in type 8
                // behaves.
                if (this.cursor == -1) {
                    this.cursor = (byte) 0;
                }
                this.options.elementAt(this.cursor);
                this.pageManager.game.painter.drawHighlight(2, top + (GameCanvas.charHeight + 2) * this.cursor, width - 4);
                return;
            }
            case 10:
                this.pageManager.game.painter.drawPanel(GameCanvas.graphics, this, this.description);
                return;
            case 16:
                this.pageManager.game.painter.drawInfoList(this);
                return;
            case 17: {
                Graphics graphics = GameCanvas.graphics;
                this.pageManager.game.painter.drawPanel(graphics, this, "");
                // Description at (12, 38) and the bar from current and total at (10, 58).
                UiPainter.drawTextWithColor(this.description, 12, 38, 20, 0);
                this.pageManager.game.painter.drawProgressBar(10, 58, this.current, this.total, true);
                updateSoftKeys(true);
                return;
            }
            case 18:
                this.pageManager.game.painter.drawTextPage(this, false, false);
                return;
            case 19:
            case 26:
                this.pageManager.game.painter.drawScrollList(this, this.type);
                return;
            case 20:
                this.pageManager.game.painter.drawNewsList(this);
                return;
            case 21:
                this.pageManager.game.painter.drawSlotGrid(this);
                return;
            case 22:
                this.pageManager.game.painter.drawTextPage(this, false, true);
                return;
            case 23:
                this.pageManager.game.painter.drawEquipGrid(this);
                break;
            default:
                break;
        }
    }

    /**
     * Runs one command string: the letter before ':' selects the action and the rest is its
     * argument; any exception thrown here prints its trace and resets the game.
     */
    private void execute(PacketClient packetClient, String str) {
        try {
            if (str.equals("")) {
                return;
            }
            GameCanvas.instance.softKeyHint = "";
            // A one-character string throws at charAt(1) and ends in the outer catch, so it resets
            // the game.
            char charAt = str.charAt(0);
            if (str.charAt(1) != ':') {
                return;
            }
            switch (charAt) {
                // B: the rest of the string goes to the MIDlet's platformRequest; failures are
                // ignored.
                case 'B':
                    try {
                        ((MIDlet) GameCanvas.gameApp).platformRequest(str.substring(2, str.length()));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 'F': {
                    // Exactly "F:0" takes the page from the cursor entry's command; otherwise
                    // characters from index 3 on are parsed, so "F:07" gives 7. Pages outside the
                    // list are ignored.
                    int page = str.equals("F:0") ? Integer.parseInt(((ItemData) this.entries.elementAt(this.cursor)).command)
                            : Integer.parseInt(str.substring("F:0".length(), str.length()));
                    GameCanvas.resetKeys();
                    if (page >= 0 && page < this.pageManager.pages.size()) {
                        this.pageManager.currentIndex = (byte) page;
                        return;
                    }
                    return;
                }
                case 'L': {
                    int parseInt;
                    // L: the number after the colon picks a local action, and unknown numbers go
                    // to changeState.
                    switch (parseInt = Integer.parseInt(str.substring(2, str.length()))) {
                        case 4:
                            GameCanvas.returnPending = false;
                            this.pageManager.game.resetGame();
                            return;
                        // 24 resets the game when the menu is already open and otherwise opens
                        // menu state 24.
                        case 24:
                            if (GameCanvas.menuOpen) {
                                this.pageManager.game.resetGame();
                                return;
                            }
                            GameCanvas.setMenuState(24);
                            return;
                        case 27:
                            if (this.selectedEntry == null) {
                                return;
                            }
                            this.pageManager.game.chatPanel.setChatInput((byte) 1, this.selectedEntry.command, true);
                            return;
                        case 33:
                            this.pageManager.game.setMenuState((byte) 1);
                            return;
                        case 34:
                            this.pageManager.game.setMenuState((byte) 2);
                            return;
                        // Shows the highlighted row's extracted name, with the flag true only for
                        // the two fixed name prefixes.
                        case 36: {
                            String str2 = "";
                            if (this.entries.size() > this.cursor) {
                                str2 = extractName(((ItemData) this.entries.elementAt(this.cursor)).description);
                            }
                            if (!this.name.startsWith("Ha\u0309o h\u01b0\u0303u")
                                    && !this.name.startsWith("Danh sa\u0301ch \u0111en")) {
                                this.pageManager.game.showMessage(str2, false);
                                return;
                            }
                            this.pageManager.game.showMessage(str2, true);
                            return;
                        }
                        case 52:
                            this.pageManager.game.setMenuState((byte) 20);
                            return;
                        case 70:
                            if (this.cursor < this.entries.size()) {
                                this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                GameApp.idleA();
                                return;
                            }
                            return;
                        case 71:
                            if (this.cursor < this.entries.size()) {
                                this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                                GameApp.idleB();
                                return;
                            }
                            return;
                        case 119:
                            this.pageManager.game.setMenuState((byte) 0);
                            return;
                        case 120:
                            this.pageManager.game.changeScreen((byte) 11);
                            return;
                        case 123: {
                            ItemData itemData = (ItemData) this.entries.elementAt(this.cursor);
                            this.pageManager.game.setTitle(itemData.command);
                            return;
                        }
                        case 150:
                            this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor);
                            this.pageManager.game.setDialogText(this.selectedEntry.description);
                            return;
                        case 210:
                        case 213:
                            this.pageManager.game.changeScreen(parseInt == 213 ? (byte) 37 : (byte) 15);
                            return;
                        case 211:
                        case 212: {
                            // Read before the type test, so selectedEntry must be set even for
                            // type 21; a null ends in the outer catch.
                            int indexOf = this.selectedEntry.command.indexOf('&');
                            if (this.type == 21) {
                                ItemData itemData;
                                int separator;
                                if ((separator = (itemData = (ItemData) this.entries.elementAt(this.actionIndex)).command.indexOf('&')) == -1) {
                                    GameCanvas.playerSlot = Integer.parseInt(itemData.command);
                                } else {
                                    GameCanvas.playerSlot = Integer.parseInt(itemData.command.substring(0, separator));
                                    GameCanvas.instance.selectedIndex = (short) Integer.parseInt(itemData.command.substring(separator + 1));
                                }
                                this.selection[0] = (byte) this.actionIndex;
                            } else {
                                // If the part after '&' matches another entry's command, both
                                // positions are stored and the screen changes without a request.
                                // Example: command "5&9" and an entry "9" at position 2 gives
                                // selection[1] = 2.
                                if (indexOf != -1) {
                                    String target = this.selectedEntry.command.substring(indexOf + 1);
                                    for (byte b = 0; b < this.entries.size(); b++) {
                                        ItemData itemData;
                                        if ((itemData = (ItemData) this.entries.elementAt(b)).command.equals(target)) {
                                            this.selection[0] = (byte) this.actionIndex;
                                            this.selection[1] = b;
                                            this.pageManager.game.changeScreen(parseInt == 211 ? (byte) 16 : (byte) 36);
                                            return;
                                        }
                                    }
                                }
                                this.selection[0] = (byte) this.actionIndex;
                                // No match: the request is "S:13460&0&", the type, the command
                                // text before '&' and actionIndex, and selection[1] becomes -1.
                                GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:13460&0&").append(this.type).append("&").append(indexOf == -1 ? this.selectedEntry.command : this.selectedEntry.command.substring(0, indexOf)).append("&").append(this.actionIndex).toString());
                                this.selection[1] = (byte) -1;
                            }
                            this.pageManager.game.changeScreen(parseInt == 211 ? (byte) 16 : (byte) 36);
                            return;
                        }
                        case 251:
                            this.pageManager.game.changeScreen((byte) (22 + this.cursor));
                            return;
                        case 260:
                            this.pageManager.game.showMessage("", true);
                            return;
                        default:
                            // A server-select menu also calls onServerSelected for code 1 before
                            // the state change.
                            if (this.name.startsWith(GameTextResources.serverSelectLabels[0]) && parseInt == 1) {
                                GameCanvas.onServerSelected();
                            }
                            this.pageManager.game.changeState(parseInt);
                            return;
                    }
                }
                case 'S': {
                    // "S:0..." commands go to the server unchanged
                    if (str.charAt(2) == '0') {
                        GameCanvas.messenger.sendRaw(packetClient, str);
                        return;
                    }
                    // S:13516 skips both checks below; S:12210 resets the saved grid position, and
                    // S:14400&0 is refused with a message when the tile at the player's position
                    // divided by 16 is not passable.
                    if (!str.startsWith("S:13516")) {
                        if (str.startsWith("S:12210")) {
                            this.pageManager.game.cursorRow = (byte) 0;
                            this.pageManager.game.colIndex = (byte) 0;
                        } else if (str.startsWith("S:14400&0") && !GameCanvas.tileMap.isPassable(GameCanvas.world.posX / 16, GameCanvas.world.posY / 16)) {
                            GameCanvas.instance.openText("N\u01a1i na\u0300y c\u00e2\u0301m xu\u00f4\u0301ng thu\u0301! " +
                                "Ha\u0303y di chuy\u00ea\u0309n t\u01a1\u0301i " +
                                "ch\u00f4\u0303 tr\u00f4\u0301ng \u0111\u00ea\u0309 xu\u00f4\u0301ng!", (byte) 0);
                            return;
                        }
                    }
                    // List-style types rebuild the request from the selected option when
                    // selectedOption ≥ 0, replacing the passed string.
                    switch (this.type) {
                        case 3:
                        case 10:
                        case 16:
                        case 17:
                        case 19:
                        case 21: {
                            // An index beyond visibleOptions falls back to options. Example:
                            // option "S:12500", entry command "42" and entry lines {"a","b"} with
                            // options[1] chosen gives "S:12500&42&b".
                            if (this.selectedOption >= 0) {
                                ItemData itemData;
                                if (this.selectedOption >= this.visibleOptions.size()) {
                                    itemData = (ItemData) this.options.elementAt(this.selectedOption);
                                } else {
                                    itemData = (ItemData) this.visibleOptions.elementAt(this.selectedOption);
                                }
                                if (this.selectedEntry == null && this.entries.size() > 0) {
                                    this.selectedEntry = (ItemData) this.entries.elementAt(this.cursor < this.entries.size() ? (int) this.cursor : 0);
                                }
                                str = itemData.command;
                                if (this.selectedEntry != null) {
                                    if (!this.selectedEntry.command.equals("") && !this.selectedEntry.command.equals("DYREQ&")) {
                                        str = str + "&" + this.selectedEntry.command;
                                    }
                                    // lines is indexed by the option's position in the full
                                    // options list, not in the visible subset.
                                    if (this.selectedEntry.lines != null && this.selectedOption >= 0 && this.selectedOption < this.visibleOptions.size()) {
                                        for (int i = 0; i < this.options.size(); i++) {
                                            if (this.options.elementAt(i).equals(this.visibleOptions.elementAt(this.selectedOption))) {
                                                str = str + "&" + this.selectedEntry.lines[i];
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Characters after ':' plus one up to the first '&' are compared:
                            // "S:12706&x" gives 2706 and gets the chat text appended; a parse
                            // failure leaves the string as is.
                            if (this.type == 10) {
                                int start = str.indexOf(":") + 2;
                                int end = str.indexOf("&");
                                try {
                                    if (Integer.parseInt(str.substring(start, end)) == 2706) {
                                        str = str + "&" + GameCanvas.instance.chatPanel.chatText;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            GameCanvas.messenger.sendRaw(packetClient, str);
                            // A null or non-numeric entry command returns here, before busy2 is
                            // set.
                            try {
                                this.pageManager.game.currentNpcId = Integer.parseInt(this.selectedEntry.command);
                                break;
                            } catch (Exception e3) {
                                return;
                            }
                        }
                        // Type 7 item actions depend on the command prefix, while the request is
                        // built from the visible option at selectedOption.
                        case 7: {
                            if (this.selectedOption >= this.visibleOptions.size()) {
                                return;
                            }
                            ItemData itemData = (ItemData) this.visibleOptions.elementAt(this.selectedOption);
                            // With a count above 1 a quantity prompt opens and nothing is sent;
                            // otherwise a quantity of 1 is sent at once.
                            if (str.startsWith("S:12805")) {
                                int quantity;
                                if ((quantity = this.selectedEntry.count) > 1) {
                                    this.pageManager.game.openPrompt(GameTextResources.deleteErrors[0], GameTextResources.deleteErrors[1], quantity);
                                    return;
                                }
                                GameCanvas.messenger.sendRaw(packetClient, itemData.command + "&" + this.selectedEntry.command + "&" + 1);
                                GameCanvas.busy2 = true;
                                return;
                            }
                            // Only opens a prompt with count - 1 as the limit, and only when count
                            // is above 1; nothing is sent here.
                            if (str.startsWith("S:12813")) {
                                int quantity;
                                if ((quantity = this.selectedEntry.count) > 1) {
                                    this.pageManager.game.openPrompt(GameTextResources.splitErrors[0], GameTextResources.splitErrors[1], quantity - 1);
                                }
                                return;
                            }
                            // Enters move mode: the source slot is stored, ready is set, and the
                            // next select goes through selectEntry's move branch.
                            if (str.startsWith("S:12803")) {
                                this.moveFromSlot = (byte) (this.pageManager.game.painter.columns * (this.cursor - 3) + this.cursorColumn);
                                GameCanvas.ready = true;
                                this.showingOptions = false;
                                return;
                            }
                            // Sent with 0 in place of the entry command.
                            if (str.startsWith("S:12804")) {
                                String request = itemData.command + "&" + 0;
                                GameCanvas.messenger.sendRaw(packetClient, request);
                                return;
                            }
                            str = itemData.command + "&" + this.selectedEntry.command;
                            GameCanvas.messenger.sendRaw(packetClient, str);
                            break;
                        }
                        // Type 23 always uses options[0] with the selected entry.
                        case 23: {
                            ItemData itemData = (ItemData) this.options.elementAt(0);
                            str = itemData.command + "&" + this.selectedEntry.command;
                            GameCanvas.messenger.sendRaw(packetClient, str);
                            break;
                        }
                        default:
                            GameCanvas.messenger.sendRaw(packetClient, str);
                            break;
                    }
                    // Every request sent through this branch except S:12215 sets busy2.
                    if (!str.startsWith("S:12215")) {
                        GameCanvas.busy2 = true;
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e4) {
            // Any failure while running a command resets the game.
            e4.printStackTrace();
            this.pageManager.game.resetGame();
            return;
        }
    }

    /**
     * Clears selection and pop-up state; with closeOptions false the open flag stays, but
     * visibleOptions is emptied either way.
     */
    public final void reset(boolean closeOptions) {
        this.selectedEntry = null;
        this.actionIndex = 0;
        this.selectedOption = (byte) 0;
        this.pageCount = (byte) 0;
        UiPainter.scrollIndex = 0;
        if (closeOptions) {
            this.showingOptions = false;
        }
        this.visibleOptions.removeAllElements();
        this.scroll = (byte) 0;
        this.cursorColumn = (byte) 0;
        // Unused slots stay at -1.
        for (int i = 0; i < this.selection.length; i++) {
            this.selection[i] = (byte) -1;
        }
        // Also leaves move mode, so a later grid select opens options instead of sending a move.
        GameCanvas.ready = false;
        // Type 7 starts on row 3, the first grid row below the header; every other type starts at
        // 0.
        switch (this.type) {
            case 7:
                this.cursor = (byte) 3;
                GameCanvas.cursorTimer = 30;
                return;
            default:
                this.cursor = (byte) 0;
                return;
        }
    }
}
