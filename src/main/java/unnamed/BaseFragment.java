/*
 * Supplies the common fragment lifecycle: onAttach records the host, onCreateView inflates and
 * binds the layout, and onDestroyView releases the bindings. Subclasses give a layout id and
 * initViews. The empty hooks are overridden where a screen reacts to a unit change or a request
 * answer, and the defaults for temperature, time and date redraw the home-screen widgets.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.pro.R;

import java.lang.ref.WeakReference;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates the layout, binds its views through the generated
 * X_ViewBinding class, then hands over to initViews. Unit and format hooks are called by the unit
 * settings dialog; request callbacks by WeatherPresenter.
 */
public abstract class BaseFragment extends Fragment {

    public View rootView;
    public View madView;
    public MainActivity mainActivity;
    /**
     * Both start as empty references, so get() returns null rather than failing before the
     * fragment is attached.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public WeakReference<Context> contextRef = new WeakReference<>(null);
    public Unbinder unbinder;

    public int getLayoutId() {
        return getLayoutResource();
    }

    /**
     * Returns 0 unless overridden; a subclass must override this or getLayoutId with a real
     * layout, since inflating 0 fails.
     */
    public int getLayoutResource() {
        return 0;
    }

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Null when the layout has no mad_view.
        madView = rootView.findViewById(R.id.mad_view);
        // Runs last so the views bound two lines above are ready inside initViews.
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references, which would otherwise outlive the destroyed view.
        unbinder.unbind();
    }

    public void onTemperatureUnitChanged() {
        WeatherUtils.updateWidgets(getContext());
    }

    public void onWindSpeedUnitChanged() {
    }

    public void onPrecipitationUnitChanged() {
    }

    public void onPressureUnitChanged() {
    }

    public void onTimeFormatChanged() {
        WeatherUtils.updateWidgets(getContext());
    }

    public void onDateFormatChanged() {
        WeatherUtils.updateWidgets(getContext());
    }

    public void onSuccess(RequestType requestType, String response, String tag) {
    }

    public void onError(RequestType requestType, int errorNo, String errorDetail) {
    }

    public void onRequestError(RequestError error) {
        WeatherUtils.dismissLoadingDialog();
        ToastHelper.showText(error.getMessage());
    }
}
