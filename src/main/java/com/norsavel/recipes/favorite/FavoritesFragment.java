/*
 * Shows the favorites in a two-column grid and an empty-state label when there are none.
 * onCreateView must run first, because it sets the static RecyclerView and adapter and the label
 * that loadFavorites uses. After that, the list is reloaded from FavoritesStore on creation, on
 * each resume, and when the page becomes visible to the user. The adapter shares the shows list,
 * so a reload changes what it displays.
 */
package com.norsavel.recipes.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavel.recipes.R;

import java.util.ArrayList;

/**
 * Fragment displaying favorites
 */
public class FavoritesFragment extends Fragment {

    /**
     * Static so FavoritesAdapter can reach the adapter and the view after it rebuilds the list.
     */
    static FavoritesAdapter adapter;
    static RecyclerView recyclerView;
    TextView emptyView;

    /**
     * This same list instance is passed to the adapter, so loadFavorites fills the adapter's data
     * in place.
     */
    ArrayList<TVShow> shows = new ArrayList<>();

    public FavoritesFragment() {
        // Required empty public constructor
    }

    /**
     * Clears shows and refills it from every row in the store, reading name, url and key from
     * cursor columns 1 to 3.
     */
    public void loadFavorites(){
        shows.clear();
        FavoritesStore store = new FavoritesStore(getActivity());
        store.open();
        Cursor res = store.getAll();
        while(res.moveToNext()){
            TVShow t = new TVShow();
            String name = res.getString(1);
            String url = res.getString(2);
            String key = res.getString(3);
            t.setName(name);
            t.setImageUrl(url);
            t.setKey(key);
            shows.add(t);
        }
        res.close();
        // Sets the adapter again and notifies it, so the grid redraws with the new contents of
        // shows.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        store.close();
        // The label's visibility is set from the item count: 0 rows shows the noData label, and 1
        // or more hides it.
        if (recyclerView.getAdapter().getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_saved, container, false);

        emptyView = (TextView) view.findViewById(R.id.noData);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));

        // Must be set before loadFavorites, which calls setAdapter and notifyDataSetChanged on it.
        adapter = new FavoritesAdapter(getActivity(), shows);
        loadFavorites();

        return view;
    }

   @Override
    public void onResume(){
       loadFavorites();
       super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, so this guard keeps loadFavorites from
        // running before onCreateView has set its fields.
        if (isVisible() && isVisibleToUser) {
            loadFavorites();
        }
    }

}
