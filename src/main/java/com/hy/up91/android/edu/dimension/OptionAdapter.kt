/*
 * Shows the options of one Dimension as checkboxes and writes each tick straight into the Option
 * objects' isSave flags, which the dimension list and the fragment also read. After every change
 * the whole Dimension goes to the OptionChangeListener, which DimensionAdapter forwards to the
 * fragment.
 */
package com.hy.up91.android.edu.dimension

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.nd.hy.android.hermes.assist.data.Dimension
import com.nd.hy.android.hermes.assist.data.Option
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.up591.android.R

class OptionAdapter(private val context: Context, val dimension: Dimension, private val listener: OptionChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val options: List<Option>?

    init {
        // options is the dimension's own list, so isSave changes made here show up wherever that
        // Dimension is read.
        options = dimension.options
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindOption(holder as BaseViewHolder<Option>?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOptionHolder(parent, viewType)
    }

    fun createOptionHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<Option> {
        val view: View
        // The layout depends on the option count, not on the view type: exactly two options use
        // the two-option item and any other count uses the three-option item.
        if (itemCount != 2) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_three_option_item, parent, false)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_double_option_item, parent, false)
        }
        return OptionViewHolder(view)
    }

    override fun getItemCount() = options!!.size

    fun bindOption(holder: BaseViewHolder<Option>?, position: Int) {
        holder?.bindData(options?.let { it[position] }, position)
    }

    inner class OptionViewHolder(itemView: View) : BaseViewHolder<Option>(itemView) {
        private lateinit var checkBox: CheckBox

        override fun initView(view: View?) {
            checkBox = view!!.findViewById<CheckBox>(R.id.ctv_tag)!!
        }

        override fun bindData(option: Option?, position: Int) {
            checkBox.text = option!!.name
            // Removes the old listener first, so setting isChecked on a recycled holder does not
            // fire a change for the option it showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = option!!.isSave
            checkBox.setOnCheckedChangeListener { compoundButton, isChecked ->

                when (dimension.type) {
                    "multi_choise" -> {
                        option!!.isSave = isChecked
                    }

                    "single_choise" -> {

                        // Clears every option and then sets only this one, so ticking selects it
                        // alone and unticking leaves none saved. The other checkboxes are redrawn
                        // only when the fragment refreshes the list.
                        options?.forEach { it.isSave = false }
                        option!!.isSave = isChecked
                    }
                }
                // Reached for any type; when the type is neither of the two above, no isSave flag
                // has changed.
                listener.onChanged(dimension!!)

            }
        }
    }
}
