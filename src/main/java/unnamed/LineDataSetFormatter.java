package unnamed;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels the hourly line's points in whole degrees, e.g. 21°.
 */
public class LineDataSetFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "°";
    }
}
