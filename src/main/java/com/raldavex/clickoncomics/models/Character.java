/*
 * Plain data holder for a character: an id, a name, a photo URL and the id of its publisher. Every
 * field has a getter and setter pair that stores or returns the value unchanged, with no
 * validation.
 */
package com.raldavex.clickoncomics.models;

/**
 * A comics character, listed under its publisher.
 */
public class Character {

    private int mId;
    private String mName;
    private String mPhotoUrl;
    private int mPublisherId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public int getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(int publisherId) {
        mPublisherId = publisherId;
    }
}
