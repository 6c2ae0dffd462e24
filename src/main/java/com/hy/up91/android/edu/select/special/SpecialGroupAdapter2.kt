/*
 * Shows a list of SpecialGroup items as checkboxes in a RecyclerView and keeps exactly one marked
 * current. Each row's checked state and background come from the item's isCurrent flag. A click
 * reports the position to the listener, clears isCurrent on every item in the shared list, sets it
 * on the clicked item, and redraws all rows so the old selection turns unchecked. The adapter
 * changes the list it was given, so the caller's SpecialGroup objects hold the selection
 * afterwards.
 */
package com.hy.up91.android.edu.select.special

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.nd.hy.android.hermes.assist.view.d.ThemeManager
import com.nd.hy.android.hermes.frame.base.AppContextHolder
import com.up591.android.R

class SpecialGroupAdapter2(
        private val context: Context?,
        private val mData: List<SpecialGroup>,
        val listener: OnItemSelectedListener
) : RecyclerView.Adapter<BaseViewHolder<SpecialGroup>>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SpecialGroup> {
        val viewItem = LayoutInflater.from(context).inflate(R.layout.layout_item_special_type, parent, false)
        return SpecialGroupViewHolder(viewItem);
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder<SpecialGroup>, position: Int) {
        viewHolder?.bindData(mData[position], position)
    }

    inner class SpecialGroupViewHolder(itemView: View) : BaseViewHolder<SpecialGroup>(itemView) {

        private lateinit var mCBSpecialType: CheckBox

        override fun initView(rootView: View?) {
            mCBSpecialType = findView(rootView, R.id.cb_special_type)
        }

        override fun bindData(data: SpecialGroup?, position: Int) {
            mCBSpecialType.text = data?.title
            // The !! throws on a null item, so the list must hold no nulls.
            mCBSpecialType.isChecked = data!!.isCurrent
            // Checked rows get a theme-dependent highlight color. Unchecked rows get R.color.tran,
            // so a recycled row never keeps an old highlight.
            if (mCBSpecialType.isChecked) {
                if (ThemeManager.isDayTheme()) {
                    itemView.setBackgroundColor(AppContextHolder.getColor(R.color.primary_color))

                } else {
                    itemView.setBackgroundColor(AppContextHolder.getColor(R.color.dark_blue))
                }
            } else {
                itemView.setBackgroundColor(AppContextHolder.getColor(R.color.tran))

            }
            // The click listener is set again on every bind because rows are recycled. Each
            // listener captures the position and item of its current bind.
            mCBSpecialType.setOnClickListener {
                mCBSpecialType.isChecked = true
                // The listener runs before the flags change, so during the callback isCurrent
                // still marks the previous item.
                listener.onItemSelected(position)
                mData.forEach { group -> group.isCurrent = false }
                data.isCurrent = true
                // A full refresh rebinds every row, which unchecks the previous one and refreshes
                // the captured positions.
                notifyDataSetChanged()
            }
        }

    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

}
