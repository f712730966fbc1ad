/*
 * Runs the first-launch walkthrough: three swipeable colored slides with a dot indicator, then a
 * route to MainActivity or LoginActivity. WelcomePreferences holds the first-launch flag, and once
 * finishOnboarding clears it later launches route on at once. The page listener, the Next button
 * and updateDots all assume three pages, matching SlidesAdapter.getCount. Routing needs a network;
 * offline it shows a message and closes.
 */
package com.norsavel.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class WelcomeActivity extends Activity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private SlidesAdapter slidesAdapter;
    /**
     * Rebuilt on every updateDots call; each index matches a page position.
     */
    private TextView[] dotViews;
    private Button skipButton, nextButton;
    private WelcomePreferences welcomePreferences;
    /**
     * Reassigned for each slide the adapter instantiates, so they point at the last slide built,
     * not necessarily the one shown.
     */
    TextView slideTitle;
    LinearLayout slideParent;
    FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.background1));
        welcomePreferences = new WelcomePreferences(this);
        // A returning user is routed on at once; without a network that only shows a message and
        // closes.
        if (!welcomePreferences.isFirstTimeLaunch()) {
            finishOnboarding();
            finish();
        } else
            Toast.makeText(this, getString(R.string.swipe_tip), Toast.LENGTH_SHORT)
                    .show();

        // The layout extends under the status bar, which applyStatusBarStyle makes transparent, so
        // slide colors show behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);
        // SETTING UP BUTTONS FONT
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
        skipButton.setTypeface(typeface);
        nextButton.setTypeface(typeface);
        // Dots for page 0 are drawn here, because the page listener fires only when the page
        // changes.
        updateDots(0);

        applyStatusBarStyle();
        slidesAdapter = new SlidesAdapter();
        viewPager.setAdapter(slidesAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next moves one page ahead; from the last page, 2, the target is 3, past the end,
                // so it finishes instead.
                int current = getPositionAfter(1);
                if (current < 3) {
                    viewPager.setCurrentItem(current);
                } else {
                    finishOnboarding();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            switch (position) {
                case 0: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.background1));
                    break;
                }
                case 1: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.background2));
                    break;
                }
                case 2: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.background3));
                }
            }
            // On the last page Next reads as start and Skip is hidden, since Next there already
            // finishes.
            if (position == 2) {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };


    public class SlidesAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        /**
         * Builds each slide on demand; text and background color depend on position, using the
         * same colors the page listener puts on the navigation bar.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newSlide = inflater.inflate(R.layout.welcome_slide, container, false);
            slideTitle = (TextView) newSlide.findViewById(R.id.textView);
            slideParent = newSlide.findViewById(R.id.parent);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
            slideTitle.setTypeface(typeface);

            switch (position) {
                case 0: {
                    slideTitle.setText(getString(R.string.slide_1_desc));
                    slideParent.setBackgroundColor(getResources().getColor(R.color.background1));
                    break;
                }
                case 1: {
                    slideTitle.setText(getString(R.string.slide_2_desc));
                    slideParent.setBackgroundColor(getResources().getColor(R.color.background2));
                    break;
                }
                case 2: {
                    slideTitle.setText(getString(R.string.slide_3_desc));
                    slideParent.setBackgroundColor(getResources().getColor(R.color.background3));
                }
            }
            container.addView(newSlide);
            return newSlide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

    }

    /**
     * The first-launch flag is cleared before the network check, so even an offline exit counts as
     * having seen the walkthrough. Online, a signed-in Firebase user goes to MainActivity and
     * anyone else to LoginActivity; every path finishes this screen.
     */
    private void finishOnboarding() {
        welcomePreferences.setFirstTimeLaunch(false);
        if (isNetworkAvailable()) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.goup, R.anim.godown);
                finish();
            } else {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.goup, R.anim.godown);
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Clears and re-creates the three dots on every call. Both color arrays are indexed by page,
     * not by dot, so each page has its own pair and each array needs at least three entries: on
     * page 1 every dot takes colorInactive[1], then dot 1 takes colorActive[1].
     */
    private void updateDots(int currentPage) {
        dotViews = new TextView[3];
        int[] colorActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorInactive[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(colorActive[currentPage]);
    }

    /**
     * Offset from the pager's current page, e.g. 1 from page 2 gives 3.
     */
    private int getPositionAfter(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A connection still being set up counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
