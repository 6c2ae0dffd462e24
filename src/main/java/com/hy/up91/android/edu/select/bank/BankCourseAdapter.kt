/*
 * Shows courses as RecyclerView rows, each with a title, a highlight for the current course and a
 * price or opened badge. The adapter inflates one row layout and hands each Course to an inner
 * BankCourseViewHolder. The holder reports row taps through the adapter's listener, so that
 * listener must be set before the list can be tapped.
 */
package com.hy.up91.android.edu.select.bank

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.hy.up91.android.edu.service.cache.UserStudyRecord
import com.hy.up91.android.edu.service.model.Course
import com.nd.hy.android.hermes.assist.util.CommonUtils
import com.nd.hy.android.hermes.assist.view.d.ThemeManager
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.nd.hy.android.hermes.frame.base.AppContextHolder
import com.up591.android.R

class BankCourseAdapter(private val context: Context?, private val courses: List<Course>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is lateinit, so a row click before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: BankCourseListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast is unchecked but holds, because onCreateViewHolder only returns
        // BankCourseViewHolder.
        bindViewHolder(holder as BaseViewHolder<Course>?, i)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createCourseViewHolder(group, i)
    }

    fun createCourseViewHolder(group: ViewGroup?, i: Int): BaseViewHolder<Course> {
        val inflater = LayoutInflater.from(context)
        return BankCourseViewHolder(inflater.inflate(R.layout.item_course_switcher_course, group,
                false))
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    fun bindViewHolder(holder: BaseViewHolder<Course>?, i: Int) {
        holder?.bindData(courses[i], i)
    }

    /**
     * Inner so that the click handler can reach the adapter's listener.
     */
    inner class BankCourseViewHolder(view: View?) : BaseViewHolder<Course>(view) {

        private lateinit var titleView: TextView
        private lateinit var statusView: TextView
        private lateinit var itemRoot: RelativeLayout
        private lateinit var backgroundView: View


        /**
         * Looks up the four views once per holder; bindData relies on all of them being set.
         */
        override fun initView(view: View?) {
            titleView = findView(view, R.id.tv_course_title)
            statusView = findView(view, R.id.tv_open_status)
            itemRoot = findView(view, R.id.rl_course_root)
            backgroundView = findView(view, R.id.v_background)
        }

        override fun bindData(data: Course, i: Int) {
            updateStatus(data)
            titleView.text = data.title

            // Highlight the course currently being studied
            if (data.courseId == UserStudyRecord.currentCourseId()) {
                titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue))
                backgroundView.visibility = View.VISIBLE
            } else {
                titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text))
                backgroundView.visibility = View.GONE
            }
            // Reassigned on each bind, so a recycled row reports the course it shows now, not an
            // earlier one.
            itemRoot.setOnClickListener { listener.onBankCourseSelected(data) }

        }

        /**
         * When disPrice is above zero the badge is shown: statu 2 or 3 gives the orange monthly
         * price, and any other statu gives the opened label. bankType 1 then replaces only the
         * text and keeps the colour and background chosen by statu. For example, statu 3 with
         * bankType 1 shows the dedicated-bank text on the not-opened background. When disPrice is
         * zero or below, the badge is hidden whatever statu or bankType say.
         */
        private fun updateStatus(course: Course) {
            if (course.disPrice > 0) {
                statusView.visibility = View.VISIBLE
                when (course.statu) {
                    2, 3 -> {
                        // The text is built from the rmb_month format string with the price
                        // trimmed by subZeroAndDot and the course's price unit.
                        statusView.text = AppContextHolder.getString(R.string.rmb_month,
                                CommonUtils.subZeroAndDot(course.disPrice.toString()), course.priceUnit)
                        statusView.setTextColor(ThemeManager.getThemeColor(R.attr.price_orange))
                        statusView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_coure_switcher_no_opened_selector))
                    }
                    else -> {
                        statusView.text = AppContextHolder.getString(R.string.bank_has_opened)
                        statusView.setTextColor(ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue))
                        statusView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_coure_switcher_has_opened_selector))


                    }
                }
                if (course.bankType == 1) {
                    statusView.text = AppContextHolder.getString(R.string.dedicated_bank)
                }
            } else {
                statusView.visibility = View.GONE

            }

        }
    }
}
