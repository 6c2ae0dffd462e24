/*
 * Collects text for either a new course evaluation with a star score or an additional comment on
 * an existing evaluation, in one dialog. onBaseCreate reads COURSE_ID, EVALUATE_ID and
 * IS_COMMENT_EDIT from the saved state, or from the arguments when there is none, and shows the
 * matching panel. Both modes share contentEdit, which is capped at 500 characters; a TextWatcher
 * enables both publish buttons only for non-blank text and counts down the characters left.
 * Publishing filters the text and checks it and the network, then sends a query through
 * executeRequest. On success it posts "UPDATE_EVALUATE_DATA" on EventBus2 and closes.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CourseEvaluateByLessonQuery;
import com.nd.android.lesson.action.CourseEvaluateQuery;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.view.widget.StarScoreView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

public class CommentEditDialogFragment extends AssistDialogFragment implements
		View.OnClickListener {

	ProgressBarCircularIndeterminate progressBar;
	TextView cancelView;
	StarScoreView scoreView;
	TextView publishView;
	RelativeLayout evaluateLayout;
	TextView additionalCancelView;
	TextView additionalPublishView;
	TextView limitCountView;
	RelativeLayout additionalLayout;
	EditText contentEdit;
	RelativeLayout commentLayout;

	/**
	 * Tapping outsideView dismisses the dialog just like the cancel buttons.
	 */
	private View outsideView;
	// 课程编号
	private int courseId;
	// 评论编号
	private int evaluateId;
	// 允许输入的最大的字数
	private final int maxLength = 500;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_course_comment_edit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.transparent_full_screen);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resizing keeps the panels above the soft keyboard, and STATE_VISIBLE asks for the
		// keyboard to open when the window gets focus.
		getDialog()
				.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected int getThemeResId() {
		return 0;
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// A null saved state falls back to the arguments, and if both are null the getInt calls
		// below throw. Missing keys read as 0 and false, which selects the additional-comment
		// panel.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		bindViews();
		bindListeners();
		courseId = savedInstanceState.getInt("COURSE_ID");
		evaluateId = savedInstanceState.getInt("EVALUATE_ID");
		final boolean isCommentEdit = savedInstanceState
				.getBoolean("IS_COMMENT_EDIT");
		// true selects the new-evaluation mode and false the additional-comment mode; their
		// publish buttons send courseId with a score, or evaluateId, respectively.
		if (isCommentEdit) {
			// 课程评论
			evaluateLayout.setVisibility(View.VISIBLE);
			// 追加评论内容
			additionalLayout.setVisibility(View.GONE);
		} else {
			// 课程评论
			evaluateLayout.setVisibility(View.GONE);
			// 追加评论内容
			additionalLayout.setVisibility(View.VISIBLE);
		}
		// Returning true consumes every touch on the panel, so presses inside it are handled there
		// instead of being passed on to parent views.
		evaluateLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return true;
			}
		});
		additionalLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return true;
			}
		});
	}

	private void bindListeners() {
		cancelView.setOnClickListener(this);
		publishView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		additionalCancelView.setOnClickListener(this);
		additionalPublishView.setOnClickListener(this);
		outsideView.setOnClickListener(this);
		// 监听键入字符的个数
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty: "   " disables both publish buttons, while
				// "a" enables them.
				if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
					publishView.setEnabled(true);
					additionalPublishView.setEnabled(true);
				} else {
					publishView.setEnabled(false);
					additionalPublishView.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The LengthFilter stops the text at 500 characters, so this toast fires when the
				// text reaches exactly that length.
				if (s.length() >= maxLength) {
					ToastUtils.showToastRes(R.string.sorry_is_too_long);
					limitCountView.setText(String.valueOf(maxLength
							- contentEdit.getText().length()));
				}
				// The remaining count is 500 minus the current length: 480 typed characters show
				// 20, and at 500 the count shows 0 in red.
				int nowLength = maxLength - contentEdit.getText().length();
				limitCountView.setText(String.valueOf(nowLength));
				if (nowLength == 0) {
					limitCountView.setTextColor(getResources().getColor(
							R.color.exercise_red));
				} else {
					limitCountView
							.setTextColor(ThemeManager
											.getThemeColor(R.attr.common_black_38_gray_16));
				}
			}
		});
	}

	private void bindViews() {
		progressBar = (ProgressBarCircularIndeterminate) getView()
				.findViewById(R.id.pb_loading);
		cancelView = (TextView) getView().findViewById(R.id.tv_cancle);
		scoreView = (StarScoreView) getView().findViewById(R.id.bsv_score);
		publishView = (TextView) getView().findViewById(R.id.tv_publish);
		evaluateLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_course_evaluate);

		// 追加评论
		additionalCancelView = (TextView) getView().findViewById(
				R.id.tv_additional_cancle);
		additionalPublishView = (TextView) getView().findViewById(
				R.id.tv_additonal_publish);
		limitCountView = (TextView) getView().findViewById(R.id.tv_limit_count);
		additionalLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_additonal_evaluate);
		contentEdit = (EditText) getView().findViewById(R.id.et_course_evaluate);
		// LengthFilter truncates any input that would pass maxLength characters, including pasted
		// text.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		// 限制编辑的字数
		contentEdit.setFilters(filters);
		commentLayout = (RelativeLayout) getView().findViewById(R.id.rl_comment);
		outsideView = getView().findViewById(R.id.view_out_side);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both cancel buttons and the outside view simply dismiss; nothing is submitted.
		if (R.id.tv_cancle == viewId || R.id.tv_additional_cancle == viewId
				|| R.id.view_out_side == viewId) {
			dismissAllowingStateLoss();
		} else if (R.id.tv_publish == viewId) {
			String answerString = contentEdit.getText().toString();
			// The filtered text, not the raw input, is what gets checked and sent, together with
			// the star score.
			String str = AnswerTextHelper.filterText(answerString);
			submitEvaluate(scoreView.getScore(), str);
		} else if (R.id.tv_additonal_publish == viewId) {
			String answerString = contentEdit.getText().toString();
			// Additional comments carry no score and are addressed by evaluateId.
			String str = AnswerTextHelper.filterText(answerString);
			// 追加发布评论时
			submitAdditionalEvaluate(evaluateId, str);
		}
	}

	private void submitEvaluate(int score, String content) {
		// The check runs on the filtered text, so input that filtering empties is rejected with
		// evaluate_wrong_input.
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.evaluate_wrong_input));
			return;
		}
		// When offline, the request is not sent and the spinner never appears.
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			showToast(getString(R.string.no_net_please_check_setting));
			return;
		}
		// The spinner is hidden in both callbacks, and the dialog closes only when the request
		// succeeds.
		progressBar.show();
		executeRequest(new CourseEvaluateByLessonQuery(courseId, score, content),
				new RequestCallback<CourseEvaluate>() {
					@Override
					public void onSuccess(CourseEvaluate result) {
						progressBar.hide();
						ToastUtils.showToastRes(R.string.course_evaluate_release_success);
                        // Subscribers to "UPDATE_EVALUATE_DATA" are notified before the dialog
                        // closes.
                        EventBus2.post("UPDATE_EVALUATE_DATA");
                        dismissAllowingStateLoss();
					}

					@Override
					public void onFail(RequestCallback.MessageProvider error) {
						progressBar.hide();
						showToast(error.getMessage());
					}
				});
	}

	private void submitAdditionalEvaluate(int evaluateId, String content) {
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.evaluate_wrong_input));
			return;
		}
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			showToast(getString(R.string.no_net_please_check_setting));
			return;
		}
		// Same checks and spinner handling as submitEvaluate, but this request is a
		// CourseEvaluateQuery addressed by the evaluate id.
		progressBar.show();
		executeRequest(new CourseEvaluateQuery(evaluateId, content),
				new RequestCallback<CourseEvaluate>() {
					@Override
					public void onSuccess(CourseEvaluate result) {
						progressBar.hide();
						ToastUtils.showToastRes(R.string.additional_course_evaluate_release_success);
                        EventBus2.post("UPDATE_EVALUATE_DATA");
                        dismissAllowingStateLoss();
					}

					@Override
					public void onFail(RequestCallback.MessageProvider error) {
						progressBar.hide();
						// Unlike submitEvaluate, a failure also closes the dialog, so the typed
						// text is discarded along with it.
						dismissAllowingStateLoss();
						showToast(error.getMessage());
					}
				});
	}
}
