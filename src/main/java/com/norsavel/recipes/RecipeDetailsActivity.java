/*
 * Shows one recipe passed in through intent extras: an image slider, three tabs, an average star
 * rating, the author's name and photo, a favorite toggle, a share action and a comments dialog.
 * onCreate reads the extras into fields, several of them public static and so readable from other
 * classes. It then builds both pagers and starts two chained Firebase reads. onResume copies the
 * shared static fields back from this screen's own intent. Sharing writes the image on the current
 * slider page to a PNG file and sends it with the recipe text, while the menu toggles a favorite
 * kept both in FavoritesStore and in a preference keyed by title.
 */
package com.norsavel.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.resources.ads.AdUnitType;
import com.bumptech.glide.Glide;
import com.norsavel.recipes.favorite.FavoritesStore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecipeDetailsActivity extends AppCompatActivity {

    ViewPager imagePager, tabPager;
    ImageSliderAdapter imageAdapter;
    RecipeTabsAdapter tabsAdapter;
    TextView chefName;
    ImageView chefImage,currentImage;
    /**
     * Default shared preferences; each saved recipe has a "favorite"+title entry whose non-empty
     * value marks it as saved.
     */
    SharedPreferences preferences;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Loaded from assets in onCreate and applied to both the collapsed and the expanded toolbar
     * title.
     */
    static Typeface titleFont;
    /**
     * These are static, so they hold the values of the details screen in front: opening another
     * recipe overwrites them for every reader, and onResume puts this screen's back.
     */
    public static String ingredients, directions, videoUrl;
    /**
     * Raw extras kept as strings; rating and numRating arrive as text and may be the literal word
     * "null".
     */
    String imageUrl, rating, numRating, title;
    /**
     * Key of this recipe under the Firebase Recipes node and the id stored with a favorite; static
     * like the text fields above, so onResume restores it.
     */
    static String recipeId;
    /**
     * Public static like the text fields, so onResume points them back at this screen's views.
     */
    public static RatingBar ratingBar;
    public static TextView ratingCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // As on the lists: "p" loads personalized, "n" non-personalized, anything else nothing.
        String ads = PreferenceManager.getDefaultSharedPreferences(this).getString("ads", "");
        if (ads.equals("n")) adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.getNonPersonalizedAdsBundle()).build();
        if (ads.equals("p") || ads.equals("n")) adView.loadAd(adRequest);
        adView.setAdListener(new InterstitialAdListener(RecipeDetailsActivity.class.getName(), AdUnitType.BANNER));

        // Everything later reads these fields: the toolbar title, the rating pair and imageUrl,
        // which ImageSliderAdapter splits into pages.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            recipeId = b.getString("p");
            title = b.getString("title");
            ingredients = b.getString("ingredients");
            directions = b.getString("direction");
            imageUrl = b.getString("image_url");
            videoUrl = b.getString("video_url");
            rating = b.getString("rating");
            numRating = b.getString("num_rating");
        }

        // onCreateOptionsMenu reads this to pick the favorite icon, so it has to be set here.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        titleFont = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get support action bar and set a display flag
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ratingBar = findViewById(R.id.rating);
        ratingCounter = findViewById(R.id.ratingCounter);
        chefName = findViewById(R.id.chef_name);
        chefImage = findViewById(R.id.chef_image);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(title);

        // Assign colors and fonts to the toolbar
        applyToolbarColors();
        applyToolbarFonts();

        // Instantiating ADAPTER for Images
        imageAdapter = new ImageSliderAdapter(this);

        // ImageSliderAdapter split imageUrl into its page list when it was built above, so it must
        // be created after the extras are read; the dots TabLayout then shows one dot per image.
        imagePager = findViewById(R.id.pager);
        imagePager.setAdapter(imageAdapter);
        TabLayout tabDots = findViewById(R.id.tabDots);
        tabDots.setupWithViewPager(imagePager, true);

        // Instantiating ADAPTER for Tabs
        tabsAdapter = new RecipeTabsAdapter(getSupportFragmentManager(), 3);
        // Three pages, matching the three titles and the three getItem cases in RecipeTabsAdapter.
        tabPager = findViewById(R.id.pager2);
        tabPager.setAdapter(tabsAdapter);
        TabLayout tab = findViewById(R.id.tab2);
        tab.setupWithViewPager(tabPager, true);
        tabPager.setCurrentItem(0);
        // A limit of 3 with three pages keeps every tab's fragment alive instead of recreating it
        // on swipes.
        tabPager.setOffscreenPageLimit(3);

        // The star value is an average, total rating divided by the number of ratings: rating "18"
        // with numRating "4" gives 4.5 stars. The literal string "null" marks a missing value.
        if (!rating.equals("null")) {
            ratingBar.setRating((Float.parseFloat(rating) / Float.parseFloat(numRating)));
            ratingBar.invalidate();
        }

        // The count is shown in parentheses, e.g. numRating "4" shows "(4)".
        if (!numRating.equals("null"))
            ratingCounter.setText("(" + numRating + ")");

        // Reads the whole Recipes node once and looks this recipe up by key. Only when its "c"
        // child exists is its "cn" child used as the key into Chefs for a second one-time read. If
        // either read is cancelled, the author views stay as the layout left them.
        FirebaseDatabase.getInstance().getReference("Recipes").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {

                if (ds.child(String.valueOf(recipeId)).child("c").getValue() != null) {

                    final String chefId = String.valueOf(ds.child(String.valueOf(recipeId)).child("cn").getValue());
                    if (chefId != null) {
                        FirebaseDatabase.getInstance().getReference("Chefs").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Name and photo are set separately, each only when its child
                                // exists; Glide loads the photo URL asynchronously into chefImage.
                                if (dataSnapshot.child(chefId).child("t").getValue() != null)
                                    chefName.setText(String.valueOf(dataSnapshot.child(chefId).child("t").getValue()));

                                if(dataSnapshot.child(chefId).child("i").getValue() != null)
                                    Glide.with(RecipeDetailsActivity.this)
                                            .load(String.valueOf(dataSnapshot.child(chefId).child("i").getValue()))
                                            .into(chefImage);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        recipeId = getIntent().getStringExtra("p");
        ingredients = getIntent().getStringExtra("ingredients");
        directions = getIntent().getStringExtra("direction");
        videoUrl = getIntent().getStringExtra("video_url");
        ratingBar = findViewById(R.id.rating);
        ratingCounter = findViewById(R.id.ratingCounter);
    }

    private void applyToolbarColors() {
        // Collapsed color
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));

        // Status bar scrim color
        collapsingToolbar.setStatusBarScrimColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
    }

    /**
     * Uses titleFont, so it must run after onCreate has loaded it.
     */
    private void applyToolbarFonts() {
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);

        collapsingToolbar.setCollapsedTitleTypeface(titleFont);
        collapsingToolbar.setExpandedTitleTypeface(titleFont);
    }

    /**
     * pageCount comes from the caller and must not exceed the three titles and three fragment
     * cases, or getPageTitle would index past the array and getItem would return null.
     */
    class RecipeTabsAdapter extends FragmentPagerAdapter {
        int pageCount;
        String[] titles = {getString(R.string.ingredients), getString(R.string.Instructions), getString(R.string.video)};

        public RecipeTabsAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (titles[position]);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
         * fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return new IngredientsFragment();
                }
                case 1: {
                    return new InstructionsFragment();
                }
                case 2: {
                    return new VideoItemFragment();
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Pages one image per comma-separated URL in imageUrl, e.g. "a.jpg,b.jpg" gives two pages and
     * two dots.
     */
    class ImageSliderAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * A field initializer, so it reads the outer imageUrl at the moment the adapter is
         * constructed.
         */
        String[] imageUrls = imageUrl.split(",");

        public ImageSliderAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager_item root must be a LinearLayout for this cast, and the one in
            // destroyItem, to succeed.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container below, because the pager
            // expects instantiateItem to add the page itself.
            View itemView = inflater.inflate(R.layout.pager_item, container, false);

            // currentImage is reassigned for every page instantiated; setPrimaryItem then points it
            // at the page shown, and that image is the one shared.
            currentImage = (ImageView) itemView.findViewById(R.id.imageView);
            if (imageUrls.length > 0) {
                // Glide loads the URL for this position asynchronously into the page's ImageView.
                Glide.with(RecipeDetailsActivity.this).load(imageUrls[position]).into(currentImage);
            } else {
                currentImage.setBackgroundResource(R.mipmap.ic_launcher);
                Bitmap bitmap = ((BitmapDrawable) currentImage.getDrawable()).getBitmap();
                currentImage.setImageBitmap(bitmap);
                currentImage.setAlpha(3);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentImage = (ImageView) ((View) object).findViewById(R.id.imageView);
        }

    }


    /**
     * Builds one ACTION_SEND intent carrying the recipe as plain text. When saveShareImage
     * produced a file, the current slider image also goes in as EXTRA_STREAM. It then shows a
     * chooser titled with share_nav.
     */
    private void shareRecipe(){

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // The chosen target's screen is dropped from this task if the task is later reset from
            // the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.setAction(Intent.ACTION_SEND);

            Uri uri = saveShareImage(currentImage);
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // fromHtml parses the stored markup; concatenating the Spanned into a String keeps
            // only its text, so tags do not reach the shared message.
            Spanned ingredientsText = Html.fromHtml(ingredients);
            Spanned directionsText = Html.fromHtml(directions);
            if(videoUrl.equals("null") || videoUrl.equals("")){
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + ingredientsText + "\n\n" + directionsText);
            }else{
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + ingredientsText + "\n\n" + directionsText + "\n\n" + "https://www.youtube.com/watch?v=" + videoUrl);
            }
            // The type stays text/plain even when an image stream is attached.
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_nav)));

        }
        catch (Exception e){

        }
    }

    /**
     * Only a BitmapDrawable can be written; for any other drawable, or when the write fails, the
     * result is null and the share goes out without an image. Each call writes a new file in the
     * app's external Pictures directory, named with the current time in milliseconds, so it does
     * not overwrite earlier share images.
     */
    public Uri saveShareImage(ImageView image) {
        Uri uri = null;
        if( image.getDrawable() instanceof BitmapDrawable) {

            BitmapDrawable bitmap = (BitmapDrawable)image.getDrawable();
            Bitmap bmp = bitmap.getBitmap();
            FileOutputStream out = null;
            try {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                // The Uri is set only after the stream has closed, so a failed write leaves it
                // null.
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Click handler; the View parameter matches the signature Android requires for handlers named
     * in a layout's onClick attribute.
     */
    public void fab(View view) {
        shareRecipe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.saved);
        // An absent or empty "favorite"+title entry means not saved and gets the outline icon; any
        // other value gets the filled icon.
        if (preferences.getString("favorite" + title, "").length() == 0)
            saveItem.setIcon(R.drawable.favorite_item);
        else
            saveItem.setIcon(R.drawable.favorite_item_pressed_white);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.saved: {

                // Shown only until one of the branches below sets the final icon.
                item.setIcon(R.drawable.save_press);

                // Saving inserts a FavoritesStore row and records the recipe id under
                // "favorite"+title. Removing deletes the row by imageUrl and resets the preference
                // to empty, which reads the same as never saved.
                if (preferences.getString("favorite" + title, "").length() == 0) {

                    // Each store use is opened and closed within this one click.
                    FavoritesStore favoritesStore = new FavoritesStore(RecipeDetailsActivity.this);
                    favoritesStore.open();
                    favoritesStore.insert(title, imageUrl, recipeId);
                    favoritesStore.close();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("favorite" + title, String.valueOf(recipeId));
                    editor.apply();

                    item.setIcon(R.drawable.favorite_item_pressed_white);
                    // Snackbar.make walks up from ratingBar to find a parent layout to show in.
                    Snackbar.make(ratingBar
                            , getString(R.string.addfavorite), Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    FavoritesStore favoritesStore = new FavoritesStore(RecipeDetailsActivity.this);
                    favoritesStore.open();
                    favoritesStore.remove(imageUrl);
                    favoritesStore.close();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("favorite" + title, "");
                    editor.apply();

                    item.setIcon(R.drawable.favorite_item);
                    Snackbar.make(ratingBar
                            , getString(R.string.removefavorite), Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            }
        }
        // Home closes this screen and returns to the one below; the superclass call still decides
        // the returned value.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Click handler with the same View signature as fab.
     */
    public void showComments(View view){
        showCommentsDialog();
    }
    /**
     * Each call creates and shows a new CommentsDialog through the support fragment manager.
     */
    public void showCommentsDialog(){
        // Create an instance of the dialog fragment and show it
        CommentsDialog dialog = new CommentsDialog();
        dialog.show(getSupportFragmentManager(),dialog.getTag());
    }

}
