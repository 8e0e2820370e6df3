/**
 * These arrays are shared and mutable; a write through any implementer changes them for all.
 */
public interface GameConstants {

    /**
     * Display presets for GameSettings.settingBytes (one entry per setting,
     * -1 = keep the current value): rows 0-2 are the high / mid / low
     * quality presets chosen by setting 2, row 3 holds the user's values
     * while the settings screen is open.
     */
    byte[][] settingPresets = {
        {-1, -1, 0, -1, 2, -1, -1, 1, -1, 0, 0, 0, 0, 2, -1, -1, -1, 0, 0, -1, -1, -1, -1},
        {-1, -1, 1, -1, 0, -1, -1, 1, -1, 1, 0, 0, 0, 1, -1, -1, -1, 1, 0, -1, -1, -1, -1},
        {-1, -1, 2, -1, 1, -1, -1, 0, -1, 2, 1, 0, 1, 3, -1, -1, -1, 1, 1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };

    /** Basic attack reach in pixels, by sect (stats[0]). */
    int[] attackRanges = {40, 45, 35};

    /** Pause before the next basic attack combo, by sect; passed to GameCanvas.toTicks. */
    int[] attackDelays = {1, 1, 1};
}
