/*
 * Jackson-mapped page of favorites, holding the MarkList items and the server's TotalCount.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class MarkListEntry implements Serializable {

    /**
     * 获取收藏的列表
     *
     * @return
     */
    public List<CollectResult> getMarkList() {
        return markList;
    }

    /**
     * 设置收藏的列表
     *
     * @param markList
     */
    public void setMarkList(List<CollectResult> markList) {
        this.markList = markList;
    }

    /**
     * 获取收藏的总数
     *
     * @return
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 设置收藏的总数
     *
     * @param totalCount
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @JsonProperty("MarkList")
    private List<CollectResult> markList;

    /**
     * Read separately from MarkList rather than computed from markList.size(), so it can describe
     * more items than this page holds.
     */
    @JsonProperty("TotalCount")
    private int totalCount;

}
