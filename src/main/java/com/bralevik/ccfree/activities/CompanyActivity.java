/*
 * Shows the companies of one category, or of all categories when the category id is -1, and
 * filters them as the user types in a SearchView hosted inside an action mode. Each load closes
 * the previous cursor, runs one of four database queries through CCFreeApp, and sets a fresh
 * CompanyAdapter. Tapping a row reads the phone and website from the row's CompanyHolder tag and
 * offers a call, a website, or both in a list dialog. Dialing opens the dialer, or on a device
 * with no phone type it offers to save the number as a contact instead. The first visible row and
 * its pixel offset are saved under the same keys that onCreate reads from the intent extras.
 */
package com.bralevik.ccfree.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bralevik.ccfree.CCFreeApp;
import com.bralevik.ccfree.R;
import com.bralevik.ccfree.adapters.CompanyAdapter;

import java.util.Objects;

/**
 * Company Activity.
 * List of Companies for a Category.
 */
public class CompanyActivity extends ListActivity implements SearchView.OnQueryTextListener {

    /**
     * Backs the current list adapter; loadCompanies replaces it and onDestroy closes it.
     */
    private Cursor cursor;
    private int categoryId;
    private String categoryName;
    /**
     * Current filter text; null or empty means the unfiltered query is used.
     */
    private String searchString;
    /**
     * Shown as the action mode's custom view, so it is created before the action mode can start in
     * onCreate.
     */
    private SearchView searchView;
    /**
     * Set only when listing all companies, so ending the search also leaves the screen.
     */
    private boolean finishOnClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because startActionMode below calls onCreateActionMode,
        // which needs this view to exist.
        searchView = new SearchView(this);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no category id to load, so the activity ends and onCreate
        // returns before any view setup.
        if(extras == null) {
            finish();
            return;
        }

        setContentView(R.layout.screen_company);

        //A category id of -1 lists all companies and opens the search straight away.
        categoryId = extras.getInt("category_id");
        if(categoryId == -1) {
            getActionBar().setTitle("");
            // For the all-companies list the search opens at once with no title.
            startActionMode(searchActionCallback);
            finishOnClose = true;
        }
        else {
            categoryName = extras.getString("category_name");
            getActionBar().setTitle(categoryName);
        }

        // A plain grey shape as the divider, drawn one pixel high below.
        ShapeDrawable mDivider = new ShapeDrawable();
        mDivider.getPaint().setColor(getResources().getColor(R.color.grey));

        getListView().setDivider(mDivider);
        getListView().setDividerHeight(1);

        searchString = extras.getString("search_string");
        // Loads before the scroll position is restored so the list already has rows to position.
        loadCompanies(categoryId, searchString);

        int index = extras.getInt("scroll_index");
        int top = extras.getInt("scroll_top");
        // If the scroll extras are absent getInt returns 0, which leaves the list at its top.
        getListView().setSelectionFromTop(index, top);

