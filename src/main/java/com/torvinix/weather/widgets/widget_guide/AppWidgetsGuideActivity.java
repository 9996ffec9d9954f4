/*
 * Shows the widgets guide, a fixed layout and title with no state or input handling.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvinix.weather.v2.pro.R;

public class AppWidgetsGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_guide);
        setTitle(R.string.nav_weather_widgets);
    }
}
