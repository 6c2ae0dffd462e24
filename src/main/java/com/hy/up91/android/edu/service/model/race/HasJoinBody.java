/*
 * Request body pairing user ids with course ids, written by Jackson under "userIds" and
 * "courseIds"; the constructor stores both lists as given, without copying.
 */
package com.hy.up91.android.edu.service.model.race;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 查询用户是否已加入的请求体
 */
public class HasJoinBody implements Serializable {
    @JsonProperty("userIds")
    private List<Long> userIds;

    @JsonProperty("courseIds")
    private List<Integer> courseIds;

    public HasJoinBody(List<Long> userIds, List<Integer> courseIds) {
        this.userIds = userIds;
        this.courseIds = courseIds;
    }
}
