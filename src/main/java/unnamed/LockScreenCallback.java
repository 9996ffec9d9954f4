/*
 * Callback for a lock-screen switch, with the name of the class that changed it.
 */
package unnamed;

public interface LockScreenCallback {
    void onLockScreenChanged(boolean isLockScreenEnabled, String fromClassName);
}
