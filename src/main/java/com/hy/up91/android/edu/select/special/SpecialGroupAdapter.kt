/*
 * Shows special groups as rows, each with a title and a two-column grid of its options. Each bind
 * builds a new SpecialOptionAdapter for the group's children and passes down the same
 * SpecialSelectListener, so a tap on any option in any group reaches that one listener.
 */
package com.hy.up91.android.edu.select.special

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.up591.android.R

class SpecialGroupAdapter(private val context: Context?, private val groups: List<SpecialGroup>,
                          private val listener: SpecialSelectListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       // The cast is unchecked and non-null; it holds because onCreateViewHolder only returns
       // SpecialGroupViewHolder.
       bindViewHolder(holder as BaseViewHolder<SpecialGroup>,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGroupViewHolder(parent,viewType)
    }

    fun createGroupViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SpecialGroup> {
        return SpecialGroupViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_special_group_item,parent,false))
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * The position comes from RecyclerView, so it lies within 0 until groups.size.
     */
    fun bindViewHolder(holder: BaseViewHolder<SpecialGroup>, position: Int) {
        holder.bindData(groups[position],position)
    }

    inner class SpecialGroupViewHolder(view: View?): BaseViewHolder<SpecialGroup>(view) {


        private lateinit var descView: TextView
        private lateinit var optionsView: RecyclerView

        override fun initView(view: View?) {
            // The !! calls throw when the holder is created if the layout lacks either id.
            descView = view!!.findViewById<TextView>(R.id.tv_desc)!!
            optionsView = view.findViewById<RecyclerView>(R.id.gv_options)!!
        }

        override fun bindData(data: SpecialGroup, i: Int) {
            descView.text = data.title
            val simpleSpecials = data.simpleSpecials
            // Two-column grid that does not scroll on its own inside the outer list
            optionsView.layoutManager = object : GridLayoutManager(optionsView.context, 2) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            // Replaced on every bind together with the layout manager, so a recycled row never
            // keeps the options of the group it showed before.
            optionsView.adapter = simpleSpecials?.let { SpecialOptionAdapter(optionsView.context, it, listener) }

        }
    }
}
