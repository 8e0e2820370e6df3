/**
 * Layout constants computed once from GameCanvas screen and font sizes when the interface first
 * initializes; implementing classes read them unqualified.
 */
public interface ScreenLayout {
    int screenWidth = GameCanvas.screenWidth;
    int screenHeight = GameCanvas.screenHeight;
    int defaultSize = UiPainter.defaultSpacing;
    int rowHeight = GameCanvas.charHeight + 4;
    int lineHeight = GameCanvas.charHeight + 2;
    byte halfWidth = (byte) (GameCanvas.screenWidth / 2);
    int rightEdge = GameCanvas.screenWidth - 10;
    int bottomLimit = screenHeight - 20;
}
