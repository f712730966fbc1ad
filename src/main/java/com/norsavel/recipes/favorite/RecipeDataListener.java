package com.norsavel.recipes.favorite;

import android.content.Intent;

import com.norsavel.recipes.RecipeDetailsActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Builds the details-screen intent from the recipe stored under the clicked favorite's key.
 */
class RecipeDataListener implements ValueEventListener {

    final RecipeClickListener outer;
    final String[] innerKeyName;

    RecipeDataListener(RecipeClickListener outer, String[] keyName) {
        this.outer = outer;
        this.innerKeyName = keyName;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // After the loop, innerKeyName[0] holds the last child key in key order. It stays null
        // when "Recipes" has no children.
        for (DataSnapshot data: snapshot.getChildren()) {
            innerKeyName[0] = data.getKey();
        }
        // A missing child gives a null value, which String.valueOf turns into the text "null"
        // rather than throwing.
        final String imageUrl = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/i").getValue());
        final String title = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/t").getValue());
        final String ingredients = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/ing").getValue());
        final String directions = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/dir").getValue());
        final String url = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/v").getValue());
        final String rating = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/r").getValue());
        final String numRating = String.valueOf(snapshot.child(outer.adapter.items.get(outer.position).getKey() + "/nr").getValue());

        Intent intention = new Intent(outer.holder.itemView.getContext(), RecipeDetailsActivity.class);
        // NEW_TASK lets startActivity work even if the view's context is not an activity.
        intention.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intention.putExtra("image_url", imageUrl);
        intention.putExtra("title", title);
        intention.putExtra("ingredients", ingredients);
        intention.putExtra("direction", directions);
        intention.putExtra("video_url", url);
        intention.putExtra("rating", rating);
        intention.putExtra("num_rating", numRating);
        // "p" carries the favorite's recipe key.
        intention.putExtra("p", outer.adapter.items.get(outer.position).getKey());

        outer.holder.itemView.getContext().startActivity(intention);
    }
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
