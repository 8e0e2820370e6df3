/**
 * Worker for threaded requests: unless status already shows loading text 13 it switches to text 3,
 * then runs DataLoader's current step; a failure puts its message in status and ends the bar at
 * 100.
 */
final class LoadThread
extends Thread {
    public final void run() {
        try {
            if (!DataLoader.status.equals(GameTextResources.loadingTexts[13])) {
                DataLoader.status = GameTextResources.loadingTexts[3];
            }
            DataLoader.advance();
            return;
        }
        catch (Exception e) {
            DataLoader.status = e.getMessage();
            DataLoader.progress = 100;
            return;
        }
    }
}
