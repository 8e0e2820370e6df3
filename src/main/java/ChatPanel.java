/*
 * Holds the client's chat state: six channel history lists, a queue of centered timed texts,
 * stacked bubble notices, one scrolling tip line, a top popup queue and the player's outgoing
 * draft. onMessage reads a server chat record and routes it by type into one of these. update has
 * to run every tick to age popups, bubbles and the send-rate counter, and the draw methods render
 * the state and advance their own countdowns. rowIndex and colIndex are one cursor shared by the
 * history view, the emote grid and the color picker, and sendChat serializes the draft.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatPanel implements FontHolder {
    /**
     * The channel type of each history list, by index. List 0 also receives every incoming
     * message, and ChatMessage and handleHistoryKey rely on this same order.
     */
    public static final byte[] messageTypes = new byte[]{0, 2, 3, 1, 6, 5};
    /**
     * The capacity of each list, in the same order. A full list drops its last (oldest) entry
     * before the new message is inserted at index 0.
     */
    private static byte[] maxCounts = new byte[]{20, 15, 20, 20, 20, 15};
    public Vector[] messageLists = new Vector[6];
    public int rowIndex;
    public int colIndex;
    /**
     * pendingTexts and pendingTimes are parallel queues, so the head text and its countdown are
     * always removed together.
     */
    private Vector pendingTexts = new Vector();
    private Vector pendingTimes = new Vector();
    private Vector bubbles = new Vector();
    /**
     * Each entry is a String[] of wrapped lines. Only element 0 is rendered, and the others wait
     * behind it.
     */
    Vector chatPopups = new Vector();
    String topLabel;
    String bottomLabel;
    int topCount;
    int bottomCount;
    /**
     * Ticks left for the blinking new-message marker. It is set through setNewMessageTimer and
     * counted down in update.
     */
    private short newMessageTimer;
    private GameCanvas owner;
    private String tipText = new String();
    private short tipScroll;
    public String chatText = "";
    /**
     * Ticks since the last accepted send, capped at 60. sendChat refuses most chat types until it
     * reaches 60.
     */
    private short idleTicks;
    public byte chatType = 3;
    String chatInput = "";
    private Image popupImage;
    private int popupTimer;
    /**
     * The width of the emote grid. It must be above zero before handleEmoteKey runs, because that
     * method divides by it.
     */
    public byte columns;

    public ChatPanel(GameCanvas gameCanvas) {
        this.owner = gameCanvas;

        // Every list is created here, so the other methods can index messageLists without null
        // checks.
        for (int i = 0; i < this.messageLists.length; i++) {
            this.messageLists[i] = new Vector();
        }
    }

    public final void update() {
        // The cap keeps the short field from overflowing while idle. sendChat only tests it
        // against 60.
        if (++this.idleTicks > 60) {
            this.idleTicks = 60;
        }

        if (this.newMessageTimer > 0) {
            --this.newMessageTimer;
        }

        int i;
        // When the head expires, the removal loop re-reads size after each removal. With 3 popups
        // queued it removes only the first; with 4 it removes the first two.
        if (this.chatPopups.size() > 0) {
            --this.popupTimer;
            if (this.popupTimer <= 0) {
                if (this.chatPopups.size() == 1) {
                    this.chatPopups.removeElementAt(0);
                } else {
                    for (i = 0; i < this.chatPopups.size() - 1; ++i) {
                        this.chatPopups.removeElementAt(0);
                    }
                }

                // The next lifetime depends on what remains: toTicks(5) for a single popup,
                // toTicks(1) when more wait. Clearing popupImage makes drawPopup rebuild the image
                // for the new head.
                this.popupTimer = GameCanvas.toTicks(this.chatPopups.size() == 1 ? 5 : 1);
                this.popupImage = null;
            }
        }

        // Decrementing i after a removal keeps the element that shifts into slot i from being
        // skipped.
        for (i = 0; i < this.bubbles.size(); ++i) {
            BubbleNotice bubbleNotice = (BubbleNotice) this.bubbles.elementAt(i);
            if (--bubbleNotice.ttl <= 0) {
                this.bubbles.removeElementAt(i--);
            }
        }

    }

    /**
     * Renders the head popup so its bottom sits at y and returns y moved up by its height. The
     * call that builds the image draws nothing and returns y unchanged. Building also restarts
     * popupTimer, so the head's lifetime counts from its first render.
     */
    public final int drawPopup(int x, int y) {
        if (this.chatPopups.size() > 0) {
            int width;
            if (this.popupImage == null) {
                String[] lines = (String[]) GameCanvas.instance.chatPanel.chatPopups.elementAt(0);
                GameCanvas.noOp();
                width = UiPainter.fullWidth;
                // Height is one row per line plus 10 pixels of padding, so 3 lines at charHeight
                // 12 give 46.
                int height = lines.length * GameCanvas.charHeight + 10;
                this.popupImage = Image.createImage(width, height);
                Graphics graphics = this.popupImage.getGraphics();
                graphics.setFont(FontHolder.defaultFont);
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(13420203);
                graphics.drawRect(0, 0, width, height);

                int length;
                for (length = 0; length < lines.length; ++length) {
                    GameCanvas.noOp();
                    UiPainter.drawTextWithIcons(graphics, lines[length], 10, 5 + length * GameCanvas.charHeight, graphics.getColor());
                }

                int[] rgbData = new int[width * height];
                this.popupImage.getRGB(rgbData, 0, width, 0, 0, width, height);

                // Black background pixels become a translucent backdrop
                for (length = 0; length < width * height; ++length) {
                    int color;
                    // The alpha byte is masked off first, so a pixel matches whenever its RGB part
                    // is exactly 0.
                    if ((color = rgbData[length] & 16777215) == 0) {
                        rgbData[length] = -1072362238;
                    }
                }

                // With processAlpha true, the high byte of each replaced value acts as alpha in
                // the new immutable image.
                this.popupImage = Image.createRGBImage(rgbData, width, height, true);
                this.popupTimer = GameCanvas.toTicks(this.chatPopups.size() == 1 ? 5 : 1);
                GameCanvas.noOp();
            } else {
                ImageUtil.drawImage(GameCanvas.graphics, this.popupImage, 0, y, 36);
                if (this.popupImage != null) {
                    y -= this.popupImage.getHeight();
                }
            }
        }

        return y;
    }

    /**
     * Reads one record in a fixed order (type byte, sender UTF, sender id int, content UTF) and
     * routes it by type. Type 20 queues a centered text, 11 adds a bubble and 12 replaces the tip.
     * Type 10 is relabelled as 2 but only sets the tip. Any other type becomes a popup and history
     * entries.
     */
    public final void onMessage(DataInputStream dataInputStream) throws IOException {
        byte messageType = dataInputStream.readByte();
        String sender = dataInputStream.readUTF();
        int senderId = dataInputStream.readInt();
        String content = dataInputStream.readUTF();
        GameCanvas.clearHook();
        if (messageType == 20) {
            this.pendingTexts.addElement(content);
            // drawPendingText decrements this per draw and removes the text below zero, so a
            // starting value of 16 shows it for 17 draws.
            this.pendingTimes.addElement(new Integer(16));
        } else {
            if (messageType == 11) {
                int bubbleCount = this.bubbles.size();
                // At six bubbles the oldest is removed before the add, so the list never exceeds
                // six.
                if (bubbleCount > 5) {
                    this.bubbles.removeElementAt(0);
                }

                BubbleNotice notice = new BubbleNotice(this, content);
                this.bubbles.addElement(notice);
            } else {
                boolean isRed = false;
                String colorPrefix = UiPainter.formatColorCode(11);
                if (messageType == 10) {
                    isRed = true;
                    messageType = 2;
                }

                if (messageType == 12) {
                    // Three leading spaces are added, and wrapping at width 10000 keeps the tip on
                    // one line. Only the first wrapped line is kept.
                    content = GameCanvas.appendAfterBraces(content, colorPrefix);
                    String tip = new StringBuffer().append("   ").append(content).toString();
                    this.tipText = PathFinder.wrapTextWithLinks(tip, 10000, new Vector())[0];
                } else {
                    // The channel is tagged with the first character of its prefix, and the sender
                    // name is left out for type 2.
                    String popupLine = new StringBuffer()
                            .append(UiPainter.formatColorCode(messageColor(messageType)))
                            .append("[")
                            .append(GameTextResources.channelPrefixes[messageType].substring(0, 1))
                            .append("]")
                            .append(messageType == 2 ? "" : sender)
                            .append("\uFF1A")
                            .append(content)
                            .toString();
                    if (isRed) {
                        String tip = GameCanvas.appendAfterBraces(content, colorPrefix);
                        this.tipText = PathFinder.wrapTextWithLinks(tip, 10000, new Vector())[0];
                    } else {
                        int maxLines;
                        // Up to 3 - settingBytes[8] popup lines are allowed. A setting of 3 or
                        // more turns popups off, but the message still goes into history.
                        if ((maxLines = 3 - GameSettings.settingBytes[8]) > 0) {
                            GameCanvas.noOp();
                            String[] lines = PathFinder.wrapText(popupLine, UiPainter.fullWidth - 20);
                            GameCanvas.noOp();
                            if (lines.length > maxLines) {
                                String[] truncated = new String[maxLines];

                                for (int k = 0; k < maxLines; ++k) {
                                    if (k == maxLines - 1) {
                                        lines[k] = new StringBuffer().append(lines[k].substring(0, lines[k].length())).append("...").toString();
                                    }

                                    truncated[k] = lines[k];
                                    GameCanvas.clearHook();
                                }

                                lines = truncated;
                            }

                            // A lone popup whose timer is at toTicks(4) or below is replaced at
                            // once. A lone popup above that has its timer reset to toTicks(5), and
                            // the new popup queues behind it.
                            if (this.chatPopups.size() == 1 && this.popupTimer <= GameCanvas.toTicks(4)) {
                                this.chatPopups.removeAllElements();
                                this.popupImage = null;
                                this.popupTimer = GameCanvas.toTicks(5);
                            } else if (this.chatPopups.size() > 1) {
                                // Each removal shifts later entries down while m advances. With
                                // the head plus three waiting popups, the first and third waiting
                                // ones are removed, and toTicks(1) then moves the queue on
                                // quickly.
                                for (int m = 1; m < this.chatPopups.size(); ++m) {
                                    this.chatPopups.removeElementAt(m);
                                }

                                this.popupTimer = GameCanvas.toTicks(1);
                            } else {
                                this.popupTimer = GameCanvas.toTicks(5);
                            }

                            this.chatPopups.addElement(lines);
                        }

                        // listIndex stays -1 for a type not in messageTypes, such as 7, and the
                        // message then lands only in list 0.
                        int listIndex = -1;

                        for (int i = 0; i < messageTypes.length; ++i) {
                            if (messageType == messageTypes[i]) {
                                listIndex = i;
                                break;
                            }
                        }

                        ChatMessage chatMessage = new ChatMessage(this, messageType, senderId, sender, content);
                        if (this.messageLists[0].size() >= maxCounts[0]) {
                            this.messageLists[0].removeElementAt(this.messageLists[0].size() - 1);
                        }

                        this.messageLists[0].insertElementAt(chatMessage, 0);
                        // While the history screen (gameState 23) shows this list, rowIndex is
                        // advanced so the selection stays on the same message after the insert at
                        // the front. It is clamped to the last row.
                        if (GameCanvas.gameState == 23 && this.colIndex == 0) {
                            ++this.rowIndex;
                            if (this.rowIndex >= this.messageLists[this.colIndex].size()) {
                                this.rowIndex = this.messageLists[this.colIndex].size() - 1;
                            }
                        }

                        if (listIndex != -1) {
                            if (this.messageLists[listIndex].size() >= maxCounts[listIndex]) {
                                this.messageLists[listIndex].removeElementAt(this.messageLists[listIndex].size() - 1);
                            }

                            this.messageLists[listIndex].insertElementAt(chatMessage, 0);
                            if (GameCanvas.gameState == 23 && this.colIndex == listIndex) {
                                ++this.rowIndex;
                                if (this.rowIndex >= this.messageLists[this.colIndex].size()) {
                                    this.rowIndex = this.messageLists[this.colIndex].size() - 1;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a message type to a color code for UiPainter.formatColorCode. Unlisted types, including
     * 0, get 11, the code also used for tips.
     */
    public static final byte messageColor(int type) {
        switch (type) {
            case 1:
                return 12;
            case 2:
                return 1;
            case 3:
                return 16;
            case 5:
                return 4;
            case 6:
                return 2;
            case 7:
                return 5;
            default:
                return 11;
        }
    }

    /**
     * Stacks bubbles upward from y in rows of charHeight+2, with the last entry nearest y. With 3
     * bubbles and charHeight 12, entry 0 sits at y-42 and entry 2 at y-14. Nothing is drawn in
     * gameState 21, but update still ages the bubbles.
     */
    public final void drawBubbles(int y) {
        for (int i = 0; i < this.bubbles.size(); ++i) {
            BubbleNotice notice = (BubbleNotice) this.bubbles.elementAt(i);
            if (GameCanvas.gameState != 21) {
                BubbleNotice.draw(notice, y - (GameCanvas.charHeight + 2) * (this.bubbles.size() - i));
            }
        }

    }

    /**
     * Only the head text is drawn, centered in the view. Its countdown drops on every call, so its
     * lifetime is counted in draws rather than in update ticks.
     */
    public final void drawPendingText() {
        if (!this.pendingTexts.isEmpty()) {
            int centerY = GameCanvas.viewHeight >> 1;
            String pendingText = (String) this.pendingTexts.elementAt(0);
            int remainingTime = (Integer) this.pendingTimes.elementAt(0);
            GameCanvas.instance.painter.drawTextBox(GameCanvas.viewWidth >> 1, centerY, pendingText, 17);
            --remainingTime;
            this.pendingTimes.setElementAt(new Integer(remainingTime), 0);
            if (remainingTime < 0) {
                this.pendingTexts.removeElementAt(0);
                this.pendingTimes.removeElementAt(0);
            }

        }
    }

    /**
     * Returns whether the marker is active. The icon shows only while newMessageTimer/4 is even:
     * it is visible at timer 8..11 and hidden at 4..7.
     */
    public final boolean drawNewMarker(int y) {
        if (this.newMessageTimer > 0) {
            if (this.newMessageTimer / 4 % 2 == 0) {
                UiPainter.drawIcon(GameCanvas.viewWidth - 5, y, 0, 53, 24);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws bottomCount ending at viewWidth-22 and places bottomLabel left of it by drawNumber's
     * return value plus 50. It returns false and draws nothing when the count is 0 or the label is
     * null.
     */
    public final boolean drawBottomLabel(int y) {
        if (this.bottomCount > 0 && this.bottomLabel != null) {
            Image digits = GameCanvas.getIcon(40);
            int digitWidth = digits.getWidth() / 10;
            int iconY = y + (GameCanvas.charHeight - 10) / 2;
            int right = GameCanvas.viewWidth - 22;
            // Only count % 10000 is drawn, and the digits sit 2 pixels lower unless
            // GameCanvas.isTrial() holds.
            int labelX = right - (ImageUtil.drawNumber(GameCanvas.graphics, digits, this.bottomCount % 10000, right, GameCanvas.isTrial() ? iconY : iconY + 2, digitWidth, 24) + 50);
            UiPainter.drawText(this.bottomLabel, labelX, iconY - (GameCanvas.charHeight - 10) / 2, 0);
            // From 10000 upward the single icon 51 replaces the pair 23 and 22 drawn 10 pixels
            // apart.
            if (this.bottomCount / 10000 > 0) {
                UiPainter.drawIcon(GameCanvas.viewWidth - 10, iconY, 0, 51, 24);
            } else {
                for (int i = 0; i < 2; ++i) {
                    UiPainter.drawIcon(GameCanvas.viewWidth - 2 - i * 10, iconY, 0, 23 - i, 24);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same layout as drawBottomLabel with a 13-pixel gap and returns the label's x, or
     * viewWidth-10 when nothing is drawn.
     */
    public final int drawTopLabel(int y) {
        if (this.topCount > 0 && this.topLabel != null) {
            Image digits = GameCanvas.getIcon(40);
            int digitWidth = digits.getWidth() / 10;
            int iconY = y + (GameCanvas.charHeight - 10) / 2;
            int right = GameCanvas.viewWidth - 22;
            int labelX = right - (ImageUtil.drawNumber(GameCanvas.graphics, digits, this.topCount % 10000, right, GameCanvas.isTrial() ? iconY : iconY + 2, digitWidth, 24) + 13);
            UiPainter.drawText(this.topLabel, labelX, iconY + 1 - (GameCanvas.charHeight - 10) / 2, 0);
            // Drawing has a touch side effect here. When the label ends in "#021" and a hit lands
            // in the bounds of tile (0, 21) at the label's x, the drag offsets are cleared and a
            // fixed raw request is sent.
            if (GameCanvas.canDraw() && this.topLabel.endsWith("#021")) {
                Image tile = GameCanvas.getTileImage(0, 21);
                if (GameCanvas.checkHitArea(labelX, iconY + 1, tile.getWidth(), tile.getHeight())) {
                    GameCanvas.dragX = 0;
                    GameCanvas.dragY = 0;
                    GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:15917&1");
                }
            }

            if (this.topCount / 10000 > 0) {
                UiPainter.drawIcon(GameCanvas.viewWidth - 10, iconY, 0, 51, 24);
            } else {
                for (int i = 0; i < 2; ++i) {
                    UiPainter.drawIcon(GameCanvas.viewWidth - 2 - i * 10, iconY, 0, 23 - i, 24);
                }
            }

            return labelX;
        } else {
            return GameCanvas.viewWidth - 10;
        }
    }

    /**
     * Slides the tip leftward from the right edge by 3 + 3*settingBytes[15] pixels per call, so a
     * setting of 1 moves 6. Once the offset reaches the text width plus the view width, the text
     * is fully off-screen and the tip is set to null.
     */
    public final void updateTipScroll() {
        int startY = GameCanvas.viewHeight / 2 + GameCanvas.charHeight;
        // Null and "" both mean no tip and reset the offset, so a tip that arrives after an idle
        // period starts at the right edge.
        if (this.tipText != null && !this.tipText.equals("")) {
            String text = new StringBuffer()
                    .append(UiPainter.formatColorCode(11))
                    .append(this.tipText)
                    .toString();
            if (this.tipScroll >= PathFinder.stringWidth(text) + GameCanvas.viewWidth) {
                this.tipScroll = 0;
                this.tipText = null;
            } else {
                int scrollStep = 3;
                if (GameSettings.settingBytes != null) {
                    scrollStep = 3 + 3 * GameSettings.settingBytes[15];
                }

                this.tipScroll = (short) (this.tipScroll + scrollStep);
                int x = GameCanvas.viewWidth - this.tipScroll;
                UiPainter.drawFramedBox(0, startY, GameCanvas.viewWidth, GameCanvas.charHeight + 4);
                UiPainter.drawText(text, x, startY + 2, 0);
            }
        } else {
            this.tipScroll = 0;
        }
    }

    /**
     * Opens the chat input (state 114) for a channel. Types 0 and 2 are sent as 3, and type 1 with
     * an empty hint does nothing. Unless reset clears the draft, the existing draft is cut to 100
     * characters.
     */
    public final void setChatInput(byte chatType, String hint, boolean reset) {
        if (chatType == 0 || chatType == 2) {
            chatType = 3;
        }

        if (chatType != 1 || !hint.equals("")) {
            this.chatType = chatType;
            this.chatText = hint;
            if (reset) {
                this.chatInput = "";
            } else if (this.chatInput.length() >= 100) {
                this.chatInput = this.chatInput.substring(0, 100);
            }

            this.owner.applyState(114);
        }
    }

    /**
     * Reopens the input with the current channel and hint, applying the same 100-character cap.
     */
    public final void refreshInput() {
        if (this.chatInput.length() >= 100) {
            this.chatInput = this.chatInput.substring(0, 100);
        }

        this.owner.applyState(114);
    }

    public final void resetIndex() {
        this.rowIndex = 0;
        this.colIndex = 0;
    }

    /**
     * Moves a cursor over a 20-cell emote grid with the given number of columns, wrapping on each
     * axis. The rows count rounds up: columns 6 gives 4 rows, with cells 18 and 19 in the last.
     * row*columns+col must stay below 20 on that short row.
     */
    public final void handleEmoteKey(int key) {
        int rows = 20 / this.columns + (20 % this.columns > 0 ? 1 : 0);
        switch (key) {
            case 8192:
                --this.rowIndex;
                if (this.rowIndex < 0) {
                    this.rowIndex = (byte) (rows - 1);
                }

                // Wrapping up onto the short last row can hit an empty cell, so the row steps back
                // once more.
                if (this.rowIndex * this.columns + this.colIndex >= 20) {
                    --this.rowIndex;
                }
                break;
            case 16384:
                ++this.rowIndex;
                if (this.rowIndex > rows - 1) {
                    this.rowIndex = 0;
                }

                // A move down that lands past cell 19 resets the column to 0.
                if (this.rowIndex * this.columns + this.colIndex >= 20) {
                    this.colIndex = 0;
                }
                break;
            case 32768:
                --this.colIndex;
                if (this.colIndex < 0) {
                    this.colIndex = (byte) (this.columns - 1);
                }

                // Wrapping left on the short row lands on its last filled cell; with columns 6,
                // row 3 gets column 1 (cell 19).
                if (this.rowIndex * this.columns + this.colIndex >= 20) {
                    this.colIndex = (byte) (20 - this.rowIndex * this.columns - 1);
                }
                break;
            case 65536:
                ++this.colIndex;
                if (this.colIndex > this.columns - 1) {
                    this.colIndex = 0;
                }

                if (this.rowIndex * this.columns + this.colIndex >= 20) {
                    this.colIndex = 0;
                }
                break;
            case 131072:
            case 262144:
                // With a confirm pending, the emote code is appended to the draft only while the
                // draft is at most 97 characters, and the input then reopens. Otherwise the code
                // goes onto owner.slotNames[2] and screen 9 opens. Cell 5 is written as "#305" and
                // cell 12 as "#312".
                if (GameCanvas.confirmPending) {
                    if (this.chatInput.length() <= 97) {
                        int emote = this.rowIndex * this.columns + this.colIndex;
                        StringBuffer buffer = new StringBuffer().append(this.chatInput).append("");
                        this.chatInput = buffer.append('#').append(3).append(emote <= 9 ? "0" : "").append(emote).toString();
                    }

                    this.setChatInput(this.chatType, this.chatText, false);
                } else {
                    int emote = this.rowIndex * this.columns + this.colIndex;
                    StringBuffer buffer = (new StringBuffer()).append(this.owner.slotNames[2]).append("");
                    this.owner.slotNames[2] = buffer.append('#').append(3).append(emote <= 9 ? "0" : "").append(emote).toString();
                    this.owner.changeScreen((byte) 9);
                }

                this.colIndex = 2;
                break;
            case 524288:
                // This last code shows FormScreen.form; any other key code is ignored.
                GameCanvas.showDisplayable(FormScreen.form);
        }

    }

    /**
     * Drives the six-tab history view. Two keys switch tabs with wraparound and reset the row, two
     * keys move the row, and the fire keys open, run or close menus, whose open state is kept in
     * GameCanvas.optionsOpen and subOptionsOpen.
     */
    public final void handleHistoryKey(int key) {
        switch (key) {
            // Opens the input for the tab's channel. For a type 1 message the sender id becomes
            // the hint that setChatInput needs. On the combined tab the selected message's own
            // type is used, and tab type 0 becomes 3.
            case 2: {
                byte channelType = messageTypes[this.colIndex];
                String target = "";
                if (this.rowIndex < this.messageLists[this.colIndex].size()) {
                    ChatMessage message = (ChatMessage) this.messageLists[this.colIndex].elementAt(this.rowIndex);
                    if (channelType == 1) {
                        target = (new StringBuffer()).append("").append(message.id).toString();
                    } else if (this.colIndex == 0) {
                        for (int i = 0; i < messageTypes.length; ++i) {
                            if (message.type == messageTypes[i]) {
                                channelType = message.type;
                                if (message.type == 1) {
                                    target = (new StringBuffer()).append("").append(message.id).toString();
                                }
                                break;
                            }
                        }
                    }
                }

                this.owner.chatPanel.setChatInput(channelType, target, true);
                break;
            }
            case 2048:
                --this.colIndex;
                if (this.colIndex < 0) {
                    this.colIndex = 5;
                }

                this.rowIndex = 0;
                break;
            case 4096:
                ++this.colIndex;
                if (this.colIndex > 5) {
                    this.colIndex = 0;
                }

                this.rowIndex = 0;
                break;
            case 8192:
                --this.rowIndex;
                if (this.rowIndex < 0) {
                    this.rowIndex = 0;
                }
                break;
            case 16384:
                ++this.rowIndex;
                // The row is clamped to the last message, or to 0 for an empty list.
                if (this.rowIndex > this.messageLists[this.colIndex].size() - 1) {
                    this.rowIndex = Math.max(0, this.messageLists[this.colIndex].size() - 1);
                }
                break;
            case 131072:
            case 262144:
                // In the sub-menu, the chosen link value is sent to the server. The last
                // popupOptions entry fails the popupCursor check, so picking it only closes the
                // sub-menu.
                if (GameCanvas.subOptionsOpen) {
                    if (this.owner.popupCursor < this.owner.popupOptions.length - 1 && this.rowIndex < this.messageLists[this.colIndex].size()) {
                        ChatMessage message = (ChatMessage) this.messageLists[this.colIndex].elementAt(this.rowIndex);
                        if (message != null && message.optionValues != null && this.owner.popupCursor < message.optionValues.length) {
                            GameCanvas.messenger.sendRaw(GameCanvas.messenger, (new StringBuffer()).append("S:12215&0&2&").append(message.optionValues[this.owner.popupCursor]).toString());
                        }
                    }

                    GameCanvas.subOptionsOpen = false;
                } else if (GameCanvas.optionsOpen) {
                    // Each branch tests one menu label with matchInput. The first needs no message
                    // and opens input for the tab's channel. The others act on the selected
                    // message or its sender id, and the last opens the message's links as a
                    // sub-menu when it has any.
                    if (this.owner.matchInput("Pha\u0301t ng\u00f4n k\u00eanh")) {
                        this.owner.handleCommand(GameTextResources.localCommand114, (new StringBuffer()).append("").append(messageTypes[this.colIndex]).toString());
                    } else {
                        if (this.rowIndex >= this.messageLists[this.colIndex].size()) {
                            return;
                        }

                        ChatMessage message = (ChatMessage) this.messageLists[this.colIndex].elementAt(this.rowIndex);
                        if (this.owner.matchInput("Ki\u00ea\u0309m tra th\u00f4ng tin")) {
                            String info = "";

                            // The wrapped lines are joined back together with no separator.
                            for (int i = 0; i < message.lines.length; ++i) {
                                info = new StringBuffer().append(info).append(message.lines[i]).toString();
                            }

                            this.owner.handleCommand(GameTextResources.localCommand32, info);
                        } else if (this.owner.matchInput("Chat ri\u00eang")) {
                            this.owner.handleCommand(GameTextResources.localCommand27, (new StringBuffer()).append("").append(message.id).toString());
                        } else if (this.owner.matchInput("M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i")) {
                            this.owner.handleCommand("S:12903&0&", (new StringBuffer()).append("").append(message.id).toString());
                        } else if (this.owner.matchInput("Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y")) {
                            this.owner.handleCommand("S:12215&12&", (new StringBuffer()).append("").append(message.id).toString());
                        } else if (this.owner.matchInput("Th\u00eam ba\u0323n")) {
                            this.owner.handleCommand("S:12207&0&0", (new StringBuffer()).append("").append(message.id).toString());
                        } else if (this.owner.matchInput("Th\u00eam va\u0300o danh sa\u0301ch \u0111en")) {
                            this.owner.handleCommand("S:12207&1&0", (new StringBuffer()).append("").append(message.id).toString());
                        } else if (this.owner.matchInput("Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m") && message.optionLabels != null) {
                            GameCanvas.lastMessage = null;
                            this.owner.openSubOptions(message.optionLabels, 0);
                        }

                        GameCanvas.optionsOpen = false;
                    }
                } else {
                    // With no menu open, fire opens one. A row past the list offers only the
                    // channel label, and other tabs use their own menu. The combined tab picks the
                    // menu for the message's own type and opens nothing when that type is not in
                    // messageTypes.
                    if (this.colIndex == 0) {
                        if (this.rowIndex >= this.messageLists[this.colIndex].size()) {
                            this.owner.openOptions(new String[]{"Pha\u0301t ng\u00f4n k\u00eanh"}, 0);
                            return;
                        }

                        ChatMessage message = (ChatMessage) this.messageLists[this.colIndex].elementAt(this.rowIndex);

                        for (int i = 0; i < messageTypes.length; ++i) {
                            if (message.type == messageTypes[i]) {
                                this.owner.openOptions(GameTextResources.playerMenus[i], this.rowIndex);
                                return;
                            }
                        }
                        return;
                    }

                    this.owner.openOptions(this.rowIndex >= this.messageLists[this.colIndex].size() ? new String[]{"Pha\u0301t ng\u00f4n k\u00eanh"} : GameTextResources.playerMenus[this.colIndex], this.rowIndex);
                }
                break;
            case 524288:
                // The back key always clears the sub-menu flag, and it leaves through
                // owner.resetGame only when optionsOpen was false.
                GameCanvas.subOptionsOpen = false;
                if (GameCanvas.optionsOpen) {
                    GameCanvas.optionsOpen = false;
                } else {
                    this.owner.resetGame();
                }
        }

    }

    /**
     * Moves rowIndex over UiPainter.CHAT_COLOR_CODES. Two keys jump by (screenWidth-60)/22, so a
     * width of 240 gives 8, and a jump is ignored if it would leave the list. The other two step
     * by one, clamped at the ends. Fire appends the chosen color code to the draft and reopens the
     * input.
     */
    public final void handleColorKey(int key) {
        int step = (GameCanvas.screenWidth - 60) / 22;
        int target;
        switch (key) {
            case 8192:
                target = this.rowIndex - step;
                this.rowIndex = target < 0 ? this.rowIndex : (int) ((short) (this.rowIndex - step));
                break;
            case 16384: {
                target = this.rowIndex + step;
                this.rowIndex = target >= UiPainter.CHAT_COLOR_CODES.length ? this.rowIndex : (int) ((short) (this.rowIndex + step));
                break;
            }
            case 32768:
                --this.rowIndex;
                this.rowIndex = this.rowIndex < 0 ? 0 : this.rowIndex;
                break;
            case 65536: {
                ++this.rowIndex;
                this.rowIndex = this.rowIndex >= UiPainter.CHAT_COLOR_CODES.length ? (short) (UiPainter.CHAT_COLOR_CODES.length - 1) : this.rowIndex;
                break;
            }
            case 131072:
            case 262144: {
                StringBuffer buffer = new StringBuffer().append(this.chatInput);
                this.chatInput = buffer.append(UiPainter.formatColorCode(UiPainter.CHAT_COLOR_CODES[this.rowIndex])).toString();
                this.setChatInput(this.chatType, this.chatText, false);
                break;
            }
            case 524288:
                GameCanvas.showDisplayable(FormScreen.form);
        }

    }

    /**
     * Empties every list and queue and blanks the labels and counters. tipText becomes "", which
     * updateTipScroll treats like null.
     */
    public final void clearAll() {
        for (int i = 0; i < this.messageLists.length; ++i) {
            this.messageLists[i].removeAllElements();
        }

        this.chatPopups.removeAllElements();
        this.pendingTexts.removeAllElements();
        this.pendingTimes.removeAllElements();
        this.bubbles.removeAllElements();
        this.tipText = "";
        this.popupImage = null;
        this.topLabel = "";
        this.bottomLabel = "";
        this.topCount = 0;
        this.bottomCount = 0;
    }

    /**
     * Except for chatType 7, a send within 60 ticks of the last one only shows a dialog. An
     * accepted send resets the counter, expands placeholders in the draft and writes packet 2601
     * as type byte, hint string and draft string.
     */
    public final void sendChat() {
        if (this.chatType != 7 && this.idleTicks < 60) {
            this.owner.openDialog("T\u00e2\u0300n su\u00e2\u0301t ba\u0309n g\u01b0\u0309i tin nh\u0103\u0301n chat qua\u0301 nhanh, xin ha\u0303y \u0111\u01a1\u0323i trong gi\u00e2y la\u0301t r\u00f4\u0300i g\u01b0\u0309i la\u0323i! ", true);
        } else {
            this.idleTicks = 0;
            this.chatInput = GameCanvas.expandPlaceholders(this.chatInput);
            ByteArrayOutputStream stream = GameCanvas.messenger.beginPacket(2601);
            PacketClient.writeByte(stream, this.chatType);
            GameCanvas.messenger.writeString(stream, this.chatText);
            GameCanvas.messenger.writeString(stream, this.chatInput);
            GameCanvas.clearHook();
            GameCanvas.messenger.sendPacket(stream);
        }

    }

    /**
     * The static setter ChatMessage uses to start the marker; it returns the value it assigned.
     */
    static short setNewMessageTimer(ChatPanel panel, short timer) {
        return panel.newMessageTimer = timer;
    }
}
