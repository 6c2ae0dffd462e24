/*
 * Jackson-mapped group whose options come from the children key; isCurrent lies outside the
 * constructor, so data-class equality ignores it.
 */
package com.hy.up91.android.edu.select.special

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SpecialGroup(
        @JsonProperty("id") val id: Int,
        @JsonProperty("title") val title: String,
        @JsonProperty("children") var simpleSpecials: List<SimpleSpecial>
): Serializable{
    var isCurrent: Boolean = false


}
