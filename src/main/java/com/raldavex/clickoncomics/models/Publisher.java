/*
 * Plain data holder for a publisher: an id, a name, a photo URL and a list of Character objects.
 * The setter keeps the list reference it is given, so later changes to that list show through
 * getCharacters.
 */
package com.raldavex.clickoncomics.models;

import java.util.List;

/**
 * A comics publisher and the characters listed under it.
 */
public class Publisher {

    private int mId;
    private String mName;
    private String mPhotoUrl;
    private List<Character> mCharacters;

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

    public List<Character> getCharacters() {
        return mCharacters;
    }

    public void setCharacters(List<Character> characters) {
        mCharacters = characters;
    }
}
