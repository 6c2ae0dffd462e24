/*
 * Hosts AddAssistantFragment in a single-fragment activity. start stores an AssisttantVo under
 * "ASSISTANT_INFO". The activity then hands all its intent extras to the fragment as arguments,
 * where a @Restore field reads that same key.
 */
package com.hy.up91.android.edu.view.activity

import android.content.Context
import android.content.Intent
import com.hy.up91.android.edu.view.fragment.AddAssistantFragment
import com.nd.hy.android.hermes.assist.model.AssisttantVo
import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity

class AddAssistantActivity : AssistSingleFragmentActivity<AddAssistantFragment>() {
    override fun createFragment(): AddAssistantFragment = createFragment2()


    protected fun createFragment2(): AddAssistantFragment {
        val fragment = AddAssistantFragment()
        fragment.arguments = intent.extras
        return fragment
    }


    companion object {
        fun start(context: Context, assistantVo: AssisttantVo) {
            val intent = Intent(context, AddAssistantActivity::class.java)
            // This key must match the @Restore key in AddAssistantFragment, or the fragment gets
            // no assistant.
            intent.putExtra("ASSISTANT_INFO", assistantVo)
            context.startActivity(intent)
        }
    }

}
