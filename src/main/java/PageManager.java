/*
 * Builds a set of ListMenu pages from a binary stream, tracks which page is current, sends key
 * presses to it and paints it. load clears the old pages first. It then reads the mode, the page
 * count and the start index. For each page it reads header strings, optional column lines, buttons
 * and bit-packed entries, adding them through addPage, addButton and addLink. handleKey and
 * paintPage both look up the page at currentIndex and do nothing useful when that index is out of
 * range. Whenever a type 27 page is switched to or painted, its extraValue is passed to the game
 * through applyState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PageManager {

	/**
	 * Holds ListMenu objects in display order; currentIndex indexes into it.
	 */
	Vector pages = new Vector();
    public byte currentIndex;
    /**
     * Read from the stream by load and reset to 0 by clear; only mode 1 lets keys switch pages,
     * and any nonzero mode shares all page titles with every page.
     */
    private byte mode = 0;
    public GameCanvas game = GameCanvas.instance;

    /**
     * Appends a type 5 item with no title and zero icon values to the page's options list, which
     * is kept apart from its entries.
     */
    public static void addButton(ListMenu menu, String text, String command) {
        ItemData item = new ItemData(5, null, text, command, 0, 0, 0, 0);
        menu.options.addElement(item);
    }

    /**
     * Returns the type 6 entry it adds so that load can then set isEquipped and level on it.
     */
    public static ItemData addLink(ListMenu menu, String title, String text, String action, int iconType, int iconIndex, int iconValue, int menuHave) {
        ItemData item = new ItemData(6, title, text, action, iconType, iconIndex, iconValue, menuHave);
        menu.entries.addElement(item);
        return item;
    }

    public final ListMenu addPage(int pageType, String title, String pageTitle, String extra) {
        ListMenu page;
        (page = new ListMenu((byte)pageType, pageTitle, extra)).name = title;
        // Records the position the page takes in pages; load later overwrites this with -1.
        page.reserved = (byte)this.pages.size();
        page.pageManager = this;
        this.pages.addElement(page);
        return page;
    }

    public final void handleKey(PacketClient client, int keyCode) {
        if (!this.pages.isEmpty() && this.currentIndex >= 0 && this.currentIndex < this.pages.size()) {
            ListMenu page = null;
            if (this.currentIndex < this.pages.size()) {
                page = (ListMenu)this.pages.elementAt(this.currentIndex);
            }

            switch(this.mode) {
            case 1:
                // In mode 1 a key equal to keyCodes[i] jumps straight to page i, and only the
                // first pages.size() codes are checked; unlike the arrow keys below, this jump
                // neither resets the page nor forwards the key.
                for(byte idx = 0; idx < this.pages.size(); ++idx) {
                    if (keyCode == GameCanvas.keyCodes[idx]) {
                        this.currentIndex = idx;
                        return;
                    }
                }

                switch(keyCode) {
                // Moves to the next page with wraparound: with 3 pages at index 2 it goes to 0,
                // then resets the page, applies a type 27 state and passes the key on.
                case 4096:
                    ++this.currentIndex;
                    if (this.currentIndex >= this.pages.size()) {
                        this.currentIndex = 0;
                    }

                    page = (ListMenu)this.pages.elementAt(this.currentIndex);
                    page.reset(true);
                    if (page.type == 27) game.applyState(page.extraValue);
                    page.handleKey(client, keyCode);
                    return;
                // Keeps the current page but resets it with false before passing the key on.
                case 524288:
                    page = (ListMenu)this.pages.elementAt(this.currentIndex);
                    page.reset(false);
                    page.handleKey(client, keyCode);
                    return;
                // Moves to the previous page; from index 0 it wraps to the last page.
                case 2048:
                    --this.currentIndex;
                    if (this.currentIndex < 0) {
                        this.currentIndex = (byte)(this.pages.size() - 1);
                    }

                    page = (ListMenu)this.pages.elementAt(this.currentIndex);
                    page.reset(true);
                    if (page.type == 27) game.applyState(page.extraValue);
                    page.handleKey(client, keyCode);
                    return;
                default:
                    page.handleKey(client, keyCode);
                    return;
                }
            default:
                page.handleKey(client, keyCode);
            }
        }
    }

    /**
     * Returns true only when a full-screen call finds a page with a custom layout and paints it. A
     * normal-layout page is painted only on a non-full-screen call. The other two combinations
     * paint nothing. Any exception is turned into false.
     */
    public final boolean paintPage(boolean fullScreen) {
        try {
            if (this.pages.isEmpty() || this.currentIndex < 0 || this.currentIndex >= this.pages.size()) {
                // An empty list or an out-of-range index while in game resets the game.
                if (GameCanvas.inGame) game.resetGame();
                return false;
            }

            ListMenu page;
            if ((page = (ListMenu)this.pages.elementAt(this.currentIndex)) == null) return false;
            if (page.type == 27) game.applyState(page.extraValue);
            if (fullScreen && page.hasCustomLayout()) {
                page.paint();
                return true;
            } else if (fullScreen || page.hasCustomLayout()) {
                return false;
            } else {
                page.paint();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


	/**
	 * The order of reads defines the stream format. Any failure, including end of stream or a bad
	 * DYREQ count, clears busy and resets the game in the catch, leaving whatever pages were
	 * already added.
	 */
	public final void load(GameCanvas canvas, DataInputStream inputStream) {
		try {
			clear();
			if (GameCanvas.world != null) {
				GameCanvas.world.resetTarget();
			}

			String[] titles = null;
			mode = inputStream.readByte();
			byte pageCount = inputStream.readByte();
			byte currentPageIndex;
			// The start index is kept only if it is in [0, pageCount); otherwise clear has already
			// left it at 0.
			if ((currentPageIndex = inputStream.readByte()) >= 0 && currentPageIndex < pageCount) {
				this.currentIndex = currentPageIndex;
			}
			if (mode != 0) titles = new String[pageCount];

			for (int pageIdx = 0; pageIdx < pageCount; ++pageIdx) {
				byte pageType = inputStream.readByte();
				byte defaultRow = inputStream.readByte();
				String title = inputStream.readUTF();
				GameCanvas.clearHook();
				if (mode != 0) {
					titles[pageIdx] = title;
				}

				String pageTitle = inputStream.readUTF();
				ListMenu page;
				(page = this.addPage(pageType, title, pageTitle, inputStream.readUTF())).cursor = defaultRow;
				page.extraValue = inputStream.readInt();
				GameCanvas.clearHook();
				page.leftKeyCommand = inputStream.readUTF();
				page.rightKeyCommand = inputStream.readUTF();

				// Only page types 10 and 17 carry column header strings, each followed by one flag
				// byte.
				if (pageType == 10 || pageType == 17) {
					byte columnCount;
					String[] columns = new String[columnCount = inputStream.readByte()];
					byte[] columnFlags = new byte[columnCount];

					for (int col = 0; col < columnCount; ++col) {
						columns[col] = inputStream.readUTF();
						GameCanvas.clearHook();
						columnFlags[col] = inputStream.readByte();
					}

					page.setLines(columns, columnFlags);
				}
                byte buttonCount = inputStream.readByte();

				for (int btn = 0; btn < buttonCount; ++btn) {
					String btnText = inputStream.readUTF();
					String commandCode = inputStream.readUTF();
					addButton(page, btnText, commandCode);
					GameCanvas.clearHook();
				}

                byte cellCount = inputStream.readByte();
				// Replaces the position index that addPage stored.
				page.reserved = -1;

				ItemData item;
				for (int cell = 0; cell < cellCount; ++cell) {
					String textStr = inputStream.readUTF();
					String entryTitle = inputStream.readUTF();

					GameCanvas.clearHook();
					GameCanvas.clearHook();
                    long packed;
					// Bit layout: 0-2 iconType, 3-11 iconIndex, 12-29 optionMask, 30-40 iconValue,
					// 42 equipped, 43-45 level. For example, packed = 13 gives iconType 5 and
					// iconIndex 1.
					int iconType = (int)((packed = inputStream.readLong()) & 7L);
					int iconIndex = (int)(packed >> 3 & 511L);
					int optionMask = (int)(packed >> 12 & 262143L);
					int iconValue = (int)(packed >> 30 & 2047L);
					boolean isEquipped = (packed >> 42 & 1L) == 1L;
					byte level = (byte)((int)(packed >> 43 & 7L));
					String action = inputStream.readUTF();
					GameCanvas.clearHook();
					// The text after the prefix is a decimal count of extra UTF strings that
					// follow in the stream. For example, "DYREQ&2" reads two strings into values,
					// and command is then set back to the bare prefix.
					if (action.startsWith("DYREQ&")) {
						//动态菜单
                        String str = action.substring(action.indexOf("DYREQ&") + "DYREQ&".length(), action.length());
                        int valueCount = Integer.parseInt(str);
                        if (valueCount < 0) {
                            throw new IOException("value count: " + valueCount);
                        }
                        Vector valueList = new Vector();

                        for(int valueIdx = 0; valueIdx < valueCount; ++valueIdx) {
                            valueList.addElement(inputStream.readUTF());
                        }
                        String[] values = new String[valueList.size()];
                        valueList.copyInto(values);
						item = new ItemData(6, entryTitle, textStr, values, iconType, iconIndex, iconValue, optionMask);
                        item.command = "DYREQ&";
                        page.entries.addElement(item);
					} else {
						item = addLink(page, entryTitle, textStr, action, iconType, iconIndex, iconValue, optionMask);
                    }

					item.isEquipped = isEquipped;
					item.level = level;
				}

				// Called only after all buttons and entries are added.
				page.bind(this);
				// Type 7 pages take their cursor from the canvas row plus 3, and a row of 0 is
				// first replaced by defaultRow; for example, defaultRow 2 gives cursor 5.
				if (page.type == 7) {
					if (GameCanvas.instance.cursorRow == 0) GameCanvas.instance.cursorRow = defaultRow;
					page.cursor = (byte)(GameCanvas.instance.cursorRow + 3);
				} else {
					page.cursor = defaultRow;
				}

				GameCanvas.clearHook();
			}

			// Titles are handed to the pages only after every page has been read, so each page
			// gets the full array.
			if (mode != 0) {
				for (int pageIdx = 0; pageIdx < pageCount; ++pageIdx) {
					((ListMenu)this.pages.elementAt(pageIdx)).setTitleLines(titles);
				}
			}
            return;
        } catch (Exception e) {
            GameCanvas.busy = false;
            if (GameCanvas.inGame) canvas.resetGame();
            return;
        }
	}
	
    /**
     * Empties each page's options and entries before dropping the pages, and puts mode and
     * currentIndex back to 0.
     */
    public final void clear() {
        this.mode = 0;
        this.currentIndex = 0;

        for(int idx = 0; idx < this.pages.size(); ++idx) {
            ListMenu page;
            (page = (ListMenu)this.pages.elementAt(idx)).options.removeAllElements();
            page.entries.removeAllElements();
        }

        this.pages.removeAllElements();
        GameCanvas.clearHook();
    }

}
