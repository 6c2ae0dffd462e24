/*
 * Shows a dialog introducing one assistant: a circular avatar, a greeting built with the nickname,
 * the wx id and a description. newInstance stores the AssisttantVo under the "assistant" argument
 * key, and onBaseCreate then looks up the views and fills them. Filling them also copies the wx id
 * to the system clipboard, so simply opening the dialog replaces the clipboard contents. onResume
 * sizes the window to the narrower screen side less 32dp.
 */
package com.nd.android.lesson.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.model.AssisttantVo;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AssistantDialog extends AssistDialogFragment {

  private ImageView avatarView;// 头像
  private TextView greetingView;// 招呼语

  /**
   * The Restore key matches the argument key newInstance writes, and bindData dereferences this
   * field without a null check.
   */
  @Restore("assistant")
  private AssisttantVo assistant;
  private TextView wxView;// 微信号
  private TextView wxDescView;// 微信描述

  /**
   * The assistant is kept in the arguments Bundle, so a fragment the system re-creates from saved
   * state still has it.
   */
  public static AssistantDialog newInstance(AssisttantVo assistant) {
    AssistantDialog assitantFragment = new AssistantDialog();
    Bundle args = new Bundle();
    args.putSerializable("assistant", assistant);
    assitantFragment.setArguments(args);
    return assitantFragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_dialog_assitant;
  }

  @Override
  protected void onBaseCreate(Bundle savedInstanceState) {
    // Views must be looked up first: bindData writes into these fields, and they are null until
    // bindViews runs.
    bindViews();
    bindData();
  }

  private void bindData() {
    // The clipboard is overwritten before any text is shown, with no user action involved.
    copyWxToClipboard();
    greetingView.setText(AppContextHolder.getString(R.string.bk_assistant_greeting, assistant.getNickName()));
    wxView.setText(AppContextHolder.getString(R.string.wx_code, assistant.getWxId()));
    wxDescView.setText(assistant.getDescription());
    // The color filter runs first and the CropCircleTransformation is applied to its result; ALL caches
    // both the source image and the transformed result on disk.
    Glide.with(AppContextHolder.getContext()).load(assistant.getAvatar()).centerCrop().crossFade().placeholder(com.nd.android.bk.qa.R.drawable.ic_teacher_header)
        .bitmapTransform(new ColorFilterTransformation(AppContextHolder.getContext(), AppContextHolder.getColor(com.nd.android.bk.qa.R.color.tran)), new CropCircleTransformation(AppContextHolder.getContext()))
        .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
  }

  private void bindViews() {
    // getView() is used directly, so this only works once the layout from getLayoutId has been
    // inflated.
    avatarView = (ImageView) getView().findViewById(R.id.iv_avatar);
    greetingView = (TextView) getView().findViewById(R.id.tv_greeting);
    wxView = (TextView) getView().findViewById(R.id.tv_wx);
    wxDescView = (TextView) getView().findViewById(R.id.tv_add_wx_des);
  }

  @Override
  protected int getThemeResId() {
    return com.nd.hy.android.hermes.assist.R.style.DialogAnimFromBottom;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, com.nd.hy.android.hermes.assist.R.style.CommonsDialog);
  }

  @Override
  public void onResume() {
    super.onResume();
    // getDialog() is null when the fragment is not shown as a dialog, and then there is no window
    // to resize.
    if (getDialog() != null) {
      int[] screenWidth = DeviceScreenUtils.getScreenSize(getActivity());
      // Taking the shorter side makes the width fit in both portrait and landscape: on a 1080x1920
      // screen where 32dp is 96px, the width is 1080 - 96 = 984.
      int width = screenWidth[0] < screenWidth[1] ? screenWidth[0] - DensityUtil.dpToPx(getActivity(), 32.0F) : screenWidth[1] - DensityUtil.dpToPx(getActivity(), 32.0F);
      // Only the width changes; the height the window already has is passed back unchanged.
      getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }
  }

  private void copyWxToClipboard() {
    ClipboardManager cm = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip label is null; only the wx id text goes on the clipboard.
    ClipData mClipData = ClipData.newPlainText(null, assistant.getWxId());
    cm.setPrimaryClip(mClipData);
  }
}
