/*
 * Two shared constants, async and sync, are the only modes, since the constructor is private.
 */
package dorvivio.manager.sim;

public class Mode {
    private final String mode;

    private Mode(String mode) {
        this.mode = mode;
    }

    // create new mode here and initialize
    public static final Mode ASYNC = new Mode("async");
    public static final Mode SYNC = new Mode("sync");

    public boolean isAsync() {
        // Compares the label text, not identity with ASYNC.
        return mode.equals("async");
    }

    public boolean isSync() {
        return mode.equals("sync");
    }

    public String toString() {
        return mode;
    }
}
