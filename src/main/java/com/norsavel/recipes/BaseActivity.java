/*
 * Wraps each subclass layout inside a shared drawer layout and adds a navigation drawer, a toolbar
 * and common menu actions around it. A subclass calls setContentView with its own layout. That
 * override inflates the base layout, nests the subclass layout in its content frame, sets the
 * drawer menu font and the toolbar, and then calls setupNavigation. A tap on a drawer item closes
 * the drawer and is routed into onOptionsItemSelected, so drawer entries and toolbar menu entries
 * share one dispatch by item id. Subclasses can override showsToolbar and hasDrawer to hide the
 * toolbar or to show an up arrow instead of the drawer toggle.
 */
package com.norsavel.recipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Provides base functionality for showing the navigation drawer and other
 * common elements.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read once, when the activity object is constructed, so it reflects the user signed in at
     * that moment and does not follow later sign-ins or sign-outs.
     */
    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * Assigned only in setContentView, as are navigationView and toolbar; setupNavigation and
     * onNavigationItemSelected expect that call to have run first.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Created only when hasDrawer returns true and stays null otherwise.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Loaded in setContentView from the default shared preferences; this class never reads it.
     */
    SharedPreferences preferences;

    /**
     * Replaces the item title with a spannable copy drawn in the bundled asset font over its whole
     * length. The font is loaded from assets again on every call. The family name passed is empty
     * because CustomTypefaceSpan draws with the Typeface object it is given.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
        SpannableString newTitle = new SpannableString(mi.getTitle());
        newTitle.setSpan(new CustomTypefaceSpan("",font), 0 , newTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(newTitle);


    }

    /**
     * Sends a plain-text message made of the app name and a store listing address built from the
     * package name. A chooser lets the user pick the receiving app.
     */
    private void shareApp(){
        final String appName = getString(R.string.app_name);
        final String appPackage = getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag the chooser's activity is cleared from the task when the task is reset,
        // for example when the app is relaunched from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, appName + ":  https://play.google.com/store/apps/details?id=" + appPackage);
        startActivity(Intent.createChooser(share, getString(R.string.share_title)));
    }

    /**
     * Depends on navigationView, drawerLayout and toolbar, so it runs as the last step of
     * setContentView. With a drawer, the toggle ties the toolbar's home button to the drawer, and
     * syncState draws the icon to match the drawer's current state. Without a drawer, a shown
     * toolbar gets a back arrow as its home indicator instead.
     */
    protected void setupNavigation() {

        navigationView.setNavigationItemSelectedListener(this);

        if (hasDrawer()){
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar , R.string.nav_drawer_opened,
                    R.string.nav_drawer_closed);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (showsToolbar() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }

    @Override
    public void onBackPressed() {

        // The drawer is looked up by id here rather than through drawerLayout. Back is consumed
        // only when isDrawerOpen(Gravity.START) returns true; otherwise the default back handling runs.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_container);
        if(drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();

    }


    /**
     * Closes the drawer first and then passes the item to onOptionsItemSelected. A drawer entry
     * only acts if its id appears in that switch; other ids return whatever the superclass
     * returns.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.closeDrawer(Gravity.START);
        return onOptionsItemSelected(menuItem);

    }


    /**
     * Each known id starts an intent or runs an action and returns true to mark the item as
     * handled; any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact_us: {
                // Opens a mailto address built from the email string resource and lets the system
                // choose the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                emailIntent.setData(Uri.parse("mailto:" + getString(R.string.email)));
                startActivity(emailIntent);
                return true;
            }

            case R.id.share: {
                shareApp();
                return true;
            }

            case R.id.rate:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                return true;

            case R.id.resetAds:
                resetAdsConsent();
                return true;

            case R.id.privacypolicy: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.gdpr_privacypolicy)));
                startActivity(browserIntent);
                return true;
            }

            // Signs out and then starts LoginActivity with NEW_TASK and CLEAR_TASK, which empties
            // the back stack so Back cannot return to the screens the user saw while signed in.
            case R.id.logout: {
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(this, getString(R.string.signedout), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return true;
            }

            // Starts MainActivity on top of the current stack without clearing flags and plays the
            // custom enter and exit animations.
            case R.id.main: {
                Intent main = new Intent(this, MainActivity.class);
                startActivity(main);
                overridePendingTransition(R.anim.goup, R.anim.godown);
                return true;
            }

            // Unlike the main entry, this clears the task, so ProfileActivity becomes the only
            // activity on the stack.
            case R.id.profile: {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     *
     * Wraps the content layout in a drawer layout and injects the navigation
     * drawer
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so that it becomes the activity's root view. The subclass
        // layout is attached into its activity_content frame. findViewById only finds these views
        // after super.setContentView has installed the root.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(
                R.layout.activity_base, null);
        FrameLayout container = (FrameLayout) drawerLayout
                .findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, container, true);
        super.setContentView(drawerLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        navigationView = (NavigationView) findViewById(R.id.navigationView);

        // Applies the font to every top-level item and, one level down, to each item of that
        // item's submenu; deeper levels are not visited.
        Menu m = navigationView.getMenu();
        for (int i=0;i<m.size();i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu!=null && subMenu.size() >0 ) {
                for (int j=0; j <subMenu.size();j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }

            applyFontToMenuItem(mi);
        }


        // When showsToolbar returns false, the toolbar is hidden rather than installed as the
        // support action bar.
        if (showsToolbar()) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }


        setupNavigation();
    }

    /**
     * Clears the stored ad consent and restarts the app at SplashActivity in a new task, clearing
     * the existing one.
     */
    public void resetAdsConsent(){

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        consentInformation.reset();

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


    }

    /**
     * Subclass hook; by default the toolbar is shown. hasDrawer below likewise defaults to the
     * drawer being enabled.
     */
    protected boolean showsToolbar() {
        return true;
    }

    protected boolean hasDrawer() {
        return true;
    }
}
