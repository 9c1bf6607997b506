/*
 * Binds company rows from a cursor to list items. newView finds the name, legend and status views
 * once and keeps them on a holder in the view's tag. bindView reads the row's columns and hands
 * them to a fresh CompanyItemBuilder. The builder sets the name, the status icon and text style,
 * and a legend built from the CPOF text, the colour code and the diet code.
 */
package com.bralevik.ccfree.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.bralevik.ccfree.R;
import com.bralevik.ccfree.adapters.company.builders.CompanyItemBuilder;
import com.bralevik.ccfree.adapters.company.legends.ColorLegend;
import com.bralevik.ccfree.adapters.company.legends.DietLegend;
import com.bralevik.ccfree.adapters.company.legends.VisibilityState;

public class CompanyAdapter extends ResourceCursorAdapter {
    public CompanyAdapter(
        Context context, int layout, Cursor cursor
    ) {
        super(context, layout, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CompanyHolder holder = (CompanyHolder) view.getTag();
        // A new builder per bind starts each row with an empty legend, so legend text never
        // carries over when a view is recycled for another company.
        CompanyItemBuilder builder = new CompanyItemBuilder(context, holder.nameView);

        String company = cursor.getString(cursor.getColumnIndex("ZNAME"));

        int status = cursor.getInt(cursor.getColumnIndex("ZSTATUS"));

        int color = cursor.getInt(cursor.getColumnIndex("ZCOLORLEGEND"));

        String cpof = cursor.getString(cursor.getColumnIndex("ZLEGENDCPOF"));

        int legend = cursor.getInt(cursor.getColumnIndex("ZLEGEND"));

        // Phone and website are not displayed; they are kept on the holder so the row's view
        // carries them.
        holder.phoneNumber = cursor.getString(cursor.getColumnIndex("ZPHONENUMBER"));
        holder.website = cursor.getString(cursor.getColumnIndex("ZWEBSITE"));

        builder.withCompanyName(company);

        // A ZSTATUS of 0 shows the status icon with a bold name; any other value hides it.
        builder.setStatus(holder.statusView, VisibilityState.fromCode(status));

        // The order of these calls fixes the legend order: CPOF text, then the colour label, then
        // the diet label, each followed by a space.
        builder.withCpof(cpof);

        builder.withColorLegend(ColorLegend.fromCode(color));
        builder.withDietLegend(DietLegend.fromCode(legend));

        // Must come after the legend calls, since it sets the text from what the builder holds at
        // that moment.
        builder.applyLegend(holder.legendView);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        CompanyHolder holder = new CompanyHolder();

        holder.nameView = view.findViewById(R.id.txt_company);
        holder.legendView = view.findViewById(R.id.txt_legend);
        holder.statusView = view.findViewById(R.id.img_status);

        view.setTag(holder);

        return view;
    }

    public static class CompanyHolder {
        public String phoneNumber;
        public String website;

        public TextView nameView;
        public TextView legendView;
        public ImageView statusView;
    }
}
