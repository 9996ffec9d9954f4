/*
 * One shared instance shows the full-version dialog with the not-purchased message; its only
 * button, OK, just closes it and nothing else changes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.torvinix.weather.v2.pro.R;

/** Stand-in for the store's purchase flow (not reachable here): nothing unlocks. */
public class ProManager {
    private static final ProManager INSTANCE = new ProManager();

    public static ProManager getInstance() {
        return INSTANCE;
    }

    public void showUpgrade(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.nav_get_full_version)
                .setMessage(R.string.msg_not_purchased)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
