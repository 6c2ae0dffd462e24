/*
 * Shows one assistant's contact card: nickname, id in two formatted strings, description, a round
 * tinted avatar and a QR image. It also copies the id to the clipboard and offers a button that
 * launches another app. onBaseCreate calls initViews before bindAssistant, so every view field is
 * set before it is written. The assistant comes from the fragment arguments through the @Restore
 * field.
 */
package com.hy.up91.android.edu.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.nd.hy.android.commons.data.Restore
import com.nd.hy.android.hermes.assist.model.AssisttantVo
import com.nd.hy.android.hermes.assist.view.base.BaseFragment
import com.nd.hy.android.hermes.assist.view.d.ThemeManager
import com.nd.hy.android.hermes.frame.base.AppContextHolder
import com.up591.android.R
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation

class AddAssistantFragment : BaseFragment() {

    /**
     * Filled from the argument "ASSISTANT_INFO", which AddAssistantActivity.start puts in the
     * intent extras.
     */
    @Restore("ASSISTANT_INFO")
    private lateinit var assistantVo: AssisttantVo


    private lateinit var tvNickName: TextView
    private lateinit var tvWxNumberHeader: TextView
    private lateinit var tvWxNumberFooter: TextView
    private lateinit var tvAddWXDes: TextView
    private lateinit var tvOpenWX: TextView
    private lateinit var ivWxFace: ImageView
    private lateinit var ivQrCode: ImageView

    override fun getLayoutId() = R.layout.fragment_add_assistant

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        super.onBaseCreate(savedInstanceState)
        initViews()
        // Reading a lateinit field that was never assigned throws, so this line relies on @Restore
        // having filled it already.
        if (assistantVo != null) {
            bindAssistant()
        }
    }


    private fun initViews() {
        setHeaderTitle(getString(R.string.add_special_teacher))
        tvNickName = findView(R.id.tv_nick_name)
        tvWxNumberHeader = findView(R.id.tv_wx_number_header)
        tvWxNumberFooter = findView(R.id.tv_wx_number_footer)
        tvAddWXDes = findView(R.id.tv_add_wx_des)
        tvOpenWX = findView(R.id.tv_open_wx)
        ivWxFace = findView(R.id.iv_wx_face)
        ivQrCode = findView(R.id.iv_qr_code)
        tvOpenWX.setOnClickListener { openWeChat() }
    }

    private fun bindAssistant() {
        // The id is copied as soon as the card binds, before the user taps anything.
        copyWxId()

        tvNickName.text = assistantVo.nickName
        // The same wxId fills two different format strings, one for the header and one for the
        // footer.
        tvWxNumberHeader.text = AppContextHolder.getString(R.string.wx_code_style_1, assistantVo.wxId)
        tvWxNumberFooter.text = AppContextHolder.getString(R.string.wx_code_style_2, assistantVo.wxId)
        tvAddWXDes.text = assistantVo.description
        // The avatar is cropped to a circle and then tinted with a theme color. It shows a themed
        // placeholder while loading, and Glide caches both the source and the transformed result
        // on disk.
        Glide.with(activity)
                .load(assistantVo.avatar)
                .bitmapTransform(CropCircleTransformation(activity), ColorFilterTransformation(AppContextHolder.getContext(), ThemeManager.getThemeColor(com.nd.android.lesson.R.attr.common_trans_black_40)))
                .placeholder(ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.ic_teacher_header))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivWxFace)

        // The QR image has no transformation, so it keeps its own shape.
        Glide.with(activity)
                .load(assistantVo.wxQr)
                .placeholder(ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.ic_teacher_header))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQrCode)
    }

    // 复制老师的wxId
    private fun copyWxId() {
        // Throws if the fragment is not attached to a context.
        val context = this.context!!
        val myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label and holds only the id text.
        val myClip = ClipData.newPlainText(null, assistantVo.wxId)
        myClipboard.setPrimaryClip(myClip)
    }

    private fun openWeChat() {
        val packageManager = AppContextHolder.getContext().packageManager
        val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. In that case the user sees a toast and nothing is started.
        if (intent == null) {
            showToast(getString(R.string.open_wx_failed_message))
            return
        }
        // A fresh MAIN/LAUNCHER intent uses only the component of the launch intent. NEW_TASK
        // starts the target in its own task.
        val wxIntent = Intent(Intent.ACTION_MAIN)
        wxIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        wxIntent.component = intent.component
        startActivity(wxIntent)
    }

    /**
     * Only calls the base class. The view fields stay assigned after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}
