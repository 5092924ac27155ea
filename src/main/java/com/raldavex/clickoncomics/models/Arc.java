/*
 * Plain data holder for a story arc: its id, the id of the character it belongs to, its name and
 * the list of Comic objects in it. Each field has a getter and setter pair with no checks.
 */
package com.raldavex.clickoncomics.models;

import java.util.List;

/**
 * A character's story arc and the comics in it.
 */
public class Arc {

    private int mId;
    private int mCharacterId;
    private String mName;
    /**
     * The setter stores the list reference it is given, so later changes to that list show through
     * getComics.
     */
    private List<Comic> mComics;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(int characterId) {
        mCharacterId = characterId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<Comic> getComics() {
        return mComics;
    }

    public void setComics(List<Comic> comics) {
        mComics = comics;
    }
}
