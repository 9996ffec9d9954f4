/*
 * Builds a dialog of radio groups, one per display setting, in a scrolling vertical list. Each tap
 * writes the chosen value to Preferences at once, then passes MainActivity's home fragment to that
 * group's hook. The OK button only closes the dialog.
 */
package com.torvinix.weather.weather.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.pro.R;

import java.util.function.Consumer;

import unnamed.BaseFragment;
import unnamed.DisplayUtils;
import unnamed.Preferences;

public class DialogUnitSettings extends DialogFragment {
    private LinearLayout list;

    public static DialogUnitSettings newInstance() {
        return new DialogUnitSettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // list must exist before any addGroup call, because each group appends to it.
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(16);
        list.setPadding(pad, pad / 2, pad, 0);
        // Stored values, the default first; labels null: the values are shown.
        addGroup(R.string.lbl_unit_temperature, "TEMPERATURE_UNIT", new String[]{"C", "F"},
                new String[]{"°C", "°F"}, BaseFragment::onTemperatureUnitChanged);
        // The first array holds the stored strings, which match the WindSpeed constant names; the
        // second holds the labels shown.
        addGroup(R.string.lbl_unit_wind_speed, "WIND_SPEED_UNIT", new String[]{"Kmh", "Ms", "Knot", "Fts", "Mph"},
                new String[]{"km/h", "m/s", "kn", "ft/s", "mph"}, BaseFragment::onWindSpeedUnitChanged);
        addGroup(R.string.lbl_unit_precipitation, "PRECIPITATION_UNIT", new String[]{"mm", "in"},
                null, BaseFragment::onPrecipitationUnitChanged);
        addGroup(R.string.lbl_unit_pressure, "PRESSURE_UNIT", new String[]{"mbar", "hPa", "mmHg", "inHg"},
                null, BaseFragment::onPressureUnitChanged);
        addGroup(R.string.lbl_time_format, "TIME_FORMAT", new String[]{"24h", "12h"},
                null, BaseFragment::onTimeFormatChanged);
        addGroup(R.string.lbl_date_format, "DATE_FORMAT", new String[]{"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd"},
                null, BaseFragment::onDateFormatChanged);
        // Home binds its style's views when it is created, so a new style recreates the screen.
        addGroup(R.string.lbl_home_style, "WEATHER_CIRCLE_STYLE", new String[]{"false", "true"},
                new String[]{getString(R.string.txt_style_classic), getString(R.string.txt_style_circle)}, home -> home.requireActivity().recreate());
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        // The positive button has no listener, so it only dismisses. No path restores earlier
        // values, since each tap has already saved.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.nav_unit_settings)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private void addGroup(int title, String key, String[] values, String[] labels, Consumer<BaseFragment> hook) {
        TextView label = new TextView(getContext());
        label.setText(title);
        list.addView(label);
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        // With nothing stored, values[0] is checked. A stored value outside values leaves every
        // button unchecked.
        String current = Preferences.getInstance().getString(key, values[0]);
        for (int i = 0; i < values.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Each button needs its own id, because RadioGroup.check and the listener's checkedId
            // work by id.
            button.setId(View.generateViewId());
            button.setText((labels == null ? values : labels)[i]);
            // The tag carries the stored value, so the listener saves that value whatever label is
            // shown.
            button.setTag(values[i]);
            group.addView(button);
            if (values[i].equals(current)) {
                // This runs before the listener is set, so the initial selection writes nothing
                // and calls no hook.
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            Preferences.getInstance().putString(key, (String) g.findViewById(checkedId).getTag());
            // The cast expects the dialog to be shown from MainActivity. Once detached, the
            // activity is null and the hook is skipped, though the value is already saved.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && activity.homeFragment != null) {
                hook.accept(activity.homeFragment);
            }
        });
        list.addView(group);
    }
}
