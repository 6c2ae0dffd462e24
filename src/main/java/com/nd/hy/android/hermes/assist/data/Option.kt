/*
 * Maps option_name and option_value from JSON into a Serializable record.
 */
package com.nd.hy.android.hermes.assist.data

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class Option(
        @JsonProperty("option_name")
        val name: String?,
        @JsonProperty("option_value")
        val value : String?
        ) : Serializable{

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore this mutable flag.
     */
    var isSave = false
}
