/*
 * Callback for a course row tapped in BankCourseAdapter.
 */
package com.hy.up91.android.edu.select.bank

import com.hy.up91.android.edu.service.model.Course

interface BankCourseListener {
    fun onBankCourseSelected(course: Course)
}
