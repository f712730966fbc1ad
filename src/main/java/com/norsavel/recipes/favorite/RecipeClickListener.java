/*
 * Handles a tap on a favorite card by reading the whole "Recipes" node from Firebase once. The
 * result goes to RecipeDataListener, which opens the details screen for the tapped item.
 */
package com.norsavel.recipes.favorite;

import android.view.View;

import com.norsavel.recipes.ui.MyHolder;
import com.google.firebase.database.FirebaseDatabase;

class RecipeClickListener implements View.OnClickListener {

    final MyHolder holder;
    final FavoritesAdapter adapter;
    final int position;


    RecipeClickListener(FavoritesAdapter adapter, int position, MyHolder holder) {

        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Ordered by key and read with a single-value listener, so each tap causes one read with
        // no lasting subscription; the new one-slot array starts null.
        FavoritesAdapter.recipeQuery = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey();
        //Check data ONCE
        FavoritesAdapter.recipeQuery.addListenerForSingleValueEvent(new RecipeDataListener(this, new String[1]));
    }
}
