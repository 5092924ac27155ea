/*
 * Plain data holder for one comic. It holds ids linking it to a genre, publisher, character and
 * arc, plus a title, a photo URL, issue and volume numbers kept as strings, a description and a
 * float positioning value. Setters store values as given, without checks. The genre id, genre name
 * and arc id have setters but no getter in this class, so they are only ever written through it.
 */
package com.raldavex.clickoncomics.models;

/**
 * A comic, listed in an arc or under a genre.
 */
public class Comic {

    private int mId;
    private int mGenreId;
    private String mGenre;
    private int mPublisherId;
    private int mCharacterId;
    private int mArcId;
    private String mTitle;
    private String mPhotoUrl;
    /**
     * Issue and volume numbers are strings, unlike the int issue number in Issue, so non-numeric
     * text is kept as is.
     */
    private String mIssueNumber;
    private String mVolumeNumber;
    private String mDescription;
    /**
     * A plain float with no range check; nothing in this class compares or sorts by it.
     */
    private float mPositioning;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setGenreId(int genreId) {
        mGenreId = genreId;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public int getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(int publisherId) {
        mPublisherId = publisherId;
    }

    public int getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(int characterId) {
        mCharacterId = characterId;
    }

    public void setArcId(int arcId) {
        mArcId = arcId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public String getIssueNumber() {
        return mIssueNumber;
    }

    public void setIssueNumber(String issueNumber) {
        mIssueNumber = issueNumber;
    }

    public String getVolumeNumber() {
        return mVolumeNumber;
    }

    public void setVolumeNumber(String volumeNumber) {
        mVolumeNumber = volumeNumber;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public float getPositioning() {
        return mPositioning;
    }

    public void setPositioning(float positioning) {
        mPositioning = positioning;
    }
}
