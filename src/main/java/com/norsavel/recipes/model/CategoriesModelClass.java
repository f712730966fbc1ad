/*
 * Holds a category with image i and title t, as Firebase field names. @Keep keeps the members from
 * being renamed or removed when the code is shrunk. @IgnoreExtraProperties drops any other keys
 * during deserialization.
 */
package com.norsavel.recipes.model;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class CategoriesModelClass {

        public String i;
        public String t;

    public CategoriesModelClass(String image, String title) {
        this.i = image;
        this.t = title;
    }

    public String getImage() {
        return i;
    }

    public String getTitle() {
        return t;
    }

    public void setImage(String image) {
        this.i = image;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    /**
     * Firebase deserialization needs a public no-argument constructor.
     */
    public CategoriesModelClass() {

    }


}
