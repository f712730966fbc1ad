/*
 * Drives one full start of the app under Robolectric: it resolves the launcher intent, starts the
 * splash, moves the main-looper clock past the splash delay, then has Screens.next start whatever
 * activity the previous screen asked for. On the way it clicks skip on the onboarding and signs in
 * with fixed credentials. Each screen reached is printed through print, which returns its argument
 * so it can wrap a Screens.next call. If a dialog is still showing on the main screen, its
 * positive button is clicked.
 */
package com.norsavel.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as Android would, with the manifest's launcher intent, and follows it from the splash
 * screen through the onboarding and sign-in to the main screen, printing each screen it reaches.
 * Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Screens.start(SplashActivity.class, launcher);
        print(splash);
        // Three seconds of virtual time let the splash's delayed start of the next screen run;
        // without it Screens.next would find no started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity welcome = print(Screens.next(splash));
        welcome.findViewById(R.id.btn_skip).performClick();

        Activity login = print(Screens.next(welcome));
        ((EditText) login.findViewById(R.id.emailField)).setText("cook@example.com");
        ((EditText) login.findViewById(R.id.passwordField)).setText("secret");
        login.findViewById(R.id.signInButton).performClick();
        // Drains the main looper so that whatever the click posted, including the start of the
        // next screen, has run before Screens.next reads it.
        Screens.idle();

        print(Screens.next(login));
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog is answered only when one is showing; if no dialog is up, the run ends at the
        // main screen.
        if (consent != null && consent.isShowing()) {
            System.out.println("Ads consent asked: personalized ads chosen");
            ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.idle();
        }
    }

    private static Activity print(Activity screen) {
        System.out.println("Reached " + screen.getClass().getSimpleName());
        return screen;
    }
}
