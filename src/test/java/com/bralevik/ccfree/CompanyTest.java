/*
 * Walks the category and company screens over the bundled data. The tests cover which category a
 * row opens, how company rows show status and diet legends, how search filters, what a row click
 * offers, and how the legend enums and view behave. Each test starts a fresh category screen, and
 * openCategory clicks a row and follows its intent to a company screen. Through AppHost.rows, a
 * company row reads as its name, then " | ", then its legend text.
 */
package com.bralevik.ccfree;

import static com.bralevik.ccfree.AppHost.clickRow;
import static com.bralevik.ccfree.AppHost.latestDialog;
import static com.bralevik.ccfree.AppHost.row;
import static com.bralevik.ccfree.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.bralevik.ccfree.activities.AboutActivity;
import com.bralevik.ccfree.activities.CategoryActivity;
import com.bralevik.ccfree.activities.CompanyActivity;
import com.bralevik.ccfree.adapters.company.legends.ColorLegend;
import com.bralevik.ccfree.adapters.company.legends.DietLegend;
import com.bralevik.ccfree.adapters.company.legends.VisibilityState;
import com.bralevik.ccfree.views.LegendView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    private Context app;
    private CategoryActivity categories;

    @Before
    public void openCategories() {
        app = RuntimeEnvironment.getApplication();
        // AppHost.start drains background tasks and the looper, so the list is filled before any
        // test reads it.
        categories = (CategoryActivity) AppHost.start(new Intent(app, CategoryActivity.class));
    }

    /** Opens the category at the given row of the category screen. */
    private CompanyActivity openCategory(int row) {
        // row is a list position, not a category id: row 0 carries category id 1.
        clickRow(categories.getListView(), row);
        return (CompanyActivity) AppHost.follow(categories);
    }

    @Test
    public void categoryRowOpensItsCompaniesInNameOrder() {
        clickRow(categories.getListView(), 0);
        // Peeking leaves the intent queued, so follow below can still open it.
        Intent opened = shadowOf(categories).peekNextStartedActivity();
        assertEquals(1, opened.getIntExtra("category_id", 0));
        assertEquals("Cosmetics", opened.getStringExtra("category_name"));

        CompanyActivity screen = (CompanyActivity) AppHost.follow(categories);
        assertEquals("Cosmetics", screen.getActionBar().getTitle());
        // The order ignores case: "bright" sorts between "Acme" and "Zest", whereas a
        // case-sensitive order would put it last.
        assertEquals(Arrays.asList("Acme Soap Works | CPOF Vegetarian Vegan", "bright Leaf Beauty | By-products Some vegan",
                "Zest Naturals | CPOF Some vegan"), rows(screen.getListView()));
    }

    @Test
    public void companyRowShowsStatusAndStyledLegend() {
        CompanyActivity screen = openCategory(0);
        View active = row(screen.getListView(), 0);
        TextView name = active.findViewById(R.id.txt_company);
        // Row 0 is the active form: status icon shown, bold name and the aqua selector color. Row
        // 1 keeps its icon INVISIBLE rather than GONE, so the icon still takes its space.
        assertEquals(View.VISIBLE, active.findViewById(R.id.img_status).getVisibility());
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
        assertEquals(app.getColorStateList(R.color.aqua_text_selector).getDefaultColor(), name.getCurrentTextColor());
        Spanned legend = (Spanned) ((TextView) active.findViewById(R.id.txt_legend)).getText();
        TextAppearanceSpan[] spans = legend.getSpans(0, legend.length(), TextAppearanceSpan.class);
        // Each legend word gets its own span, so three words give three spans. The text ends with
        // a space after the last word.
        assertEquals(3, spans.length);
        assertEquals("CPOF", legend.subSequence(legend.getSpanStart(spans[0]), legend.getSpanEnd(spans[0])).toString());
        assertEquals("Vegan", legend.subSequence(legend.getSpanStart(spans[2]), legend.getSpanEnd(spans[2])).toString());
        assertEquals("CPOF Vegetarian Vegan ", legend.toString());

        View plain = row(screen.getListView(), 1);
        name = plain.findViewById(R.id.txt_company);
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.img_status).getVisibility());
        assertEquals(Typeface.NORMAL, name.getTypeface().getStyle());
        assertEquals(app.getColorStateList(R.color.text_selector).getDefaultColor(), name.getCurrentTextColor());
        assertEquals("By-products Some vegan ", ((TextView) plain.findViewById(R.id.txt_legend)).getText().toString());
    }

    @Test
    public void companyWithNoLegendCodesShowsNoLegend() {
        CompanyActivity screen = openCategory(1);
        assertEquals("Calm Hair Co", rows(screen.getListView()).get(0));
        // A company with no legend codes has empty legend text, so its row reads as the bare name
        // with no separator.
        assertEquals("", ((TextView) row(screen.getListView(), 0).findViewById(R.id.txt_legend)).getText().toString());
    }

    private SearchView search(Activity screen) {
        // The search view sits in the window decor, not in the list content, so the search starts
        // from the decor view.
        return AppHost.find(screen.getWindow().getDecorView(), SearchView.class);
    }

    private void closeSearch(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The close button is a framework view, found through its android id name. Clicking it
        // ends the search action mode.
        root.findViewById(root.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAllFromHeaderKeyAndMenuFiltersAllCompanies() {
        // The first child of the list's parent acts as the search-all entry. This entry, the
        // search key and the search menu item each start the company screen with category id -1.
        // Each getNextStartedActivity removes its intent, so each check sees only its own.
        ViewGroup content = (ViewGroup) categories.getListView().getParent();
        content.getChildAt(0).performClick();
        assertEquals(-1, shadowOf(categories).getNextStartedActivity().getIntExtra("category_id", 0));
        categories.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        assertEquals(-1, shadowOf(categories).getNextStartedActivity().getIntExtra("category_id", 0));
        shadowOf(categories).clickMenuItem(R.id.menu_search);

        CompanyActivity screen = (CompanyActivity) AppHost.follow(categories);
        // The list shows all six companies across the categories before any filter is applied.
        assertEquals(6, screen.getListView().getAdapter().getCount());
        SearchView search = search(screen);
        // Matching finds the text anywhere in the name, ignoring case: "lea" hits "Leaf" and
        // "Clean".
        search.setQuery("lea", false);
        assertEquals(Arrays.asList("bright Leaf Beauty | By-products Some vegan", "Evergreen Clean | By-products"),
                rows(screen.getListView()));

        // A screen opened to search all companies finishes when search closes. In a category,
        // closing only clears the filter, as the next test shows.
        closeSearch(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchInCategoryFiltersItAndClosingRestoresIt() {
        CompanyActivity screen = openCategory(0);
        // A category screen has no search view until the menu item opens it.
        assertNull(search(screen));
        shadowOf(screen).clickMenuItem(R.id.menu_search);
        search(screen).setQuery("z", false);
        assertEquals(Arrays.asList("Zest Naturals | CPOF Some vegan"), rows(screen.getListView()));

        closeSearch(screen);
        // Closing clears the query and restores all three rows, and the screen stays open.
        assertEquals("", search(screen).getQuery().toString());
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void rowOffersCallWebsiteBothOrNothing() {
        CompanyActivity cosmetics = openCategory(0);
        clickRow(cosmetics.getListView(), 0);
        ShadowAlertDialog both = shadowOf(latestDialog());
        assertEquals("Acme Soap Works", both.getTitle());
        assertEquals(2, both.getItems().length);
        both.clickOnItem(0);
        Intent dial = shadowOf(cosmetics).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+61255501234", dial.getDataString());
        clickRow(cosmetics.getListView(), 0);
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("http://www.acme-soap.example", shadowOf(cosmetics).getNextStartedActivity().getDataString());

        clickRow(cosmetics.getListView(), 1);
        assertEquals(Arrays.asList(app.getString(R.string.visit_website)), Arrays.asList(shadowOf(latestDialog()).getItems()));
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("https://brightleaf.example", shadowOf(cosmetics).getNextStartedActivity().getDataString());

        cosmetics.finish();
        CompanyActivity hair = openCategory(1);
        clickRow(hair.getListView(), 0);
        assertEquals(Arrays.asList(app.getString(R.string.call)), Arrays.asList(shadowOf(latestDialog()).getItems()));
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("tel:0355501111", shadowOf(hair).getNextStartedActivity().getDataString());

        hair.finish();
        CompanyActivity pets = openCategory(3);
        clickRow(pets.getListView(), 0);
        // latestDialog is null both when no dialog was made and when the earlier ones were
        // dismissed, so this shows that no dialog is up.
        assertNull(latestDialog());
    }

    @Test
    public void callWithoutPhoneOffersToAddContact() {
        // Without a phone type, choosing call shows the number in a dialog whose positive button
        // adds a contact, as on the about screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        CompanyActivity hair = openCategory(1);
        clickRow(hair.getListView(), 0);
        shadowOf(latestDialog()).clickOnItem(0);

        assertEquals("0355501111", shadowOf(latestDialog()).getMessage());
        AppHost.clickButton(latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        Intent insert = shadowOf(hair).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Calm Hair Co", insert.getStringExtra("name"));
        assertEquals("0355501111", insert.getStringExtra("phone"));
    }

    @Test
    public void aboutFromBothScreensAndHomeClosesCompanies() {
        shadowOf(categories).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

        CompanyActivity screen = openCategory(0);
        shadowOf(screen).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codesOutsideTheLegendsAreInvisible() {
        // -1, 0 and 3 all map to INVISIBLE in both legends, and -1 does the same for the
        // visibility state.
        for (int code : new int[] {-1, 0, 3}) {
            assertEquals(ColorLegend.INVISIBLE, ColorLegend.fromCode(code));
            assertEquals(DietLegend.INVISIBLE, DietLegend.fromCode(code));
        }
        assertEquals(VisibilityState.INVISIBLE, VisibilityState.fromCode(-1));
    }

    @Test
    public void legendViewShowsTypeOrHidesForNone() {
        // The view is built with a null attribute set, as happens when it is created in code
        // rather than inflated.
        LegendView view = new LegendView(app, null);
        view.setLegend(LegendView.LegendType.VEGETARIAN);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Vegetarian", view.getText().toString());
        assertEquals(app.getColor(R.color.legend_green), view.getCurrentTextColor());
        // Vegetarian uses the green legend color, while CPOF uses the default color.
        view.setLegend(LegendView.LegendType.CPOF);
        assertEquals(app.getColor(R.color.legend_default), view.getCurrentTextColor());

        // NONE hides the view with GONE, so it takes no space.
        view.setLegend(LegendView.LegendType.NONE);
        assertEquals(View.GONE, view.getVisibility());
    }
}