        //Home (former UP) icon.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Search
        int mSearchSrcTextId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // The SearchView's inner text field is found by its framework id name; the lookup can
        // fail, so the result is null-checked.
        TextView mSearchTextView = searchView.findViewById(mSearchSrcTextId);
        if(mSearchTextView != null) {
            mSearchTextView.setTextColor(Color.WHITE);
            mSearchTextView.setHint("");
            mSearchTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        int mCloseButtonId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView mCloseImageView = searchView.findViewById(mCloseButtonId);
        if(mCloseImageView != null) {
            // The close button is hidden and made unclickable, so the search ends only through the
            // action mode's own close.
            mCloseImageView.setImageResource(R.color.transparent);
            mCloseImageView.setClickable(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        closeCursor();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows with no holder tag are ignored.
        CompanyAdapter.CompanyHolder coHolder = (CompanyAdapter.CompanyHolder) v.getTag();
        if(coHolder == null) {
            return;
        }
        // Website only, phone only, or both each get their own dialog; a row with neither does
        // nothing.
        if(TextUtils.isEmpty(coHolder.phoneNumber) && !TextUtils.isEmpty(coHolder.website)) {
            showWebsiteOption(coHolder.nameView.getText().toString(), coHolder.website);
        }
        else if (!TextUtils.isEmpty(coHolder.phoneNumber) && TextUtils.isEmpty(coHolder.website)) {
            showCallOption(coHolder.nameView.getText().toString(), coHolder.phoneNumber);
        }
        else if (!TextUtils.isEmpty(coHolder.phoneNumber) && !TextUtils.isEmpty(coHolder.website)) {
            showContactOptions(coHolder.nameView.getText().toString(), coHolder.phoneNumber, coHolder.website);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                startActionMode(searchActionCallback);
                break;

            case R.id.menu_about:
                startActivity(new Intent(CompanyActivity.this, AboutActivity.class));
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                // Unhandled items return false so the framework can process them.
                return false;
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change of text runs a new query and replaces the adapter.
        searchString = newText;
        loadCompanies(categoryId, searchString);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchView.getWindowToken(), 0);
        // False leaves the default submit handling to the SearchView once the keyboard is hidden.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the first visible position and the top offset in pixels of its view; with no
        // child views the offset is 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        outState.putInt("category_id", categoryId);
        if(!TextUtils.isEmpty(categoryName)) {
            outState.putString("category_name", categoryName);
        }
        outState.putInt("scroll_index", index);
        outState.putInt("scroll_top", top);
        super.onSaveInstanceState(outState);
    }

    private ActionMode.Callback searchActionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setCustomView(searchView);
            searchView.setOnQueryTextListener(CompanyActivity.this);
            searchView.setIconified(false);
            searchView.requestFocus();
            // The keyboard shows a Done action, which arrives as a query submit.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs when the search bar is closed: the all-companies screen finishes, a category
            // screen just clears its query.
            if(finishOnClose) {
                finish();
            }
            else {
                searchView.setQuery("", false);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the action mode menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };

    //Data Stuff
    private void loadCompanies(int categoryId, String searchString) {
        // The old cursor is closed before the new query so only one stays open.
        closeCursor();
        // The category id picks between all companies and one category, and an empty search string
        // picks the plain query over the search query.
        if(categoryId == -1) {
            if(TextUtils.isEmpty(searchString)) {
                cursor = CCFreeApp.getInstance().getDatabase().queryCompanies();
            }
            else {
                cursor = CCFreeApp.getInstance().getDatabase().searchCompanies(searchString);
            }
        }
        else {
            if(TextUtils.isEmpty(searchString)) {
                cursor = CCFreeApp.getInstance().getDatabase().queryCompaniesByCategory(categoryId);
            }
            else {
                cursor = CCFreeApp.getInstance().getDatabase().searchCompaniesByCategory(categoryId, searchString);
            }
        }

        // A new adapter is set on each load, because the cursor is a new object each time.
        setListAdapter(new CompanyAdapter(this,
                R.layout.list_item_company,
                cursor));
    }

    private void closeCursor() {
        if(cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    //Interaction
    private void showContactOptions(final String name, final String number, final String website) {
        CharSequence opts[] = new String[] {
                getString(R.string.call),
                getString(R.string.visit_website)};

        // The index passed to onClick follows the order of opts: 0 is call, 1 is website.
        AlertDialog dialog = createListDialog(name, opts, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //Call
                        dialPhone(name, number);
                        break;

                    case 1:
                        //Website
                        openWebsite(website);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showCallOption(final String name, final String number) {
        CharSequence opts[] = new String[] {
                getString(R.string.call)
        };
        AlertDialog dialog = createListDialog(name, opts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialPhone(name, number);
            }
        });
        dialog.show();
    }

    private void showWebsiteOption(final String name, final String website) {
        CharSequence opts[] = new String[] {
                getString(R.string.visit_website)
        };
        AlertDialog dialog = createListDialog(name, opts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWebsite(website);
            }
        });
        dialog.show();
    }

    private void dialPhone(String name, String number) {
        //Numbers starting with the country code 61 get an international prefix.
        if(number.substring(0, 2).equals("61")) {
            // For example 61312345678 becomes +61312345678 before the tel: URI is built.
            number = "+".concat(number);
        }

        // ACTION_DIAL only fills in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:".concat(number)));
        // A phone type of NONE means the device has no phone radio, so the number is offered as a
        // new contact instead.
        if(Objects.requireNonNull((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType()
                == TelephonyManager.PHONE_TYPE_NONE) {
            promptAddContact(name, number);
        }
        else {
            startActivity(intent);
        }
    }

    private void openWebsite(String website) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, buildWebUri(website));
        startActivity(webIntent);
    }

    private void promptAddContact(final String name, final String number) {
        AlertDialog addDialog = createTwoButtonDialog(name, number,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.add_to_contacts),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the contacts app's insert screen with the name and number filled
                        // in.
                        final Intent addToContacts = new Intent(Intent.ACTION_INSERT);
                        addToContacts.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        addToContacts.putExtra(ContactsContract.Intents.Insert.NAME, name);
                        addToContacts.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                        startActivity(addToContacts);
                    }
                });
        addDialog.show();
    }

    //Dialogs

    private AlertDialog createListDialog(String title, CharSequence[] options, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyActivity.this);
        builder.setTitle(title);
        builder.setItems(options, clickListener);
        AlertDialog alertDialog = builder.create();
        // Tapping outside the list dismisses it without a choice.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    private AlertDialog createTwoButtonDialog(String title, String message,
                                                String negButton, DialogInterface.OnClickListener negClickListener,
                                                 String posButton, DialogInterface.OnClickListener posClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The cancel action is placed on the neutral button slot.
        builder.setNeutralButton(negButton, negClickListener);
        builder.setPositiveButton(posButton, posClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    private Uri buildWebUri(String webAddress) {
        String address = !webAddress.contains("http://") && !webAddress.contains("https://")
                ? "http://".concat(webAddress)
                : webAddress;
        return Uri.parse(address);
    }
}
