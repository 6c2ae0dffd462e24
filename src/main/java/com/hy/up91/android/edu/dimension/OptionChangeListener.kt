/*
 * Callback through which an option grid reports that one of its Dimension's options was ticked or
 * unticked.
 */
package com.hy.up91.android.edu.dimension

import com.nd.hy.android.hermes.assist.data.Dimension

interface OptionChangeListener {
    fun onChanged(dimension: Dimension)
}
