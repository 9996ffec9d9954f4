/*
 * Reports whether notifications are allowed for this app, keeping only the application context so
 * an activity passed in is not held.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationSettingsChecker {
    private final Context context;

    public NotificationSettingsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
