/*
 * Shows recipes from the Realtime Database "Recipes" node in a two-column grid, filtered by chef,
 * by title prefix or by category from the launching extras. onCreate builds one query, kept in a
 * static field, that feeds the FirebaseRecyclerAdapter and the listeners that refresh the grid and
 * toggle the empty-state image. The static nested holder reads the activity's static fields, and
 * its static retrieve methods re-read the matches and pick the tapped recipe by counting keys from
 * the end, matching the adapter's reversed order. A tap may first show an interstitial, whose
 * close handler then runs the same retrieve method.
 */
package com.norsavel.recipes.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resources.ads.AdUnitType;
import com.bumptech.glide.Glide;
import com.norsavel.recipes.App;
import com.norsavel.recipes.InterstitialAdListener;
import com.norsavel.recipes.R;
import com.norsavel.recipes.RecipeDetailsActivity;
import com.norsavel.recipes.favorite.FavoritesStore;
import com.norsavel.recipes.model.RecipesModelClass;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class RecipesListActivity extends AppCompatActivity {

    private static final String LOG_TAG = RecipesListActivity.class.getName();
    /**
     * Filter values from the intent extras. They are static so the static holder methods can read
     * them. Exactly one of chef, search or category decides the query.
     */
    static String queryText;
    static String orderBy;
    static String category;
    static int chefId;
    static int allNodes;
    /**
     * Adapter position of the last tapped row. The retrieve methods copy it when they start, so a
     * row tapped before an interstitial still opens after the ad closes.
     */
    public static int currentPosition;
    /**
     * The list's query. It is static so the holder's favorite click can re-read the same keys the
     * adapter shows.
     */
    static Query query;

    String title;
    String chefName;

    RecyclerView mRecipesList;
    /**
     * The query most recently used by a holder read. It is overwritten on each favorite click and
     * each retrieve call.
     */
    static Query selectedQuery;
    static SharedPreferences preferences;
    static Typeface typeface;
    AdView mAdView;
    /**
     * Copy of the application-wide tap counter, read on each row tap to decide whether the
     * interstitial is shown.
     */
    static int adCounter;
    static InterstitialAd mInterstitialAd;
    ProgressBar listProgressBar;
    ImageView noData;

    FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder> firebaseRecyclerAdapter;
    /**
     * Kept so onDestroy can detach the same listener from the query.
     */
    ChildEventListener childListener;

    /**
     * Loads the next interstitial according to the "ads" preference: "p" sends a plain request and
     * "n" sends one with the non-personalized extras. Any other value, including an unset
     * preference, loads nothing, so isLoaded stays false and taps open details directly.
     */
    private void requestNewInterstitial() {
        if(preferences.getString("ads","").equals("p")){
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }
        else if(preferences.getString("ads","").equals("n")){
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
    /**
     * Loads the banner with the same non-personalized extras that the interstitial uses.
     */
    private void showNonPersonalizedAds() {

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();

        mAdView.loadAd(adRequest);
    }

    private void showPersonalizedAds() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }
    /**
     * Builds the AdMob network extras, in which "npa" set to "1" asks for non-personalized ads.
     * Both the banner and the interstitial requests use it.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // setNavigationBarColor exists only from API 21, so older devices keep the default bar
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        Bundle bundle= getIntent().getExtras();
        if (bundle!=null){
            // Bundle.getInt returns 0 when "chef_id" is absent, and the string extras are null
            // when absent. That null is what lets the branches below fall through to the category
            // query.
            category = bundle.getString("p");
            title = bundle.getString("title");
            orderBy= bundle.getString("orderBy");
            chefName = bundle.getString("chef_name");
            chefId = bundle.getInt("chef_id");
            queryText = bundle.getString("queryText");
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAdView = (AdView) findViewById(R.id.adView);
        // Banner load events are reported under this class name with the BANNER unit type.
        mAdView.setAdListener(new InterstitialAdListener(RecipesListActivity.class.getName(), AdUnitType.BANNER));
        // The banner follows the same "ads" preference rule as the interstitial, so an unset
        // preference leaves the banner empty.
        if(preferences.getString("ads","").equals("p")){
            showPersonalizedAds();
        }
        else if(preferences.getString("ads","").equals("n")){
            showNonPersonalizedAds();
        }
        // Loaded once and shared through a static field; setTitle applies it to every row title.
        typeface= Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
        noData = (ImageView) findViewById(R.id.noData);
        listProgressBar = (ProgressBar) findViewById(R.id.listProgressBar);
        mRecipesList = (RecyclerView) findViewById(R.id.list);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mRecipesList.setHasFixedSize(false);
        // The chef and search branches below replace this title with the chef name or the search
        // text.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Two columns, vertical, not reversed. The reversal is done in getItem.
        mRecipesList.setLayoutManager(new GridLayoutManager(this,2,RecyclerView.VERTICAL, false));

        // The chef filter is checked before the search text, so a chef launch ignores any
        // queryText. onAdClosed and the row click keep this same order.
        if(orderBy !=null && orderBy.equals("chef")) {
            // Matches recipes whose "cn" child equals the chef id as a number, so a stored string
            // value would not match.
            query = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("cn").equalTo(chefId);
            getSupportActionBar().setTitle(chefName);
        }
        else if (queryText!= null){
            // prefix search: "\uf8ff" closes the range after every title starting with queryText
            query = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("t").startAt(queryText).endAt(queryText+"\uf8ff");
            getSupportActionBar().setTitle(getString(R.string.searchResulte)+" "+queryText);

        }
        else{
            // The category path expects the "p" extra to hold an integer string; Integer.parseInt
            // throws on null or non-numeric text.
            query = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("c").equalTo(Integer.parseInt(category));
        }

        // The interstitial is created per activity but kept in a static field, because the
        // holder's click code reads it without an activity reference.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        requestNewInterstitial();
        // After the user dismisses the ad, the pending row tap is completed with the same chef,
        // search or category choice as the click handler, using the stored currentPosition.
        mInterstitialAd.setAdListener(new InterstitialAdListener(RecipesListActivity.class.getName(), AdUnitType.INTERSTITIAL) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next interstitial, as the user chose, is requested before the details open, so a
                // later click can find it loaded.
                requestNewInterstitial();
                if(orderBy !=null && orderBy.equals("chef")) {
                    RecipesViewHolder.firebaseRetrieveChefs();
                }
                else if (queryText!= null){
                    RecipesViewHolder.firebaseRetrieveSearch();
                }else{
                    RecipesViewHolder.firebaseRetrieve();
                }
            }
        });


        // Uses the FirebaseUI constructor that takes the model class, row layout, holder class and
        // the query, and listens to that query until cleanup is called.
        firebaseRecyclerAdapter
                = new FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder>(RecipesModelClass.class,R.layout.recipes_list_item_layout,RecipesViewHolder.class,query) {
            // items are shown in reverse order, newest first
            @Override
            public RecipesModelClass getItem(int position) {
                // For example, with 5 items, position 0 reads query index 4 and position 4 reads
                // index 0. The count is taken on every call, so a change in size stays consistent.
                allNodes = getItemCount();
                return super.getItem(allNodes - position - 1);
            }

            @Override
            protected void populateViewHolder(RecipesViewHolder viewHolder, RecipesModelClass model, int position) {
                // Every row gets a fresh holder. Bind code only ever sets the pressed favorite
                // background and never resets it, so a reused holder could carry the mark to a row
                // that is not a favorite.
                viewHolder.setIsRecyclable(false);
                if(model.getImage()!= null) {
                    // The image field holds comma-separated URLs; setImage shows only the first.
                    // Rows with no image field keep the layout's default image.
                    viewHolder.setImage(getApplicationContext(), model.getImage().split(","));
                }
                viewHolder.setTitle(model.getTitle());
                viewHolder.setRate(model.getRate(), model.getnumRate());
                // A non-empty preference under "favorite" plus the title marks the row. The
                // favorite click stores the recipe key there on add and an empty string on remove.
                if (preferences.getString("favorite" + model.getTitle(), "").length() > 0) {
                    viewHolder.setFavorite();
                }
            }


        };
        mRecipesList.setAdapter(firebaseRecyclerAdapter);
        // Forces a first bind of any rows the adapter already holds.
        firebaseRecyclerAdapter.notifyDataSetChanged();

        // A one-time read of the same query. It decides whether the empty-state image shows: a
        // query with no matches gives a snapshot whose exists() is false.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    noData.setVisibility(View.GONE);
                    firebaseRecyclerAdapter.notifyDataSetChanged();

                } else {
                    noData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The adapter's own change notices use query-order indexes, which getItem reverses. A full
        // refresh on every add, change or removal rebinds each row under the reversed mapping.
        childListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's up arrow closes this screen, returning to whatever screen launched
            // it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the adapter's cleanup, so neither keeps calling into this
        // finished activity.
        query.removeEventListener(childListener);
        firebaseRecyclerAdapter.cleanup();
    }

    @Override
    protected void onResume() {
        // Rebinds visible rows. populateViewHolder reads the favorite preference on every bind, so
        // changes made while away show on return.
        firebaseRecyclerAdapter.notifyDataSetChanged();
        super.onResume();

    }


    /**
     * Row holder for the grid. Its click handlers and its static retrieve methods share state
     * through the activity's static fields and the two static fields below.
     */
    public static class RecipesViewHolder extends RecyclerView.ViewHolder{

        /**
         * Shared by all holders and overwritten each time one is built. The retrieve methods use
         * its context to start the details screen.
         */
        static View mView;
        TextView favoriteButton;
        /**
         * Keys of the last read query, in query order. Each read clears and refills it before
         * indexing.
         */
        static List<String> recipesCodes = new ArrayList<>();



        public RecipesViewHolder(View itemView) {
            super(itemView);
            mView=itemView;

            // Each holder gets its own favorite listener, built once in the constructor.
            // setIsRecyclable(false) keeps every holder bound to a single row.
            favoriteButton = (TextView) itemView.findViewById(R.id.favorite);

            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the async read. That read refills the list from the same
                    // query the adapter uses.
                    recipesCodes.clear();
                    // The list's own query, so the reversed position names the recipe on this row.
                    selectedQuery = query;

                    selectedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for(DataSnapshot obj : dataSnapshot.getChildren()){
                                recipesCodes.add(obj.getKey());
                            }
                            // Same reversal as getItem. With 4 keys and adapter position 1 this
                            // picks index 2. The position is read when the data arrives, not at
                            // tap time.
                            String code= recipesCodes.get(recipesCodes.size() - getAdapterPosition() -1);
                            // String.valueOf turns a missing child into the text "null", and that
                            // text is then stored as the image or title.
                            String image = String.valueOf(dataSnapshot.child(code+"/i").getValue());
                            String title = String.valueOf(dataSnapshot.child(code+"/t").getValue());

                            SharedPreferences.Editor editor;

                            // An empty preference means the recipe is not yet a favorite. The
                            // title is the preference key, so two recipes with the same title
                            // share one mark.
                            if (preferences.getString("favorite" + title, "").length() == 0) {

                                FavoritesStore store = new FavoritesStore(itemView.getContext());
                                store.open();
                                // The store is opened and closed around each write, so no
                                // connection stays open between clicks.
                                store.insert(title, image, code);
                                store.close();
                                editor = preferences.edit();
                                // Stores the recipe key as the marker. Any non-empty value counts
                                // as a favorite in populateViewHolder.
                                editor.putString("favorite" + title, code);
                                editor.apply();
                                favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                            } else {
                                FavoritesStore store = new FavoritesStore(itemView.getContext());
                                store.open();
                                // Removal goes by image value, while insertion records title,
                                // image and key. The preference below is cleared by title.
                                store.remove(image);
                                store.close();
                                editor = preferences.edit();
                                editor.putString("favorite" + title, "");
                                editor.apply();
                                favoriteButton.setBackgroundResource(R.drawable.favorite_item);
                                Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getActiveNetworkInfo returns null when no network exists, so the null check
                    // comes before isConnectedOrConnecting.
                    ConnectivityManager cm = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (!(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting())) {
                        Toast.makeText(v.getContext(),v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Stored before any ad is shown, because onAdClosed opens the details
                        // later using this value.
                        currentPosition = getAdapterPosition();
                        // Without a loaded interstitial, details open at once and the counter is
                        // left unchanged.
                        if (mInterstitialAd.isLoaded()) {
                            adCounter = ((App) v.getContext().getApplicationContext()).getAdCounter();
                            // The counter resource must be an integer string. If it holds 3, a
                            // stored count of 3 shows the ad and resets to 1, while a count of 1
                            // or 2 is raised by one and the details open directly.
                            if(adCounter == Integer.parseInt(v.getContext().getString(R.string.counter))){
                                mInterstitialAd.show();
                                ((App) v.getContext().getApplicationContext()).setAdCounter(1);
                            }
                            else if (adCounter < Integer.parseInt(v.getContext().getString(R.string.counter))){
                                ((App) v.getContext().getApplicationContext()).setAdCounter((((App) v.getContext().getApplicationContext()).getAdCounter()+1));
                                if(orderBy !=null && orderBy.equals("chef")) {
                                    firebaseRetrieveChefs();
                                }
                                else if (queryText!= null){
                                    firebaseRetrieveSearch();
                                }else{
                                    firebaseRetrieve();
                                }
                            }

                        } else{
                            if(orderBy !=null && orderBy.equals("chef")) {
                                firebaseRetrieveChefs();
                            }
                            else if (queryText!= null){
                                firebaseRetrieveSearch();
                            }else{
                                firebaseRetrieve();
                            }

                        }
                    }

                }
            });
        }
        /**
         * Opens details for the tapped row in a category list. It re-runs the category query,
         * takes the key at the reversed position, reads its fields from the same snapshot and
         * passes them as extras.
         */
        public static void firebaseRetrieve(){
            // The tapped position is kept for this read, so a later tap does not change it.
            final int position = currentPosition;
            // Rebuilt the same way as the list's category query, so the keys arrive in the order
            // the adapter reverses.
            selectedQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("c");
            selectedQuery.equalTo(Integer.parseInt(category)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Cleared as the read arrives so the index below counts only this query's keys.
                    recipesCodes.clear();
                    for(DataSnapshot obj : dataSnapshot.getChildren()){
                        recipesCodes.add(obj.getKey());
                    }
                    // With 6 keys and position 0 this takes index 5, the last key in query order,
                    // which getItem shows first.
                    String code= recipesCodes.get(recipesCodes.size() - position -1);
                    Log.d(LOG_TAG, position +" >>"+recipesCodes.size());
                    // Each field is a child path under the key. Missing children become the text
                    // "null" through String.valueOf.
                    String image = String.valueOf(dataSnapshot.child(code+"/i").getValue());
                    String title = String.valueOf(dataSnapshot.child(code + "/t").getValue());
                    String ingredients = String.valueOf(dataSnapshot.child(code + "/ing").getValue());
                    String direction = String.valueOf(dataSnapshot.child(code + "/dir").getValue());
                    String videoUrl = String.valueOf(dataSnapshot.child(code + "/v").getValue());
                    String rating = String.valueOf(dataSnapshot.child(code + "/r").getValue());
                    String numRate = String.valueOf(dataSnapshot.child(code + "/nr").getValue());

                    // The context comes from the static mView, the most recently created row, not
                    // from the tapped row.
                    Intent intent = new Intent(mView.getContext(), RecipeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("image_url",image);
                    intent.putExtra("title", title);
                    intent.putExtra("ingredients", ingredients);
                    intent.putExtra("direction", direction);
                    intent.putExtra("video_url",videoUrl);
                    intent.putExtra("rating", rating);
                    intent.putExtra("num_rating",numRate);
                    // The recipe key goes in as the "p" extra, beside the field values read above.
                    intent.putExtra("p", code);
                    mView.getContext().startActivity(intent);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Chef-list version of the same lookup. It matches "cn" to the static chefId, mirroring
         * the chef query built in onCreate.
         */
        public static void firebaseRetrieveChefs() {
            final int position = currentPosition;
            selectedQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("cn");
            selectedQuery.equalTo(chefId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    recipesCodes.clear();
                    for (DataSnapshot obj : dataSnapshot.getChildren()) {
                        recipesCodes.add(obj.getKey());
                    }
                    // Indexes from the end of this query's keys, as in firebaseRetrieve. The
                    // captured position keeps a later tap from changing the pick.
                    String code = recipesCodes.get(recipesCodes.size() - position - 1);
                    Log.d(LOG_TAG, position + " >>" + recipesCodes.size());
                    String image = String.valueOf(dataSnapshot.child(code + "/i").getValue());
                    String title = String.valueOf(dataSnapshot.child(code + "/t").getValue());
                    String ingredients = String.valueOf(dataSnapshot.child(code + "/ing").getValue());
                    String direction = String.valueOf(dataSnapshot.child(code + "/dir").getValue());
                    String videoUrl = String.valueOf(dataSnapshot.child(code + "/v").getValue());
                    String rating = String.valueOf(dataSnapshot.child(code + "/r").getValue());
                    String numRate = String.valueOf(dataSnapshot.child(code + "/nr").getValue());

                    Intent intent = new Intent(mView.getContext(), RecipeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("image_url", image);
                    intent.putExtra("title", title);
                    intent.putExtra("ingredients", ingredients);
                    intent.putExtra("direction", direction);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("rating", rating);
                    intent.putExtra("num_rating", numRate);
                    intent.putExtra("p", code);
                    mView.getContext().startActivity(intent);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
        /**
         * Search-list version. It repeats the title prefix range from onCreate, so the key order
         * matches the adapter's.
         */
        public static void firebaseRetrieveSearch(){
            final int position = currentPosition;
            selectedQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("t");
            // A null queryText is not checked here; callers reach this method only after the chef
            // test fails and queryText is non-null.
            selectedQuery.startAt(queryText).endAt(queryText+"\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    recipesCodes.clear();
                    for(DataSnapshot obj : dataSnapshot.getChildren()){
                        recipesCodes.add(obj.getKey());
                    }
                    // The same reversed index rule as the other two retrieve methods. The position
                    // is captured when the read starts.
                    String code= recipesCodes.get(recipesCodes.size() - position -1);
                    Log.d(LOG_TAG, position +" >>"+recipesCodes.size());
                    String image = String.valueOf(dataSnapshot.child(code+"/i").getValue());
                    String title = String.valueOf(dataSnapshot.child(code + "/t").getValue());
                    String ingredients = String.valueOf(dataSnapshot.child(code + "/ing").getValue());
                    String direction = String.valueOf(dataSnapshot.child(code + "/dir").getValue());
                    String videoUrl = String.valueOf(dataSnapshot.child(code + "/v").getValue());
                    String rating = String.valueOf(dataSnapshot.child(code + "/r").getValue());
                    String numRate = String.valueOf(dataSnapshot.child(code + "/nr").getValue());

                    Intent intent = new Intent(mView.getContext(), RecipeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("image_url",image);
                    intent.putExtra("title", title);
                    intent.putExtra("ingredients", ingredients);
                    intent.putExtra("direction", direction);
                    intent.putExtra("video_url",videoUrl);
                    intent.putExtra("rating", rating);
                    intent.putExtra("num_rating",numRate);
                    intent.putExtra("p", code);
                    mView.getContext().startActivity(intent);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }



        /**
         * Sets only the pressed background. Unmarked rows keep the layout default because holders
         * are never recycled.
         */
        public void setFavorite(){
            TextView favorite = (TextView) itemView.findViewById(R.id.favorite);
            favorite.setBackgroundResource(R.drawable.favorite_item_pressed);

        }

        /**
         * Applies the typeface that onCreate loads, so onCreate must run before any row binds.
         */
        public void setTitle(String title){
            TextView titleView = (TextView) itemView.findViewById(R.id.titleText);

            titleView.setText(title);
            titleView.setTypeface(typeface);

        }

        /**
         * Only the first URL of the split list is loaded. Glide ties the request to the
         * application context passed in by populateViewHolder.
         */
        public void setImage(final Context context, final String[] imageUrls) {
            final ImageView recipeImage = (ImageView) itemView.findViewById(R.id.image);
            Glide.with(context).load(imageUrls[0]).into(recipeImage);


        }
        /**
         * rating is a total divided by the count of ratings to get the stars. For example, 9 and 2
         * give 4.5. A rating of 0 or less hides the bar instead.
         */
        public void setRate(int rating, int rateNum) {
            RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            if(rating > 0) {
                ratingBar.setRating((float) rating / rateNum);
                // Redraws the bar after the new value is set.
                ratingBar.invalidate();
            }else{
                ratingBar.setVisibility(View.GONE);
            }

        }
    }
}
