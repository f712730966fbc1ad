/*
 * Fills the profile views with the current user's display name, email and photo. currentUser comes
 * from BaseActivity. When it is null, the views keep their layout contents.
 */
package com.norsavel.recipes;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows the signed-in user's photo, name and email.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ImageView photo = findViewById(R.id.profile_image);
        TextView name = findViewById(R.id.profile_name);
        TextView email = findViewById(R.id.profile_email);
        if (currentUser != null) {
            name.setText(currentUser.getDisplayName());
            email.setText(currentUser.getEmail());
            // Without a photo URL, the ImageView keeps its layout image. Glide.with(this) ties the
            // load to this activity's lifecycle.
            if (currentUser.getPhotoUrl() != null)
                Glide.with(this).load(currentUser.getPhotoUrl()).into(photo);
        }
    }
}
