/*
 * Plain data holder for one page: its id, the id of the issue it belongs to, the page's file name
 * and its full URL. Each is exposed through a getter and setter that store values unchanged.
 */
package com.raldavex.clickoncomics.models;

/**
 * One page image of an issue.
 */
public class Page {

    private int mId;
    private int mIssueId;
    private String mPageFileName;
    private String mPageUrl;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getIssueId() {
        return mIssueId;
    }

    public void setIssueId(int issueId) {
        mIssueId = issueId;
    }

    public String getPageFileName() {
        return mPageFileName;
    }

    public void setPageFileName(String pageFileName) {
        mPageFileName = pageFileName;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }
}
