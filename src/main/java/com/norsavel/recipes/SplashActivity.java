/*
 * Shows the splash screen for three seconds over a spinning background and records the launch. It
 * then replaces itself with WelcomeActivity in a fresh task. onCreate posts the delayed start on a
 * Handler and onDestroy cancels it, so the next screen opens only if the splash is still alive at
 * three seconds.
 */
package com.norsavel.recipes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xom.kinesis.event.InsightEvent;
import com.xom.kinesis.event.Insights;

public class SplashActivity extends Activity {
    /**
     * Passed to Insights once per onCreate.
     */
    private static String eventId = "100";
    ImageView logo,backgroundImage;
    TextView titleView;
    Runnable delayedStart;
    /**
     * Created on the main thread with the activity, so the posted runnable runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        App app = (App)getApplication();
        app.setLaunchState(1);
        logo = findViewById(R.id.imageView);
        backgroundImage = findViewById(R.id.animated_background);
        titleView = findViewById(R.id.title);

        // Apply rotation animation to background.
        Animation rotateAnimation = new RotateAnimation(0, 1440,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Turning from 0 to 1440 degrees about the view's center is four full turns per 5000 ms
        // cycle, about 288 degrees a second at a steady rate. Each cycle restarts from 0, and
        // since 1440 is a multiple of 360 the restart shows no jump.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        backgroundImage.startAnimation(rotateAnimation);
        // Set Title Font
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
        titleView.setTypeface(titleFont);

        delayedStart = new Runnable() {

            @Override
            public void run() {
                // Go to welcome
                Intent i = new Intent(SplashActivity.this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, splash included, so Back from the
                // welcome screen cannot return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }
        };
        handler.postDelayed(delayedStart,3000);

        // Sent right after scheduling, without waiting for the delay.
        Insights.send(new InsightEvent(eventId));
    }

    @Override
    protected void onDestroy() {
        // A splash closed before the three seconds are up opens nothing.
        handler.removeCallbacks(delayedStart);
        super.onDestroy();
    }
}
