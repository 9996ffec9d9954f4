/*
 * Labels chart points as whole degrees: 21.6 becomes "22°".
 */
package unnamed;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class LineDataSetFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "°";
    }
}
