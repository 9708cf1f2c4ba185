/*
 * Holds an advert's image and link strings; the accessors store any value, null included, without
 * checks.
 */
package com.lanrenia.sdk.data.model;

/**
 * 广告
 */
public class AdInfo {

    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
