/*
 * Hosts a single DimensionFragment. The start method packs a DimensionWapper and a show-time flag
 * into the launching intent, and createFragment hands all of that intent's extras to the fragment
 * as its arguments. The fragment then restores them under the same DIMENSION and KEY_SHOW_TIME
 * keys.
 */
package com.hy.up91.android.edu.dimension

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.nd.hy.android.hermes.assist.data.DimensionWapper
import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity

class DimensionActivity : AssistSingleFragmentActivity<DimensionFragment>() {


    override fun createFragment(): DimensionFragment {
        var myFragment = buildFragment()
        return myFragment
    }

    protected fun buildFragment(): DimensionFragment {
        val fragment = DimensionFragment()
        val intent = intent
        fragment.arguments = intent.extras
        return fragment
    }

    companion object {
        fun start(context: Context, wapper: DimensionWapper?, showTime: Boolean) {
            val intent = Intent(context, DimensionActivity::class.java)
            intent.putExtra(DimensionFragment.DIMENSION, wapper)
            intent.putExtra(DimensionFragment.KEY_SHOW_TIME, showTime)
            context.startActivity(intent)
        }
    }
}
