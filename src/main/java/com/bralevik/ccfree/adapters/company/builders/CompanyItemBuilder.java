/*
 * Fills in one company list row: the name text and its style, the status icon, and a legend line.
 * The CPOF, colour and diet methods each append a styled label to a shared LegendTextBuilder in
 * call order, and applyLegend then puts the result in a view. setStatus and withCompanyName write
 * to their views straight away. The legend only grows, so each builder serves one row;
 * CompanyAdapter makes a new one per bind.
 */
package com.bralevik.ccfree.adapters.company.builders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevik.ccfree.R;
import com.bralevik.ccfree.adapters.company.legends.ColorLegend;
import com.bralevik.ccfree.adapters.company.legends.DietLegend;
import com.bralevik.ccfree.adapters.company.legends.VisibilityState;

public class CompanyItemBuilder {
    private String TAG = "BuildCompanyItem";
    private TextView companyView;
    private Context context;
    private LegendTextBuilder legendBuilder;

    public CompanyItemBuilder(Context context, TextView companyView) {
        this.context = context;
        legendBuilder = new LegendTextBuilder(context);
        this.companyView = companyView;
    }

    /**
     * Writes the legend built so far, so call it after the legend methods.
     */
    public void applyLegend(TextView legendView) {
        legendBuilder.into(legendView);
    }

    /**
     * A null or empty CPOF adds nothing to the legend and only logs an error; the chain continues.
     */
    public CompanyItemBuilder withCpof(String cpof) {
        if (cpof != null && !cpof.isEmpty()) {
            legendBuilder.appendStyled(cpof, R.style.LegendCPOF);
        } else {
            Log.e(TAG, "Invalid CPOF!");
        }

        return this;
    }

    /**
     * NON_VEG and VEG append their label in their own style. INVISIBLE adds nothing, so its
     * getLabel, whose resource id is 0, is never called.
     */
    public CompanyItemBuilder withColorLegend(ColorLegend legend) {
        switch (legend) {
            case NON_VEG:
            case VEG:
                legendBuilder.appendStyled(legend.getLabel(context), legend.getStyleRes());

                break;

            case INVISIBLE:
                Log.d(TAG, "Invisible color legend!");

                break;

            default:
                Log.e(TAG, "Invalid color legend!");

                break;
        }

        return this;
    }

    /**
     * Same rule as the colour legend: VEGAN and SOME_VEGAN append a styled label, and INVISIBLE
     * only logs at debug level.
     */
    public CompanyItemBuilder withDietLegend(DietLegend legend) {
        switch (legend) {
            case VEGAN:
            case SOME_VEGAN:
                legendBuilder.appendStyled(legend.getLabel(context), legend.getStyleRes());

                break;

            case INVISIBLE:
                Log.d(TAG, "Invisible legend!");

                break;

            default:
                Log.e(TAG, "Invalid Legend!");

                break;
        }

        return this;
    }

    public CompanyItemBuilder setStatus(
        ImageView statusView,
        VisibilityState state
    ) {
        // VISIBLE shows the icon and makes the name bold with the aqua text colours. INVISIBLE
        // hides the icon but keeps its space in the layout, and sets normal weight and default
        // colours. Both branches set typeface and colour because recycled views would otherwise
        // keep the previous row's style.
        switch (state) {
            case VISIBLE:
                statusView.setVisibility(View.VISIBLE);

                companyView.setTypeface(Typeface.DEFAULT_BOLD);
                companyView.setTextColor(context.getResources().getColorStateList(R.color.aqua_text_selector));

                break;

            case INVISIBLE:
                statusView.setVisibility(View.INVISIBLE);

                companyView.setTypeface(Typeface.DEFAULT);
                companyView.setTextColor(context.getResources().getColorStateList(R.color.text_selector));

                break;

            default:
                Log.e(TAG, "Invalid License!");

                break;
        }

        return this;
    }

    public CompanyItemBuilder withCompanyName(String company) {
        companyView.setText(company);

        return this;
    }
}
