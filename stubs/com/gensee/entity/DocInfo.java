// Stand-in for the Gensee SDK's class document (vendor SDK, not served by any registry): its id, name,
// page count, type and pages.
package com.gensee.entity;

import java.util.ArrayList;
import java.util.List;

public class DocInfo {
    private int docId;
    private String docName;
    private int pageNum;
    private int type;
    private final List<PageInfo> pages = new ArrayList<>();

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getType() {
        return type;
    }

    public List<PageInfo> getPages() {
        return pages;
    }
}
