/*
 * Gets the one-time snapshot of "Recipes" and opens RecipeDetailsActivity for the tapped favorite.
 * It reads the favorite's stored key from the adapter list at the click listener's position. Each
 * field comes from a child path under that key, is turned into a string, and is passed to the
 * activity as an intent extra.
 */
package com.norsavel.recipes.favorite;

import android.content.Intent;

import com.norsavel.recipes.RecipeDetailsActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class RecipeDataListener implements ValueEventListener {

    final RecipeClickListener clickListener;
    final String[] lastKey;

    RecipeDataListener(RecipeClickListener clickListener, String[] lastKey) {
        this.clickListener = clickListener;
        this.lastKey = lastKey;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // After the loop, lastKey[0] holds the last child key in key order. It stays null
        // when "Recipes" has no children.
        for (DataSnapshot data: snapshot.getChildren()) {
            lastKey[0] = data.getKey();
        }
        // Paths join the key and a short field name: key "abc" reads "abc/i". A missing child
        // gives a null value, and String.valueOf turns it into "null".
        final String imageUrl = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/i").getValue());
        final String title = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/t").getValue());
        final String ingredients = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/ing").getValue());
        final String directions = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/dir").getValue());
        final String url = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/v").getValue());
        final String rating = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/r").getValue());
        final String numRating = String.valueOf(snapshot.child(clickListener.adapter.items.get(clickListener.position).getKey() + "/nr").getValue());

        Intent intent = new Intent(clickListener.holder.itemView.getContext(), RecipeDetailsActivity.class);
        // Lets startActivity work from the item view's context even when that context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("image_url", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("ingredients", ingredients);
        intent.putExtra("direction", directions);
        intent.putExtra("video_url", url);
        intent.putExtra("rating", rating);
        intent.putExtra("num_rating", numRating);
        // Passes the favorite's key under "p" along with the field values.
        intent.putExtra("p", clickListener.adapter.items.get(clickListener.position).getKey());

        clickListener.holder.itemView.getContext().startActivity(intent);
    }
    /**
     * The body is empty, so a cancelled read opens nothing and gives the user no feedback.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
