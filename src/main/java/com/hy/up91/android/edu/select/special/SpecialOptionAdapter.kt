/*
 * Shows one group's options as checkboxes whose checked state copies each option's
 * isCurrentSpecial flag at bind time. Any change to a box calls the shared SpecialSelectListener
 * with that option. The flag is only read here, never written, so checking a box does not change
 * the SimpleSpecial itself.
 */
package com.hy.up91.android.edu.select.special

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.up591.android.R

class SpecialOptionAdapter(private val context: Context, private val options: List<SimpleSpecial>,
                           private val listener: SpecialSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null holder is ignored; otherwise the cast holds because onCreateViewHolder returns
        // SpecialOptionViewHolder.
        bindViewHolder(holder as BaseViewHolder<SimpleSpecial>?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOptionViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    fun createOptionViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SimpleSpecial> {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_special_option_item, parent, false)
        return SpecialOptionViewHolder(view)
    }

    fun bindViewHolder(holder: BaseViewHolder<SimpleSpecial>?, position: Int) {
        holder?.bindData(options[position], position)
    }


    inner class SpecialOptionViewHolder(itemView: View) : BaseViewHolder<SimpleSpecial>(itemView) {

        private lateinit var checkBox: CheckBox

        override fun initView(view: View?) {
            // Throws when the holder is created if the layout has no ctv_tag view.
            checkBox = view!!.findViewById<CheckBox>(R.id.ctv_tag)!!
        }


        override fun bindData(special: SimpleSpecial?, position: Int) {
            // A null option throws here before any view is changed.
            checkBox.text = special!!.title
            // The old listener is cleared and the checked state set before the new listener is attached;
            // otherwise the old listener from a recycled row would fire for this change.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = special.isCurrentSpecial
            // Tapping a box that is already checked calls the listener twice with the same
            // special. The first call is the nested one from re-checking with b true, and the
            // second is this outer call.
            checkBox.setOnCheckedChangeListener { button, b ->

                // An option cannot be unchecked by tapping it again
                if (!b) {
                    checkBox.isChecked = true
                }
                listener.onSpecialSelected(special)
            }
        }

    }
}
