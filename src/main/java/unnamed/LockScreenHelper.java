/*
 * Checks and requests the permission to draw over other apps through one shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class LockScreenHelper {
    private static final LockScreenHelper INSTANCE = new LockScreenHelper();

    public static LockScreenHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system settings screen for this package; NEW_TASK allows any context, and since no
     * result comes back, callers check hasPermission again.
     */
    public void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
