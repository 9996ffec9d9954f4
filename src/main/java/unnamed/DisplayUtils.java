/*
 * Rounds dp times screen density to whole pixels: 250 dp at density 2.0 gives 500.
 */
package unnamed;

import com.blankj.utilcode.util.Utils;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Utils.getApp().getResources().getDisplayMetrics().density);
    }
}
