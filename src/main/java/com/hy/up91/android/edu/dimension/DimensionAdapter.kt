/*
 * Builds the outer list of the dimension screen, where each Dimension becomes one row. A row is
 * either an empty header or a description with a nested grid of options driven by OptionAdapter.
 * Option changes in any row are passed on unchanged to the DimensionChangeListener supplied by the
 * owner.
 */
package com.hy.up91.android.edu.dimension

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nd.hy.android.hermes.assist.data.Dimension
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder
import com.up591.android.R

/**
 * getItemCount dereferences dimensions with !!, so a null list throws as soon as the RecyclerView
 * asks for the count.
 */
class DimensionAdapter(private val context: Context?, private val dimensions: List<Dimension>?, private val listener: DimensionChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDimension(holder as BaseViewHolder<Dimension>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDimensionHolder(parent, viewType)
    }

    fun createDimensionHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<Dimension> {
        // View type 1 comes from getItemViewType for an entry whose options are null and gets the
        // header layout; every other type gets the dimension item layout.
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_collection_dimension_header, parent, false)
                return HeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_dimension_item, parent, false)
                return DimensionViewHolder(view)
            }
        }
    }

    override fun getItemCount() = dimensions!!.size

    // an entry without options is the header row
    override fun getItemViewType(position: Int): Int {
        val options = dimensions?.get(position)?.options
        if (options == null) {
            return 1
        } else {
            return 2
        }
    }


    fun bindDimension(holder: BaseViewHolder<Dimension>, position: Int) {
        holder?.bindData(dimensions?.get(position), position)
    }


    inner class DimensionViewHolder(view: View?) : BaseViewHolder<Dimension>(view) {

        private lateinit var descView: TextView
        private lateinit var optionsView: RecyclerView

        override fun initView(view: View?) {
            descView = view!!.findViewById<TextView>(R.id.tv_desc)!!
            optionsView = view.findViewById<RecyclerView>(R.id.gv_options)!!

        }

        override fun bindData(dimension: Dimension, position: Int) {
            descView.text = dimension.desc

            // Two options get a two-column grid, and any other count, including null options, gets
            // three columns. This matches the two-option or three-option item layout that
            // OptionAdapter picks by the same count.
            val layoutManager = when (dimension.options?.size) {
                2 -> GridLayoutManager(optionsView.context, 2)
                else -> GridLayoutManager(optionsView.context, 3)
            }

            optionsView.layoutManager = layoutManager

            // A new OptionAdapter is built on every bind, so each rebind after
            // notifyDataSetChanged redraws the checkboxes from the options' current isSave values.
            val adapter = OptionAdapter(optionsView.context, dimension, object : OptionChangeListener {
                override fun onChanged(dimension: Dimension) {
                    listener.onChanged(dimension)
                }

            })
            optionsView.adapter = adapter
        }
    }

    /**
     * Binds nothing; the header row shows only its inflated layout.
     */
    class HeaderViewHolder(itemView: View) : BaseViewHolder<Dimension>(itemView) {
        override fun initView(view: View?) {
        }

        override fun bindData(dimension: Dimension?, position: Int) {
        }

    }
}
