/*
 * Holds one chapter entry: a page timestamp and title, plus the document it points to (name, page
 * number, id and type). Only the timestamp and title can be read back through getters; the four
 * document fields have setters only and show up nowhere but in toString.
 */
package com.nd.android.lesson.model;

public class ChapterInfo {

    private int pageTimeStamp;

    private String pageTitle;

    private String docName;

    private int docPageNum;

    private int docId;

    private int docType;

    public int getPageTimeStamp() {
        return pageTimeStamp;
    }

    public void setPageTimeStamp(int pageTimeStamp) {
        this.pageTimeStamp = pageTimeStamp;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPageNum(int docPageNum) {
        this.docPageNum = docPageNum;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string of all six fields; a null title or document name prints
        // as the text null.
        return "ChapterInfo [pageTimeStamp=" + pageTimeStamp + ", pageTitle=" + pageTitle + ", docName=" + docName + ", docPageNum=" + docPageNum + ", docId=" + docId + ", docType=" + docType + "]";
    }

}
