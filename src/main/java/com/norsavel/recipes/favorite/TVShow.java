/*
 * A mutable holder for one favorite row: title, image URL and database key. Each field is null
 * until its setter is called.
 */
package com.norsavel.recipes.favorite;

/**
 * One favorite recipe row: its title, image URL and database key.
 */
public class TVShow {

    private String name;
    private String imageUrl;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
