/*
 * Drives RecipeDetailsActivity under Robolectric, with data placed through the Screens helper, and
 * checks what the screen shows and writes. This covers the title, image pager and tabs, rating
 * bar, chef name, the banner's ad extras, and the favorite toggle in SQLite and preferences. It
 * also covers the video tab, share text, comments and stored rating totals. open() starts the
 * screen for recipe "7" with HTML-marked ingredients and directions. The private helpers click by
 * label, find fragments, read text and turn stored state into strings, so one assertEquals checks
 * several values.
 */
package com.norsavel.recipes;

import static com.norsavel.recipes.Screens.node;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import com.norsavel.recipes.favorite.FavoritesStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Recipe details, the video tab, comments and rating. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Material's own id for the Snackbar message view. It is read to check which snackbar
     * appeared.
     */
    private static final int SNACK = com.google.android.material.R.id.snackbar_text;

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void detailsShowTitleImagesTabsRatingAndChef() {
        // Chef "2" is named Anna. Recipe 7 points at that chef through "cn", and the screen must
        // show that name.
        Screens.put("Chefs", node("2", node("t", "Anna")));
        Screens.put("Recipes", node("7", node("t", "Soup", "c", 1, "cn", "2")));
        // "n" is what MainActivity.saveAdsPreference stores for non-personalized ads, so the
        // banner must request with npa=1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ads", "n").commit();
        // Rating "18" over count "4" gives 18 / 4 = 4.5 stars on the bar and "(4)" as the counter.
        RecipeDetailsActivity a = open("null", "18", "4");
        assertEquals("loadAd Bundle[{npa=1}]", ShadowLog.getLogsForTag("AdView").get(0).msg); // the banner as the user chose

        assertEquals("Soup", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // Two pages and two dots, because image_url "a.png,b.png" holds two comma-separated
        // images.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tabDots)).getTabCount());
        TabLayout tabs = a.findViewById(R.id.tab2);
        assertEquals("Ingredients Instructions Video",
                tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The HTML tags in the ingredients and direction extras are rendered, so only the plain
        // text is compared.
        assertEquals("Salt and water", text(page(a, IngredientsFragment.class).getView(), R.id.textView));
        assertEquals("Boil 10 min", text(page(a, InstructionsFragment.class).getView(), R.id.textView));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("(4) Anna", text(a, R.id.ratingCounter) + " " + text(a, R.id.chef_name));
    }

    @Test
    public void saveMenuItemTogglesFavorite() {
        RecipeDetailsActivity a = open("null", "null", "null");
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();

        // The first tap saves: the icon turns pressed, a row "Soup|a.png,b.png|7" is added,
        // favoriteSoup becomes "7", and the addfavorite snackbar shows.
        menu.performIdentifierAction(R.id.saved, 0);
        Screens.idle();
        assertEquals(R.drawable.favorite_item_pressed_white, shadowOf(menu.findItem(R.id.saved).getIcon()).getCreatedFromResId());
        assertEquals("[Soup|a.png,b.png|7] 7", saved(a));
        assertEquals(a.getString(R.string.addfavorite), text(a, SNACK));

        // The second tap removes the row and leaves favoriteSoup as the empty string, which gives
        // "[] " with its trailing space.
        menu.performIdentifierAction(R.id.saved, 0);
        Screens.idle();
        assertEquals(R.drawable.favorite_item, shadowOf(menu.findItem(R.id.saved).getIcon()).getCreatedFromResId());
        assertEquals("[] ", saved(a));
        assertEquals(a.getString(R.string.removefavorite), text(a, SNACK));
    }

    @Test
    public void videoValueDecidesVideoTabAndSharedLink() {
        // The string "null" as the video gives the no-data view. The share text is then the title,
        // ingredients and directions separated by blank lines, with no link.
        RecipeDetailsActivity a = open("null", "null", "null");
        assertEquals(View.VISIBLE, page(a, VideoItemFragment.class).getView().findViewById(R.id.noData).getVisibility());
        assertEquals("text/plain Soup\n\nSalt and water\n\nBoil 10 min", shared(a));

        // A value that is a URL is played directly in the VideoView.
        VideoView file = page(open("https://cdn.example/soup.mp4", "null", "null"), VideoItemFragment.class)
                .getView().findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, file.getVisibility());
        assertEquals("https://cdn.example/soup.mp4", shadowOf(file).getVideoURIString());

        // Any other value is used as a YouTube id. It is cued in the embedded player, and its
        // watch link is added to the share text.
        a = open("abc123", "null", "null");
        Fragment video = page(a, VideoItemFragment.class);
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.youtube_layout).getVisibility());
        assertEquals("cued: abc123",
                ((TextView) video.getChildFragmentManager().findFragmentById(R.id.youtube_view).getView()).getText().toString());
        assertEquals("text/plain Soup\n\nSalt and water\n\nBoil 10 min\n\nhttps://www.youtube.com/watch?v=abc123", shared(a));
    }

    @Test
    public void firstScreenKeepsItsRecipeAfterASecondOne() {
        // The first screen is built from recipe 7's intent, set up, then paused and stopped as if
        // another details screen came on top.
        ActivityController<RecipeDetailsActivity> first = Robolectric.buildActivity(RecipeDetailsActivity.class,
                open("null", "null", "null").getIntent()).setup().pause().stop();
        RecipeDetailsActivity a = first.get();
        // A second screen for recipe 8 with other ingredients starts and finishes while the first
        // is stopped.
        Screens.start(RecipeDetailsActivity.class, new Intent(a.getIntent()).putExtra("p", "8")
                .putExtra("ingredients", "Beans")).finish();
        // The first screen is resumed. Saving and sharing must still use recipe 7 and its own
        // ingredients, not the second screen's values.
        first.restart().start().resume();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.saved, 0);
        Screens.idle();
        assertEquals("[Soup|a.png,b.png|7] 7", saved(a));
        assertEquals("text/plain Soup\n\nSalt and water\n\nBoil 10 min", shared(a));
    }

    @Test
    public void commentsListedFirstRatingAddedRepeatRatingReplaced() {
        String uid = signIn();
        // Stored total 13 over 3 ratings, plus one comment from bob with a rating of 4 and no
        // text.
        Screens.put("Recipes", node("7", node("r", 13, "nr", 3, "comments", node("bob", node("name", "Bob", "rating", 4)))));
        RecipeDetailsActivity a = open("null", "13", "3");
        View sheet = openComments(a);
        ListView list = sheet.findViewById(R.id.userComments);
        // Row 0 is built through the adapter directly, with no view to reuse.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1 Bob 4.0", list.getAdapter().getCount() + " " + text(row, R.id.nameTextView) + " "
                + ((RatingBar) row.findViewById(R.id.rating)).getRating());

        // The user's first rating of 5 adds to both values: 13 + 5 = 18 over 3 + 1 = 4 ratings,
        // which is 4.5 stars.
        comment(sheet, "Tasty", 5);
        // The comment is stored under the user's uid, with name "cook" and the
        // profilePlaceholderURL string. The rating reads back as the long 5.
        assertEquals(node("text", "Tasty", "name", "cook", "photoUrl", a.getString(R.string.profilePlaceholderURL),
                "rating", 5L), Screens.value("Recipes/7/comments/" + uid));
        assertEquals("18/4 4.5 (4)", rating(a));

        // Another comment is written straight to the database, and the list must show it too.
        Screens.put("Recipes/7/comments/zed", node("text", "Hot", "name", "Zed", "rating", 2));
        // The same user rates again with 3. The old 5 is replaced, not added: 18 − 5 + 3 = 16, the
        // count stays 4, and the bar shows 4.0.
        comment(sheet, "Good", 3);
        assertEquals("16/4 4.0 (4)", rating(a));
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.nameTextView) + " " + text(row, R.id.messageTextView));
        }
        // Bob's comment has no text, so his message is empty. The user's single comment now says
        // Good.
        assertEquals("[Bob , cook Good, Zed Hot]", rows.toString());
    }

    @Test
    public void recycledRowShowsTextAndNoEarlierName() {
        signIn();
        Screens.put("Recipes/7/comments", node("bob", node("text", "Hi", "name", "Bob", "rating", 4),
                "zed", node("text", "Hot", "rating", 2)));
        ListView list = openComments(open("null", "null", "null")).findViewById(R.id.userComments);
        // Row 1 is built reusing row 0's view. Zed has no name, so Bob's name must not remain in
        // the reused row.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("Hot true ", text(row, R.id.messageTextView) + " "
                + (row.findViewById(R.id.messageTextView).getVisibility() == View.VISIBLE) + " " + text(row, R.id.nameTextView));
    }

    @Test
    public void commentSavedWhenSheetClosedBeforeReadsEnd() {
        String uid = signIn();
        RecipeDetailsActivity a = open("null", "null", "null");
        View sheet = openComments(a);
        ((EditText) sheet.findViewById(R.id.yourComment)).setText("Tasty");
        ((RatingBar) sheet.findViewById(R.id.add_rating)).setRating(5);
        // The click starts the write, but nothing is idled before the sheet is dismissed.
        sheet.findViewById(R.id.addComment).performClick();
        ((CommentsDialog) page(a, CommentsDialog.class)).dismiss();
        // Runs the dismiss now, so the sheet is gone before the pending database work runs.
        a.getSupportFragmentManager().executePendingTransactions();
        // Pending work runs only after the sheet has closed, and the comment must still be saved.
        // With no rating stored for recipe 7 in this test, one rating of 5 gives 5/1, 5.0 stars
        // and (1).
        Screens.idle();
        assertEquals("Tasty 5/1 5.0 (1)", Screens.value("Recipes/7/comments/" + uid + "/text") + " " + rating(a));
    }

    @Test
    public void emptyTextOrNoStarsWritesNothing() {
        signIn();
        Screens.put("Recipes", node("7", node("t", "Soup")));
        View sheet = openComments(open("null", "null", "null"));
        String emptyReview = sheet.getContext().getString(R.string.emptyReview);

        // Text of only spaces, with stars given, is refused with the emptyReview toast.
        comment(sheet, "  ", 4);
        assertEquals(emptyReview, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees only the toast from the second attempt.
        ShadowToast.reset();
        // Text with zero stars is refused the same way.
        comment(sheet, "Tasty", 0);
        assertEquals(emptyReview, ShadowToast.getTextOfLatestToast());
        // Neither attempt wrote anything: recipe 7 is exactly what was put at the start.
        assertEquals(node("t", "Soup"), Screens.value("Recipes/7"));
    }

    /** Recipe "7" with the extras the app's lists put. */
    private static RecipeDetailsActivity open(String video, String rating, String count) {
        // Ingredients and direction carry HTML tags, and image_url holds two comma-separated
        // files. Callers pick the video, rating and count.
        return Screens.start(RecipeDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RecipeDetailsActivity.class).putExtra("p", "7").putExtra("title", "Soup")
                .putExtra("ingredients", "<b>Salt</b> and water").putExtra("direction", "Boil <i>10</i> min")
                .putExtra("image_url", "a.png,b.png").putExtra("video_url", video)
                .putExtra("rating", rating).putExtra("num_rating", count));
    }

    private static String signIn() {
        // Idling lets the sign-in task finish, so getCurrentUser() is set when read below.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        Screens.idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static View openComments(RecipeDetailsActivity a) {
        // The comments button is found by its label, and the sheet is the CommentsDialog
        // fragment's view.
        click(a, a.getString(R.string.comments));
        return page(a, CommentsDialog.class).getView();
    }

    private static void comment(View sheet, String text, int stars) {
        ((EditText) sheet.findViewById(R.id.yourComment)).setText(text);
        ((RatingBar) sheet.findViewById(R.id.add_rating)).setRating(stars);
        // Screens.idle() runs after each click, so the write or the refusal has completed when the
        // caller asserts.
        sheet.findViewById(R.id.addComment).performClick();
        Screens.idle();
    }

    private static String shared(Activity a) {
        click(a, a.getString(R.string.share_nav));
        // The share click starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return sent.getType() + " " + sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Clicks the view with this text or content description. */
    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches visible text or content description. The first match is clicked, and no match
        // fails with IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Screens.idle();
    }

    private static Fragment page(RecipeDetailsActivity a, Class<? extends Fragment> type) {
        // Only fragments added to the activity's own manager are searched, not child fragments.
        // The first one of the type is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stored total/count, then the details screen's bar and count. */
    private static String rating(Activity a) {
        return Screens.value("Recipes/7/r") + "/" + Screens.value("Recipes/7/nr") + " "
                + ((RatingBar) a.findViewById(R.id.rating)).getRating() + " " + text(a, R.id.ratingCounter);
    }

    /** The SQLite rows (name|url|key), then the "favorite" + title preference. */
    private static String saved(Activity a) {
        ArrayList<String> rows = new ArrayList<>();
        FavoritesStore store = new FavoritesStore(a).open();
        for (Cursor c = store.getAll(); c.moveToNext(); ) {
            // Columns 1 to 3 are read as name, image URL and key, in that order.
            rows.add(c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        store.close();
        // Gives null when the preference was never written, or the empty string once the favorite
        // is removed.
        return rows + " " + PreferenceManager.getDefaultSharedPreferences(a).getString("favoriteSoup", null);
    }
}
