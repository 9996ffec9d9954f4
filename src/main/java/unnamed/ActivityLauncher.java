/*
 * Opens an activity by class from anywhere, starting from the top activity or, when there is none,
 * from the application.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

public class ActivityLauncher {

    /**
     * Starts from the top activity when there is one, else from the application as a new task.
     */
    public static void start(Class<?> activity) {
        Context context = ActivityUtils.getTopActivity();
        if (context == null) {
            context = Utils.getApp();
        }
        Intent intent = new Intent(context, activity);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
        // context.
        if (context == Utils.getApp()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
