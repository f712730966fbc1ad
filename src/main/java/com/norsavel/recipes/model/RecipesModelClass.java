/*
 * Holds a recipe summary mapped from Firebase: image i, title t, rating r and rating count nr.
 * @Keep keeps these short names unchanged when the code is shrunk, and @IgnoreExtraProperties
 * drops any other keys in the node. Accessors use longer names such as getRate for these fields.
 */
package com.norsavel.recipes.model;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class RecipesModelClass {

    public String i;
    public String t;
    /**
     * Stored as int, so a fractional value in the database cannot be held here.
     */
    public int r;
    public int nr;

    public RecipesModelClass(String image, String title, int rate, int numRate) {
        this.i = image;
        this.t = title;
        this.r = rate;
        this.nr = numRate;
    }

    public String getImage() {
        return i;
    }

    public int getRate() {
        return r;
    }

    public String getTitle() {
        return t;
    }

    public int getnumRate() {
        return nr;
    }

    public void setImage(String image) {
        this.i = image;
    }

    public void setRate(int rate) {
        this.r = rate;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public void setnumRate(int numRate) {
        this.nr = numRate;
    }

    /**
     * Firebase needs a public no-argument constructor to create instances before it fills the
     * fields.
     */
    public RecipesModelClass() {

    }


}
