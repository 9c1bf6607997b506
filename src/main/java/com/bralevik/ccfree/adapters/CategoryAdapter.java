/*
 * Binds category rows from a cursor to list items and keeps each row's id and name on a holder in
 * the view's tag, where CategoryActivity reads them on click.
 */
package com.bralevik.ccfree.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.bralevik.ccfree.R;

public class CategoryAdapter extends ResourceCursorAdapter {
    public CategoryAdapter(
        Context context, int layout, Cursor cursor
    ) {
        super(context, layout, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CategoryHolder holder = (CategoryHolder) view.getTag();

        // The id is read from column 0, so the category query must list the id first; the name
        // comes from the ZNAME column.
        holder.categoryId = cursor.getInt(0);
        holder.categoryName = cursor.getString(cursor.getColumnIndex("ZNAME"));

        holder.nameView.setText(holder.categoryName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView runs only when no recycled view is available; bindView reuses the holder set
        // here for every later row shown in that view.
        View view = super.newView(context, cursor, parent);
        CategoryHolder holder = new CategoryHolder();

        holder.nameView = view.findViewById(R.id.txt_category);

        view.setTag(holder);

        return view;
    }

    public static class CategoryHolder {
        public int categoryId;
        public String categoryName;

        public TextView nameView;
    }
}
