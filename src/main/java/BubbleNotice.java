/*
 * Turns a short server string into a timed notice that shows either an icon cell with a number or
 * a plain text line, right-aligned against the view width. ttl is counted down by
 * ChatPanel.update, and draw renders one notice at a given y.
 */
import javax.microedition.lcdui.Image;

final class BubbleNotice {
    private int x;
    private int kind;
    private int value;
    int ttl;
    private String text;

    BubbleNotice(ChatPanel panel, String data) {
        this.x = GameCanvas.viewWidth - PathFinder.stringWidth(data);
        // The text before the first character with code 93 is the kind. A kind of -1 keeps the
        // rest as text; any other kind needs the rest to parse as an integer.
        int separator = data.indexOf(93);
        this.kind = Integer.parseInt(data.substring(0, separator));
        if (this.kind != -1) {
            this.value = Integer.parseInt(data.substring(separator + 1));
        } else {
            this.text = data.substring(separator + 1);
        }

        this.ttl = GameCanvas.toTicks(2);
    }

    static void draw(BubbleNotice notice, int y) {
        if (notice.kind != -1) {
            Image icons = GameCanvas.getIcon(67);
            int iconWidth = icons.getWidth() / 7;
            int iconHeight = icons.getHeight();
            ImageUtil.drawRegionImage(GameCanvas.graphics, icons, notice.kind * iconWidth, 0, iconWidth, iconHeight, 0, notice.x - iconWidth - 5, y + iconHeight, 36);
            Image digits = GameCanvas.getIcon(41);
            ImageUtil.drawNumber(GameCanvas.graphics, digits, notice.value, notice.x, y + (iconHeight - digits.getHeight()) / 2, digits.getWidth() / 10, 20);
        } else {
            UiPainter.drawTextCentered(notice.text, notice.x + 5, y, 16777215, 0, 20);
        }

    }
}
