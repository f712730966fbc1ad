/*
 * Lists the children of the Firebase "Categories" node as a single-column list of image cards and,
 * on a tap, opens RecipesListActivity for the tapped category, sometimes after an interstitial ad.
 * View setup, the no-data read, the refreshing child listener and the ad counter work as in
 * ChefsFragment, each with its own static fields here. A tap's position is not turned into a key
 * by arithmetic: firebaseRetrieve reads all category keys in key order and picks the one at that
 * index. onCreateView must run before requestNewInterstitial or any holder click, because both
 * read the statics it sets.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	/**
	 * Tag for the debug line written when a category opens.
	 */
	private static final String LOG_TAG = HomeFragment.class.getName();
	Query query;
	ProgressBar listProgressBar;
	RecyclerView mCategoriesList;
	/**
	 * Set in onCreateView and read by the static requestNewInterstitial.
	 */
	static SharedPreferences preferences;
	static Typeface typeface;
	/**
	 * One interstitial shared by the fragment and all holders, replaced on each onCreateView.
	 */
	static InterstitialAd mInterstitialAd;
	static int adCounter = 0;
	ImageView noData;
	/**
	 * Index into the key list, written by a tap and read when firebaseRetrieve runs, possibly only
	 * after an ad closes.
	 */
	public static int currentPosition;
	/**
	 * Static, so it refers to the adapter of the most recently created view.
	 */
	static FirebaseRecyclerAdapter<CategoriesModelClass, CategoriesViewHolder> firebaseRecyclerAdapter;
	static Query selectedQuery;
	static int allNodes;
	/**
	 * Kept so the same listener object can be removed in onDestroyView.
	 */
	ChildEventListener childListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		// createFromAsset throws if the font asset is absent.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");
		noData = (ImageView) view.findViewById(R.id.noData);
		listProgressBar = (ProgressBar) view.findViewById(R.id.listProgressBar);
		mCategoriesList = (RecyclerView) view.findViewById(R.id.list);
		// Must be assigned before requestNewInterstitial runs below.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// initialize admob
		mInterstitialAd = new InterstitialAd(getActivity());
		// The unit id has to be set before loadAd is first called.
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
		// Loads an ad only when the "ads" preference is "p" or "n"; otherwise taps open the
		// category at once.
		requestNewInterstitial();

		// LoadAd After Current Ad closed
		InterstitialAdListener adListener = new InterstitialAdListener(HomeFragment.class.getName(), AdUnitType.INTERSTITIAL) {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				//Load a new ad, as the user chose
				requestNewInterstitial();
				// Opens the category the click put off for the ad, using the saved
				// currentPosition.
				CategoriesViewHolder.firebaseRetrieve();
			}
		};
		mInterstitialAd.setAdListener(adListener);

		mCategoriesList.setHasFixedSize(true);

		// set layoutmanager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		// One column, scrolling vertically.
		mCategoriesList.setLayoutManager(linearLayoutManager);

		// Rows show children in key order, the same order firebaseRetrieve reads keys in, so row i
		// and key i name the same category as long as the data does not change between display and
		// tap.
		query = FirebaseDatabase.getInstance().getReference("Categories").orderByKey();

		// parsing data recipes
		firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<CategoriesModelClass, CategoriesViewHolder>(CategoriesModelClass.class,
				R.layout.grid_item_layout, CategoriesViewHolder.class, query)
		{
			@Override
			public CategoriesModelClass getItem(int position) {
				// Records the item count on every item lookup, so allNodes follows the list size as
				// children arrive.
				allNodes = getItemCount();
				return super.getItem(position);
			}

			@Override
			protected void populateViewHolder(CategoriesViewHolder viewHolder, CategoriesModelClass model, int position) {
				// The RecyclerView will not return this holder to its pool for other rows.
				viewHolder.setIsRecyclable(false);
				viewHolder.setImage(getContext(), model.getImage());
				viewHolder.setTitle(model.getTitle());
			}
		};

		mCategoriesList.setAdapter(firebaseRecyclerAdapter);
		firebaseRecyclerAdapter.notifyDataSetChanged();

		// A missing or empty node shows the no-data image, any data hides it, and a cancelled read
		// leaves it as the layout set it.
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

		// Each add, change or removal redraws the whole list; moves and errors are ignored.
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
		// Stops the adapter's own listening on query.
		firebaseRecyclerAdapter.cleanup();
	}

	@Override
	public void onStop() {
		super.onStop();
		Thread.currentThread().interrupt();
	}

	/**
	 * Builds a personalized request for "ads" = "p" and a non-personalized one for "n", and loads
	 * nothing for any other or absent value; throws NullPointerException if onCreateView has not
	 * set the statics.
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

	/**
	 * Created by the adapter from this class through the View constructor, so it must stay public
	 * and static with that constructor.
	 */
	public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Holds the view of the most recently created holder; firebaseRetrieve uses it only for a
		 * Context.
		 */
		static View mView;
		CardView cardView;
		/**
		 * Static and rebuilt by every firebaseRetrieve, so it holds the keys of the latest read.
		 */
		static List<String>  categoriesCodes = new ArrayList<>();

		public CategoriesViewHolder(View itemView) {
			super(itemView);
			mView = itemView;

			cardView = (CardView) mView.findViewById(R.id.item);
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// There is no offset here: the position indexes the key list built in
					// firebaseRetrieve, so keys need not be numbers.
					currentPosition = getAdapterPosition();

					// A null active network means offline and leads to the toast below.
					ConnectivityManager connMgr = (ConnectivityManager) v.getContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo()
							.isConnectedOrConnecting()) {

						// check if ad is loaded
						if (mInterstitialAd.isLoaded()) {

							// show ad once the counter reaches the configured limit
							adCounter = ((App) v.getContext().getApplicationContext()).getAdCounter();

							// increase counter
							if (adCounter == Integer.parseInt(v.getContext().getString(R.string.counter))) {
								// At the limit from the counter resource the ad shows, the count
								// restarts at 1, and the category opens once the ad closes.
								mInterstitialAd.show();
								((App) v.getContext().getApplicationContext()).setAdCounter(1);

							} else if (adCounter < Integer.parseInt(v.getContext().getString(R.string.counter))) {
								((App) v.getContext().getApplicationContext()).setAdCounter(((App) v.getContext().getApplicationContext()).getAdCounter() + 1);
								// Below the limit the category opens at once after the count goes
								// up.
								CategoriesViewHolder.firebaseRetrieve();
							}
						} else
							CategoriesViewHolder.firebaseRetrieve();
					} else {
						// Offline, nothing opens and the counter is left as it was.
						Toast.makeText(v.getContext(), v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * For keys "a", "b", "c" in key order, a tap on the second row, position 1, picks "b" and
		 * reads its title from "b/t".
		 */
		public static void firebaseRetrieve() {
			// The position of this open is kept, so a later tap does not change which category opens.
			final int position = currentPosition;
			selectedQuery = FirebaseDatabase.getInstance().getReference("Categories").orderByKey();

			selectedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {

						// Getting data (dataSnapshot.getChildren()) from firebase
						categoriesCodes.clear();
						// The list is cleared first so keys from an earlier read cannot shift the
						// indexes.
						for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
							categoriesCodes.add(snapshot.getKey());
						}

					// Getting array code (@position) from list and get the data by this position
					String positionCode = categoriesCodes.get(position);

					// get(position) above throws IndexOutOfBoundsException unless the
					// position is below the number of children read.
					// A missing child gives the text "null".
					String title = String.valueOf(dataSnapshot.child(positionCode + "/t").getValue());
					// Logs the chosen key and title.
					Log.d(LOG_TAG, positionCode + "---" + title);

					Intent intent = new Intent(mView.getContext(), RecipesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The category key goes out as the string extra "p", with its title under
					// "title"; no image is passed.
					intent.putExtra("p", positionCode);
					intent.putExtra("title", title);
					mView.getContext().startActivity(intent);
				}
				// On a failed read nothing opens and no message is shown.
				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
				}
			});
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
			// Uses the static typeface loaded in onCreateView.
			postTitle.setTypeface(typeface);
		}
	}
}
