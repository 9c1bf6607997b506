/*
 * Lists the categories from the app database and opens CompanyActivity, either for the tapped
 * category or for all companies. All companies are reached through the search menu item, the
 * search key or a click. The category cursor is queried in onCreate, feeds a CategoryAdapter for
 * the life of the screen and is closed in onDestroy. Creating the screen also hands this activity
 * to the database and starts its update check.
 */
package com.bralevik.ccfree.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bralevik.ccfree.CCFreeApp;
import com.bralevik.ccfree.R;
import com.bralevik.ccfree.adapters.CategoryAdapter;

public class CategoryActivity extends ListActivity implements View.OnClickListener {
    /**
     * Kept so onDestroy can close it; the adapter reads rows from it until then.
     */
    private Cursor categories;

    private void openAllCompanies() {
        Bundle extras = new Bundle();
        // -1 is passed in place of a category id, and no category_name is set, unlike a list
        // click.
        extras.putInt("category_id", -1);

        Intent intent = new Intent(this, CompanyActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    /**
     * Any view this listener is registered on opens all companies.
     */
    public void onClick(View view) {
        openAllCompanies();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_category);

        CCFreeApp app = CCFreeApp.getInstance();

        // getDatabase reuses the same AppDatabase while its file exists, so this and the calls
        // below work on one instance.
        categories = app.getDatabase().queryCategories();
        setListAdapter(new CategoryAdapter(this, R.layout.list_item_category, categories));

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            // Restores a list position passed by the caller. getInt gives 0 for a missing key, so
            // without these extras the list starts at the top.
            int startIndex = extras.getInt("scroll_index");
            int startOffset = extras.getInt("scroll_top");

            this.getListView().setSelectionFromTop(startIndex, startOffset);
        }

        // setActivity comes before startUpdateCheck, so the database already has this activity
        // when the check begins.
        CCFreeApp.getInstance().getDatabase().setActivity(this);
        CCFreeApp.getInstance().getDatabase().startUpdateCheck();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    protected void onDestroy() {
        if (categories != null) {
            categories.close();
            this.categories = null;
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.openAllCompanies();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onListItemClick(ListView parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        // The tag is the holder that CategoryAdapter set in newView and filled in bindView, so it
        // carries the tapped row's id and name.
        CategoryAdapter.CategoryHolder holder = (CategoryAdapter.CategoryHolder) view.getTag();

        if (holder != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", holder.categoryId);
            bundle.putString("category_name", holder.categoryName);

            Intent intent = new Intent(this, CompanyActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));

                return true;

            case R.id.menu_search:
                openAllCompanies();

                return true;

            default:
                return false;
        }
    }
}
