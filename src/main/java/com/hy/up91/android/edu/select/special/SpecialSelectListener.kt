/*
 * Callback for an option picked in the special selection grid.
 */
package com.hy.up91.android.edu.select.special

interface SpecialSelectListener {
    fun onSpecialSelected(special: SimpleSpecial)
}
