/*
 * Starts outside activities for sharing, rating, the publisher's store listing, a problem e-mail
 * and background services. Store links go through openStore, which prefers the store app's market
 * scheme and falls back to its web page. Every activity start goes through start, which adds the
 * task flag when needed and turns a missing handler into a toast.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.torvinix.weather.v2.pro.R;

public class AppUtils {

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.msg_share_app,
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        start(context, Intent.createChooser(send, context.getString(R.string.nav_share)));
    }

    public static void rateApp(Context context, int iconRes) {
        String id = context.getPackageName();
        // Rating asks first; only the positive button leaves the app for the store page of this
        // package.
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(R.string.nav_rate)
                .setMessage(R.string.msg_rate_app)
                .setPositiveButton(R.string.nav_rate, (dialog, which) -> openStore(context, "details?id=" + id, "apps/details?id=" + id))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** publisher is already URL-encoded. */
    public static void openMoreApps(String publisher) {
        openStore(Utils.getApp(), "search?q=pub:" + publisher, "search?q=pub:" + publisher);
    }

    public static void reportProblem(Context context) {
        // The mailto URI carries no address; the subject names app and version, and the body
        // starts with maker, model and Android release followed by a blank line for the user's
        // text.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.msg_report_subject,
                        context.getString(R.string.app_name), com.blankj.utilcode.util.AppUtils.getAppVersionName()))
                .putExtra(Intent.EXTRA_TEXT, Build.MANUFACTURER + " " + Build.MODEL + ", Android "
                        + Build.VERSION.RELEASE + "\n\n");
        start(context, Intent.createChooser(mail, context.getString(R.string.nav_report_problem)));
    }

    public static void startService(Class<?> service) {
        Utils.getApp().startService(new Intent(Utils.getApp(), service));
    }

    private static void openStore(Context context, String marketQuery, String webPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketQuery));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/" + webPath));
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting from a non-activity context, such as the application context openMoreApps
        // passes, requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(R.string.msg_no_app);
        }
    }
}
