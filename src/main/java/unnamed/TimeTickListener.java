/*
 * Callback for views that redraw the displayed current time.
 */
package unnamed;

public interface TimeTickListener {
    void updateCurrentTime();
}
