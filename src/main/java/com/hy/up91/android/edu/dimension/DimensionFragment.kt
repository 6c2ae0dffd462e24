/*
 * Lets the user pick options for each dimension and save them. The DimensionWapper and the
 * show-time flag are restored from the fragment arguments. setupAdapter seeds userDimensions from
 * options already marked as saved, and each later option change rewrites that dimension's entry
 * and re-evaluates the ensure button. Pressing ensure sends userDimensions to the server, while
 * the skip text stores the current time in shared preferences and closes the screen.
 */
package com.hy.up91.android.edu.dimension

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.gensee.utils.StringUtil
import com.hy.up91.android.edu.service.api.AppClient
import com.nd.hy.android.commons.bus.EventBus2
import com.nd.hy.android.commons.data.Restore
import com.nd.hy.android.hermes.assist.AssistModule
import com.nd.hy.android.hermes.assist.data.Dimension
import com.nd.hy.android.hermes.assist.data.DimensionWapper
import com.nd.hy.android.hermes.assist.data.SimpleUserDimension
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment
import com.nd.hy.android.hermes.frame.base.AppContextHolder
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil
import com.up591.android.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DimensionFragment : TrackAssistFragment(), View.OnClickListener {

    companion object {
        const val DIMENSION = "DIMENSION"
        const val KEY_SHOW_TIME = "KEY_SHOW_TIME"
    }

    override fun getLayoutId() = R.layout.fragment_dimension

    private lateinit var backButton: ImageButton
    private lateinit var noFillText: TextView
    private lateinit var ensureButton: TextView
    private lateinit var dimensionsView: RecyclerView

    @Restore(DIMENSION)
    private lateinit var mDimension: DimensionWapper

    /**
     * bindViews hides the skip text when this is true.
     */
    @Restore(KEY_SHOW_TIME)
    private var isShowNoFill = true

    /**
     * Holds one entry per dimension id with that dimension's saved option values joined by commas;
     * the header row gets no entry because its options are null.
     */
    private val userDimensions: MutableList<SimpleUserDimension> = arrayListOf()


    /**
     * The order matters: views must be bound before the listeners and the adapter use them, since
     * all of them are lateinit.
     */
    override fun onBaseCreate(bundle: Bundle?) {
        bindViews()
        bindListeners()
        setupAdapter()
    }

    private fun setupAdapter() {
        dimensionsView.layoutManager = LinearLayoutManager(activity)

        // entry without options, shown as the header row
        (mDimension?.dimensions as? MutableList<Dimension>)?.add(0, Dimension(-1, "", "", null))

        // Seeds the selection from the options already marked as saved. For example, saved values
        // a and b give the entry "a,b", while a dimension with nothing saved gets no entry.
        mDimension?.dimensions?.forEach { dimension ->
            val saved = dimension.options?.filter { it.isSave }?.map { it.value!! }
            if (saved != null && saved.isNotEmpty()) {
                userDimensions.add(SimpleUserDimension(dimension.id, saved.joinToString(",")))
            }
        }
        val size = userDimensions.size
        val dimensionSize = mDimension?.dimensions?.size

        // The header added at index 0 counts in dimensionSize but never in userDimensions. Ensure
        // therefore starts enabled only when every other dimension has an entry: 3 real dimensions
        // plus the header give 4, so 3 entries are needed.
        ensureButton.isEnabled =
                if (dimensionSize != null && size == dimensionSize - 1) true else false

        val adapter = DimensionAdapter(activity, mDimension?.dimensions, object : DimensionChangeListener {
            override fun onChanged(dimension: Dimension) {
                val options = dimension.options
                // Rebuilds this dimension's value string from scratch. A comma is appended after
                // each saved value and the string is cut at the last comma, turning "a,b," into
                // "a,b"; with nothing saved the string stays empty.
                val idBuilder = StringBuilder()
                options?.forEach {
                    if (it.isSave) {
                        idBuilder.append(it.value).append(",")
                    }
                }
                val idsStr = idBuilder.toString().substringBeforeLast(",")
                val SimpleUserDimension = SimpleUserDimension(dimension.id, idsStr)

                // Updates the entry with the same dimension_id in place, or appends a new one, so
                // repeated changes to one dimension keep a single entry for it.
                if (userDimensions.isNotEmpty()) {
                    var isExisted = false
                    for (userDimension in userDimensions) {
                        if (userDimension.dimension_id == SimpleUserDimension.dimension_id) {
                            userDimension.dimension_value = SimpleUserDimension.dimension_value
                            isExisted = true
                            break
                        }
                    }
                    if (!isExisted) {
                        userDimensions.add(SimpleUserDimension)
                    }
                } else {
                    userDimensions.add(SimpleUserDimension)
                }

                val currentSize = userDimensions.size
                // Uses the same count rule as setupAdapter, but an entry may now be empty after
                // all its options were unticked. The loop leaves ensure enabled only if it
                // finishes without meeting an empty value.
                if (mDimension?.dimensions != null && currentSize == mDimension?.dimensions!!.size -1 ) {
                    for (userDimension in userDimensions) {
                        if (StringUtil.isEmpty(userDimension.dimension_value)) {
                            ensureButton.isEnabled = false
                            break
                        } else {
                            ensureButton.isEnabled = true
                        }
                    }
                } else {
                    ensureButton.isEnabled = false
                }
                // Redraws every row so the option grids show the updated isSave values, including
                // single-choice grids whose other options were just cleared.
                dimensionsView.adapter?.notifyDataSetChanged()
            }
        })
        dimensionsView.adapter = adapter
    }

    private fun bindViews() {
        backButton = findView(R.id.ib_left)
        noFillText = findView(R.id.tv_no_fill)
        dimensionsView = findView(R.id.rl_dimensions)
        ensureButton = findView(R.id.tv_ensure)
        if (isShowNoFill) {
            noFillText.visibility = View.GONE
        }
    }

    private fun bindListeners() {
        backButton.setOnClickListener(this)
        noFillText.setOnClickListener(this)
        ensureButton.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_no_fill -> skipAndRecordTime()
            R.id.ib_left -> activity?.finish()
            R.id.tv_ensure -> {
                saveDimensions()
            }
        }
    }

    private fun saveDimensions() {
        // The request runs on the IO scheduler and both callbacks run on the main thread, where
        // they show toasts. On success a DIMENSION_UPDATE event is posted before the activity
        // finishes; on failure the screen stays open and shows the error message.
        AppClient.getRxApi().saveDimensions(userDimensions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showToast(AppContextHolder.getString(R.string.save_success))
                    EventBus2.postEvent("DIMENSION_UPDATE")
                    activity?.finish()
                }, {
                    showToast(it.message)
                })
    }

    private fun skipAndRecordTime() {
        val sp = SharedPreferencesUtil(AppContextHolder.getContext())
        val userState = AssistModule.INSTANCE.userState
        // The preference key is "KEY_SHOW_TIME_" followed by the user state's maxFileSize, and the
        // stored value is the current time in milliseconds.
        sp.putLong("KEY_SHOW_TIME_" + userState.maxFileSize, System.currentTimeMillis())
        activity?.finish()
    }
}
