/*
 * Fills an ad container with one centred white text line at least 250 dp tall, formatted from
 * txt_ad_slot with the unit id; a container that is not a ViewGroup is left as it is.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvinix.weather.v2.pro.R;

/**
 * Ad stand-in: no ad network is reached; the ad slot shows a plain placeholder naming the unit.
 */
public class AdsHelper {
    public static void showNativeAd(View container, String unitId) {
        if (!(container instanceof ViewGroup)) return;
        ViewGroup slot = (ViewGroup) container;
        // Clearing first keeps a single placeholder when the slot is filled again.
        slot.removeAllViews();
        TextView placeholder = new TextView(slot.getContext());
        placeholder.setText(slot.getContext().getString(R.string.txt_ad_slot, unitId));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(0xffffffff);
        placeholder.setMinHeight(DisplayUtils.dpToPx(250));
        slot.addView(placeholder);
    }
}
