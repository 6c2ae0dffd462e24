/*
 * Callback through which the dimension list reports that the selected options of a dimension have
 * changed.
 */
package com.hy.up91.android.edu.dimension

import com.nd.hy.android.hermes.assist.data.Dimension

interface DimensionChangeListener {
    fun onChanged(dimension: Dimension)
}
