/*
 * Serializable holder for a nullable list of Dimension records.
 */
package com.nd.hy.android.hermes.assist.data

import java.io.Serializable

data class DimensionWapper(val dimensions : List<Dimension>?) : Serializable
