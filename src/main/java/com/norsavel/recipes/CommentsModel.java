/*
 * Holds one recipe comment: text, author name, photo URL and whole-star rating. It is used with
 * the Firebase Realtime Database object mapping. @IgnoreExtraProperties lets stored nodes carry
 * keys this class lacks. @Keep stops code shrinking from removing members the mapping finds by
 * reflection.
 */
package com.norsavel.recipes;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class CommentsModel {

    private String text;
    private String name;
    private String photoUrl;
    private int rating;

    public CommentsModel(String text, String name, String photoUrl, int rating) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.rating = rating;
    }

    /**
     * The database mapping needs this no-argument constructor to deserialize.
     */
    public CommentsModel() {

    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRating() {
        return rating;
    }
}
