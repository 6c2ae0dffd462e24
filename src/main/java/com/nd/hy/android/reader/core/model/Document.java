/*
 * Serializable description of a document to read: title, type, source URI, pages and current page.
 * Type starts as UNKNOWN, the URI as empty and the page list as an empty mutable list, so a new
 * Document can collect pages through addPage without setup. The id is derived lazily from URI and
 * title unless one is set explicitly.
 */
package com.nd.hy.android.reader.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Serializable {

    public static final int DEFAULT_CURRENT_PAGE = 0;
    private String mTitle;
    private Type mDocType = Type.UNKNOWN;
    private String mDocUri = "";
    private List<Page> mPageList = new ArrayList<Page>();
    private int mCurPage = DEFAULT_CURRENT_PAGE;
    private String mId;

    public Document(String title) {
        this.mTitle = title;
    }

    /**
     * An empty or null id is replaced by URI plus title and kept; for example URI "a.pdf" and
     * title "Intro" give "a.pdfIntro". A later URI or title change does not alter an id already
     * derived.
     */
    public String getId() {
        if (TextUtils.isEmpty(mId)) {
            mId = mDocUri + mTitle;
        }
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Type getDocType() {
        return mDocType;
    }

    public void setDocType(Type docType) {
        this.mDocType = docType;
    }

    public String getDocUri() {
        return mDocUri;
    }

    public void setDocUri(String docUri) {
        this.mDocUri = docUri;
    }

    /**
     * Returns the live list, so changes made by callers show up in this document.
     */
    public List<Page> getPageList() {
        return mPageList;
    }

    public void setPageList(List<Page> pageList) {
        this.mPageList = pageList;
    }

    /**
     * Returns this so calls can be chained, as in doc.addPage(p1).addPage(p2).
     */
    public Document addPage(Page page) {
        this.mPageList.add(page);
        return this;
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        this.mCurPage = curPage;
    }

    public enum Type implements Serializable {
        PDF, HTML, IMAGE, UNKNOWN
    }

}
