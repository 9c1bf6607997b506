/*
 * Maps a colour code to one of three legend kinds, each with a label string and text style
 * resource.
 */
package com.bralevik.ccfree.adapters.company.legends;

import android.content.Context;

import com.bralevik.ccfree.R;

public enum ColorLegend {
    /**
     * Label and style are 0 here; CompanyItemBuilder never reads them for INVISIBLE.
     */
    INVISIBLE(0, 0, 0),
    NON_VEG(1, R.string.legend_bp, R.style.LegendNonVegeterian),
    VEG(2, R.string.legend_vt, R.style.LegendVegeterian);

    private int labelRes;
    private int styleRes;

    ColorLegend(int value, int labelRes, int styleRes) {
        this.labelRes = labelRes;
        this.styleRes = styleRes;
    }

    /**
     * 1 gives NON_VEG and 2 gives VEG; any other value, such as 0, 3 or -1, gives INVISIBLE.
     */
    public static ColorLegend fromCode(int value) {
        switch (value) {
            case 1:
                return NON_VEG;
            case 2:
                return VEG;
            default:
                return INVISIBLE;
        }
    }

    public int getStyleRes() {
        return styleRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
