/*
 * Records a note filter made of up to two catalog items and a note type name, and reduces it to
 * two numbers, a catalog id and a note type code, which are also what two conditions are compared
 * on.
 */
package com.hy.up91.android.edu.model;

import android.text.TextUtils;

import com.hy.up91.android.edu.service.model.note.CatalogName;

import java.io.Serializable;

public class MyNoteSelectionCondition implements Serializable {
    private CatalogName.CatalogNameItem firstCatalogNameItem;
    private CatalogName.CatalogNameItem secondCatalogNameItem;
    private String noteTypeName;

    public String getFirstCatalogName() {
        return firstCatalogNameItem != null ? firstCatalogNameItem.getCatalogName() : null;
    }

    public String getSecondCatalogName() {
        return secondCatalogNameItem != null ? secondCatalogNameItem.getCatalogName() : null;
    }

    public String getNoteTypeName() {
        return noteTypeName;
    }

    public void setNoteTypeName(String noteTypeName) {
        this.noteTypeName = noteTypeName;
    }

    public CatalogName.CatalogNameItem getFirstCatalogNameItem() {
        return firstCatalogNameItem;
    }

    public void setFirstCatalogNameItem(CatalogName.CatalogNameItem firstCatalogNameItem) {
        this.firstCatalogNameItem = firstCatalogNameItem;
    }

    public CatalogName.CatalogNameItem getSecondCatalogNameItem() {
        return secondCatalogNameItem;
    }

    public void setSecondCatalogNameItem(CatalogName.CatalogNameItem secondCatalogNameItem) {
        this.secondCatalogNameItem = secondCatalogNameItem;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object) fall
     * back to identity. It compares only the derived numbers, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(MyNoteSelectionCondition myNoteSelectionCondition) {
        return this.getCatalogId() == myNoteSelectionCondition.getCatalogId()
                && this.getNoteType() == myNoteSelectionCondition.getNoteType();
    }

    /**
     * 获取当前选择的具体编号.
     */
    public int getCatalogId() {
        // The second item wins when set: first 5 and second 12 give 12, first 5 alone gives 5, and
        // neither gives 0.
        if (firstCatalogNameItem == null && secondCatalogNameItem == null) {
            return 0;
        } else if (secondCatalogNameItem != null) {
            return secondCatalogNameItem.getCatalogId();
        } else {
            return firstCatalogNameItem.getCatalogId();
        }
    }

    public int getNoteType() {
        // Only the two exact literals below map to 1 and 2; null, empty or any other text gives 0,
        // so an unknown name compares equal to no name.
        if(!TextUtils.isEmpty(noteTypeName)){
            if(noteTypeName.equals("我的笔记")){
                return 1;
            }else if (noteTypeName.equals("赞过的笔记")){
                return 2;
            }
        }
        return 0;
    }
}
