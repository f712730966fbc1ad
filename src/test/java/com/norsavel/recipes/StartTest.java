/*
 * Walks the app's start under Robolectric: the splash started from the manifest's launcher intent,
 * the onboarding slides in WelcomeActivity, and sign-in in LoginActivity. setUp resets the shared
 * database and sign-in, so nobody is signed in unless a test signs in itself; the onboarding state
 * is read from the app-welcome preferences through firstLaunchFlag. Each step is a click or a
 * clock move followed by an idle of the main looper, after which assertNextScreen takes the
 * activity the screen started and checks its class.
 */
package com.norsavel.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Launch, onboarding and sign-in, each walked from its start screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Masking with this value tests that both flags are set, whatever other flags the intent has.
     */
    private static final int FRESH_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.reset();
    }

    // ---------------------------------------------------------------- Launch

    @Test
    public void launchSpinsTheBackgroundSetsTheFontAndOpensWelcomeInAFreshTaskAfterThreeSeconds() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest has a launcher intent", launcher);
        // The launcher intent must resolve to SplashActivity, so the test starts what the system
        // would start.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // Robolectric steps a view animation frame by frame, moving the clock on by itself: with the
        // splash's endless spin that would run the 3 s timer at once. Paused, the frames wait for the
        // clock that this test moves.
        ShadowPausedChoreographer.setPaused(true);
        // Starting with the launcher intent rather than a plain one gives the activity the same
        // intent as a real launch.
        Activity splash = Screens.start(SplashActivity.class, launcher);

        // The background spins: an endless rotation is running on it.
        ImageView background = splash.findViewById(R.id.animated_background);
        Animation spin = background.getAnimation();
        assertNotNull("the background has an animation", spin);
        assertTrue(spin instanceof RotateAnimation);
        // An INFINITE repeat count that has not ended shows the spin keeps running while the
        // splash waits.
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        assertFalse("the animation is still running", spin.hasEnded());

        // The title is drawn in the bundled font.
        TextView title = splash.findViewById(R.id.title);
        Typeface typeface = title.getTypeface();
        assertNotNull(typeface);
        // Comparing with Typeface.DEFAULT first catches a title left in the system font before the
        // family name is read from the shadow.
        assertNotEquals(Typeface.DEFAULT, typeface);
        assertEquals("fonts/didact.otf", shadowOf(typeface).getFontDescription().getFamilyName());

        // Launch state and the insight event.
        assertEquals(1, ((App) splash.getApplication()).getLaunchState());
        assertTrue("insight event 100 logged", insightLogged("100"));

        // Nothing opens before three seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // The two idles add up to 3000 ms: nothing after 2900 ms, a start after the last 100 ms,
        // which pins the delay between those two points. peek leaves the queue as it is, so the
        // get below still sees the intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("WelcomeActivity opens after 3 s", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRESH_TASK, next.getFlags() & FRESH_TASK);
    }

    private static boolean insightLogged(String id) {
        // Matches a message equal to the id or starting with the id and a space, so for 100 both
        // 100 and 100 with details match but 1000 does not.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Insights")) {
            if (item.msg.equals(id) || item.msg.startsWith(id + " ")) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- Onboarding

    @Test
    public void onboardingShowsThreeSlidesWithDotsAndNextMovesOnToStart() throws Exception {
        Activity welcome = Screens.start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        assertFalse(welcome.isFinishing());
        // The swipe tip is expected on a first start; laterLaunchSkipsTheSlides checks it is
        // missing later.
        assertEquals(context.getString(R.string.swipe_tip), ShadowToast.getTextOfLatestToast());

        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        Button next = welcome.findViewById(R.id.btn_next);
        Button skip = welcome.findViewById(R.id.btn_skip);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertDots(dots, 0);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Each Next moves the pager on by one slide; the idle lets the dots and buttons update.
        next.performClick();
        Screens.idle();
        assertEquals(1, pager.getCurrentItem());
        assertDots(dots, 1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(context.getString(R.string.next), next.getText().toString());
        // peek leaves the queue untouched, so a start here would still be seen by the final
        // assertNextScreen.
        assertNull("Next on a middle slide opens nothing", shadowOf(welcome).peekNextStartedActivity());

        next.performClick();
        Screens.idle();
        assertEquals(2, pager.getCurrentItem());
        assertDots(dots, 2);
        // On the last slide Next reads Start and Skip is gone.
        assertEquals(context.getString(R.string.start), next.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());

        // Start on the last slide ends the onboarding: nobody is signed in, so sign-in opens.
        next.performClick();
        Screens.idle();
        // firstLaunchFlag returns true when the key is absent, so false means the activity wrote
        // false.
        assertFalse(firstLaunchFlag());
        assertNextScreen(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipWhenSignedInOpensTheMainScreen() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        Activity welcome = Screens.start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        // Signed in before the welcome screen starts; the flag is still true since nothing has
        // ended the onboarding.
        assertTrue(firstLaunchFlag());

        welcome.findViewById(R.id.btn_skip).performClick();
        Screens.idle();

        assertFalse(firstLaunchFlag());
        assertNextScreen(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void offlineSkipShowsCheckInternetAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity welcome = Screens.start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));

        welcome.findViewById(R.id.btn_skip).performClick();
        Screens.idle();

        assertEquals(context.getString(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertNull("offline, no screen opens", shadowOf(welcome).peekNextStartedActivity());
        // Offline, skip must still end the onboarding, so the next start will not show the slides
        // again.
        assertFalse("the flag is cleared even offline", firstLaunchFlag());
    }

    @Test
    public void laterLaunchSkipsTheSlides() {
        // The first launch ends the onboarding.
        Activity first = Screens.start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        // Skip on the first launch ends the onboarding and, with nobody signed in, opens sign-in.
        first.findViewById(R.id.btn_skip).performClick();
        Screens.idle();
        assertNextScreen(first, LoginActivity.class);
        // Resetting the toasts lets shownToastCount prove the later start showed none.
        ShadowToast.reset();

        // A later launch goes straight on without showing the slides.
        Activity later = Screens.start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        // The second start finishes at once because the flag was cleared by the first.
        assertTrue("the slides close at once", later.isFinishing());
        assertEquals("no swipe tip is shown", 0, ShadowToast.shownToastCount());
        assertNextScreen(later, LoginActivity.class);
    }

    private boolean firstLaunchFlag() {
        SharedPreferences prefs = context.getSharedPreferences("app-welcome", Context.MODE_PRIVATE);
        // Reads IsFirstTimeLaunch from the app-welcome preferences; a missing key yields true.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    /**
     * Three dots: the one for the current page has a colour of its own, the others share another.
     */
    private static void assertDots(LinearLayout dots, int current) {
        assertEquals(3, dots.getChildCount());
        // Colours are compared, not checked against set values: the loop skips the current index
        // and requires every other dot's colour to differ from the active one.
        int active = ((TextView) dots.getChildAt(current)).getCurrentTextColor();
        for (int i = 0; i < 3; i++) {
            if (i == current) {
                continue;
            }
            int other = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
            assertNotEquals("dot " + i + " differs from the active dot " + current, active, other);
        }
    }

    private static Intent assertNextScreen(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent, so a second call for the same screen sees a
        // later start or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " opens", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    // ---------------------------------------------------------------- Sign in

    @Test
    public void signInOpensTheMainScreenInAFreshTask() {
        Activity login = Screens.start(LoginActivity.class, new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.emailField)).setText("cook@example.com");
        ((EditText) login.findViewById(R.id.passwordField)).setText("secret");

        login.findViewById(R.id.signInButton).performClick();
        // The idle lets the sign-in result and the start of the next screen run before the checks.
        Screens.idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull("signed in", user);
        assertEquals("cook@example.com", user.getEmail());
        Intent next = assertNextScreen(login, MainActivity.class);
        // Both fresh-task flags are required, so sign-in is not left on the back stack behind the
        // main screen.
        assertEquals(FRESH_TASK, next.getFlags() & FRESH_TASK);
    }

    @Test
    public void emptyPasswordShowsAToastAndSignsNobodyIn() {
        // Only the email is filled: the empty password must show the check toast, leave nobody
        // signed in and open no screen.
        Activity login = Screens.start(LoginActivity.class, new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.emailField)).setText("cook@example.com");

        login.findViewById(R.id.signInButton).performClick();
        Screens.idle();

        assertEquals(context.getString(R.string.checkEmailPassword), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
