/*
 * Shows the saved favorites as cards and lets the user open or unfavorite each one. Each bind
 * loads the first comma-separated image URL with Glide, sets the title in a font from the assets,
 * and attaches two listeners. A tap on the card goes to RecipeClickListener, which reads the
 * recipe from Firebase. A tap on the favorite button deletes the row from FavoritesStore and
 * clears the matching preference. It then refills the list from the store, and that list is the
 * one FavoritesFragment passed in.
 */
package com.norsavel.recipes.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norsavel.recipes.R;
import com.norsavel.recipes.ui.MyHolder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.Query;

import java.util.ArrayList;

/**
 * Our Favorites-Screen Recycler View Adapter - handles Click Event and removing from Favorites Database and shared prefs
 */
public class FavoritesAdapter extends RecyclerView.Adapter<MyHolder> {

    Context context;
    /**
     * Held by reference, not copied, so clearing and refilling it in the remove handler changes
     * the fragment's list too.
     */
    ArrayList<TVShow> items;
    static Typeface typeface;
    /**
     * Assigned by RecipeClickListener on every card tap before its single read is attached.
     */
    static Query recipeQuery;
    /**
     * Reassigned on each bind, and read later by the remove handler.
     */
    SharedPreferences prefs;

    public FavoritesAdapter(Context context, ArrayList<TVShow> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final MyHolder viewHolder, final int position) {
        Glide.with(context)
                .load(items.get(position).getImageUrl().split(",")[0])
                .into(viewHolder.image);

        // Recreated from the asset on every bind and stored in a static field shared by all
        // instances.
        typeface = Typeface.createFromAsset(viewHolder.itemView.getContext().getAssets(), "fonts/didact.otf");

        viewHolder.title.setText(items.get(position).getName());
        viewHolder.title.setTypeface(typeface);

        prefs = PreferenceManager.getDefaultSharedPreferences(viewHolder.itemView.getContext());

        // The listener keeps the bind-time position and indexes items with it when tapped.
        viewHolder.itemView.setOnClickListener(new RecipeClickListener(this, position, viewHolder));

        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoritesStore store = new FavoritesStore(viewHolder.itemView.getContext());
                store.open();
                // Matches on the full stored URL string, commas included, and deletes every row
                // with that URL.
                store.remove(items.get(position).getImageUrl());
                store.close();
                SharedPreferences.Editor editor = prefs.edit();
                // The key stays in the preferences with an empty string as its value; it is not
                // removed.
                editor.putString("favorite" + items.get(position).getName(), "");
                editor.apply();
                viewHolder.favorite.setBackgroundResource(R.drawable.favorite_item);
                Snackbar.make(viewHolder.favorite, viewHolder.itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG)
                        .show();
                // Rebuilt from the store after the delete; getAll returns columns id, name, url,
                // key, so indexes 1 to 3 are name, url and key.
                items.clear();
                store.open();
                Cursor res = store.getAll();
                while (res.moveToNext()){
                    TVShow t = new TVShow();
                    String name = res.getString(1);
                    String url = res.getString(2);
                    String key = res.getString(3);
                    t.setName(name);
                    t.setImageUrl(url);
                    t.setKey(key);
                    items.add(t);
                }
                res.close();
                store.close();
                notifyDataSetChanged();
                // Reattaches whichever adapter FavoritesFragment holds in its static field, using
                // the fragment's static RecyclerView.
                FavoritesFragment.recyclerView.setAdapter(FavoritesFragment.adapter);
                FavoritesFragment.adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item_layout, parent, false);
        return new MyHolder(v);
    }

}
