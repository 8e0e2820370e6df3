/**
 * Global running and paused flags, held as shared static fields.
 */
public final class ScriptState {

    public static boolean running;
    public static boolean paused;
}
