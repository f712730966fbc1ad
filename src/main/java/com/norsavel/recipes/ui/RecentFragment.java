/*
 * Shows the "Recipes" node of a Firebase Realtime Database as a two-column grid, reversing the
 * key-ordered adapter so the last key in key order appears first. onCreateView loads an
 * interstitial ad, builds a FirebaseRecyclerAdapter and adds two listeners that only refresh the
 * grid; onDestroyView removes them. A row tap or a favorite tap reads the whole node once and maps
 * the row's adapter position back to a key with the same reversal. Favorites are written both to a
 * FavoritesStore and as "favorite"+title entries in default SharedPreferences. Rows, ad callbacks
 * and static helpers share state through static fields set in onCreateView, so that method must
 * run before any row binds or is tapped.
 */
package com.norsavel.recipes.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resources.ads.AdUnitType;
import com.bumptech.glide.Glide;
import com.norsavel.recipes.App;
import com.norsavel.recipes.InterstitialAdListener;
import com.norsavel.recipes.MainActivity;
import com.norsavel.recipes.R;
import com.norsavel.recipes.RecipeDetailsActivity;
import com.norsavel.recipes.favorite.FavoritesStore;
import com.norsavel.recipes.model.RecipesModelClass;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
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

public class RecentFragment extends Fragment {

