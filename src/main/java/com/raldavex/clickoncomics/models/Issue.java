/*
 * Plain data holder for one issue. It holds the ids of its publisher, character and comic, a
 * title, an int issue number, the page count string, two photo URLs and a manga flag. Each field
 * is read and written through a getter and setter with no checks.
 */
package com.raldavex.clickoncomics.models;

/**
 * An issue of a comic; pages holds its page count as sent by the server.
 */
public class Issue {

    private int mId;
    private int mPublisherId;
    private int mCharacterId;
    private int mComicId;
    private String mTitle;
    private int mIssueNumber;
    /**
     * Kept as a String, so code that does arithmetic on the count must parse it first and handle
     * text that is not a number.
     */
    private String mPages;
    private String mPhotoUrl;
    /**
     * A second photo URL, separate from mPhotoUrl; the two are set and read independently.
     */
    private String mOriginalPhotoUrl;
    /**
     * Defaults to false until setIsManga is called.
     */
    private boolean mIsManga;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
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

    public int getComicId() {
        return mComicId;
    }

    public void setComicId(int comicId) {
        mComicId = comicId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getIssueNumber() {
        return mIssueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        mIssueNumber = issueNumber;
    }

    public String getPages() {
        return mPages;
    }

    public void setPages(String pages) {
        mPages = pages;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public String getOriginalPhotoUrl() {
        return mOriginalPhotoUrl;
    }

    public void setOriginalPhotoUrl(String originalPhotoUrl) {
        mOriginalPhotoUrl = originalPhotoUrl;
    }

    public boolean isManga() {
        return mIsManga;
    }

    public void setIsManga(boolean isManga) {
        mIsManga = isManga;
    }
}
