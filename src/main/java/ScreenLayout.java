public interface ScreenLayout {
    int screenWidth = GameCanvas.screenWidth3;
    int screenHeight = GameCanvas.screenWidth2;
    int defaultSize = UiPainter.defaultSpacing;
    int rowHeight = GameCanvas.charHeight + 4;
    int lineHeight = GameCanvas.charHeight + 2;
    byte halfWidth = (byte) (GameCanvas.screenWidth3 / 2);
    int rightEdge = GameCanvas.screenWidth3 - 10;
    int bottomLimit = screenHeight - 20;
}
