package app.launch;

/**
 * Whether this process's launch has been marked (an interact launch or a boot).
 */
public class LaunchState {
    private static volatile boolean marked;

    public static void setMarked(boolean value) {
        marked = value;
    }
}
