/*
 * Exercises the main screen for a signed-in user under Robolectric. Every test first clears shared
 * state and signs in through setUp, then sets an ads consent status where it needs one, and only
 * then starts MainActivity through Screens.start. The drawer tests go through pick, which opens
 * the drawer without animation, fires a menu item and returns the intent the activity started, so
 * each test only checks that intent and its side effects. The consent tests set the status before
 * the activity starts, because they expect the activity either to write the ads preference
 * directly or to ask in a dialog and hold back the tabs until it is answered.
 */
package com.norsavel.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.norsavel.recipes.favorite.FavoritesFragment;
import com.norsavel.recipes.ui.ChefsFragment;
import com.norsavel.recipes.ui.HomeFragment;
import com.norsavel.recipes.ui.RecentFragment;
import com.norsavel.recipes.ui.RecipesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * The drawer, the main screen and the profile, walked from the main screen as a signed-in user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Checked by masking: next.getFlags() & FRESH_TASK equals FRESH_TASK only when both flags are
     * set, whatever other flags the intent carries.
     */
    private static final int FRESH_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    /**
     * Compared by substring in the share text and parsed into a Uri for the rate intent.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.norsavel.recipes";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.reset();
        // The idle after the sign-in lets any callback it posted run, so each test starts its
        // screen with a current user in place.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        Screens.idle();
    }

    /**
     * Must run before startMain, since the tests expect the activity to act on the stored status
     * while it starts.
     */
    private void consent(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
    }

    private MainActivity startMain() {
        return Screens.start(MainActivity.class, new Intent(context, MainActivity.class));
    }

    private String adsPreference() {
        // Null means the activity has not written the preference yet, which answerConsent relies
        // on before the dialog is answered.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ads", null);
    }

    // ---------------------------------------------------------------- Drawer

    /**
     * Opens the drawer and picks an item from its menu, as a user would.
     */
    private static Intent pick(Activity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_container);
        // Passing false opens the drawer without animating, so a single idle is enough for it to
        // be open.
        drawer.openDrawer(GravityCompat.START, false);
        Screens.idle();
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        // performIdentifierAction returns true only when the menu found an item with this id and
        // handled it, so an unknown id fails here.
        assertTrue(navigation.getMenu().performIdentifierAction(itemId, 0));
        Screens.idle();
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later call
        // would see only a later start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the item opens a screen", next);
        return next;
    }

    @Test
    public void drawerMenuTitlesAreInTheBundledFont() {
        consent(ConsentStatus.PERSONALIZED);
        MainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        int[] titles = {R.string.drawer_main, R.string.drawer_profile, R.string.drawer_share, R.string.drawer_rate,
                R.string.drawer_contact_us, R.string.drawer_privacypolicy, R.string.drawer_resetAds,
                R.string.drawer_logout};
        // The count check keeps the index loop in step with the titles array, which has eight
        // entries.
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            assertEquals(context.getString(titles[i]), title.toString());
            assertTrue(title + " is a SpannableString", title instanceof android.text.SpannableString);
            Spanned spanned = (Spanned) title;
            CustomTypefaceSpan[] spans = spanned.getSpans(0, spanned.length(), CustomTypefaceSpan.class);
            assertEquals(title + " has one font span", 1, spans.length);
            // A span from 0 to the title's length covers every character; a shorter span would
            // leave part of the title in the default font.
            assertEquals(0, spanned.getSpanStart(spans[0]));
            assertEquals(spanned.length(), spanned.getSpanEnd(spans[0]));
            TextPaint paint = new TextPaint();
            // updateDrawState is the span's own way of setting the typeface on a paint, so the
            // test reads the font the span applies rather than one it merely holds.
            spans[0].updateDrawState(paint);
            assertEquals("fonts/didact.otf", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void shareOffersTheAppNameAndStoreLinkThroughAChooser() {
        consent(ConsentStatus.PERSONALIZED);
        Intent chooser = pick(startMain(), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a mismatch prints the whole shared text.
        assertTrue(text, text.contains(context.getString(R.string.app_name)));
        assertTrue(text, text.contains(STORE_LINK));
    }

    @Test
    public void rateOpensTheStoreLink() {
        consent(ConsentStatus.PERSONALIZED);
        Intent rate = pick(startMain(), R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE_LINK), rate.getData());
    }

    @Test
    public void contactUsWritesAnEmail() {
        consent(ConsentStatus.PERSONALIZED);
        Intent contact = pick(startMain(), R.id.contact_us);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // The mailto Uri is built from the email string resource, so the test follows whatever
        // address the resources hold.
        assertEquals(Uri.parse("mailto:" + context.getString(R.string.email)), contact.getData());
    }

    @Test
    public void privacyPolicyOpensItsUrl() {
        consent(ConsentStatus.PERSONALIZED);
        Intent policy = pick(startMain(), R.id.privacypolicy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(context.getString(R.string.gdpr_privacypolicy)), policy.getData());
    }

    @Test
    public void resetAdsConsentClearsItAndRestartsFromTheSplash() {
        consent(ConsentStatus.PERSONALIZED);
        Intent next = pick(startMain(), R.id.resetAds);
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(context).getConsentStatus());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRESH_TASK, next.getFlags() & FRESH_TASK);
    }

    @Test
    public void logoutSignsOutAndOpensSignInInAFreshTask() {
        consent(ConsentStatus.PERSONALIZED);
        // Logout must clear FirebaseAuth's current user, show the signed-out toast and open
        // sign-in in a fresh task, which clears the old task so Back cannot return to the main
        // screen.
        Intent next = pick(startMain(), R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(context.getString(R.string.signedout), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRESH_TASK, next.getFlags() & FRESH_TASK);
    }

    @Test
    public void mainOpensTheMainScreen() {
        consent(ConsentStatus.PERSONALIZED);
        // Even the item for the screen already shown starts a new MainActivity, which pick's
        // assertNotNull demands.
        Intent next = pick(startMain(), R.id.main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The drawer slides shut in computeScroll, which runs only when frames are really drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backClosesAnOpenDrawerFirstThenLeaves() {
        consent(ConsentStatus.PERSONALIZED);
        // Real draw traversals are a global Robolectric switch, hence the finally block that turns
        // them off so later tests keep the default.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            MainActivity main = startMain();
            DrawerLayout drawer = main.findViewById(R.id.activity_container);
            drawer.openDrawer(GravityCompat.START, false);
            Screens.idle();
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));

            // With the drawer open, Back is expected to close it rather than finish the activity.
            main.onBackPressed();
            // The drawer slides shut over a few frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse("Back closes the drawer", drawer.isDrawerOpen(GravityCompat.START));
            assertFalse("the main screen stays", main.isFinishing());

            // The second Back, with the drawer now shut, finishes the activity; isFinishing turns
            // true as soon as finish has been called.
            main.onBackPressed();
            Screens.idle();
            assertTrue("Back with the drawer closed leaves", main.isFinishing());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    // ---------------------------------------------------------------- Main screen

    @Test
    public void mainScreenHasFiveTabs() {
        consent(ConsentStatus.PERSONALIZED);
        MainActivity main = startMain();

        ViewPager pager = main.findViewById(R.id.viewpager);
        // The type is checked before the cast, so a different adapter fails as an assertion rather
        // than a ClassCastException.
        assertTrue(pager.getAdapter() instanceof FragmentListPagerAdapter);
        FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) pager.getAdapter();
        Class<?>[] pages = {HomeFragment.class, RecentFragment.class, ChefsFragment.class,
                FavoritesFragment.class, SendRecipeFragment.class};
        assertEquals(pages.length, adapter.getCount());
        for (int i = 0; i < pages.length; i++) {
            // assertSame on the classes demands the exact fragment class at each position, so a
            // subclass would fail too.
            assertSame(pages[i], adapter.getItem(i).getClass());
        }

        TabLayout tabs = main.findViewById(R.id.tabs);
        int[] titles = {R.string.tab_home, R.string.tab_recent, R.string.tab_chefs, R.string.tab_favorites,
                R.string.tab_send};
        // Tabs are checked apart from the pages; both lists have five entries in the same order.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(context.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void aKnownConsentWritesTheAdsPreferenceWithoutAsking() {
        consent(ConsentStatus.PERSONALIZED);
        startMain();
        // As these two starts show, PERSONALIZED must become the value p and NON_PERSONALIZED the
        // value n; the second start overwrites what the first wrote.
        assertEquals("p", adsPreference());
        consent(ConsentStatus.NON_PERSONALIZED);
        startMain();
        assertEquals("n", adsPreference());
        // Null here means neither start showed any dialog.
        assertNull("nothing is asked", ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownConsentAsksOnceAndStoresPersonalized() {
        // Both consent tests share answerConsent, passing the dialog button, the status the
        // consent library should then hold and the preference value expected.
        answerConsent(DialogInterface.BUTTON_POSITIVE, ConsentStatus.PERSONALIZED, "p");
    }

    @Test
    public void unknownConsentAsksOnceAndStoresNonPersonalized() {
        answerConsent(DialogInterface.BUTTON_NEGATIVE, ConsentStatus.NON_PERSONALIZED, "n");
    }

    private void answerConsent(int button, ConsentStatus stored, String ads) {
        // No status is set before this start, and the consent dialog is expected to appear for
        // that reason.
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the consent question is shown", dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(context.getString(R.string.consent_title),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertNull("no ads preference before the answer", adsPreference());
        // Zero tabs before the answer shows the activity holds back building the tabs until the
        // choice is made.
        assertEquals("the tabs wait for the answer", 0, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        ((AlertDialog) dialog).getButton(button).performClick();
        // Drains the looper so the click's effects on the preference, the stored status and the
        // tabs have all happened before the checks.
        Screens.idle();

        assertEquals(ads, adsPreference());
        assertEquals(stored, ConsentInformation.getInstance(context).getConsentStatus());
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        // Asked once: the next main screen reads the stored choice.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = startMain();
        // Comparing the count of shown dialogs proves no new one appeared, since getLatestDialog
        // would still return the first dialog.
        assertEquals("not asked again", shown, ShadowDialog.getShownDialogs().size());
        assertEquals(ads, adsPreference());
        assertEquals(5, ((TabLayout) again.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void searchOpensTheRecipeListWithTheQuery() {
        consent(ConsentStatus.PERSONALIZED);
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.search);
        assertNotNull("the search item is in the action bar", search);
        // Expands the search item as a tap on its icon would, before typing into its action view.
        search.expandActionView();
        Screens.idle();
        SearchView searchView = (SearchView) search.getActionView();

        // Passing true submits the query, which is what should start the recipe list; false would
        // only set the text.
        searchView.setQuery("Pancakes", true);
        Screens.idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the recipe list opens", next);
        assertEquals(RecipesListActivity.class.getName(), next.getComponent().getClassName());
        // The query travels as the queryText string extra.
        assertEquals("Pancakes", next.getStringExtra("queryText"));
    }

    // ---------------------------------------------------------------- Profile

    @Test
    public void profileShowsTheSignedInUsersNameAndEmail() {
        consent(ConsentStatus.PERSONALIZED);
        MainActivity main = startMain();
        Intent intent = pick(main, R.id.profile);
        // Opened from the drawer with both fresh-task flags; the test then starts ProfileActivity
        // itself with that intent, because a started intent only queues in the shadow.
        assertEquals(FRESH_TASK, intent.getFlags() & FRESH_TASK);
        ProfileActivity profile = Screens.start(ProfileActivity.class, intent);

        // The name shown is cook, though only the email and password were given at sign-in.
        assertEquals("cook", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("cook@example.com", ((TextView) profile.findViewById(R.id.profile_email)).getText().toString());
    }
}
