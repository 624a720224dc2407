/*
 * Describes one map layer, with its name, optional survey year, tile URL template, zoom range,
 * license, attribution, legends and regions; getDisplayName appends how many years ago the year
 * was, using the stored Context for the format string.
 */
package app.map;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.or.velranor.jisoumaps.tokyo.R;

public class MapInfo {
    private Context context;

    public MapInfo(Context context) {
        this.context = context;
    }

    public String getDisplayName() {
        String displayName = this.name;
        // A year of zero or less means no year is known, so the plain name is returned.
        if (this.year > 0) {
            // 5年刻み
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // Integer division truncates before rounding, so the age is rounded down to a multiple
            // of five: 37 years gives 37 / 5 = 7, then 35.
            int yearsAgo = Math.round((currentYear - this.year) / 5) * 5;
            String yearsAgoFormat = context.getString(R.string.years_ago);
            displayName += " " + String.format(Locale.US, yearsAgoFormat, yearsAgo);
        }
        return displayName;
    }

    public String name;

    public int year;

    public String mapTypeName;

    public String urlTemplate;

    public ZoomRange zoomRange;

    public String license;

    public String attribution;

    public HashMap legends;

    public ArrayList<Region> regions;
}
