import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiPainter implements FontHolder, ScreenLayout, ResourceConstants {
    public static byte defaultSpacing = 25, spot = 25, slot = 25, bottomPadding = 26, offset = 18;
    public static byte padding = 13;
    public static int chatLineWidth = GameCanvas.viewWidth - 46;
    public static int fullWidth = GameCanvas.viewWidth;
    public static byte borderSize = 30;
    public static byte offsetX = 0, offsetForCellY = 5;
    public static short totalBtnWidth = 40, totalBtnHeight = 50;
    public static byte scrollType = 0;
    public static short panelHeight = (short) (GameCanvas.viewWidth - 81);
    public static int cxView = GameCanvas.screenWidth, viewHeight = GameCanvas.screenHeight;
    public static byte drawPathArrow = 0;
    public static final int[][] CONFIRM_COLORS = {
        {0xf29a64, 0xf4290b},
        {0x64ddff, 0x1d85e4},
        {0xf0e759, 0xf3a607},};
    public static final byte[] CHAT_COLOR_CODES = {
        11, 3, 2, 9, 6, 4, 8
    };
    public static int cnt = 0;
    public static int ACCENT_COLOR = 0xab0605;
    public static int[] TEXT_COLORS = new int[]{
        0x000000, 0xff7200, 0x1ca4ff, 0xffff00, 0x09c400, 0xba00ff, 0xfeb900, 0xf5b01b,
        0x000000, 0x969696, 0xff22d4, 0xfffffe, 0xff0062,
        0xff5116, 0x292217, 0x342d22, 0xdeff00, 0xff0000
    };
    private static byte[] colorsByTrain = new byte[]{
        9, 9, 4, 2, 5, 1, 12,};
    int messageMargin = 60;
    int cntHeight = 60;
    byte columns = 8;
    byte itemColumns = columns;
    byte minRows = 3;
    byte tradeSlotRows = 2;
    int minCellRows = 4;
    byte cellColumns = columns;
    byte cellsPerRow = columns;
    byte perPage = columns;
    byte charCount = columns;
    byte visibleRows = (byte) ((GameCanvas.screenHeight - 80) / (GameCanvas.charHeight + 2));
    int[][] iconTable = {
        {50, 90, 1}, {120, 90, 2}, {190, 90, 3},
        {50, 160, 4}, {120, 160, 5}, {190, 160, 6},
        {50, 230, 7}, {120, 230, 8}, {190, 230, 9}};
    int[][] neighborTable = {
        {-1, 3, -1, 1}, {-1, 4, 0, 2}, {-1, 5, 1, -1},
        {0, 6, -1, 4}, {1, 7, 3, 5}, {2, 8, 4, -1},
        {3, -1, -1, 7}, {4, -1, 6, 8}, {5, -1, 7, -1}};
    public static byte settingRows = 7;
    public static int shadowColor = 1;
    public static byte gridCell = 26;
    public static int fontScale = 1;
    public static byte lineSpacing = (byte) (GameCanvas.charHeight + 2);
    public boolean visible;
    GameMenu widget;
    public byte state = 0;

    public final void drawTextBox(int x, int y, String text, int anchor) {
        if (text == null || text.length() <= 0) {
            return;
        }
        int textWidth = PathFinder.stringWidth(text);
        int boxHeight = GameCanvas.charHeight + 4;
        x = ImageUtil.alignX(x, textWidth, anchor);
        y = ImageUtil.alignY(y, boxHeight, anchor);
        drawFramedBox(x - 5, y, textWidth + 10, boxHeight);
        drawText(text, x, y + 2, 0xffffff);
    }

    public static void drawText(String text, int x, int y, int color) {
        drawTextWithIcons(GameCanvas.graphics, text, x, y, color);
    }

    public static void drawTextWithIcons(Graphics graphics, String text, int x, int y, int color) {
        if (text == null) {
            return;
        }
        // "#NNN" embeds the tile icon (NNN / 100, NNN % 100)
        int pos = text.indexOf('#');
        int textStart = 0;
        int nextPos;
        while (pos != -1 && (nextPos = pos + 4) <= text.length()) {
            if (pos >= textStart) {
                Image icon = null;
                try {
                    int pair = Integer.parseInt(text.substring(pos + 1, nextPos));
                    int tx = pair / 100;
                    int ty = pair % 100;
                    icon = GameCanvas.getTileImage(tx, ty);
                    if (icon == null) {
                        pos = text.indexOf('#', pos + 1);
                        continue;
                    }
                } catch (Exception ex) {
                    pos = text.indexOf('#', pos + 1);
                    continue;
                }
                x += drawColoredTextSegments(graphics, text.substring(textStart, pos), x, y, Graphics.TOP | Graphics.LEFT,
                        color);
                color = graphics.getColor();
                if (icon != null) {
                    ImageUtil.drawImage(graphics,
                            icon,
                            x,
                            y + (GameCanvas.charHeight - icon.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                    x += icon.getWidth() + 1;
                }
            }
            textStart = pos + 4;
            pos = text.indexOf('#', pos + 4);
        }
        drawColoredTextSegments(graphics, textStart > 0 ? text.substring(textStart) : text, x, y, Graphics.TOP | Graphics.LEFT,
                color);
    }

    public static int drawIcon(int x, int y, int tx, int ty, int anchor) {
        Image icon = GameCanvas.getTileImage(tx, ty);
        ImageUtil.drawImage(GameCanvas.graphics, icon, x, y, anchor);
        if (icon == null) {
            return 0;
        }
        return icon.getWidth() + 2;
    }

    public final int drawIconDefault(int x, int y, int tx, int ty, int bgColor, boolean hasSlot) {
        return drawBadgedIcon(x, y, tx, ty, bgColor, hasSlot, -1);
    }

    public static int drawBadgedIcon(int x,
            int y,
            int tx,
            int ty,
            int bgColor,
            boolean hasSlot,
            int level) {
        x++;
        y++;
        Image icon = GameCanvas.getTileImage(tx, ty);
        if (icon == null) {
            return 0;
        }
        int iconSize = icon.getWidth();
        if (bgColor != -1) {
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(x, y, icon.getWidth(), icon.getHeight());
        }
        ImageUtil.drawImage(GameCanvas.graphics, icon, x, y, Graphics.TOP | Graphics.LEFT);
        if (hasSlot) {
            Image slot = GameCanvas.getTileImage(0, 40);
            ImageUtil.drawImage(GameCanvas.graphics, slot, x, y + iconSize, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (level > 0) {
            Animation trainAnim = GameCanvas.loadAnimation(3042);
            if (icon.getHeight() == 32) {
                y += 3;
            }
            AnimationLoader.drawLooped(
                    trainAnim,
                    x + iconSize / 2,
                    y + iconSize,
                    level - 1,
                    0);
        }
        return icon.getWidth() + 2;
    }

    static int drawDigitGlyph(int x, int y, int digit, int anchor) {
        Image digitImg = GameCanvas.getIcon(41);
        int digitWidth = digitImg.getWidth() / 10;
        int pixelShift = digit < 10 ? 2 : 0;
        ImageUtil.drawNumber(GameCanvas.graphics, digitImg, digit, x + pixelShift, y, digitWidth, anchor);
        return 12;
    }

    public static int parseColorCode(String text) {
        int colorIndex = 11;
        if (text.startsWith("|")) {
            colorIndex = Integer.parseInt(text.substring(1, 3));
        }
        return colorAt(colorIndex);
    }

    public static int colorAt(int index) {
        if (index < TEXT_COLORS.length && index > 0) {
            return TEXT_COLORS[index];
        }
        return 0;
    }

    public static int getTileIndex() {
        int tileX = TileMap.viewX + GameCanvas.dragX;
        int tileY = TileMap.viewY + GameCanvas.dragY;
        return tileX / 16 + (tileY / 16) * GameCanvas.tileMap.columns;
    }

    public static int colorForSlot(int slot) {
        return colorAt(colorsByTrain[slot]);
    }

    public static String formatColorCode(int code) {
        return new StringBuffer().append("|")
                .append(code < 10 ? "0" : "")
                .append(code)
                .toString();
    }

    public final void drawPopupMenu(String[] options, int popupX, int popupY, int selected) {
        if (options == null) {
            return;
        }
        int maxWidth = PathFinder.stringWidth(options[0]) + 10;
        for (int i = 0; i < options.length; i++) {
            if (maxWidth < PathFinder.stringWidth(options[i]) + 10) {
                maxWidth = PathFinder.stringWidth(options[i]) + 10;
            }
        }
        int boxWidth = maxWidth;
        int boxHeight = options.length * GameCanvas.charHeight + 6;
        popupX = popupX - boxWidth / 2;
        if (popupX + boxWidth > GameCanvas.screenWidth) {
            popupX = GameCanvas.screenWidth - boxWidth;
        } else if (popupX < 0) {
            popupX = 0;
        }
        popupY = popupY - boxHeight;
        if (popupY < 0) {
            popupY += boxHeight + offset;
        }
        drawFramedBox(popupX, popupY, boxWidth, boxHeight);
        for (int i = 0; i < options.length; i++) {
            drawText(options[i],
                    popupX + 5,
                    popupY + 2 + GameCanvas.charHeight * i,
                    i == selected ? colorAt(3) : -1);
        }
    }

    public final void drawButton(int cx, int cy, int anchor, int transform, Image img, char symbol) {
        cy = cy - 2;
        ImageUtil.drawImageAligned(GameCanvas.graphics, img, transform, cx, cy, anchor);
        if (symbol != 0) {
            int cX = cx + img.getWidth() / 2;
            int cY = cy + img.getHeight() / 2 + 1;
            if (anchor == (Graphics.BOTTOM | Graphics.RIGHT) || anchor == (Graphics.TOP | Graphics.RIGHT)) {
                cX -= img.getWidth() + 2;
            }
            if (transform == 2) {
                cX += 2;
            }
            drawSymbol(symbol, cX, cY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (GameCanvas.checkHitArea(ImageUtil.alignX(cx, img.getWidth(), anchor),
                ImageUtil.alignY(cy, img.getHeight(), anchor),
                img.getWidth(),
                img.getHeight())) {
            if (symbol == '*') {
                GameCanvas.touchKey = 2048;
                return;
            }
            if (symbol == '#') {
                GameCanvas.touchKey = 4096;
                return;
            }
            if (transform == 2) {
                GameCanvas.touchKey = 32768;
            } else if (transform == 0) {
                GameCanvas.touchKey = 65536;
            }
        }
    }

    public static void drawMarker(int worldX, int worldY) {
        Image marker = GameCanvas.getIcon(34);
        ImageUtil.drawImage(GameCanvas.graphics,
                marker,
                worldX - 1,
                worldY,
                Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRoundedPanel(int x, int y, int width, int height) {
        GameCanvas.graphics.setColor(0x000000);
        GameCanvas.graphics.drawRoundRect(x, y, width, height, 5, 5);
        GameCanvas.graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
        GameCanvas.graphics.setColor(0xf2f1f1);
        GameCanvas.graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
    }

    public final void drawProgressBar(int x,
            int y,
            int current,
            int total,
            boolean infourn) {
        int width = GameCanvas.screenWidth - (x << 1), height = GameCanvas.charHeight + 4;
        total = total == 0 ? 1 : total;
        int fillWidth = width * current / total - 6;
        if (total == current) {
            fillWidth = width - 6;
        }
        GameCanvas.graphics.setColor(0x000000);
        GameCanvas.graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
        GameCanvas.graphics.setColor(0x828c7e);
        GameCanvas.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        GameCanvas.graphics.setColor(0x13cee1);
        GameCanvas.graphics.fillRect(x + 3, y + 3, fillWidth, height - 5);
        GameCanvas.graphics.setColor(0xffffff);
        drawTextLine(new StringBuffer().append(current).append(" / ").append(total).toString(), x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
    }

    public static void drawMiniBar(int curr, int max) {
        try {
            if (max == 0)
                max = 1;
            int length = curr * 60 / max;
            int startX = GameCanvas.screenWidth / 2 - 30, startY = GameCanvas.viewHeight - bottomPadding - 75;
            GameCanvas.graphics.setColor(0, 26, 64);
            GameCanvas.graphics.fillRoundRect(startX - 1, startY - 1, 63, 4, 0, 360);
            GameCanvas.graphics.setColor(9, 171, 246);
            GameCanvas.graphics.drawLine(startX, startY, startX + length, startY);
            GameCanvas.graphics.setColor(22, 107, 233);
            GameCanvas.graphics.drawLine(startX, startY + 1, startX + length, startY + 1);
        } catch (Exception e) {
        }
    }

    public static void drawBarWithCaps(int x, int y, int width, Image left, Image mid) {
        if (left == null || mid == null) {
            return;
        }
        int leftW = left.getWidth();
        int leftH = left.getHeight();
        ImageUtil.drawImage(GameCanvas.graphics, left, x, y, Graphics.TOP | Graphics.LEFT);
        tileImageStrip(mid, 0, x + leftW, y, width - leftW * 2, true);
        int rightX = x + width - left.getWidth();
        ImageUtil.drawRegionImage(GameCanvas.graphics, left, 0, 0, leftW, leftH, 2, rightX, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int drawWrappedText(String text, int x, int y, int linesNumberAtTime, int color) {
        String[] lines = PathFinder.wrapText(text, GameCanvas.viewWidth
                - x * 2);
        return drawScrollList(lines,
                x,
                y,
                linesNumberAtTime,
                color);
    }

    public static int drawScrollList(String[] lines, int x, int y, int linesNumberAtTime, int color) {
        return drawScrollListRows(lines,
                x,
                y,
                GameCanvas.charHeight,
                linesNumberAtTime,
                color);
    }

    public static int drawScrollListRows(String[] lines,
            int x,
            int y,
            int rowHeight,
            int linesNumberAtTime,
            int color) {
        if (scrollIndex + linesNumberAtTime > lines.length) {
            scrollIndex = 0;
        }
        if (lines.length > linesNumberAtTime && GameCanvas.frameCounter % 20 == 19) {
            scrollIndex++;
        }
        GameCanvas.graphics.setColor(color);
        for (int index = 0; index < linesNumberAtTime && index + scrollIndex < lines.length; index++) {
            drawText(lines[index + scrollIndex], x, y + rowHeight * index, color);
            color = GameCanvas.graphics.getColor();
        }
        return Math.min(lines.length, linesNumberAtTime);
    }

    public static byte drawPagedList(int x, int y, int availableHeight, String[] entries, int start, int color) {
        byte pages = 1;
        if (entries != null) {
            int visibleRows = availableHeight / (GameCanvas.charHeight + 2);
            if (visibleRows < entries.length) {
                pages = (byte) (1 + (entries.length - visibleRows));
            }
            GameCanvas.graphics.setColor(color);
            for (int row = 0; row < visibleRows && row + start < entries.length; row++) {
                drawText(entries[row + start],
                        x,
                        y + (GameCanvas.charHeight + 2) * row,
                        color);
                color = GameCanvas.graphics.getColor();
            }
        }
        return pages;
    }

    public static int drawColoredText(String text, int x, int y, int anchor, int color) {
        return drawColoredTextSegments(GameCanvas.graphics, text, x, y, anchor,
                color);
    }

    private static int drawColoredTextSegments(Graphics graphics,
            String text,
            int x,
            int y,
            int anchor,
            int color) {
        graphics.setColor(color);
        // "|NN" switches the color to colorAt(NN)
        int pos = text.indexOf('|');
        int textStart = 0;
        int nextPos;
        while (pos != -1 && (nextPos = pos + 3) <= text.length()) {
            int colorCode;
            try {
                colorCode = Integer.parseInt(text.substring(pos + 1, nextPos));
            } catch (Exception ex) {
                pos = text.indexOf('|', pos + 1);
                continue;
            }
            if (pos > textStart) {
                x += drawTextSegment(graphics, text.substring(textStart, pos), x, y, anchor);
            }
            graphics.setColor(colorAt(colorCode));
            textStart = pos + 3;
            pos = text.indexOf('|', pos + 3);
        }
        drawTextSegment(graphics, textStart > 0 ? text.substring(textStart) : text, x, y, anchor);
        return PathFinder.stringWidth(text);
    }

    public static void drawFramedBox(int x, int y, int width, int height) {
        Image background = GameCanvas.getIcon(100);
        if (background != null) {
            tileImage(background, x, y, width, height);
        }
        GameCanvas.graphics.setColor(0xccc6ab);
        GameCanvas.graphics.drawRect(x, y, width, height);
    }

    public static void drawFramedBoxAlt(int x, int y, int width, int height) {
        Image background = GameCanvas.getIcon(101);
        if (background != null) {
            tileImage(background, x, y, width, height);
        }
        GameCanvas.graphics.setColor(0xcadee8d7);
        GameCanvas.graphics.drawRect(x, y, width, height);
    }

    private static void tileImage(Image image, int x, int y, int width, int height) {
        if (image == null) {
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        for (int yPos = y; yPos < y + height; yPos += imageHeight) {
            for (int xPos = x; xPos < x + width; xPos += imageWidth) {
                int sourceWidth = Math.min(x + width - xPos, imageWidth);
                int sourceHeight = Math.min(y + height - yPos, imageHeight);
                ImageUtil.drawRegionImage(GameCanvas.graphics,
                        image,
                        0,
                        0,
                        sourceWidth,
                        sourceHeight,
                        0,
                        xPos,
                        yPos,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void tileImageStrip(Image image,
            int transform,
            int x,
            int y,
            int width,
            boolean horizontal) {
        if (image == null) {
            return;
        }
        int step =
                horizontal ? image.getWidth() : image.getHeight();
        for (int pos = x; pos < x + width; pos += step) {
            if (pos + step > x + width) {
                if (horizontal) {
                    ImageUtil.drawRegionImage(GameCanvas.graphics,
                            image,
                            0,
                            0,
                            x + width - pos,
                            image.getHeight(),
                            transform,
                            pos,
                            y,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    ImageUtil.drawRegionImage(GameCanvas.graphics,
                            image,
                            0,
                            0,
                            image.getWidth(),
                            x + width - pos,
                            transform,
                            pos,
                            y,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                ImageUtil.drawImageAligned(GameCanvas.graphics,
                        image,
                        transform,
                        pos,
                        y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void drawSymbol(char c, int x, int y, int anchor) {
        for (int i = 0; i < symbolChars.length; i++) {
            if (c == symbolChars[i]) {
                Image icon = GameCanvas.getIcon(39);
                int slotWidth = icon.getWidth() / symbolChars.length;
                ImageUtil.drawRegionImage(GameCanvas.graphics,
                        icon,
                        i * slotWidth,
                        0,
                        slotWidth,
                        icon.getHeight(),
                        0,
                        x,
                        y,
                        anchor);
                return;
            }
        }
    }
    public static final char[] symbolChars = new char[]{'+', '-', '*', '#', '/', ',', '%', ':'};

    public static void fillBorderedRect(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        if (borderColor != -1) {
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, width - 1, height - 1);
        }
    }

    public final void drawPercent(int x, int y, int percent) {
        int intValue = percent / 100;
        Image digitImg = GameCanvas.getIcon(41);
        int digitWidth = digitImg.getWidth() / 10;
        ImageUtil.drawNumber(GameCanvas.graphics, digitImg, intValue, x, y, digitWidth, Graphics.TOP | Graphics.RIGHT);
        int remainder = percent % 100;
        drawSymbol(',', x, y, Graphics.TOP | Graphics.LEFT);
        x += 8;
        if (remainder < 10) {
            x += ImageUtil.drawNumber(GameCanvas.graphics,
                    digitImg,
                    0,
                    x,
                    y,
                    digitWidth,
                    Graphics.TOP | Graphics.LEFT);
        }
        x += ImageUtil.drawNumber(GameCanvas.graphics,
                digitImg,
                percent % 100,
                x,
                y,
                digitWidth,
                Graphics.TOP | Graphics.LEFT);
        drawSymbol('%', x, y - 1, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawTextAligned(String text, int x, int y, int alignment, int color) {
        drawText(text,
                ImageUtil.alignX(x, PathFinder.stringWidth(text), alignment),
                ImageUtil.alignY(y, GameCanvas.charHeight, alignment),
                color);
    }

    public static Image createTextImage(String text) {
        if (GameCanvas.isTrial()) {
            return ImageUtil.createOutlinedText(text, 0xfffffe, 0x1b1b1b);
        }
        GameCanvas.noOp();
        int imageWidth = PathFinder.stringWidth(text);
        int imageHeight = GameCanvas.charHeight;
        Image image = Image.createImage(imageWidth, imageHeight);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x7b7461);
        graphics.fillRect(0, 0, imageWidth, imageHeight);
        PathFinder.drawOutlinedStringImpl(graphics,
                text,
                0,
                0,
                0xffffff,
                0,
                Graphics.TOP | Graphics.LEFT);
        return image;
    }

    public static void tileImageVertical(Image image,
            int transform,
            int x,
            int y,
            int length,
            boolean vertical) {
        if (image == null) {
            return;
        }
        // always tiles downwards; the flag is not used
        int height = image.getHeight();
        for (int pos = y; pos < y + length; pos += height) {
            if (pos + height > y + length) {
                ImageUtil.drawRegionImage(GameCanvas.graphics,
                        image,
                        0,
                        0,
                        image.getWidth(),
                        y + length - pos,
                        transform,
                        x,
                        pos,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                ImageUtil.drawImageAligned(GameCanvas.graphics,
                        image,
                        transform,
                        x,
                        pos,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static int drawTextSegment(Graphics graphics, String text, int x, int y, int anchor) {
        if (fontScale != 1) {
            PathFinder.drawOutlinedString(graphics,
                    text,
                    x,
                    y,
                    graphics.getColor(),
                    fontScale,
                    anchor);
        } else if (shadowColor != 1) {
            PathFinder.drawOutlinedString(graphics,
                    text,
                    x,
                    y,
                    graphics.getColor(),
                    shadowColor,
                    anchor);
        } else {
            graphics.drawString(text, x, y, anchor);
        }
        return PathFinder.stringWidth(text);
    }

    public static int drawTextWithColor(String text,
            int x,
            int y,
            int anchor,
            int color) {
        GameCanvas.graphics.setColor(color);
        PathFinder.drawString(text, x, y, anchor);
        return PathFinder.stringWidth(text);
    }

    public static int drawTextLine(String text, int x, int y, int anchor) {
        return drawTextSegment(GameCanvas.graphics, text, x, y, anchor);
    }

    public static void drawTextCentered(String text, int x, int y, int color, int unused, int anchor) {
        PathFinder.drawOutlinedString(GameCanvas.graphics,
                text,
                x,
                y,
                color,
                0,
                anchor);
    }
    static byte scrollIndex;

    public final void flushText() {
    }

    private static int drawWindow(String title) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        fillBorderedRect(GameCanvas.graphics, 0, 0, width, height, 0xede4cf, 0x7b7461);
        if (title == null) {
            return 4;
        }
        fillBorderedRect(GameCanvas.graphics, 0, 0, width, lineSpacing + 4, 0xc9b68c, 0x7b7461);
        drawText(title, (width - PathFinder.stringWidth(title)) / 2, 2, 0);
        return lineSpacing + 8;
    }

    private static int drawRows(String[] rows, int first, int count, int x, int y, int width, int cursor, boolean dark) {
        if (rows == null) {
            return y;
        }
        for (int i = first; i < rows.length && i < first + count; i++) {
            if (i == cursor) {
                fillBorderedRect(GameCanvas.graphics, x - 2, y, width, lineSpacing, dark ? 0x7b7461 : 0xf0e759, dark ? 0xf0e759 : ACCENT_COLOR);
            }
            if (rows[i] != null) {
                drawText(rows[i], x, y + 1, i == cursor ? (dark ? colorAt(3) : ACCENT_COLOR) : (dark ? 0xffffff : 0));
            }
            y += lineSpacing;
        }
        return y;
    }

    private static int firstRow(int cursor, int count, int total) {
        if (total <= count || cursor < count) {
            return 0;
        }
        return Math.min(cursor - count + 1, total - count);
    }

    private static void drawCell(int x, int y, int tx, int ty, int count, boolean selected) {
        fillBorderedRect(GameCanvas.graphics, x, y, gridCell, gridCell, selected ? 0xf0e759 : 0xd8cba8, selected ? ACCENT_COLOR : 0x7b7461);
        drawIcon(x + gridCell / 2, y + gridCell / 2, tx, ty, Graphics.HCENTER | Graphics.VCENTER);
        if (count > 1) {
            drawTextWithColor(String.valueOf(count), x + gridCell - 1, y + gridCell - GameCanvas.charHeight, Graphics.TOP | Graphics.RIGHT, 0);
        }
    }

    private static void drawBox(String[] lines, int cursor, int width) {
        if (lines == null) {
            return;
        }
        int shown = Math.min(lines.length, (GameCanvas.screenHeight - 60) / lineSpacing);
        int height = shown * lineSpacing + 8;
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = (GameCanvas.screenHeight - height) / 2;
        drawFramedBox(x, y, width, height);
        drawRows(lines, firstRow(cursor, shown, lines.length), shown, x + 5, y + 4, width - 6, cursor, true);
    }

    private static String join(String label, int value) {
        return new StringBuffer().append(label).append(value).toString();
    }

    private static String join(String label, String value) {
        return new StringBuffer().append(label).append(value == null ? "" : value).toString();
    }

    private int drawBagRows(int x, int y, int first, int count, int cursorRow) {
        GameCanvas game = GameCanvas.instance;
        for (int row = first; row < first + count; row++) {
            for (int col = 0; col < this.columns; col++) {
                int index = row * this.columns + col;
                if (index >= game.itemCount3) {
                    break;
                }
                int cellX = x + col * (gridCell + 1);
                boolean selected = row == cursorRow && col == game.colIndex;
                ItemDrop item = game.items != null && index < game.items.length ? game.items[index] : null;
                if (item == null) {
                    drawCell(cellX, y, -1, -1, 0, selected);
                } else {
                    drawCell(cellX, y, item.iconType, item.iconIndex, item.height, selected);
                    if (selected) {
                        game.setMessage(item.name, cellX, y + gridCell);
                    }
                }
            }
            y += gridCell + 1;
        }
        return y;
    }

    private int drawCellRows(int x, int y, int first, int count, int cursorRow, int perRow, boolean withCount) {
        GameCanvas game = GameCanvas.instance;
        if (game.cellValues == null) {
            return y;
        }
        for (int row = first; row < first + count; row++) {
            for (int col = 0; col < perRow; col++) {
                int index = row * perRow + col;
                int cellX = x + col * (gridCell + 1);
                boolean selected = row == cursorRow && col == game.colIndex;
                if (index >= game.cellValues.length || game.cellValues[index] == 0) {
                    drawCell(cellX, y, -1, -1, 0, selected);
                    continue;
                }
                drawCell(cellX, y, game.cellTypes[index], game.cellFlags[index], withCount ? game.cellCosts[index] : 0, selected);
                if (selected) {
                    game.setMessage(withCount || game.cellCosts == null ? game.itemNames[index]
                            : new StringBuffer().append(game.itemNames[index]).append(" ").append(game.cellCosts[index]).toString(),
                            cellX, y + gridCell);
                }
            }
            y += gridCell + 1;
        }
        return y;
    }

    private void drawBagPicker() {
        GameCanvas game = GameCanvas.instance;
        int rows = game.itemCount3 / this.columns + (game.itemCount3 % this.columns > 0 ? 1 : 0);
        int shown = Math.min(rows, 6);
        int width = this.columns * (gridCell + 1) + 6;
        int height = shown * (gridCell + 1) + lineSpacing + 8;
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = GameCanvas.screenHeight - height - lineSpacing - 4;
        drawFramedBox(x, y, width, height);
        drawTextWithColor("Ha\u0300nh trang", x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        drawBagRows(x + 3, y + lineSpacing + 4, firstRow(game.cursorRow, shown, rows), shown, game.cursorRow);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawSoftKeys(String left, String right) {
        int y = GameCanvas.screenHeight - 2;
        int width = GameCanvas.screenWidth;
        // a screen drawn over another clears the labels under its own: only the top screen's show
        fillBorderedRect(GameCanvas.graphics, 1, y - lineSpacing, width / 3 - 1, lineSpacing + 1, 0xede4cf, -1);
        fillBorderedRect(GameCanvas.graphics, width * 2 / 3, y - lineSpacing, width / 3 - 1, lineSpacing + 1, 0xede4cf, -1);
        if (left != null) {
            drawTextCentered(left, 3, y, 0xffffff, 0, Graphics.BOTTOM | Graphics.LEFT);
            if (GameCanvas.checkHitArea(0, y - lineSpacing, width / 3, lineSpacing + 2)) {
                GameCanvas.touchKey = 262144;
            }
        }
        if (right != null) {
            drawTextCentered(right, width - 3, y, 0xffffff, 0, Graphics.BOTTOM | Graphics.RIGHT);
            if (GameCanvas.checkHitArea(width * 2 / 3, y - lineSpacing, width / 3, lineSpacing + 2)) {
                GameCanvas.touchKey = 524288;
            }
        }
        if (GameCanvas.gameState == 21 && GameCanvas.instance.softKeyHint != null && GameCanvas.instance.softKeyHint.length() > 0) {
            drawTextCentered(GameCanvas.instance.softKeyHint, width / 2, y, colorAt(3), 0, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void drawFrame(int x, int y, int width, int height, boolean doubleBorder) {
        fillBorderedRect(GameCanvas.graphics, x, y, width, height, 0xede4cf, 0x7b7461);
        if (doubleBorder) {
            GameCanvas.graphics.setColor(0xc9b68c);
            GameCanvas.graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }

    public final void drawHighlight(int x, int y, int width) {
        GameCanvas.graphics.setColor(ACCENT_COLOR);
        GameCanvas.graphics.drawRect(x, y, width, lineSpacing);
        GameCanvas.graphics.drawRect(x + 1, y + 1, width - 2, lineSpacing - 2);
    }

    public final void drawFrameWithTitle(String title) {
        drawWindow(title);
    }

    public final void drawText(String[] lines, int x, int y, int color) {
        if (lines == null || lines.length == 0) {
            return;
        }
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, PathFinder.stringWidth(lines[i]));
        }
        width += 10;
        int height = lines.length * lineSpacing + 4;
        x = Math.max(0, Math.min(x, GameCanvas.screenWidth - width));
        if (y + height > GameCanvas.screenHeight) {
            y = GameCanvas.screenHeight - height;
        }
        drawFramedBox(x, y, width, height);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x + 5, y + 2 + i * lineSpacing, color);
        }
    }

    public static void drawLoadingProgress() {
        Graphics graphics = GameCanvas.graphics;
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int progress = DataLoader.progress < 0 ? 0 : (DataLoader.progress > 100 ? 100 : DataLoader.progress);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        if (DataLoader.message != null) {
            drawTextCentered(DataLoader.message, width / 2, height / 2 - 40, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        }
        fillBorderedRect(graphics, 20, height / 2, width - 40, 10, 0x292217, 0xccc6ab);
        graphics.setColor(0x13cee1);
        graphics.fillRect(21, height / 2 + 1, (width - 42) * progress / 100, 8);
        drawTextCentered(new StringBuffer().append(DataLoader.status == null ? "" : DataLoader.status).append(" ").append(progress).append("%").toString(),
                width / 2, height / 2 + 14, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
    }

    public final void drawMenuList(ListMenu menu, int x, int y) {
        int size = menu.visibleOptions.size();
        int width = Math.max(menu.menuWidth, 60);
        drawFramedBox(x, y - 4, width, Math.max(menu.menuHeight, size * lineSpacing + 4));
        String[] rows = new String[size];
        for (int i = 0; i < size; i++) {
            rows[i] = ((ItemData) menu.visibleOptions.elementAt(i)).description;
        }
        drawRows(rows, 0, size, x + 4, y - 2, width - 4, menu.selectedOption, true);
    }

    public final void drawTextPage(ListMenu menu, boolean dialog, boolean centered) {
        if (GameCanvas.battleMode && GameCanvas.pickingItem) {
            drawBagPicker();
            return;
        }
        int width = GameCanvas.screenWidth;
        int optionCount = menu.options.size();
        int rows = Math.min(6, Math.max(2, (GameCanvas.screenHeight * 2 / 3 - (optionCount + 2) * lineSpacing) / lineSpacing));
        String[] lines = menu.titleLines;
        int total = lines == null ? 0 : lines.length;
        menu.pageCount = (byte) Math.max(1, total / rows + (total % rows > 0 ? 1 : 0));
        if (menu.cursor >= menu.pageCount || menu.cursor < 0) {
            menu.cursor = 0;
        }
        int height = (Math.min(rows, Math.max(total, 1)) + optionCount + 1) * lineSpacing + 12;
        int y = GameCanvas.screenHeight - height - lineSpacing - 2;
        drawFrame(0, y, width, height, true);
        drawText(menu.name, 6, y + 3, ACCENT_COLOR);
        if (menu.pageCount > 1) {
            drawTextWithColor(new StringBuffer().append("<").append(menu.cursor + 1).append("/").append(menu.pageCount).append(">").toString(),
                    width - 6, y + 3, Graphics.TOP | Graphics.RIGHT, ACCENT_COLOR);
        }
        y += lineSpacing + 4;
        for (int i = menu.cursor * rows; i < total && i < (menu.cursor + 1) * rows; i++) {
            int x = centered ? (width - PathFinder.stringWidth(lines[i])) / 2 : (dialog ? 10 : 6);
            drawText(lines[i], x, y, 0);
            y += lineSpacing;
        }
        String[] options = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            options[i] = ((ItemData) menu.options.elementAt(i)).description;
        }
        drawRows(options, 0, optionCount, 14, GameCanvas.screenHeight - (optionCount + 1) * lineSpacing - 8, width - 22, menu.selectedOption, false);
        drawSoftKeys(optionCount > 0 ? "Xa\u0301c nh\u00e2\u0323n" : null, "Back");
    }

    public final void drawSelectList(ListMenu menu) {
        int top = drawWindow(menu.name);
        int rows = (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing;
        int total = menu.lines == null ? 0 : menu.lines.length;
        menu.pageCount = (byte) Math.max(1, total - rows + 1);
        drawRows(menu.lines, menu.cursor, rows, 6, top, GameCanvas.screenWidth - 10, -1, false);
        menu.updateSoftKeys(true);
    }

    private void drawEntryList(ListMenu menu, String title, boolean withNames) {
        int top = drawWindow(title);
        int size = menu.entries.size();
        int rows = (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing;
        if (menu.lines != null && menu.lines.length > 0) {
            top = drawRows(menu.lines, 0, menu.lines.length, 6, top, GameCanvas.screenWidth - 10, -1, false);
            rows -= menu.lines.length;
        }
        String[] texts = new String[size];
        for (int i = 0; i < size; i++) {
            ItemData entry = (ItemData) menu.entries.elementAt(i);
            texts[i] = withNames && entry.name != null && entry.name.length() > 0
                    ? new StringBuffer().append(entry.name).append(" ").append(entry.description).toString() : entry.description;
        }
        drawRows(texts, firstRow(menu.cursor, rows, size), rows, 8, top, GameCanvas.screenWidth - 12, menu.cursor, false);
        menu.updateSoftKeys(true);
        if (GameCanvas.battleMode) {
            drawBagPicker();
        }
    }

    public final void drawTitledList(ListMenu menu, String title) {
        drawEntryList(menu, title, false);
    }

    public final void drawInfoList(ListMenu menu) {
        drawEntryList(menu, menu.name, true);
    }

    private void drawEquipRows(ListMenu menu, int x, int y, int cursorRow) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                int index = col < 3 ? 3 * row + col : 9 + row;
                int cellX = x + col * (gridCell + 1) + (col == 3 ? 8 : 0);
                boolean selected = row == cursorRow && col == menu.cursorColumn;
                drawEntryCell(menu, index, cellX, y, selected);
            }
            y += gridCell + 1;
        }
    }

    private void drawEntryCell(ListMenu menu, int index, int cellX, int y, boolean selected) {
        ItemData entry = index < menu.entries.size() ? (ItemData) menu.entries.elementAt(index) : null;
        if (entry == null || entry.description == null || entry.description.length() == 0) {
            drawCell(cellX, y, -1, -1, 0, selected);
        } else {
            drawCell(cellX, y, entry.kind, entry.rarity, entry.count, selected);
            if (selected) {
                GameCanvas.instance.setMessage(entry.description, cellX, y + gridCell);
            }
        }
    }

    private int drawEntryGrid(ListMenu menu, int x, int y, int first, int rows, int offset, int cursorRow) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                int slot = (first + row) * this.columns + col;
                if (slot >= menu.total) {
                    break;
                }
                int index = offset + slot;
                int cellX = x + col * (gridCell + 1);
                boolean selected = first + row == cursorRow && col == menu.cursorColumn;
                drawEntryCell(menu, index, cellX, y, selected);
            }
            y += gridCell + 1;
        }
        return y;
    }

    public final void drawItemGrid(ListMenu menu) {
        int top = drawWindow(new StringBuffer().append(menu.name).append(" ").append(menu.current).append("/").append(menu.total).toString());
        int x = (GameCanvas.screenWidth - this.columns * (gridCell + 1)) / 2;
        drawEquipRows(menu, x, top, menu.cursor);
        int rows = menu.total / this.columns + (menu.total % this.columns > 0 ? 1 : 0);
        int shown = Math.min(Math.max(6, rows), (GameCanvas.screenHeight - top - 3 * (gridCell + 1) - 2 * lineSpacing) / (gridCell + 1));
        int first = firstRow(menu.cursor - 3, shown, rows);
        drawEntryGrid(menu, x, top + 3 * (gridCell + 1) + 4, first, Math.min(shown, rows - first), 12 + this.columns * Math.max(6, rows) * menu.scroll, menu.cursor - 3);
        menu.updateSoftKeys(true);
    }

    public final void drawSlotGrid(ListMenu menu) {
        int top = drawWindow(new StringBuffer().append(menu.name).append(" ").append(menu.current).append("/").append(menu.total).toString());
        int x = (GameCanvas.screenWidth - this.columns * (gridCell + 1)) / 2;
        int rows = Math.max(3, menu.total / this.columns + (menu.total % this.columns > 0 ? 1 : 0));
        int shown = Math.min(rows, (GameCanvas.screenHeight - top - 2 * lineSpacing) / (gridCell + 1));
        int first = firstRow(menu.cursor, shown, rows);
        drawEntryGrid(menu, x, top, first, shown, 0, menu.cursor);
        menu.updateSoftKeys(true);
    }

    public final void drawEquipGrid(ListMenu menu) {
        int top = drawWindow(menu.name);
        int width = GameCanvas.screenWidth;
        drawEquipRows(menu, 6, top, menu.cursor);
        GameCanvas.instance.drawFigure(width - 50, top + 3 * (gridCell + 1) - 4, false);
        int y = top + 3 * (gridCell + 1) + 6;
        String[] lines = menu.lines != null ? menu.lines : PathFinder.wrapText(menu.description, width - 12);
        int rows = (GameCanvas.screenHeight - y - 2 * lineSpacing) / lineSpacing;
        int total = lines == null ? 0 : lines.length;
        menu.pageCount = (byte) Math.max(1, total - rows + 1);
        drawRows(lines, menu.scroll, rows, 6, y, width - 10, -1, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawPanel(Graphics graphics, ListMenu menu, String text) {
        int top = drawWindow(menu.name);
        if (text != null && text.length() > 0) {
            String[] lines = PathFinder.wrapText(text, GameCanvas.screenWidth - 12);
            drawRows(lines, 0, (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing, 6, top, GameCanvas.screenWidth - 10, -1, false);
            menu.updateSoftKeys(true);
        }
    }

    public final void drawScrollList(ListMenu menu, byte type) {
        int top = drawWindow(null);
        int width = GameCanvas.screenWidth;
        top = drawRows(menu.titleLines, 0, 2, 6, top, width - 10, -1, false) + 2;
        int textCount = menu.lines == null ? 0 : menu.lines.length;
        int size = menu.entries.size();
        String[] rows = new String[textCount + size];
        for (int i = 0; i < textCount; i++) {
            rows[i] = menu.lines[i];
        }
        for (int i = 0; i < size; i++) {
            rows[textCount + i] = ((ItemData) menu.entries.elementAt(i)).description;
        }
        int shown = Math.min(this.visibleRows, (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing);
        if (type == 26) {
            int cursor = textCount + menu.scroll;
            drawRows(rows, firstRow(cursor, shown, rows.length), shown, 6, top, width - 10, cursor, false);
        } else {
            drawRows(rows, menu.scroll, shown, 6, top, width - 10, -1, false);
        }
        menu.updateSoftKeys(true);
    }

    public final void drawNewsList(ListMenu menu) {
        int top = drawWindow(menu.name);
        int width = GameCanvas.screenWidth - totalBtnWidth;
        Vector lines = new Vector();
        for (int i = 0; i < menu.entries.size(); i++) {
            String[] wrapped = PathFinder.wrapText(((ItemData) menu.entries.elementAt(i)).description, width);
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        String[] rows = new String[lines.size()];
        lines.copyInto(rows);
        drawRows(rows, Math.min(menu.cursor, Math.max(0, rows.length - 1)), (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing,
                6, top, GameCanvas.screenWidth - 10, -1, false);
        menu.updateSoftKeys(true);
    }

    public final void drawArrowPair(boolean horizontal, int x, int y, int width) {
        if (GameCanvas.frameCounter / 4 % 2 != 0) {
            return;
        }
        GameCanvas.graphics.setColor(ACCENT_COLOR);
        if (horizontal) {
            GameCanvas.graphics.fillTriangle(x, y + 5, x + 5, y, x + 5, y + 10);
            GameCanvas.graphics.fillTriangle(x + width, y + 5, x + width - 5, y, x + width - 5, y + 10);
        } else {
            GameCanvas.graphics.fillTriangle(x + 5, y, x, y + 5, x + 10, y + 5);
            GameCanvas.graphics.fillTriangle(x + 5, y + width, x, y + width - 5, x + 10, y + width - 5);
        }
    }

    public final void drawStatusText(String text, int x, int y, int anchor, int color) {
        if (text == null) {
            return;
        }
        drawTextCentered(text, x + 4, y - 2, color, 0, anchor);
    }

    private void drawTitleMenu() {
        String[] items = GameTextResources.loginMenuItems;
        String[] rows = this.widget.tab == 0
                ? new String[]{items[0], items[1], items[2]}
                : new String[]{items[7], items[3], items[6], items[5], items[4]};
        int top = drawWindow("V\u00e2\u0301n Ki\u00ea\u0301m OL");
        drawRows(rows, 0, rows.length, 50, top + 40, GameCanvas.screenWidth - 96, this.widget.cursor, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", new StringBuffer().append("Trang ").append(this.widget.tab + 1).append("/2").toString());
    }

    public final void drawMessageBox() {
        GameCanvas game = GameCanvas.instance;
        if (this.visible && GameCanvas.gameState == 1 && this.widget != null) {
            this.visible = false;
            drawTitleMenu();
        }
        if (!GameCanvas.textBoxOpen || game.textLines == null) {
            return;
        }
        drawBox(game.textLines, -1, GameCanvas.screenWidth - this.messageMargin + 10);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", game.textBoxMode == 0 ? null : "Hu\u0309y bo\u0309");
    }

    public final void drawSkinPicker() {
        GameMenu menu = this.widget;
        int top = drawWindow("Ta\u0323o nh\u00e2n v\u00e2\u0323t");
        int width = GameCanvas.screenWidth;
        String[] rows = {
            join(GameTextResources.characterInfoLabels[6], new StringBuffer().append("< ").append(GameTextResources.sectNames[menu.cursor % 3]).append(" >").toString()),
            join(GameTextResources.characterInfoLabels[4], new StringBuffer().append("< ").append(GameTextResources.genderNames[menu.tab % 2]).append(" >").toString())};
        int y = drawRows(rows, 0, 2, 10, top + 4, width - 16, menu.onGenderRow ? 1 : 0, false) + 6;
        String[] texts = GameTextResources.weaponDescriptions[menu.cursor % 3];
        for (int i = 0; i < texts.length; i++) {
            y = drawRows(PathFinder.wrapText(texts[i], width - 20), 0, 3, 10, y, width - 16, -1, false);
        }
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawDetailScreen() {
        GameMenu menu = this.widget;
        int top = drawWindow(GameTextResources.characterInfoLabels[1]);
        int width = GameCanvas.screenWidth;
        if (menu.characterNames == null) {
            drawSoftKeys(null, "Back");
            return;
        }
        int slotWidth = (width - 12) / menu.characterNames.length;
        for (int i = 0; i < menu.characterNames.length; i++) {
            int x = 6 + i * slotWidth;
            boolean empty = menu.characterNames[i] == null || menu.characterNames[i].length() == 0;
            fillBorderedRect(GameCanvas.graphics, x, top, slotWidth - 4, 2 * lineSpacing + 4, i == menu.cursor ? 0xf0e759 : 0xd8cba8, i == menu.cursor ? ACCENT_COLOR : 0x7b7461);
            drawTextWithColor(empty ? GameTextResources.characterInfoLabels[0] : menu.characterNames[i], x + slotWidth / 2 - 2, top + 2, Graphics.TOP | Graphics.HCENTER, 0);
            if (!empty) {
                drawTextWithColor(join("Lv", menu.levels[i]), x + slotWidth / 2 - 2, top + lineSpacing + 2, Graphics.TOP | Graphics.HCENTER, 0);
            }
        }
        int y = top + 2 * lineSpacing + 10;
        int c = menu.cursor;
        if (c < menu.characterNames.length && menu.characterNames[c] != null && menu.characterNames[c].length() > 0) {
            GameCanvas.instance.drawFigure(width / 2, y + 90, false);
            String[] info = {
                join(GameTextResources.characterInfoLabels[2], menu.deleted != null && menu.deleted[c]
                        ? new StringBuffer().append(menu.characterNames[c]).append(GameTextResources.characterInfoLabels[3]).toString() : menu.characterNames[c]),
                join(GameTextResources.characterInfoLabels[4], GameTextResources.genderNames[menu.genders[c] == 0 ? 0 : 1]),
                join(GameTextResources.characterInfoLabels[5], menu.levels[c]),
                join(GameTextResources.characterInfoLabels[6], GameTextResources.sectNames[(menu.sects[c] & 0x7f) % 3])};
            drawRows(info, 0, info.length, 10, y + 100, width - 16, -1, false);
        } else {
            drawRows(PathFinder.wrapText(GameTextResources.characterInfoLabels[7], width - 20), 0, 3, 10, y, width - 16, -1, false);
        }
        if (menu.actionsShown) {
            drawBox(GameTextResources.characterButtons, menu.subCursor, width / 2);
        }
        drawSoftKeys("Menu", "Back");
    }

    public final void drawCharacterStats() {
        GameMenu menu = this.widget;
        int top = drawWindow(GameTextResources.statTabs[0]);
        int width = GameCanvas.screenWidth;
        MapUnit player = GameCanvas.world;
        int y = top;
        if (player != null) {
            y = drawRows(new String[]{join(GameTextResources.characterInfoLabels[2], player.effectName),
                join(GameTextResources.characterInfoLabels[5], player.level)}, 0, 2, 8, y, width - 12, -1, false) + 4;
        }
        String[] names = GameTextResources.attributeGroups[0];
        String[] rows = new String[5];
        for (int i = 0; i < 4; i++) {
            StringBuffer row = new StringBuffer().append(names[i]).append(": ").append(menu.basePoints[i]);
            if (menu.points[i] > 0) {
                row.append(" |04+").append(menu.points[i]);
            }
            rows[i] = row.toString();
        }
        rows[4] = join(new StringBuffer().append(names[4]).append(": ").toString(), menu.points[4]);
        y = drawRows(rows, 0, 5, 8, y, width - 12, menu.editing ? menu.cursor : -1, false) + 6;
        String[] stats = GameTextResources.attributeGroups[1];
        String[] bonus = new String[stats.length];
        for (int i = 0; i < stats.length; i++) {
            bonus[i] = join(new StringBuffer().append(stats[i]).append(": +").toString(), menu.computeStat(i));
        }
        drawRows(bonus, 0, bonus.length, 8, y, width - 12, -1, false);
        drawSoftKeys(menu.editing ? "L\u01b0u" : "Menu", "Back");
    }

    public final void drawSlotSelect() {
        GameMenu menu = this.widget;
        drawWindow("Ba\u0309n \u0111\u00f4\u0300");
        Graphics graphics = GameCanvas.graphics;
        graphics.setColor(0x7b7461);
        for (int i = 0; i < this.iconTable.length; i++) {
            if (this.neighborTable[i][1] != -1) {
                graphics.drawLine(this.iconTable[i][0], this.iconTable[i][1], this.iconTable[this.neighborTable[i][1]][0], this.iconTable[this.neighborTable[i][1]][1]);
            }
            if (this.neighborTable[i][3] != -1) {
                graphics.drawLine(this.iconTable[i][0], this.iconTable[i][1], this.iconTable[this.neighborTable[i][3]][0], this.iconTable[this.neighborTable[i][3]][1]);
            }
        }
        for (int i = 0; i < this.iconTable.length; i++) {
            int x = this.iconTable[i][0];
            int y = this.iconTable[i][1];
            boolean here = GameCanvas.currentMapId == this.iconTable[i][2];
            fillBorderedRect(graphics, x - 20, y - 10, 40, 20, i == menu.cursor ? 0xf0e759 : (here ? 0x64ddff : 0xd8cba8), i == menu.cursor ? ACCENT_COLOR : 0x7b7461);
            drawTextWithColor(String.valueOf(this.iconTable[i][2]), x, y - GameCanvas.charHeight / 2, Graphics.TOP | Graphics.HCENTER, 0);
            if (GameCanvas.checkHitArea(x - 20, y - 10, 40, 20)) {
                if (menu.cursor == i) {
                    GameCanvas.touchKey = 131072;
                }
                menu.cursor = i;
            }
        }
        drawSoftKeys("Menu", "Back");
    }

    public final void paintSkillPage() {
        GameMenu menu = this.widget;
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow(game.slotNames[0]);
        int width = GameCanvas.screenWidth;
        String[] slots = new String[7];
        slots[0] = game.slotNames[0];
        for (int i = 1; i < 7; i++) {
            if (game.slotCounts[i] == -1) {
                slots[i] = GameTextResources.unlockStates[0];
            } else if (game.slotCounts[i] > 0 && game.itemNames != null && i < game.itemNames.length) {
                slots[i] = game.itemNames[i];
            } else {
                slots[i] = GameTextResources.unlockStates[1];
            }
        }
        int y = drawRows(slots, 0, 7, 8, top, width - 12, menu.editing ? -1 : menu.cursor, false) + 6;
        if (game.cellCosts != null && game.cellCosts.length > 4) {
            String[] points = new String[5];
            for (int i = 0; i < 4; i++) {
                points[i] = new StringBuffer().append(GameTextResources.attributeGroups[0][i]).append(": ").append(menu.basePoints[i])
                        .append(" +").append(game.cellCosts[i + 1]).toString();
            }
            points[4] = join(new StringBuffer().append(GameTextResources.attributeGroups[0][4]).append(": ").toString(), game.cellCosts[0]);
            drawRows(points, 0, 5, 8, y, width - 12, menu.editing ? menu.cursor - 7 : -1, false);
        }
        drawSoftKeys(menu.editing ? "L\u01b0u" : "Menu", "Back");
    }

    public final void paintLevelUpPage() {
        GameMenu menu = this.widget;
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.spiritOptions[0]);
        int width = GameCanvas.screenWidth;
        int y = top;
        for (int i = 0; game.cellValues != null && i < game.cellValues.length && i < 3; i++) {
            drawCell(8, y, game.cellTypes[i], game.cellFlags[i], 0, false);
            drawText(game.cellValues[i] > 0 ? game.itemNames[i] : GameTextResources.characterInfoLabels[0], 12 + gridCell, y + 4, 0);
            y += gridCell + 2;
        }
        y = drawRows(new String[]{
            join(GameTextResources.inlayTexts[0], new StringBuffer().append(game.cursorX).append("%").toString()),
            join(GameTextResources.inlayTexts[1], game.gold)}, 0, 2, 8, y + 2, width - 12, -1, false) + 4;
        String[] rows = {
            join(game.isFocused ? "[x] " : "[ ] ", GameTextResources.spiritOptions[1]),
            GameTextResources.spiritOptions[2]};
        y = drawRows(rows, 0, 2, 8, y, width - 12, menu.cursor, false) + 4;
        for (int i = 3; i < GameTextResources.spiritOptions.length && i < 5; i++) {
            y = drawRows(PathFinder.wrapText(GameTextResources.spiritOptions[i], width - 16), 0, 3, 8, y, width - 12, -1, false);
        }
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void paintUpgradePage() {
        GameMenu menu = this.widget;
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.spiritTooltips[0]);
        int width = GameCanvas.screenWidth;
        if (game.cellValues == null || game.cellValues.length < 10) {
            drawSoftKeys(null, "Back");
            return;
        }
        drawCell(8, top, game.cellTypes[0], game.cellFlags[0], 0, false);
        drawText(game.itemNames[0], 12 + gridCell, top + 4, 0);
        int y = top + gridCell + 4;
        String[] rows = new String[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = new StringBuffer().append(GameTextResources.spiritTooltips[i + 1]).append(game.cellValues[i + 1]).append("/")
                    .append(game.cellValues[5]).toString();
        }
        y = drawRows(rows, 0, 4, 8, y, width - 12, menu.cursor, false) + 4;
        String[] gains = new String[4];
        for (int i = 0; i < 4; i++) {
            gains[i] = join(new StringBuffer().append(game.itemNames[i + 6] == null ? "" : game.itemNames[i + 6]).append(" ").toString(), game.cellValues[i + 6]);
        }
        y = drawRows(new String[]{GameTextResources.spiritTooltips[5]}, 0, 1, 8, y, width - 12, -1, false);
        y = drawRows(gains, 0, 4, 8, y, width - 12, -1, false) + 4;
        drawRows(PathFinder.wrapText(GameTextResources.spiritTooltips[6], width - 16), 0, 4, 8, y, width - 12, -1, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawInputForm() {
        GameMenu menu = this.widget;
        int top = drawWindow(GameTextResources.loginDialogTexts[0]);
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < GameSettings.loginPassword.length(); i++) {
            stars.append('*');
        }
        String[] items = GameTextResources.accountMenuItems;
        String[] rows = new String[3 + items.length];
        rows[0] = join(GameTextResources.loginDialogTexts[1], GameSettings.loginName);
        rows[1] = join(GameTextResources.loginDialogTexts[2], stars.toString());
        rows[2] = join(GameSettings.rememberPassword ? "[x]" : "[ ]", GameTextResources.loginDialogTexts[3]);
        for (int i = 0; i < items.length; i++) {
            rows[3 + i] = items[i];
        }
        drawRows(rows, 0, rows.length, 16, top + 10, GameCanvas.screenWidth - 28, menu.cursor, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final int openMenu(String title, String[] labels, int selected, String[] actions) {
        int width = GameCanvas.screenWidth;
        int cellWidth = (width - 12) / 3;
        int cellHeight = 2 * lineSpacing + 8;
        int top = GameCanvas.screenHeight - 3 * cellHeight - 2 * lineSpacing - 12;
        drawFramedBox(2, top, width - 5, 3 * cellHeight + lineSpacing + 10);
        if (title != null) {
            drawTextWithColor(title, width / 2, top + 2, Graphics.TOP | Graphics.HCENTER, colorAt(3));
        }
        for (int i = 0; labels != null && i < labels.length && i < 9; i++) {
            int x = 6 + (i % 3) * cellWidth;
            int y = top + lineSpacing + 6 + (i / 3) * cellHeight;
            boolean enabled = actions == null || (i < actions.length && actions[i] != null && actions[i].length() > 0);
            fillBorderedRect(GameCanvas.graphics, x, y, cellWidth - 2, cellHeight - 2, i == selected ? 0xf0e759 : 0xd8cba8, i == selected ? ACCENT_COLOR : 0x7b7461);
            drawTextWithColor(String.valueOf(i + 1), x + 3, y + 2, Graphics.TOP | Graphics.LEFT, 0x7b7461);
            if (labels[i] != null) {
                drawTextWithColor(labels[i], x + cellWidth / 2 - 1, y + lineSpacing, Graphics.TOP | Graphics.HCENTER, enabled ? (i == selected ? ACCENT_COLOR : 0) : 0x969696);
            }
            if (GameCanvas.checkHitArea(x, y, cellWidth - 2, cellHeight - 2)) {
                if (i == selected) {
                    GameCanvas.touchKey = 131072;
                }
                selected = i;
            }
        }
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
        return selected;
    }

    public final void paintCheckPage() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(game.headerText);
        int rows = (GameCanvas.screenHeight - top - 2 * lineSpacing) / lineSpacing;
        int total = game.labels == null ? 0 : game.labels.length;
        game.scrollPositions = (byte) Math.max(1, total - rows + 1);
        drawRows(game.labels, game.scrollPosition, rows, 6, top, GameCanvas.screenWidth - 10, -1, false);
        drawSoftKeys(null, "Back");
    }

    public final void drawSettings() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.settingsLabels[2]);
        int width = GameCanvas.screenWidth;
        String[] names = GameTextResources.gameSettingNames;
        int y = top;
        for (int i = game.pageIndex; i < names.length && i < GameTextResources.gameSettingValues.length && i < game.pageIndex + settingRows; i++) {
            String[] values = GameTextResources.gameSettingValues[i];
            int value = GameSettings.settingBytes[i + 1];
            boolean selected = i == game.selectedIndex;
            if (selected) {
                fillBorderedRect(GameCanvas.graphics, 4, y, width - 8, 2 * lineSpacing, 0xf0e759, ACCENT_COLOR);
            }
            drawText(names[i], 8, y + 1, selected ? ACCENT_COLOR : 0);
            drawTextWithColor(new StringBuffer().append("< ").append(value >= 0 && value < values.length ? values[value] : "").append(" >").toString(),
                    width - 10, y + lineSpacing, Graphics.TOP | Graphics.RIGHT, selected ? ACCENT_COLOR : 0x7b7461);
            y += 2 * lineSpacing + 2;
        }
        String help = game.selectedIndex == 0 ? GameTextResources.pkStatusDescriptions[Math.min(Math.max(GameSettings.settingBytes[1], 0), GameTextResources.pkStatusDescriptions.length - 1)]
                : game.selectedIndex == 1 ? GameTextResources.qualityDescriptions[Math.min(Math.max(GameSettings.settingBytes[2], 0), GameTextResources.qualityDescriptions.length - 1)]
                : GameTextResources.gameSettingDescriptions[game.selectedIndex];
        drawRows(PathFinder.wrapText(help, width - 16), 0, (GameCanvas.screenHeight - y - 2 * lineSpacing) / lineSpacing, 8, y + 2, width - 12, -1, false);
        drawSoftKeys("L\u01b0u", "Back");
    }

    public final void drawOptionList(boolean full) {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.settingsLabels[full ? 0 : 2]);
        String[] names = GameTextResources.connectionOptions;
        String[] rows = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] values = GameTextResources.chatContextMenus[i == 0 ? 0 : (i == names.length - 1 ? 3 : 1)];
            int value = i == 0 ? GameSettings.settingBytes[0] : GameSettings.getBits(i - 1);
            rows[i] = new StringBuffer().append(names[i]).append(": ").append(value >= 0 && value < values.length ? values[value] : "").toString();
        }
        if (full) {
            drawRows(rows, 0, rows.length, 10, top + 6, GameCanvas.screenWidth - 16, game.selectedIndex, false);
        } else {
            drawRows(rows, 1, rows.length - 1, 10, top + 6, GameCanvas.screenWidth - 16, game.selectedIndex, false);
        }
        drawSoftKeys("L\u01b0u", "Back");
    }

    public final void drawSubMenu() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.settingsLabels[0]);
        int width = GameCanvas.screenWidth;
        String[] values = GameTextResources.chatContextMenus[0];
        drawText(GameTextResources.settingsLabels[1], 10, top + 6, 0);
        String value = values[Math.min(Math.max(game.selectedIndex, 0), values.length - 1)];
        fillBorderedRect(GameCanvas.graphics, 10, top + 8 + lineSpacing, width - 20, lineSpacing + 4, 0xf0e759, ACCENT_COLOR);
        drawTextWithColor(value, width / 2, top + 10 + lineSpacing, Graphics.TOP | Graphics.HCENTER, ACCENT_COLOR);
        drawArrowPair(true, 14, top + 10 + lineSpacing, width - 28);
        drawRows(PathFinder.wrapText(GameTextResources.networkHints[0], width - 20), 0, 10, 10, top + 3 * lineSpacing + 16, width - 16, -1, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawColorPalette() {
        ChatPanel panel = GameCanvas.instance.chatPanel;
        int count = CHAT_COLOR_CODES.length;
        int x = 30;
        int y = GameCanvas.screenHeight / 2 - 20;
        drawFramedBox(x - 6, y - lineSpacing - 6, count * 22 + 12, lineSpacing + 36);
        drawTextWithColor("Cho\u0323n ma\u0300u s\u0103\u0301c", GameCanvas.screenWidth / 2, y - lineSpacing - 4, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        for (int i = 0; i < count; i++) {
            fillBorderedRect(GameCanvas.graphics, x + i * 22, y, 20, 20, colorAt(CHAT_COLOR_CODES[i]), panel != null && i == panel.rowIndex ? 0xffffff : 0);
            if (panel != null && i == panel.rowIndex) {
                GameCanvas.graphics.drawRect(x + i * 22 - 2, y - 2, 23, 23);
            }
        }
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawGridPicker() {
        ChatPanel panel = GameCanvas.instance.chatPanel;
        panel.columns = 5;
        int top = drawWindow("Cho\u0323n bi\u00ea\u0309u t\u01b0\u01a1\u0323ng");
        int x = (GameCanvas.screenWidth - panel.columns * (gridCell + 4)) / 2;
        for (int i = 0; i < 20; i++) {
            int row = i / panel.columns;
            int col = i % panel.columns;
            drawCell(x + col * (gridCell + 4), top + 6 + row * (gridCell + 4), 3, i, 0, row == panel.rowIndex && col == panel.colIndex);
        }
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawChatHistory() {
        ChatPanel panel = GameCanvas.instance.chatPanel;
        int width = GameCanvas.screenWidth;
        int top = drawWindow(null);
        String[] tabs = GameTextResources.channelTabNames;
        int tabWidth = (width - 4) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            fillBorderedRect(GameCanvas.graphics, 2 + i * tabWidth, top, tabWidth - 1, lineSpacing + 2, i == panel.colIndex ? 0xf0e759 : 0xc9b68c, 0x7b7461);
            drawTextWithColor(tabs[i].trim(), 2 + i * tabWidth + tabWidth / 2, top + 1, Graphics.TOP | Graphics.HCENTER, i == panel.colIndex ? ACCENT_COLOR : 0);
        }
        int y = top + lineSpacing + 6;
        int bottom = GameCanvas.screenHeight - lineSpacing - 4;
        fillBorderedRect(GameCanvas.graphics, 2, y - 2, width - 4, bottom - y + 2, 0x342d22, 0x7b7461);
        Vector messages = panel.messageLists[panel.colIndex];
        for (int i = Math.max(0, panel.rowIndex); i < messages.size() && y < bottom; i++) {
            ChatMessage message = (ChatMessage) messages.elementAt(i);
            int height = message.lines.length * lineSpacing;
            if (i == panel.rowIndex) {
                fillBorderedRect(GameCanvas.graphics, 2, y, width - 4, height, 0x7b7461, 0xf0e759);
            }
            for (int j = 0; j < message.lines.length && y < bottom; j++) {
                drawText(message.lines[j], 6, y + 1, 0);
                y += lineSpacing;
            }
            y += 2;
        }
        drawSoftKeys("Menu", "Back");
    }

    public final void drawTwoColumnPanel() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(join(new StringBuffer().append(GameTextResources.tradeLockStates[0]).append(": ").toString(), game.nameLabel));
        int width = GameCanvas.screenWidth;
        int half = width / 2;
        int perRow = 6 / this.tradeSlotRows;
        drawTextWithColor(GameTextResources.tradeLockStates[game.tradeLocks % 10 == 1 ? 2 : 1], half / 2, top, Graphics.TOP | Graphics.HCENTER, ACCENT_COLOR);
        drawTextWithColor(GameTextResources.tradeLockStates[game.tradeLocks / 10 == 1 ? 2 : 1], half + half / 2, top, Graphics.TOP | Graphics.HCENTER, ACCENT_COLOR);
        int y = top + lineSpacing + 2;
        String[] money = {"Ng\u00e2n l\u01b0\u01a1\u0323ng: ", "Xu: "};
        for (int row = 0; row < 2; row++) {
            if (game.cursorRow == row) {
                fillBorderedRect(GameCanvas.graphics, 2, y, half - 4, lineSpacing, 0xf0e759, ACCENT_COLOR);
            }
            drawText(join(money[row], game.moneyAmounts[row * 2]), 6, y + 1, game.cursorRow == row ? ACCENT_COLOR : 0);
            drawText(join(money[row], game.moneyAmounts[row * 2 + 1]), half + 4, y + 1, 0);
            y += lineSpacing;
        }
        y += 2;
        for (int row = 0; row < this.tradeSlotRows; row++) {
            for (int col = 0; col < perRow * 2; col++) {
                int index = col < perRow ? row * perRow + col : 6 + row * perRow + col - perRow;
                int x = col < perRow ? 6 + col * (gridCell + 2) : half + 4 + (col - perRow) * (gridCell + 2);
                boolean selected = game.cursorRow == row + 2 && game.colIndex == col;
                if (game.slotCounts[index] > 0) {
                    drawCell(x, y, game.slotLevels[index], game.flags2[index], game.slotValues[index], selected);
                    if (selected) {
                        game.setMessage(game.slotNames[index], x, y + gridCell);
                    }
                } else {
                    drawCell(x, y, -1, -1, 0, selected);
                }
            }
            y += gridCell + 2;
        }
        GameCanvas.graphics.setColor(0x7b7461);
        GameCanvas.graphics.drawLine(half, top, half, y);
        int headerRows = 2 + this.tradeSlotRows;
        int rows = game.items == null ? 0 : game.items.length / this.itemColumns + (game.items.length % this.itemColumns > 0 ? 1 : 0);
        int shown = Math.min(rows, (GameCanvas.screenHeight - y - 2 * lineSpacing) / (gridCell + 1));
        int first = firstRow(game.cursorRow - headerRows, shown, rows);
        drawBagRows((width - this.itemColumns * (gridCell + 1)) / 2, y + 4, first, shown, game.cursorRow - headerRows);
        drawSoftKeys("Menu", "Back");
    }

    public final void paintInfoPage() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int tab = GameCanvas.gameState;
        String[] labels = GameTextResources.mailLabels;
        int top = drawWindow(labels[tab == 37 ? 1 : 0]);
        int width = GameCanvas.screenWidth;
        String[] head = {
            join(new StringBuffer().append(labels[tab == 37 ? 4 : 3]).append(": ").toString(), game.slotNames[1]),
            join(new StringBuffer().append(labels[2]).append(": ").toString(), game.slotNames[0])};
        int y = drawRows(head, 0, 2, 8, top, width - 12, tab == 36 && game.pageIndex < 2 ? game.pageIndex : -1, false);
        y = drawRows(new String[]{join(labels[5], ":")}, 0, 1, 8, y, width - 12, tab == 36 && game.pageIndex == 2 ? 0 : -1, false);
        String[] content = game.choices != null ? game.choices : PathFinder.wrapText(game.slotNames[2], panelHeight);
        int rows = (GameCanvas.screenHeight - y - 5 * lineSpacing) / lineSpacing;
        int total = content == null ? 0 : content.length;
        game.scrollPositions = (byte) Math.max(1, total - rows + 1);
        drawRows(content, game.scrollPosition, rows, 12, y, width - 16, -1, false);
        y += rows * lineSpacing + 2;
        String item = game.slotNames[3];
        if (game.slotValues[0] > 1) {
            item = new StringBuffer().append(item).append(" x").append(game.slotValues[0]).toString();
        }
        drawRows(new String[]{labels[6],
            join(new StringBuffer().append(labels[7]).append(": ").toString(), game.moneyAmounts[0]),
            join(new StringBuffer().append(labels[8]).append(": ").toString(), item)}, 0, 3, 8, y, width - 12, -1, false);
        drawSoftKeys("Menu", "Back");
    }

    private int drawGoodsAndBag(int top, int cellRows, int perRow, boolean withCount) {
        GameCanvas game = GameCanvas.instance;
        int bagRows = game.items == null ? 0 : game.items.length / this.columns + (game.items.length % this.columns > 0 ? 1 : 0);
        int total = cellRows + bagRows;
        int shown = Math.min(total, (GameCanvas.screenHeight - top - 2 * lineSpacing - 4) / (gridCell + 1));
        int first = firstRow(game.cursorRow, shown, total);
        int x = (GameCanvas.screenWidth - Math.max(perRow, this.columns) * (gridCell + 1)) / 2;
        int y = top;
        for (int row = first; row < first + shown; row++) {
            if (row == cellRows && row != first) {
                y += 4;
            }
            if (row < cellRows) {
                y = drawCellRows(x, y, row, 1, game.cursorRow, perRow, withCount);
            } else {
                y = drawBagRows(x, y, row - cellRows, 1, game.cursorRow - cellRows);
            }
        }
        return y;
    }

    public final void drawShopMenu() {
        GameCanvas game = GameCanvas.instance;
        String[] currency = {"Ng\u00e2n l\u01b0\u01a1\u0323ng", "Xu", "Xu kho\u0301a", "", "Danh vo\u0323ng"};
        int[] balance = {game.coinAmount, game.agilityStat, game.bagAmount, 0, game.gemAmount};
        int mode = game.menuMode >= 0 && game.menuMode < currency.length ? game.menuMode : 0;
        int top = drawWindow(new StringBuffer().append("Th\u01b0\u01a1ng tha\u0300nh (").append(currency[mode]).append(")").toString());
        drawText(new StringBuffer().append(currency[mode]).append(": ").append(balance[mode]).toString(), 6, top, 0);
        int cells = game.cellValues == null ? 0 : game.cellValues.length;
        int cellRows = Math.max(this.minRows, cells / this.cellsPerRow + (cells % this.cellsPerRow > 0 ? 1 : 0));
        drawGoodsAndBag(top + lineSpacing + 2, cellRows, this.cellsPerRow, false);
        drawSoftKeys("Menu", "Back");
    }

    public final void drawWarehouse() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow("Kho");
        int cells = game.cellValues == null ? 0 : game.cellValues.length;
        int cellRows = Math.max(this.minCellRows, cells / this.cellColumns + (cells % this.cellColumns > 0 ? 1 : 0));
        drawGoodsAndBag(top, cellRows, this.cellColumns, true);
        drawSoftKeys("Menu", "Back");
    }

    public final void drawKeyBindings() {
        GameCanvas game = GameCanvas.instance;
        if (game.listMode > 0 && GameCanvas.gameState != 310) {
            if (game.listMode != 3) {
                drawBagPicker();
                return;
            }
            int top = drawWindow(GameTextResources.hotkeyMenuLabels[2]);
            int count = GameTextResources.hotkeyHints.length;
            int x = (GameCanvas.screenWidth - this.columns * (gridCell + 1)) / 2;
            for (int i = 0; i < count; i++) {
                int row = i / this.columns;
                int col = i % this.columns;
                boolean selected = row == game.cursorRow && col == game.colIndex;
                drawCell(x + col * (gridCell + 1), top + row * (gridCell + 1), 0, GameTextResources.hotkeyFunctionIcons[i + 1], 0, selected);
                if (selected) {
                    drawRows(GameTextResources.hotkeyHints[i], 0, 2, 8, top + 3 * (gridCell + 1), GameCanvas.screenWidth - 12, -1, false);
                }
            }
            drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
            return;
        }
        int top = drawWindow("Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t");
        int x = (GameCanvas.screenWidth - 8 * (gridCell + 2)) / 2;
        int y = top;
        for (int bank = 0; bank < 2; bank++) {
            for (int key = 0; key < 8; key++) {
                int slot = bank * 8 + key;
                int cellX = x + key * (gridCell + 2);
                boolean selected = bank == game.selectedIndex && key == game.itemCount;
                drawCell(cellX, y + lineSpacing, -1, -1, 0, selected);
                drawHotkeyIcon(slot, cellX + gridCell / 2, y + lineSpacing + gridCell / 2);
                drawTextWithColor(String.valueOf(key + 1), cellX + gridCell / 2, y, Graphics.TOP | Graphics.HCENTER, 0);
            }
            y += lineSpacing + gridCell + 6;
        }
        int slot = game.selectedIndex * 8 + game.itemCount;
        if (game.slotNames != null && slot < game.slotNames.length && game.slotNames[slot] != null) {
            y = drawRows(new String[]{game.slotNames[slot]}, 0, 1, 8, y, GameCanvas.screenWidth - 12, -1, false);
        }
        if (game.itemNames != null && slot < game.itemNames.length && game.itemNames[slot] != null) {
            drawRows(PathFinder.wrapText(game.itemNames[slot], GameCanvas.screenWidth - 16), 0, 6, 8, y, GameCanvas.screenWidth - 12, -1, false);
        }
        drawSoftKeys("Menu", "Back");
    }

    private void drawHotkeyIcon(int slot, int x, int y) {
        GameCanvas game = GameCanvas.instance;
        if (game.keyIds == null || slot >= game.keyIds.length || game.keyIds[slot] <= 0) {
            return;
        }
        if (game.keyKinds[slot] == -1) {
            if (game.keyIds[slot] < GameTextResources.hotkeyFunctionIcons.length) {
                drawIcon(x, y, 0, GameTextResources.hotkeyFunctionIcons[game.keyIds[slot]], Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            drawIcon(x, y, game.keyKinds[slot], game.keyIcons[slot], Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private int drawSlotRows(String[] placeholders, int first, int y, int selected) {
        GameCanvas game = GameCanvas.instance;
        int width = GameCanvas.screenWidth;
        for (int i = 0; i < placeholders.length; i++) {
            int index = first + i;
            boolean chosen = index == selected;
            fillBorderedRect(GameCanvas.graphics, 4, y, width - 8, gridCell + 4, chosen ? 0xf0e759 : 0xd8cba8, chosen ? ACCENT_COLOR : 0x7b7461);
            if (game.cellValues != null && index < game.cellValues.length) {
                game.drawLabel(index, placeholders[i], 8, y + 2, gridCell + 6, chosen ? ACCENT_COLOR : 0, "");
            }
            y += gridCell + 6;
        }
        return y;
    }

    private int drawButtons(String[] labels, int first, int y, int selected) {
        int width = (GameCanvas.screenWidth - 8) / labels.length;
        for (int i = 0; i < labels.length; i++) {
            boolean chosen = first + i == selected;
            fillBorderedRect(GameCanvas.graphics, 4 + i * width, y, width - 4, lineSpacing + 4, chosen ? 0xf0e759 : 0xc9b68c, chosen ? ACCENT_COLOR : 0x7b7461);
            drawTextWithColor(labels[i], 4 + i * width + width / 2 - 2, y + 2, Graphics.TOP | Graphics.HCENTER, chosen ? ACCENT_COLOR : 0);
        }
        return y + lineSpacing + 8;
    }

    private void drawTip(String tip, int y) {
        drawRows(PathFinder.wrapText(tip, GameCanvas.screenWidth - 16), 0, (GameCanvas.screenHeight - y - 2 * lineSpacing) / lineSpacing,
                8, y, GameCanvas.screenWidth - 12, -1, false);
    }

    public final void paintEnhancePage() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow("C\u01b0\u01a1\u0300ng ho\u0301a");
        // the key handler's rows: 0 the equipment, 1 the charm (the stone comes by itself), 2 the enhance button
        int y = drawSlotRows(GameTextResources.enhanceHints[0], 0, top, game.selectedIndex == 1 ? 2 : game.selectedIndex == 0 ? 0 : -1);
        y = drawRows(new String[]{
            join(GameTextResources.inlayTexts[0], new StringBuffer().append(game.cursorX).append("%").toString()),
            join(GameTextResources.inlayTexts[1], game.gold), game.pendingCommand}, 0, 3, 8, y + 2, GameCanvas.screenWidth - 12, -1, false);
        y = drawButtons(new String[]{"C\u01b0\u01a1\u0300ng ho\u0301a"}, 2, y + 2, game.selectedIndex);
        drawTip(GameTextResources.enhanceHints[1][0], y);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawEquipMenu() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow("Ti\u00ea\u0301n giai");
        int y = drawSlotRows(new String[]{GameTextResources.equipAddHints[0]}, 0, top, game.selectedIndex);
        String[] stats = new String[6];
        for (int i = 1; i < 7 && game.itemNames != null && i < game.itemNames.length; i++) {
            stats[i - 1] = game.itemNames[i];
        }
        y = drawRows(stats, 0, 6, 8, y + 2, GameCanvas.screenWidth - 12, -1, false);
        y = drawRows(new String[]{join(GameTextResources.inlayTexts[1], game.gold)}, 0, 1, 8, y, GameCanvas.screenWidth - 12, -1, false);
        y = drawButtons(new String[]{"Ti\u00ea\u0301n giai", "Luy\u00ea\u0323n h\u00f4\u0300n"}, 1, y + 2, game.selectedIndex);
        drawTip(GameTextResources.refineTips[game.selectedIndex == 2 ? 1 : 0], y);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawRefineMenu() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow("Luy\u00ea\u0323n ho\u0301a");
        int y = drawSlotRows(GameTextResources.enhanceLabels, 0, top, game.selectedIndex);
        y = drawRows(new String[]{join(GameTextResources.inlayTexts[1], game.gold), game.pendingCommand}, 0, 2, 8, y + 2, GameCanvas.screenWidth - 12, -1, false);
        y = drawButtons(new String[]{"Luy\u00ea\u0323n ho\u0301a"}, 2, y + 2, game.selectedIndex);
        drawTip(GameTextResources.enhanceTips[Math.min(Math.max(game.selectedIndex, 0), GameTextResources.enhanceTips.length - 1)], y);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void paintGemPage() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow("Kha\u0309m na\u0323m");
        int width = GameCanvas.screenWidth;
        int y = drawSlotRows(new String[]{GameTextResources.equipAddHints[0]}, 0, top, game.selectedIndex) + 4;
        int x = (width - 6 * (gridCell + 6)) / 2;
        for (int i = 1; i < 7 && game.cellValues != null && i < game.cellValues.length; i++) {
            int cellX = x + (i - 1) * (gridCell + 6);
            boolean chosen = i == game.selectedIndex;
            if (game.cellValues[i] > 0) {
                drawCell(cellX, y, game.cellTypes[i], game.cellFlags[i], 0, chosen);
            } else {
                drawCell(cellX, y, -1, -1, 0, chosen);
                if (game.cellValues[i] == -1) {
                    GameCanvas.graphics.setColor(0x7b7461);
                    GameCanvas.graphics.drawLine(cellX, y, cellX + gridCell, y + gridCell);
                }
            }
        }
        y += gridCell + 6;
        int selected = game.selectedIndex;
        String[] info = new String[2];
        if (selected > 0 && game.cellValues != null && selected < game.cellValues.length) {
            info[0] = game.cellValues[selected] > 0 ? game.itemNames[selected] : GameTextResources.inlayTexts[4];
            info[1] = game.cellLabels != null && selected < game.cellLabels.length ? game.cellLabels[selected] : null;
        }
        y = drawRows(info, 0, 2, 8, y, width - 12, -1, false);
        if (game.itemNames != null && game.itemNames.length > 8) {
            y = drawRows(new String[]{game.itemNames[7], game.itemNames[8]}, 0, 2, 8, y, width - 12, -1, false);
        }
        drawTip(GameTextResources.inlayTexts[2], y + 2);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawRankMenu() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.battleMode) {
            drawBagPicker();
            return;
        }
        int top = drawWindow(GameTextResources.trainingTips[0]);
        int width = GameCanvas.screenWidth;
        int y = drawSlotRows(new String[]{GameTextResources.trainingTips[1]}, 0, top, game.selectedIndex);
        String[] rows = new String[5];
        for (int i = 1; i < 6 && game.itemNames != null && i < game.itemNames.length; i++) {
            rows[i - 1] = new StringBuffer().append(game.itemNames[i] == null ? "" : game.itemNames[i]).append(" ")
                    .append(game.cellLabels == null || game.cellLabels[i] == null ? "" : game.cellLabels[i]).toString();
        }
        y = drawRows(rows, 0, 5, 8, y + 2, width - 12, game.selectedIndex - 1, false);
        drawTip(GameTextResources.trainingTips[2], y + 2);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawListMenu() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow(GameTextResources.channelNames[1]);
        String[] rows = new String[GameTextResources.teamOptions.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = join(i == game.selectedMode ? "(*) " : "( ) ", GameTextResources.teamOptions[i]);
        }
        drawRows(rows, 0, rows.length, 16, top + 10, GameCanvas.screenWidth - 28, game.selectedIndex, false);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawHeader() {
        GameCanvas game = GameCanvas.instance;
        int top = drawWindow("Ru\u0301t th\u01b0\u01a1\u0309ng");
        int size = 44;
        int x0 = (GameCanvas.screenWidth - 3 * size) / 2;
        int y0 = top + 10;
        int[] cols = {0, 1, 2, 2, 2, 1, 0, 0};
        int[] rows = {0, 0, 0, 1, 2, 2, 2, 1};
        int frame = 8 - game.slotCount;
        int next = 0;
        for (int i = 0; i < 8; i++) {
            int type = game.filterSlot(game.slotCounts[i], next);
            if (type != -1) {
                next++;
            }
            int x = x0 + cols[i] * size;
            int y = y0 + rows[i] * size;
            boolean chosen = type != -1 && game.selectedIndex == type;
            fillBorderedRect(GameCanvas.graphics, x, y, size - 4, size - 4, chosen ? 0xf0e759 : 0xd8cba8, chosen ? ACCENT_COLOR : 0x7b7461);
            if (type == -1) {
                GameCanvas.drawCheckerPattern(GameCanvas.graphics, x, y, size - 4, size - 4);
            }
            if (frame > 0) {
                game.drawSlotFrame(game.slotCounts[i], type, frame, x, y, i);
            }
        }
        drawTextWithColor(GameCanvas.autoMove ? "Nh\u00e2\u0323n" : "Ru\u0301t th\u01b0\u01a1\u0309ng", x0 + size + size / 2 - 2, y0 + size + 8,
                Graphics.TOP | Graphics.HCENTER, ACCENT_COLOR);
        int y = y0 + 3 * size + 4;
        if (GameCanvas.autoMove && game.itemNames != null && game.selectedIndex >= 0 && game.selectedIndex < game.itemNames.length) {
            drawRows(new String[]{game.itemNames[game.selectedIndex]}, 0, 1, 8, y, GameCanvas.screenWidth - 12, -1, false);
        }
        drawSoftKeys(GameCanvas.autoMove ? "Ki\u00ea\u0309m tra" : "Ru\u0301t th\u01b0\u01a1\u0309ng", GameCanvas.autoMove ? "Nh\u00e2\u0323n" : "Back");
    }

    public final void drawSetupMenu() {
        GameCanvas game = GameCanvas.instance;
        AutoFightSettings hud = game.autoFightSettings;
        if (game.listMode > 0) {
            drawBagPicker();
            return;
        }
        int top = drawWindow(GameTextResources.autoSetupTexts[0]);
        int width = GameCanvas.screenWidth;
        int slotWidth = (width - 8) / 5;
        for (int i = 0; i < 5; i++) {
            boolean chosen = i == hud.cursor;
            fillBorderedRect(GameCanvas.graphics, 4 + i * slotWidth, top, slotWidth - 2, lineSpacing + 4, chosen ? 0xf0e759 : 0xd8cba8, chosen ? ACCENT_COLOR : 0x7b7461);
            if (hud.labels[i] != null) {
                drawTextWithColor(hud.labels[i], 4 + i * slotWidth + slotWidth / 2 - 1, top + 2, Graphics.TOP | Graphics.HCENTER, 0);
            }
        }
        int y = top + lineSpacing + 10;
        int shown = (GameCanvas.screenHeight - y - 3 * lineSpacing) / lineSpacing;
        hud.rowsShown = (byte) shown;
        int optionCount = hud.monsterNames == null ? 0 : hud.monsterNames.length;
        String[] rows = new String[optionCount + 1 + hud.autoOptions.length];
        for (int k = 1; k <= rows.length; k++) {
            if (k <= optionCount) {
                rows[k - 1] = join(hud.toggles[k - 1] ? "[x] " : "[ ] ", hud.monsterNames[k - 1]);
            } else if (k == optionCount + 1) {
                rows[k - 1] = GameTextResources.autoSetupTexts[1];
            } else {
                int sub = k - 2 - optionCount;
                if (sub < GameTextResources.autoOptionNames.length && sub < GameTextResources.autoOptionValues.length) {
                    String[] values = GameTextResources.autoOptionValues[sub];
                    int value = hud.autoOptions[sub];
                    rows[k - 1] = new StringBuffer().append(GameTextResources.autoOptionNames[sub]).append(": ")
                            .append(value >= 0 && value < values.length ? values[value] : "").toString();
                }
            }
        }
        drawRows(rows, hud.scroll, shown, 8, y, width - 12, hud.cursor >= 5 ? hud.cursor - 5 : -1, false);
        drawTextWithColor(GameTextResources.autoSetupTexts[2], width / 2, GameCanvas.screenHeight - 2 * lineSpacing - 2, Graphics.TOP | Graphics.HCENTER, ACCENT_COLOR);
        String help = hud.showingHelp ? hud.getHelpText(hud.cursor - 4) : null;
        if (help != null) {
            drawBox(PathFinder.wrapText(help, width - 40), -1, width - 30);
        }
        drawSoftKeys("Menu", "Back");
    }

    public final void drawPreviewButtons() {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        // drawFigure draws the figure only while no preview is up: let it draw the preview's own
        GameCanvas.instance.previewOpen = false;
        GameCanvas.instance.drawFigure(width / 2, height / 2 + 30, true);
        GameCanvas.instance.previewOpen = true;
        drawSoftKeys(null, "Back");
    }

    public final void drawSelectionMenu() {
        GameCanvas game = GameCanvas.instance;
        if (game.labels == null) {
            return;
        }
        int width = GameCanvas.screenWidth - 70;
        int head = game.textLines == null ? 0 : game.textLines.length;
        int height = (head + game.labels.length) * lineSpacing + 10;
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = Math.max(0, (GameCanvas.screenHeight - height) / 2);
        drawFramedBox(x, y, width, height);
        y = drawRows(game.textLines, 0, head, x + 5, y + 4, width - 6, -1, true) + 2;
        drawRows(game.labels, 0, game.labels.length, x + 10, y, width - 16, game.listCursor, true);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Back");
    }

    public final void drawTimedMessage() {
        GameCanvas game = GameCanvas.instance;
        if (GameCanvas.noticeTimer <= 0 || game.noticeLines == null) {
            return;
        }
        int width = GameCanvas.screenWidth - 30;
        int height = game.noticeLines.length * lineSpacing + 8;
        int x = 15;
        int y = GameCanvas.screenHeight / 3;
        drawFramedBox(x, y, width, height);
        for (int i = 0; i < game.noticeLines.length; i++) {
            drawText(game.noticeLines[i], x + 5, y + 4 + i * lineSpacing, 0xffffff);
        }
        if (!game.noticeHeld) {
            GameCanvas.noticeTimer--;
        }
    }

    public final void drawChoiceMenu() {
        GameCanvas game = GameCanvas.instance;
        if (game.popupOptions == null) {
            return;
        }
        int width = 0;
        for (int i = 0; i < game.popupOptions.length; i++) {
            width = Math.max(width, PathFinder.stringWidth(game.popupOptions[i]));
        }
        drawBox(game.popupOptions, game.popupCursor, Math.min(width + 20, GameCanvas.screenWidth - 10));
    }

    public final void drawConfirmDialog() {
        GameCanvas game = GameCanvas.instance;
        int width = GameCanvas.screenWidth - 40;
        String[] title = PathFinder.wrapText(game.currentTitle, width - 10);
        int lines = title == null ? 0 : title.length;
        int height = (lines + 3) * lineSpacing + 10;
        int x = 20;
        int y = (GameCanvas.screenHeight - height) / 2;
        drawFramedBox(x, y, width, height);
        y = drawRows(title, 0, lines, x + 5, y + 4, width - 6, -1, true) + 4;
        fillBorderedRect(GameCanvas.graphics, x + 20, y, width - 40, lineSpacing + 2, 0xffffff, ACCENT_COLOR);
        drawTextWithColor(new StringBuffer().append(game.amount).append(" / ").append(game.maxNumber).toString(), x + width / 2, y + 1, Graphics.TOP | Graphics.HCENTER, 0);
        drawArrowPair(true, x + 6, y + 1, width - 12);
        drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Hu\u0309y bo\u0309");
    }

    public final void drawMinimap(int right, int top, boolean show) {
        if (!show || GameCanvas.world == null || GameCanvas.tileMap == null || GameCanvas.tileMap.pixelWidth <= 0) {
            return;
        }
        int size = 60;
        int x = right - size - 2;
        int y = top + 2;
        TileMap map = GameCanvas.tileMap;
        Image image = GameCanvas.backgroundImage;
        drawFramedBox(x, y, size, size);
        int px;
        int py;
        if (image != null && GameSettings.settingBytes[4] == 2) {
            px = GameCanvas.world.posX * image.getWidth() / map.pixelWidth;
            py = GameCanvas.world.posY * image.getHeight() / Math.max(1, map.pixelHeight);
            int srcX = Math.max(0, Math.min(px - size / 2, image.getWidth() - size));
            int srcY = Math.max(0, Math.min(py - size / 2, image.getHeight() - size));
            ImageUtil.drawRegionImage(GameCanvas.graphics, image, srcX, srcY, Math.min(size, image.getWidth()), Math.min(size, image.getHeight()), 0, x, y, Graphics.TOP | Graphics.LEFT);
            px = x + px - srcX;
            py = y + py - srcY;
        } else {
            px = x + GameCanvas.world.posX * size / map.pixelWidth;
            py = y + GameCanvas.world.posY * size / Math.max(1, map.pixelHeight);
        }
        GameCanvas.graphics.setColor(0xff0000);
        GameCanvas.graphics.fillRect(px - 1, py - 1, 3, 3);
        if (map.mapName != null) {
            drawTextCentered(map.mapName, x + size / 2, y + size + 1, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void drawPanel(int x, int y) {
        MapUnit player = GameCanvas.world;
        if (player == null) {
            return;
        }
        int width = 100;
        drawFramedBox(x, y, width, 2 * lineSpacing + 14);
        drawTextCentered(new StringBuffer().append(player.effectName == null ? "" : player.effectName).append(" Lv").append(player.level).toString(),
                x + 4, y + 2, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
        int barY = y + lineSpacing + 4;
        drawBar(x + 4, barY, width - 8, player.health, player.maxHealth, 0xff0000);
        drawBar(x + 4, barY + 6, width - 8, player.mana, player.maxMana, 0x1d85e4);
        drawBar(x + 4, barY + 12, width - 8, player.experience, player.experienceMax, 0xf0e759);
        if (GameCanvas.checkHitArea(x, y, width, 2 * lineSpacing + 14)) {
            GameCanvas.touchKey = 4096;
        }
        GameCanvas game = GameCanvas.instance;
        int rowY = y + 2 * lineSpacing + 16;
        for (int i = 0; player.hasFlag(1) && i < game.teamSize; i++) {
            if (game.memberNames[i] == null || game.memberNames[i].equals("") || game.memberNames[i].equals(player.effectName)) {
                continue;
            }
            drawFramedBox(x, rowY, width - 20, lineSpacing + 14);
            drawTextCentered(join(join(game.memberNames[i], " Lv"), game.memberLevels[i]), x + 4, rowY + 2, GameCanvas.frameCounter / 3 % 2 == 0 ? 0x00ff00 : 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
            drawBar(x + 4, rowY + lineSpacing + 3, width - 28, game.memberHp[i], game.memberMaxHp[i], 0xff0000);
            drawBar(x + 4, rowY + lineSpacing + 8, width - 28, game.memberMp[i], game.memberMaxMp[i], 0x1d85e4);
            rowY += lineSpacing + 16;
        }
        game.drawInfoRows(y + 4);
    }

    private static void drawBar(int x, int y, int width, int value, int max, int color) {
        fillBorderedRect(GameCanvas.graphics, x, y, width, 5, 0x292217, 0x7b7461);
        if (max > 0 && value > 0) {
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.fillRect(x + 1, y + 1, (int) ((long) (width - 2) * Math.min(value, max) / max), 3);
        }
    }

    public final void drawActionBar(Graphics graphics) {
        GameCanvas game = GameCanvas.instance;
        int bank = GameSettings.settingBytes[0] == 0 ? 0 : 8;
        int x = (GameCanvas.screenWidth - 8 * (gridCell + 2)) / 2;
        int y = GameCanvas.screenHeight - lineSpacing - gridCell - 6;
        for (int key = 0; key < 8; key++) {
            int slot = bank + key;
            int cellX = x + key * (gridCell + 2);
            fillBorderedRect(graphics, cellX, y, gridCell, gridCell, 0x292217, 0xccc6ab);
            drawHotkeyIcon(slot, cellX + gridCell / 2, y + gridCell / 2);
            if (game.keyCooldownsLeft != null && game.keyCooldowns != null && slot < game.keyCooldownsLeft.length && game.keyCooldownsLeft[slot] > 0) {
                game.drawCooldownArc(graphics, cellX, y, game.keyCooldownsLeft[slot], Math.max(1, game.keyCooldowns[slot]));
            }
            drawTextCentered(String.valueOf(key + 1), cellX + 2, y + 1, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
            if (GameCanvas.checkHitArea(cellX, y, gridCell, gridCell)) {
                GameCanvas.touchKey = GameCanvas.keyCodes[key];
            }
        }
    }

    public final void drawChatControls() {
        GameCanvas game = GameCanvas.instance;
        int y = GameCanvas.screenHeight - lineSpacing - gridCell - 8;
        if (game.chatPanel != null) {
            y = game.chatPanel.drawPopup(0, y);
            game.chatPanel.drawBubbles(y);
        }
        if (GameCanvas.gameState == 4) {
            drawSoftKeys("Menu", "Menu nhanh");
        }
    }
}
