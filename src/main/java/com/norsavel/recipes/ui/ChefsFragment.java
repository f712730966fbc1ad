/*
 * Lists the children of the Firebase "Chefs" node as a two-column grid of image cards and, on a
 * tap, opens RecipesListActivity for the tapped chef, sometimes after an interstitial ad.
 * onCreateView builds a FirebaseUI adapter over a key-ordered query, does one read to show or hide
 * the no-data image, and adds a child listener that refreshes the grid; onDestroyView detaches
 * both. The holder's click handler records the tapped position in the static currentPosition and,
 * when online, either shows the ad, whose close listener then calls firebaseRetrieve, or calls
 * firebaseRetrieve itself. Static fields carry the preferences, the ad, the font and the position
 * between fragment and holder, so onCreateView must run before any holder or ad request uses them.
 */
package com.norsavel.recipes.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resources.ads.AdUnitType;
import com.bumptech.glide.Glide;
import com.norsavel.recipes.App;
import com.norsavel.recipes.InterstitialAdListener;
import com.norsavel.recipes.MainActivity;
import com.norsavel.recipes.R;
import com.norsavel.recipes.model.CategoriesModelClass;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ChefsFragment extends Fragment {

    /**
     * Key-ordered query on "Chefs" that feeds the adapter and both listeners; kept so
     * onDestroyView can detach the child listener from it.
     */
    Query query;
    /**
     * Replaced on every firebaseRetrieve call, which issues its one-time read on it.
     */
    static Query selectedQuery;
    ProgressBar listProgressBar;
    /**
     * Static so the static requestNewInterstitial can read the "ads" choice; set in onCreateView.
     */
    static SharedPreferences preferences;
    RecyclerView mChefsList;
    /**
     * Shared by every holder's setTitle and loaded anew on each onCreateView.
     */
    static Typeface typeface;
    /**
     * One interstitial shared by the fragment and all holders, replaced each time the view is
     * created.
     */
    static InterstitialAd mInterstitialAd;
    /**
     * Holds a copy of the App counter during a click; the running count itself lives in App.
     */
    static int adCounter = 0;
    ImageView noData;
    /**
     * Written by a tap and read later by firebaseRetrieve, which may run only after an ad has
     * closed.
     */
    public static int currentPosition;
    FirebaseRecyclerAdapter<CategoriesModelClass, ChefsViewHolder> firebaseRecyclerAdapter;
    /**
     * Kept so the same listener object can be removed in onDestroyView.
     */
    ChildEventListener childListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        // createFromAsset throws if the "fonts/didact.otf" asset is absent.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");
        noData = (ImageView) view.findViewById(R.id.noData);
        listProgressBar= (ProgressBar) view.findViewById(R.id.listProgressBar);
        mChefsList = (RecyclerView) view.findViewById(R.id.list);
        // Must be assigned before requestNewInterstitial runs below, because that method reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mChefsList.setHasFixedSize(true);
        // Two columns, scrolling vertically, not reversed.
        mChefsList.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        // initialize admob
        mInterstitialAd = new InterstitialAd(getActivity());
        // The unit id has to be set before the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        // Loads an ad only when the "ads" preference is "p" or "n"; with any other value no ad
        // loads, isLoaded stays false and taps open the chef at once.
        ChefsViewHolder.requestNewInterstitial();

        // LoadAd After Current Ad closed
        InterstitialAdListener adListener = new InterstitialAdListener(ChefsFragment.class.getName(), AdUnitType.INTERSTITIAL) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //Load a new ad, as the user chose
                ChefsViewHolder.requestNewInterstitial();
                // The open that the click put off for the ad happens here, using the
                // currentPosition that click saved.
                ChefsViewHolder.firebaseRetrieve();
            }
        };
        mInterstitialAd.setAdListener(adListener);

        // Rows appear in key order, and firebaseRetrieve assumes row p holds key p+1; Firebase
        // sorts integer-like keys numerically, so this holds while the keys run 1, 2, 3 and so on
        // without gaps.
        query = FirebaseDatabase.getInstance().getReference("Chefs").orderByKey();

        // parsing data
        firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<CategoriesModelClass, ChefsViewHolder>(CategoriesModelClass.class,
                        R.layout.chef_item_layout, ChefsViewHolder.class, query) {

                    // Passes through unchanged; unlike the HomeFragment version it records
                    // nothing.
                    @Override
                    public CategoriesModelClass getItem(int position) {
                        return super.getItem(position);
                    }

                    @Override
                    protected void populateViewHolder(ChefsViewHolder viewHolder, CategoriesModelClass model, int position) {

                        // The RecyclerView will not return this holder to its pool for reuse with
                        // other rows.
                        viewHolder.setIsRecyclable(false);

                        // Glide loads the model's image value into the card's image view, using
                        // the fragment's context.
                        viewHolder.setImage(getContext(), model.getImage());
                        viewHolder.setTitle(model.getTitle());
                    }
                };

        // set adapter for recyclerView.
        mChefsList.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.notifyDataSetChanged();

        // One read decides the no-data image: a missing or empty node shows it, any data hides it,
        // and onCancelled leaves it as the layout set it.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    noData.setVisibility(View.GONE);
                    firebaseRecyclerAdapter.notifyDataSetChanged();
                }
                else
                {
                    noData.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Each add, change or removal redraws the whole grid; moves and errors are ignored.
        childListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                firebaseRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView listens anew each time the view is made, so this view's listeners go with it.
        query.removeEventListener(childListener);
        // Stops the adapter's own listening on query, so a destroyed view no longer receives
        // updates.
        firebaseRecyclerAdapter.cleanup();
    }


    /**
     * The adapter creates holders from this class through the View constructor, so the class must
     * stay public and static with that constructor.
     */
    public static class ChefsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so it holds the view of the most recently created holder; firebaseRetrieve uses
         * it only for a Context.
         */
        static View mView;
        CardView cardView;

        public ChefsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            cardView = (CardView) mView.findViewById(R.id.item);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Chef keys are read as 1-based: the third card, adapter position 2, gives
                    // currentPosition 3 and later the children "3/i" and "3/t". A holder with no
                    // adapter position (-1) gives 0.
                    currentPosition = getAdapterPosition() + 1;

                    ConnectivityManager connMgr = (ConnectivityManager) v.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    // getActiveNetworkInfo returns null when no network is active, which is
                    // checked before isConnectedOrConnecting is called.
                    if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo()
                            .isConnectedOrConnecting()) {

                        // check if ad is loaded
                        if (mInterstitialAd.isLoaded()) {

                            // show ad once the counter reaches the configured limit
                            adCounter = ((App) v.getContext().getApplicationContext()).getAdCounter();

                            // increase counter
                            if (adCounter == Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                // The limit is the counter string resource parsed as an int, which
                                // throws if it is not a number. With a limit of 3 and a count of
                                // 1, two taps open chefs while raising the count to 2 and 3, then
                                // the next tap shows the ad and resets it to 1, and the chef opens
                                // from onAdClosed.
                                mInterstitialAd.show();
                                ((App) v.getContext().getApplicationContext()).setAdCounter(1);

                            } else if (adCounter < Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                ((App) v.getContext().getApplicationContext()).setAdCounter(((App) v.getContext().getApplicationContext()).getAdCounter() + 1);
                                // Below the limit the chef opens at once, after the count goes up.
                                ChefsViewHolder.firebaseRetrieve();
                            }
                        } else
                            ChefsViewHolder.firebaseRetrieve();
                    } else {
                        // Offline, nothing opens and the counter is left as it was.
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Reads the whole "Chefs" node once and opens the entry at currentPosition, as it was when
         * the read started.
         */
        public static void firebaseRetrieve() {
            final int position = currentPosition;
            // A fresh key-ordered query on each call; a single-value listener fires once and is
            // then removed.
            selectedQuery = FirebaseDatabase.getInstance().getReference("Chefs").orderByKey();

            selectedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // String.valueOf turns a missing child into the text "null", which is then
                    // sent on as the image value; the title is handled the same way.
                    String image = String.valueOf(dataSnapshot.child(position + "/i").getValue());
                    String title = String.valueOf(dataSnapshot.child(position + "/t").getValue());

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even from a Context that is
                    // not an Activity.
                    Intent intent = new Intent(mView.getContext(), RecipesListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("image_url", image);
                    intent.putExtra("chef_name", title);
                    // The 1-based chef number goes out as an int, beside the fixed marker "chef"
                    // under "orderBy".
                    intent.putExtra("chef_id", position);
                    intent.putExtra("orderBy", "chef");

                    mView.getContext().startActivity(intent);
                }
                // On a failed read nothing opens and the user sees no message.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        /**
         * Builds a personalized request for "ads" = "p" and one with the non-personalized extras
         * bundle for "n"; for an absent or other value it loads nothing. It needs preferences and
         * mInterstitialAd from onCreateView, or it throws NullPointerException.
         */
        public static void requestNewInterstitial() {

            if (preferences.getString("ads", "").equals("p")) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                // Load ad request to Interstitial.
                mInterstitialAd.loadAd(adRequest);
                // Load Ads according to users choice.
            }else if (preferences.getString("ads", "").equals("n")) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.getNonPersonalizedAdsBundle())
                        .build();
                // Load ad request to Interstitial.
                mInterstitialAd.loadAd(adRequest);
            }
        }

        // set image in CardView in Recycler View item
        public void setImage(final Context context, final String image) {

            // Looks the view up on each bind instead of keeping it in the holder.
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);

            Glide.with(context).asBitmap().load(image).into(imageView);
        }

        // set title in CardView in Recycler View item
        public void setTitle(String title) {
            TextView postTitle = (TextView) itemView.findViewById(R.id.titleText);
            postTitle.setText(title);
            // Uses the static typeface, so onCreateView must have loaded it first.
            postTitle.setTypeface(typeface);
        }
    }

}
