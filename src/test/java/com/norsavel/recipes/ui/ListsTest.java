/*
 * Drives the main screen's pager lists and RecipesListActivity under Robolectric on data written
 * through Screens.put, then checks what a user would see: row order, visible views, the intents
 * taps start, the ad counter, logged ad events and the SQLite favorites. Each test must put its
 * data before page() or list() builds a screen, and then tap rows through tap(), which lets the
 * app's posted reads run before anything is checked. The consent and ads fields are read by page()
 * and list(), so a test that changes them must do so before building a screen. Logs are cleared
 * before each test so that insights() and logs() see only that test's events.
 */
package com.norsavel.recipes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.auth.FirebaseAuth;
import com.norsavel.recipes.App;
import com.norsavel.recipes.FragmentListPagerAdapter;
import com.norsavel.recipes.MainActivity;
import com.norsavel.recipes.R;
import com.norsavel.recipes.RecipeDetailsActivity;
import com.norsavel.recipes.Screens;
import com.norsavel.recipes.favorite.FavoritesStore;
import com.xom.kinesis.event.Insights;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The category, recent, chef and recipe lists, and the interstitial counter, walked as a user
 * would on data put into the database replacement. Each list is read through the app's own queries, so these tests
 * also pin the ordering and filter rules they rest on: integer keys in numeric order ("1", "2",
 * "10"), equalTo on a number matching stored whole numbers, and the title-prefix range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // tall enough that every row of these small lists is laid out
public class ListsTest {

    /**
     * The screen name carried by RecipesListActivity's insight events, used to build the expected
     * event strings.
     */
    private static final String SCREEN = RecipesListActivity.class.getName();

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;
    /** The user's ad choice: the consent status for the main screen, and the "ads" value it writes. */
    private ConsentStatus consent = ConsentStatus.PERSONALIZED;
    private String ads = "p";

