/*
 * Jackson-mapped option with an id and a title; isCurrentSpecial lies outside the constructor, so
 * data-class equality ignores it.
 */
package com.hy.up91.android.edu.select.special

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SimpleSpecial(
        @JsonProperty("id") val id: Int,
        @JsonProperty("title") val title: String
) : Serializable{

    var isCurrentSpecial: Boolean = false

}
