/*
 * Callback interface that passes the clicked view, its position and a swipe-left flag.
 */
package unnamed;

import android.view.View;

public interface WeatherItemClickListener {
    void onItemClicked(View v, int position, boolean isSwipeLeft);
}
