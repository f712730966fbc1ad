/*
 * Binds each CommentsModel to an item_comment row in a ListView, showing the commenter's photo,
 * name, text and star rating in the bundled font. Rows are reused when the list passes back a
 * convertView, so the text fields and the rating are set on every call.
 */
package com.norsavel.recipes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<CommentsModel> {
    public CommentsAdapter(Context context, int resource, List<CommentsModel> comments) {
        super(context, resource, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter's context is cast to Activity for inflation, so the adapter must be built
        // with an Activity context.
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.item_comment, parent, false);
        }

        ImageView photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView);
        TextView messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.rating);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/didact.otf");

        messageTextView.setTypeface(typeface);
        nameTextView.setTypeface(typeface);

        CommentsModel comment = getItem(position);

        // A photo is loaded only when the URL is non-null and non-empty; otherwise the image view
        // is not touched.
        boolean isPhoto = comment.getPhotoUrl() != null && !comment.getPhotoUrl().equals("");
        if (isPhoto) {
            Glide.with(photoImageView.getContext())
                    .load(comment.getPhotoUrl())
                    .into(photoImageView);
        }

        messageTextView.setText(comment.getText());

        messageTextView.setVisibility(View.VISIBLE);

        // A missing or empty name is set to empty text explicitly, so a reused row does not keep
        // the name from the comment it showed before.
        if(comment.getName() != null && !comment.getName().equals("")) {
            nameTextView.setText(comment.getName());
        } else {
            nameTextView.setText("");
        }

        ratingBar.setRating(comment.getRating());

        return convertView;
    }
}