    private static final String LOG_TAG = RecentFragment.class.getName();
    ProgressBar listProgressBar;
    RecyclerView mRecipesList;
    private GridLayoutManager mLayoutManager;
    Query query;
    ImageView noData;
    FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder> firebaseRecyclerAdapter;
    ChildEventListener childListener;
    /**
     * Set to the adapter's item count on every getItem call, just before that count is used to
     * reverse the index.
     */
    static int allNodes;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // typeface is static and read by setTitle in the holder, so it is assigned here, before
        // setAdapter lets any row bind.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");
        noData = (ImageView) rootView.findViewById(R.id.noData);
        listProgressBar = (ProgressBar) rootView.findViewById(R.id.listProgressBar);
        mRecipesList = (RecyclerView) rootView.findViewById(R.id.list);
        // Assigned before requestNewInterstitial, populateViewHolder and both tap handlers, all of
        // which read this static field.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        //intersialAd
        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new InterstitialAdListener(RecentFragment.class.getName(),
                AdUnitType.INTERSTITIAL) {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        requestNewInterstitial();
                        // After the ad closes, the next ad is preloaded and the recipe whose
                        // opening the ad held back is opened, using the position the row click
                        // stored.
                        RecipesViewHolder.firebaseRetrieve();
                        Log.d(InterstitialAdListener.LOG_TAG, "onAdClosed");
                    }
                }
        );
        mRecipesList.setHasFixedSize(false);
        mRecipesList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        // orderByKey gives ascending keys; getItem below reverses them for display.
        query = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey();
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder>(
                RecipesModelClass.class,
                R.layout.recipes_list_item_layout,
                RecipesViewHolder.class,
                query) {
            // Reverses the index: with 5 items, position 0 reads item 4 and position 4 reads item
            // 0.
            @Override
            public RecipesModelClass getItem(int position) {
                allNodes = getItemCount();
                return super.getItem(allNodes - position - 1);
            }

            @Override
            protected void populateViewHolder(RecipesViewHolder viewHolder, RecipesModelClass model, int position) {
                // Holders are never reused, so a pressed favorite background from setFavorite,
                // which populateViewHolder never resets, is not carried to another recipe.
                viewHolder.setIsRecyclable(false);
                // The image field may hold several comma-separated URLs; setImage shows only the
                // first, and a null field leaves the image empty.
                if (model.getImage() != null)
                    viewHolder.setImage(getContext(), model.getImage().split(","));
                viewHolder.setTitle(model.getTitle());
                viewHolder.setRate(model.getRate(), model.getnumRate());

                // An empty value (also the default) means not a favorite; a favorite tap stores
                // the recipe key here. The entry is named by title, not by key.
                String favoriteKey = RecentFragment.preferences.getString("favorite" + model.getTitle(), "");
                if (favoriteKey.length() != 0) {
                    viewHolder.setFavorite();
                }

            }
        };

        mRecipesList.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.notifyDataSetChanged();
        // A one-time read that shows the noData image when the node does not exist and hides it
        // otherwise.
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
        // Kept in childListener so onDestroyView can remove it; moves and cancellations are
        // ignored.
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
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView listens anew each time the view is made, so this view's listeners go with it.
        query.removeEventListener(childListener);
        // Stops the adapter's own listening on the query, separate from childListener above.
        firebaseRecyclerAdapter.cleanup();
    }

    @Override
    public void onResume() {
        // Rebinding rows rereads the favorite entries from preferences, so changes made while away
        // are shown.
        firebaseRecyclerAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, which keeps this from touching an adapter
        // that onCreateView has not yet built.
        if (isVisible() && isVisibleToUser) {
            firebaseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    static SharedPreferences preferences;
    static InterstitialAd mInterstitialAd;
    /**
     * A copy of the App-wide tap counter, read on each row tap that finds an ad loaded.
     */
    static int adCounter;
    public static int currentPosition;
    static Query selectedQuery;

    /**
     * The "ads" preference picks the request: "p" loads a plain request, "n" adds the
     * non-personalized extras bundle, and any other value (including the "" default) loads
     * nothing, so isLoaded stays false and taps open recipes directly.
     */
    public static void requestNewInterstitial() {
        if (preferences.getString("ads", "").equals("p")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        } else if (preferences.getString("ads", "").equals("n")) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.getNonPersonalizedAdsBundle()).build();
            mInterstitialAd.loadAd(adRequest);
        }

    }

    public static class RecipesViewHolder extends RecyclerView.ViewHolder {

        /**
         * Overwritten by each holder's constructor, so it holds the most recently created row;
         * firebaseRetrieve uses its context to start the details screen.
         */
        static View mView;
        /**
         * One key list shared by all rows, filled both by favorite taps and by firebaseRetrieve.
         */
        static List<String> recipesCodes = new ArrayList<>();


        TextView favoriteButton;

        public RecipesViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            favoriteButton = (TextView) itemView.findViewById(R.id.favorite);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared first so this read's keys are not appended to those of an earlier
                    // read.
                    recipesCodes.clear();
                    RecentFragment.selectedQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey();
                    RecentFragment.selectedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                recipesCodes.add(ds.getKey());
                            }
                            // Same reversal as getItem: with 5 keys, position 1 maps to index 3.
                            String code = recipesCodes.get(recipesCodes.size() - getAdapterPosition() - 1);

                            // Child "i" holds the image field and "t" the title; String.valueOf
                            // turns a missing child into the text "null".
                            final String imageURL = String.valueOf(dataSnapshot.child(code + "/i").getValue());
                            final String title = String.valueOf(dataSnapshot.child(code + "/t").getValue());
                            String favoriteKey = RecentFragment.preferences.getString("favorite" + title, "");
                            // Toggles the state: an empty entry adds the recipe to the store and
                            // records its key, and a non-empty one removes it and clears the
                            // entry.
                            if (favoriteKey.length() == 0) {
                                FavoritesStore store = new FavoritesStore(itemView.getContext());
                                store.open();
                                store.insert(title, imageURL, code);
                                store.close();
                                SharedPreferences.Editor editor = RecentFragment.preferences.edit();
                                editor.putString("favorite" + title, code);
                                editor.apply();
                                favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                            } else {
                                FavoritesStore store = new FavoritesStore(itemView.getContext());
                                store.open();
                                // Removal is matched by image URL, while insert above also stores
                                // the title and key.
                                store.remove(imageURL);
                                store.close();
                                SharedPreferences.Editor editor = RecentFragment.preferences.edit();
                                // An empty string rather than a removed entry, which the length
                                // checks here and in populateViewHolder both read as not a
                                // favorite.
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
                public void onClick(View view) {
                    // This is stored statically so firebaseRetrieve, which takes no argument, can
                    // read it, including later from onAdClosed.
                    currentPosition = getAdapterPosition();
                    // Without an active or connecting network nothing opens; only a toast is
                    // shown.
                    ConnectivityManager connectivityManager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
                        if (mInterstitialAd.isLoaded()) {

                            adCounter = ((App) view.getContext().getApplicationContext()).getAdCounter();
                            // Paces the ad against R.string.counter: with a counter of 3 and a
                            // count of 1, two taps open directly and raise it to 3, and the third
                            // shows the ad, resets to 1 and leaves the opening to onAdClosed.
                            if (adCounter == Integer.parseInt(view.getContext().getString(R.string.counter))) {
                                mInterstitialAd.show();
                                ((App) view.getContext().getApplicationContext()).setAdCounter(1);
                            } else if (adCounter < Integer.parseInt(view.getContext().getString(R.string.counter))) {
                                ((App) view.getContext().getApplicationContext()).setAdCounter(
                                        ((App) view.getContext().getApplicationContext()).getAdCounter() + 1);
                                firebaseRetrieve();
                            }
                        } else {
                            // When no ad is loaded the recipe opens at once and the counter is
                            // left unchanged.
                            firebaseRetrieve();
                        }
                    } else
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();


                }
            });
        }

        /**
         * Reads the whole node once, maps the stored position to a key by the reversal used in
         * getItem, copies that recipe's fields into extras and starts RecipeDetailsActivity.
         */
        public static void firebaseRetrieve() {
            // The position of this open is kept, so a later tap does not change which recipe opens.
            final int position = currentPosition;

            RecentFragment.selectedQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey();
            RecentFragment.selectedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This rebuilds the key list on every read, so indices match the current data
                    // rather than an earlier fetch.
                    recipesCodes.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        recipesCodes.add(ds.getKey());
                    }
                    // position is what the row click stored. When this runs after an ad closes,
                    // that click's position is still the one used.
                    String code = recipesCodes.get(recipesCodes.size() -position - 1);
                    Log.d(LOG_TAG,position+" >>"+recipesCodes.size());

                    // Field names in the database are short: "i" image, "t" title, "ing"
                    // ingredients, "dir" directions, "v" video, "r" rating total, "nr" number of
                    // ratings.
                    String imageURL = String.valueOf(dataSnapshot.child(code + "/i").getValue());
                    String title = String.valueOf(dataSnapshot.child(code + "/t").getValue());
                    String ingredient = String.valueOf(dataSnapshot.child(code + "/ing").getValue());
                    String direction = String.valueOf(dataSnapshot.child(code + "/dir").getValue());
                    String videoUrl = String.valueOf(dataSnapshot.child(code + "/v").getValue());
                    String rating = String.valueOf(dataSnapshot.child(code + "/r").getValue());
                    String numOfRate = String.valueOf(dataSnapshot.child(code + "/nr").getValue());

                    Intent intent = new Intent(mView.getContext(), RecipeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("image_url", imageURL);
                    intent.putExtra("title", title);
                    intent.putExtra("ingredients", ingredient);
                    intent.putExtra("direction", direction);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("rating", rating);
                    intent.putExtra("num_rating", numOfRate);
                    // The "p" extra carries the recipe's database key, the same value stored in
                    // the favorite entry.
                    intent.putExtra("p", code);
                    mView.getContext().startActivity(intent);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Only sets the pressed look; it has no counterpart that restores the plain background.
         */
        public void setFavorite() {
            TextView favorite = (TextView) itemView.findViewById(R.id.favorite);
            favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
        }

        public void setImage(Context context, String[] imageURL) {
            ImageView recipesImage = (ImageView) itemView.findViewById(R.id.image);
            // Only the first URL of the split image field is loaded.
            Glide.with(context).load(imageURL[0]).into(recipesImage);
        }

        public void setTitle(String recipesName) {
            TextView recipesNameTV = (TextView) itemView.findViewById(R.id.titleText);
            recipesNameTV.setText(recipesName);
            // Uses the static typeface assigned in onCreateView.
            recipesNameTV.setTypeface(typeface);
        }

        public void setRate(int rating, int numberOfRates) {
            RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            if (rating > 0) {
                // The average is the rating total over the number of ratings, cast to float first
                // so the fraction stays: 14 over 4 gives 3.5. A total of zero or less hides the
                // bar.
                float r = (float) rating / numberOfRates;
                ratingBar.setRating(r);
                ratingBar.invalidate();
            } else {
                ratingBar.setVisibility(View.GONE);
            }

        }
    }

    static Typeface typeface;
}
