/*
 * Maps a JSON object with dimension_id, desc, type and options onto a Serializable record; every
 * field except the integer id may be null, including the option list.
 */
package com.nd.hy.android.hermes.assist.data

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class Dimension (
        @JsonProperty("dimension_id")
        val id : Int,
        @JsonProperty("desc")
        val desc : String?,
        @JsonProperty("type")
        val type: String?,
        @JsonProperty("options")
        val options: List<Option>?
) : Serializable{

    /**
     * The three type names, kept as plain strings.
     */
    companion object {
        // 单选
        const val SINGLE_CHOISE = "single_choise"
        // 多选
        const val MULTI_CHOISE = "multi_choise"
        // 填空
        const val COMPLETION = "completion"
    }
}
