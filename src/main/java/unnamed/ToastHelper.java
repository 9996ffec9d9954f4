/*
 * Shows short toasts with the application context, so no activity is needed; showMessage and show
 * both resolve a string resource first.
 */
package unnamed;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastHelper {

    public static void show(int resId) {
        showText(Utils.getApp().getString(resId));
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showText(String text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
