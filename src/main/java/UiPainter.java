import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiPainter implements FontHolder, ScreenLayout, ByteKeys {
    public static byte defaultSpacing = 25, spot = 25, slot = 25, bottomPadding = 26, offset = 18;
    public static byte padding = 13;
    public static int leftMargin = GameCanvas.screenHeight3 - 46;
    public static int fullWidth = GameCanvas.screenHeight3;
    public static byte borderSize = 30;
    public static byte offsetX = 0, offsetForCellY = 5;
    public static short totalBtnWidth = 40, totalBtnHeight = 50;
    public static byte scrollType = 0;
    public static short panelHeight = (short) (GameCanvas.screenHeight3 - 81);
    public static int cxView = GameCanvas.screenWidth3, viewHeight = GameCanvas.screenWidth2;
    public static byte drawPathArrow = 0;
    public static final int[][] CONFIRM_COLORS = {
        {0xf29a64, 0xf4290b},
        {0x64ddff, 0x1d85e4},
        {0xf0e759, 0xf3a607},};
    public static final byte[] TRAIN_OPTION_ORDER = {
        11, 3, 2, 9, 6, 4, 8
    };
    public static int cnt = 0;
    public static int TEXT_COLOR1 = 0xab0605;
    public static int[] TEXT_COLORS = new int[]{
        0x000000, 0xff7200, 0x1ca4ff, 0xffff00, 0x09c400, 0xba00ff, 0xfeb900, 0xf5b01b,
        0x000000, 0x969696, 0xff22d4, 0xfffffe, 0xff0062,
        0xff5116, 0x292217, 0x342d22, 0xdeff00, 0xff0000
    };
    private static byte[] colorsByTrain = new byte[]{
        9, 9, 4, 2, 5, 1, 12,};
    int cntWidth = 60;
    int cntHeight = 60;
    byte nuumExample = 8;
    byte s3 = nuumExample;
    byte s4 = 3;
    byte sasasas = 2;
    int ncsdsad = 4;
    public static int fontScale = 1;
    public static byte lineSpacing = (byte) (GameCanvas.charHeight + 2);
    public boolean visible;
    Widget widget;
    public byte state = 0;

    public final void drawTextBox(int x, int y, String text, int anchor) {
        if (text == null || text.length() <= 0) {
            return;
        }
        int textWidth = PathFinder.stringWidth(text);
        int boxHeight = GameCanvas.charHeight + 4;
        x = ImageUtil.alignX(x, textWidth, anchor);
        y = ImageUtil.alignY(y, textWidth, anchor);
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

    public final int drawIconDefault(int x, int y, int tx, int ty, int bgColor, boolean infourn) {
        return drawBadgedIcon(x, y, tx, ty, bgColor, infourn, -1);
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
            AnimationLoader.setFrameRect(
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
        return tileX / 16 + (tileY / 16) * GameCanvas.boardState.width;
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

    public final void drawPopupMenu(String[] options, int popupX, int popupY, int numC1) {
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
        if (popupX + boxWidth > GameCanvas.screenWidth3) {
            popupX = GameCanvas.screenWidth3 - boxWidth;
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
                    -1);
        }
    }

    public final void drawButton(int cx, int cy, int ids, int align, Image img, char word) {
        cy = cy - 2;
        ImageUtil.drawImageAligned(GameCanvas.graphics, img, align, cx, cy, ids);
        if (word != 0) {
            int cX = cx + img.getWidth() / 2;
            int cY = cy + img.getHeight() / 2 + 1;
            if (ids == (Graphics.BOTTOM | Graphics.RIGHT) || ids == (Graphics.TOP | Graphics.RIGHT)) {
                cX -= img.getWidth() + 2;
            }
            if (align == 2) {
                cX += 2;
            }
            drawSymbol(word, cX, cY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (GameCanvas.checkHitArea(ImageUtil.alignX(cx, img.getWidth(), ids),
                ImageUtil.alignY(cy, img.getHeight(), ids),
                img.getWidth(),
                img.getHeight())) {
            if (word == '*') {
                GameCanvas.activeRegion = 2048;
                return;
            }
            if (word == '#') {
                GameCanvas.activeRegion = 4096;
                return;
            }
            if (align == 2) {
                GameCanvas.activeRegion = 32768;
            } else if (align == 0) {
                GameCanvas.activeRegion = 65536;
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
        int width = GameCanvas.screenWidth3 - (x << 1), height = GameCanvas.charHeight + 4;
        total = total == 0 ? 1 : total;
        int buffarrow = width * current / total - 6;
        if (total == current) {
            buffarrow = width - 6;
        }
        GameCanvas.graphics.setColor(0x000000);
        GameCanvas.graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
        GameCanvas.graphics.setColor(0x828c7e);
        GameCanvas.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        GameCanvas.graphics.setColor(0x13cee1);
        GameCanvas.graphics.fillRect(x + 3, y + 3, buffarrow, height - 5);
        GameCanvas.graphics.setColor(0xffffff);
        drawTextLine(new StringBuffer().append(current).append(" / ").append(total).toString(), x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
    }

    public static void drawMiniBar(int curr, int max) {
        try {
            if (max == 0)
                max = 1;
            int length = curr * 60 / max;
            int startX = GameCanvas.screenWidth3 / 2 - 30, startY = GameCanvas.screenHeight2 - bottomPadding - 75;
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
        String[] lines = PathFinder.wrapText(text, GameCanvas.screenHeight3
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
            int xFrom,
            int xTo,
            int y,
            int width,
            boolean horizontal) {
        if (image == null) {
            return;
        }
        int step =
                horizontal ? image.getWidth() : image.getHeight();
        for (int pos = xTo; pos < xTo + width; pos += step) {
            if (pos + step > xTo + width) {
                if (horizontal) {
                    ImageUtil.drawRegionImage(GameCanvas.graphics,
                            image,
                            0,
                            0,
                            xTo + width - pos,
                            image.getHeight(),
                            xFrom,
                            pos,
                            y,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    ImageUtil.drawRegionImage(GameCanvas.graphics,
                            image,
                            0,
                            0,
                            image.getWidth(),
                            xTo + width - pos,
                            xFrom,
                            pos,
                            y,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                ImageUtil.drawImageAligned(GameCanvas.graphics,
                        image,
                        xFrom,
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
            graphics.getColor();
            PathFinder.drawOutlinedString(graphics,
                    text,
                    x,
                    y,
                    graphics.getColor(),
                    fontScale,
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
    private static byte scrollIndex;
}
