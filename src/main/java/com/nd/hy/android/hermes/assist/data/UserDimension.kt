/*
 * Uses the same JSON keys plus dimension_desc, but every field is nullable, and only value can be
 * changed after construction.
 */
package com.nd.hy.android.hermes.assist.data

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class UserDimension(
        @JsonProperty("dimension_id")
        val id: Int?,
        @JsonProperty("dimension_value")
        var value: String?,
        @JsonProperty("dimension_desc")
        val desc: String?
) : Serializable
