/*
 * Builds the main screen once ad consent is settled. onCreate calls applyAdsConsent(). If the
 * stored consent is known, it is saved to the "ads" preference and the tabs are built at once. If
 * it is unknown, a dialog that cannot be dismissed does both only after a button is pressed. The
 * search field starts RecipesListActivity with the submitted text in the "queryText" extra.
 * getNonPersonalizedAdsBundle() supplies the ad extras for the non-personalized case.
 */
package com.norsavel.recipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.tabs.TabLayout;
import com.norsavel.recipes.favorite.FavoritesFragment;
import com.norsavel.recipes.ui.ChefsFragment;
import com.norsavel.recipes.ui.HomeFragment;
import com.norsavel.recipes.ui.RecentFragment;
import com.norsavel.recipes.ui.RecipesListActivity;

/**
 * Main screen: the five tabs inside the drawer of BaseActivity, and a search field that opens
 * RecipesListActivity by title prefix.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        applyAdsConsent();
    }

    /**
     * The fragments read the "ads" preference when they request ads, so the tabs are set up only
     * once it is written.
     */
    private void setupTabs() {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new RecentFragment());
        adapter.addFragment(new ChefsFragment());
        adapter.addFragment(new FavoritesFragment());
        adapter.addFragment(new SendRecipeFragment());
        // The pager's pages follow the order they were added: Home 0, Recent 1, Chefs 2, Favorites
        // 3, Send 4.
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the loop below relies on exactly
        // five pages. With fewer pages, getTabAt returns null for the missing ones.
        tabs.setupWithViewPager(viewPager);
        // Titles are set after linking, so they are not replaced by the tabs that
        // setupWithViewPager creates. They must stay in the same order as the fragments above.
        int[] titles = {R.string.tab_home, R.string.tab_recent, R.string.tab_chefs, R.string.tab_favorites, R.string.tab_send};
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
    }

    /**
     * "p" for personalized ads, "n" for non-personalized. An unknown status asks once and stores
     * the choice.
     */
    private void applyAdsConsent() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus status = consentInformation.getConsentStatus();
        if (status == ConsentStatus.UNKNOWN) {
            DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button gives PERSONALIZED; any other button gives
                    // NON_PERSONALIZED.
                    ConsentStatus chosen = which == DialogInterface.BUTTON_POSITIVE
                            ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
                    consentInformation.setConsentStatus(chosen);
                    saveAdsPreference(chosen);
                    // The tabs are built here, inside the click, so they are never built before
                    // the preference is saved.
                    setupTabs();
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.consent_title)
                    .setMessage(R.string.consent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.consent_personalized, choice)
                    .setNegativeButton(R.string.consent_non_personalized, choice)
                    .show();
        } else {
            // Here the status is either PERSONALIZED or NON_PERSONALIZED, because UNKNOWN took the
            // dialog branch.
            saveAdsPreference(status);
            setupTabs();
        }
    }

    private void saveAdsPreference(ConsentStatus status) {
        // The preferences field comes from BaseActivity. apply() writes to disk in the background
        // but updates the in-memory map at once, so the fragments created next read the new value.
        preferences.edit()
                .putString("ads", status == ConsentStatus.PERSONALIZED ? "p" : "n")
                .apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, RecipesListActivity.class);
                intent.putExtra("queryText", query);
                startActivity(intent);
                // Returning true marks the query as handled, so SearchView launches no search
                // intent of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to SearchView's default handling; nothing is filtered while
                // typing.
                return false;
            }
        });
        return true;
    }

    /**
     * AdMob reads "npa" = "1" from the network extras as a request for non-personalized ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        // A new Bundle is built on every call, so callers may add extras without affecting one
        // another.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