    @Before
    public void cleanStart() {
        // Screens is reset first, so data put by an earlier test cannot show up in this test's
        // lists.
        Screens.reset();
        ShadowLog.clear();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    // Categories

    @Test
    public void categoriesAreListedInKeyOrderAndATapOpensThatCategorysRecipes() {
        // Map.of has no defined iteration order, so the order of the rows can come only from the
        // app's query, not from the order in which the entries were put.
        Screens.put("Categories", Map.of(
                "10", Map.of("i", "cakes.jpg", "t", "Cakes"),
                "2", Map.of("i", "soups.jpg", "t", "Soups"),
                "1", Map.of("i", "salads.jpg", "t", "Salads")));
        RecyclerView list = page(0);

        // Keys "1", "2", "10" in numeric order; as text "10" would come before "2".
        assertEquals(Arrays.asList("Salads", "Soups", "Cakes"), titles(list));
        // The no-data image is hidden once the list has rows.
        assertEquals(View.GONE, noData(list).getVisibility());

        // Position 2 is the "Cakes" row, so the opened list must carry its key "10" as "p" and its
        // title.
        tap(list, 2, R.id.item);
        Intent opened = started();
        assertEquals(RecipesListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10", opened.getStringExtra("p"));
        assertEquals("Cakes", opened.getStringExtra("title"));
    }

    @Test
    public void noCategoriesShowsTheNoDataImage() {
        // No categories were put, so the Home list stays empty and its no-data image is shown.
        assertEquals(View.VISIBLE, noData(page(0)).getVisibility());
    }

    @Test
    public void offlineACategoryTapOnlyShowsCheckInternet() {
        Screens.put("Categories", Map.of("1", Map.of("i", "salads.jpg", "t", "Salads")));
        RecyclerView list = page(0);
        // The network is dropped only after page() has loaded the rows, so the tap itself is the
        // only thing that runs offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(list, 0, R.id.item);

        assertEquals(app.getString(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The counter is still 1, its value once the main screen starts, so an offline tap is not
        // counted.
        assertEquals(1, counter());
    }

    // Interstitial counter and ad events

    @Test
    public void everyThirdCategoryTapShowsTheInterstitialAndOpensTheListWhenItCloses() {
        Screens.put("Categories", Map.of("1", Map.of("i", "salads.jpg", "t", "Salads")));
        RecyclerView list = page(0);
        // mInterstitialAd is static on HomeFragment, so the ad loaded while the page was built can
        // be checked without reaching the fragment.
        assertTrue(HomeFragment.mInterstitialAd.isLoaded());
        assertEquals(1, counter());
        String home = HomeFragment.class.getName();

        // Taps that move the counter from 1 to 2 and from 2 to 3 open the list at once and log no
        // ad events apart from the filtered "ad Filled" ones.
        for (int expected = 2; expected <= 3; expected++) {
            tap(list, 0, R.id.item);
            assertEquals(expected, counter());
            assertEquals("1", started().getStringExtra("p"));
            assertEquals(Arrays.asList(), adsShown());
        }

        // With the counter at 3 this tap shows the ad and wraps the counter back to 1; the click
        // is made directly so no posted work has run yet when the checks below are made.
        row(list, 0).findViewById(R.id.item).performClick(); // the third tap, before any read runs
        assertEquals(1, counter());
        // The shown and closed events are already logged, in that order and under HomeFragment's
        // name, before any posted work runs.
        assertEquals(Arrays.asList(
                "227 {type=INTERSTITIAL, message= ad Displayed, screen=" + home + "}",
                "225 {type=INTERSTITIAL, message= ad closed, screen=" + home + "}"), adsShown());
        // Nothing has been started yet; the list opens only once laidOut runs the main looper.
        assertNull(started());
        laidOut(list);
        assertEquals("1", started().getStringExtra("p")); // opened once the ad has closed
    }

    @Test
    public void theInterstitialThatFollowsAShownOneIsAsTheUserChose() {
        // Both values are set before any screen is built, because page() reads consent and list()
        // writes ads.
        consent = ConsentStatus.NON_PERSONALIZED;
        ads = "n";
        Screens.put("Categories", Map.of("1", Map.of("i", "salads.jpg", "t", "Salads")));
        Screens.put("Chefs", Map.of("1", Map.of("i", "ana.jpg", "t", "Ana")));
        putRecipes("c", 1);
        // The Home, Recent and Chefs pages, plus a recipe list for category "1", so one ad load
        // per kind of list is covered.
        List<RecyclerView> lists = Arrays.asList(page(0), page(1), page(2),
                (RecyclerView) list(new Intent().putExtra("p", "1")).findViewById(R.id.list));

        for (RecyclerView list : lists) {
            ((App) app).setAdCounter(3);
            tap(list, 0, row(list, 0).findViewById(R.id.item) != null ? R.id.item : 0); // the card, or the row itself
            assertEquals(1, counter()); // the ad was shown and has closed
        }
        // distinct() folds the repeated loads into one message, so every interstitial request
        // logged had npa=1 and none was personalized.
        assertEquals(List.of("loadAd Bundle[{npa=1}]"), logs("InterstitialAd").stream().distinct().toList()); // none personalized
    }

    @Test
    public void listsThatAreGoneStopFollowingTheDatabase() {
        // The pager is reached through the root view, since page() returns only the list.
        ViewPager pager = page(1).getRootView().findViewById(R.id.viewpager); // pages 0, 1 and 2 are made
        List<RecyclerView.Adapter<?>> gone = new ArrayList<>();
        for (int n = 0; n <= 2; n++) {
            View page = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(n).getView();
            gone.add(((RecyclerView) page.findViewById(R.id.list)).getAdapter());
        }
        // The adapters were collected before this jump, so the test keeps them after their pages
        // are gone.
        pager.setCurrentItem(4, false); // leaves only pages 3 and 4
        ActivityController<RecipesListActivity> screen = Robolectric.buildActivity(RecipesListActivity.class,
                new Intent(app, RecipesListActivity.class).putExtra("p", "1")).setup();
        // The adapter is read before destroy() so its listener can be checked afterwards.
        gone.add(screen.get().firebaseRecyclerAdapter);
        screen.destroy();

        // Data is put only after every screen is gone; any adapter still following its query would
        // get rows from it.
        Screens.put("Categories", Map.of("1", Map.of("i", "salads.jpg", "t", "Salads")));
        Screens.put("Chefs", Map.of("1", Map.of("i", "ana.jpg", "t", "Ana")));
        putRecipes("c", 1);
        for (RecyclerView.Adapter<?> adapter : gone) {
            // A count of 0 holds only if cleanup removed that adapter's listener.
            assertEquals(0, adapter.getItemCount());
        }
    }

    // Recent recipes

    @Test
    public void recentRecipesNewestFirstWithStarsAFavoriteHeartAndDetails() {
        // recipe(title, category, chef, stars, ratings): the stars value is a total over the
        // ratings count.
        Screens.put("Recipes", Map.of(
                "1", recipe("Soup", 1, 1, 14, 4),
                "2", recipe("Pasta", 1, 1, 0, 0),
                "10", recipe("Cake", 2, 1, 5, 1)));
        RecyclerView list = page(1);

        // Newest first means keys in descending numeric order: "10", "2", "1", giving Cake, Pasta
        // and Soup.
        assertEquals(Arrays.asList("Cake", "Pasta", "Soup"), titles(list));
        // Cake has 5 stars over 1 rating, so 5 / 1 = 5.0.
        assertEquals(5f, stars(list, 0).getRating(), 0f);
        // Pasta has 0 ratings, so its stars are hidden instead of showing a division by zero.
        assertEquals(View.GONE, stars(list, 1).getVisibility());
        // Soup has 14 stars over 4 ratings, so 14 / 4 = 3.5.
        assertEquals(3.5f, stars(list, 2).getRating(), 0f);

        // The first heart tap adds a favorite row (name, images, key) and stores the key under
        // "favorite" plus the title.
        tap(list, 0, R.id.favorite);
        assertEquals(Arrays.asList("Cake|Cake1.jpg,Cake2.jpg|10"), favorites());
        assertEquals("10", preferences.getString("favoriteCake", null));
        assertEquals(app.getString(R.string.addfavorite), snackbar(list));
        tap(list, 0, R.id.favorite);
        assertEquals(Arrays.asList(), favorites());
        // Removing a favorite leaves the preference set to "", not absent.
        assertEquals("", preferences.getString("favoriteCake", null));
        assertEquals(app.getString(R.string.removefavorite), snackbar(list));

        // The row itself is tapped, not a view inside it; rating and count reach the details
        // screen as strings.
        tap(list, 2, 0);
        assertDetails(started(), "1", "Soup", "14", "4");
    }

    // Chefs

    @Test
    public void chefsInTwoColumnsAndATapOpensTheChefsRecipes() {
        Screens.put("Chefs", Map.of(
                "1", Map.of("i", "ana.jpg", "t", "Ana"),
                "2", Map.of("i", "bo.jpg", "t", "Bo"),
                "3", Map.of("i", "cy.jpg", "t", "Cy")));
        RecyclerView list = page(2);

        assertEquals(Arrays.asList("Ana", "Bo", "Cy"), titles(list));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Rows 0 and 1 share one line of the two-column grid, and row 2 starts the next line.
        assertEquals(row(list, 0).getTop(), row(list, 1).getTop());
        assertTrue(row(list, 2).getTop() > row(list, 0).getTop());

        // Position 1 is Bo; the chef's key "2" is passed as the int extra chef_id, not as a
        // string.
        tap(list, 1, R.id.item);
        Intent opened = started();
        assertEquals(RecipesListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("chef", opened.getStringExtra("orderBy"));
        assertEquals("Bo", opened.getStringExtra("chef_name"));
        assertEquals(2, opened.getIntExtra("chef_id", -1));
        assertEquals("bo.jpg", opened.getStringExtra("image_url"));
    }

    // Recipe list

    @Test
    public void aCategoryListShowsItsRecipesNewestFirstAndEachRowActsOnItsOwnRecipe() {
        // Keys 0 to 4 get categories 1, 2, 1.0, 3 and 2, so equalTo on category 1 matches keys 0
        // and 2, shown newest first as R2 and R0.
        putRecipes("c", 1, 2, 1.0, 3, 2); // 1.0 is stored as the whole number 1
        RecipesListActivity screen = list(new Intent().putExtra("p", "1").putExtra("title", "Soups"));
        RecyclerView list = screen.findViewById(R.id.list);

        assertEquals("Soups", screen.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("R2", "R0"), titles(list));
        // containsAll, because the screen may log other events as well.
        assertTrue(insights().containsAll(Arrays.asList(
                "222 {type=BANNER, message= ad Filled, screen=" + SCREEN + "}",
                "222 {type=INTERSTITIAL, message= ad Filled, screen=" + SCREEN + "}")));

        // The heart on the first row saves recipe 2, not the fifth key of all Recipes.
        tap(list, 0, R.id.favorite);
        // The row's own key "2" is stored, with the images built from R2's title.
        assertEquals(Arrays.asList("R2|R21.jpg,R22.jpg|2"), favorites());
        assertEquals("2", preferences.getString("favoriteR2", null));

        // Row 1 is R0: key "0", rated 10 over 2 by putRecipes.
        tap(list, 1, 0);
        assertDetails(started(), "0", "R0", "10", "2");

        // The action bar's home button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChefListShowsThatChefsRecipesNewestFirst() {
        // Keys 0 to 4 get chefs 2, 1, 2, 2 and 3, so chef 2 matches keys 0, 2 and 3, shown newest
        // first as R3, R2 and R0.
        putRecipes("cn", 2, 1, 2, 2, 3);
        // chef_id is an int here, as the Chefs page puts it.
        Intent chef = new Intent().putExtra("image_url", "bo.jpg").putExtra("chef_name", "Bo")
                .putExtra("chef_id", 2).putExtra("orderBy", "chef");
        RecipesListActivity screen = list(chef);
        RecyclerView list = screen.findViewById(R.id.list);

        assertEquals("Bo", screen.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("R3", "R2", "R0"), titles(list));

        tap(list, 1, R.id.favorite); // the second row shows recipe 2 (the fourth key of all Recipes is 3)
        assertEquals(Arrays.asList("R2|R21.jpg,R22.jpg|2"), favorites());

        // Row 2 is R0, the oldest of Bo's recipes.
        tap(list, 2, 0);
        assertDetails(started(), "0", "R0", "10", "2");
    }

    @Test
    public void aSearchListsTheTitlesStartingWithTheQuery() {
        Screens.put("Recipes", Map.of(
                "0", recipe("Pasta", 1, 1, 0, 0),
                "1", recipe("Soup", 1, 1, 0, 0),
                "2", recipe("Pancakes", 1, 1, 0, 0),
                "3", recipe("pastry", 1, 1, 0, 0),
                "4", recipe("Pa", 1, 1, 0, 0)));
        RecipesListActivity screen = list(new Intent().putExtra("queryText", "Pa"));
        RecyclerView list = screen.findViewById(R.id.list);

        // The title is the search-result string, a space, then the query.
        assertEquals(app.getString(R.string.searchResulte) + " Pa", screen.getSupportActionBar().getTitle());
        // The range "Pa" .. "Pa\uf8ff" by title, shown last title first.
        assertEquals(Arrays.asList("Pasta", "Pancakes", "Pa"), titles(list));

        // Row 1 is Pancakes, key "2".
        tap(list, 1, 0);
        assertDetails(started(), "2", "Pancakes", "0", "0");
    }

    // The app as the user reaches it

    /**
     * Starts MainActivity as a signed-in user who chose personalized ads, selects page n of its
     * pager (0 Home, 1 Recent, 2 Chefs) and returns that page's list.
     */
    private RecyclerView page(int n) {
        // Consent is set before MainActivity is built, since it is read as the screen starts.
        ConsentInformation.getInstance(app).setConsentStatus(consent);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // No animation, so page n is current at once.
        pager.setCurrentItem(n, false);
        // Lets the page's reads run before its view and list are taken.
        Screens.idle();
        View page = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(n).getView();
        return laidOut(page.findViewById(R.id.list));
    }

    /** Starts RecipesListActivity with the extras the app puts, "ads" as MainActivity wrote it. */
    private RecipesListActivity list(Intent extras) {
        // commit writes before it returns, so the preference is in place before the activity reads
        // it.
        preferences.edit().putString("ads", ads).commit();
        extras.setClass(app, RecipesListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RecipesListActivity screen = Robolectric.buildActivity(RecipesListActivity.class, extras).setup().get();
        laidOut(screen.findViewById(R.id.list));
        return screen;
    }

    /** Lets posted reads and ad callbacks run and a frame pass, so every row is bound and placed. */
    private static RecyclerView laidOut(RecyclerView list) {
        Screens.idle();
        // Moves the main looper 100 ms ahead, running messages posted with short delays, such as
        // ad callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so itemView
        // would throw; the tall screen qualifier keeps every row of these lists laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view with this id on the row (0: the row itself), then lets the app's reads run. */
    private static void tap(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        laidOut(list);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads every row the adapter reports, so an extra or missing row changes the list and
        // fails the comparison.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    private static RatingBar stars(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.rating);
    }

    private static View noData(RecyclerView list) {
        // The no-data image is looked up in the list's parent, next to the list.
        return ((View) list.getParent()).findViewById(R.id.noData);
    }

    private static String snackbar(RecyclerView list) {
        // The Material library's own id for a snackbar's text, looked up from the root view.
        TextView text = list.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    /** The next screen the app started, or null. */
    private Intent started() {
        // Each call takes the intent off Robolectric's queue, so a second call gives the next
        // started screen or null.
        return shadowOf(app).getNextStartedActivity();
    }

    private int counter() {
        return ((App) app).getAdCounter();
    }

    /** The insight events logged so far. */
    private static List<String> insights() {
        return logs(Insights.TAG);
    }

    /** The messages logged so far under the tag. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The insight events other than "ad Filled" (222), which every screen's ad load sends. */
    private static List<String> adsShown() {
        List<String> events = insights();
        // logs() returns a new list, so removing from it leaves the recorded logs untouched.
        events.removeIf(event -> event.startsWith("222 "));
        return events;
    }

    /** The SQLite favorites, each as name|url|key. */
    private List<String> favorites() {
        // The store is closed only after try-with-resources has closed the cursor.
        FavoritesStore store = new FavoritesStore(app).open();
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = store.getAll()) {
            while (cursor.moveToNext()) {
                // Columns 1 to 3 are read; column 0 is left out of the string.
                rows.add(cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
            }
        }
        store.close();
        return rows;
    }

    /**
     * Each expected extra follows from recipe(), which builds every field from the title.
     */
    private static void assertDetails(Intent opened, String key, String title, String rating, String count) {
        assertEquals(RecipeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(key, opened.getStringExtra("p"));
        assertEquals(title, opened.getStringExtra("title"));
        assertEquals(title + "1.jpg," + title + "2.jpg", opened.getStringExtra("image_url"));
        assertEquals(title + " ingredients", opened.getStringExtra("ingredients"));
        assertEquals(title + " directions", opened.getStringExtra("direction"));
        assertEquals(title + "-video", opened.getStringExtra("video_url"));
        assertEquals(rating, opened.getStringExtra("rating"));
        assertEquals(count, opened.getStringExtra("num_rating"));
    }

    // Data

    private static Map<String, Object> recipe(String title, Object category, Object chef, int stars, int ratings) {
        // Every field value except category, chef and ratings is built from the title, so
        // assertDetails can predict each one from the title alone.
        return Map.of("t", title, "i", title + "1.jpg," + title + "2.jpg", "ing", title + " ingredients",
                "dir", title + " directions", "v", title + "-video", "c", category, "cn", chef,
                "r", stars, "nr", ratings);
    }

    /** Recipes "0", "1", ... titled R0, R1, ..., rated 10 over 2, with these values of field (c or cn) in key order. */
    private static void putRecipes(String field, Object... values) {
        // The field not chosen is fixed at 9, a value that no test queries.
        boolean byChef = field.equals("cn");
        for (int key = 0; key < values.length; key++) {
            // Each recipe goes under its own "Recipes/" path; for example putRecipes("c", 1, 2)
            // writes Recipes/0 with category 1 and Recipes/1 with category 2, both with chef 9.
            Screens.put("Recipes/" + key, recipe("R" + key, byChef ? 9 : values[key], byChef ? values[key] : 9, 10, 2));
        }
    }
}
