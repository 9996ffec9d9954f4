/*
 * Callback for a tapped view, told whether the tap was a left swipe.
 */
package unnamed;

import android.view.View;

public interface WeatherViewClickListener {
    void onViewClicked(View v, boolean isSwipeLeft);
}
