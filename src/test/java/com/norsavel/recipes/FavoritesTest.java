/*
 * Opens MainActivity on its favorites page after saving favorites the way the details screen does.
 * It checks the two-column grid, removal with the heart, and opening details. setUp stores
 * PERSONALIZED consent, so MainActivity skips its dialog and builds the tabs in onCreate. A tap
 * must start RecipeDetailsActivity with extras taken from the recipe's database node.
 */
package com.norsavel.recipes;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.norsavel.recipes.Screens.node;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.*;
import com.norsavel.recipes.favorite.*;
import com.norsavel.recipes.ui.MyHolder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Favorites, page 3 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        Screens.reset();
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Test
    public void gridOfFavoritesHeartRemovesOneTapOpensDetailsFromRecipes() {
        // Recipe 3's short keys map to the extras checked below: t → title, i → image_url, ing →
        // ingredients, dir → direction, v → video_url, r → rating, nr → num_rating.
        Screens.put("Recipes", node("3", node("t", "Soup", "i", "soup.png", "ing", "Salt", "dir", "Boil", "v", "abc",
                "r", 8, "nr", 2)));
        save("Soup", "soup.png", "3");
        // Cake has no recipe node and is only removed, never opened.
        save("Cake", "cake.png", "5");
        View page = favoritesPage();
        RecyclerView grid = page.findViewById(R.id.list);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The rows appear in the order they were saved.
        assertEquals("Soup Cake", row(grid, 0).title.getText() + " " + row(grid, 1).title.getText());
        assertEquals(View.GONE, page.findViewById(R.id.noData).getVisibility());

        // The heart on Cake deletes its SQLite row and sets favoriteCake to the empty string. It
        // also shows the removefavorite snackbar and drops the row from the adapter.
        row(grid, 1).favorite.performClick();
        Screens.idle();
        assertEquals(1, new FavoritesStore(app).open().getAll().getCount());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("favoriteCake", null));
        assertEquals(app.getString(R.string.removefavorite), ((TextView) main.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());

        // After the removal, Soup is row 0, and tapping the row itself opens details.
        row(grid, 0).itemView.performClick();
        Screens.idle();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
        String extras = "";
        for (String key : new String[] {"p", "title", "image_url", "ingredients", "direction", "video_url", "rating", "num_rating"}) {
            extras += details.getStringExtra(key) + " ";
        }
        // The numbers 8 and 2 come out as the strings "8" and "2".
        assertEquals("3 Soup soup.png Salt Boil abc 8 2 ", extras);
    }

    @Test
    public void noFavoritesShowsNoData() {
        View page = favoritesPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.noData).getVisibility());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** As the details screen saves one: a row and the "favorite" + title preference. */
    private void save(String title, String image, String key) {
        // The same two writes as a save on the details screen: the store row, then "favorite" +
        // title mapped to the key.
        FavoritesStore store = new FavoritesStore(app).open();
        store.insert(title, image, key);
        store.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favorite" + title, key).apply();
    }

    private View favoritesPage() {
        main = Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Idling lets the pager create the page, so its fragment and view exist before the search
        // below.
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoritesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no favorites page");
    }

    private static MyHolder row(RecyclerView grid, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return (MyHolder) grid.findViewHolderForAdapterPosition(position);
    }
}
