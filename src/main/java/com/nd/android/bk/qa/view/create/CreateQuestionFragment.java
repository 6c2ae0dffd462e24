/*
 * Lets a user write a question with a title and rich content, search existing questions while
 * typing the title, attach uploaded images, and publish. Title edits feed a debounced search whose
 * results fill a SearchResultAdapter list. The rich editor reports each edit back here to update
 * the character counter. Picked images go through an async task that uploads them and inserts the
 * returned URLs into the editor. Publishing checks title and text length, turns the editor
 * segments into HTML, and posts it with the restored course and catalog ids; on success it posts
 * an event and closes the screen.
 */
package com.nd.android.bk.qa.view.create;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.model.InteractModel;
import com.nd.android.bk.qa.view.model.QuestionSearchVO;
import com.nd.android.bk.qa.view.richedit.RichEditorConfig;
import com.nd.android.bk.qa.view.richedit.RichTextEditor;
import com.nd.android.bk.qa.view.service.AppClient;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.util.CameraUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.fragment.PhotoSelectFragmentDialog;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

public class CreateQuestionFragment extends TrackAssistFragment implements TextWatcher, PhotoSelectFragmentDialog.ResultListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView publishButton;
    private EditText titleInput;
    private RichTextEditor contentEditor;
    private ImageView addImageButton;
    private ImageView arrowDownButton;
    private LinearLayout searchResultLayout;
    private RecyclerView searchResultList;
    private LinearLayout bottomLayout;
    private ScrollView contentScroll;
    private ProgressBarCircularIndeterminate loadingBar;
    private TextView inputCountView;
    /**
     * Sent with both the publish request and every title search.
     */
    @Restore("COURSE_ID")
    private int mCourseId;
    /**
     * Sent only with the publish request.
     */
    @Restore("CATALOG_ID")
    private int mCatalogId;
    /**
     * Created when the first non-empty search result arrives. The title watcher also checks it, so
     * the results panel is hidden on an empty title only after it has been set up.
     */
    private SearchResultAdapter searchAdapter;
    private final String TAG = "CreateQuestionFragment";

    public static CreateQuestionFragment newInstance(){
        return new CreateQuestionFragment();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_quesiton;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views are bound first; the image loader is then installed on the shared editor config
        // that the editor uses to render inserted image URLs.
        initViews();
        setImageLoader();
    }

    private void initViews() {
        backButton = (ImageButton) findView(R.id.ib_left);
        titleView = (TextView) findView(R.id.tv_header_title);
        publishButton = (TextView) findView(R.id.tv_publish);
        searchResultLayout = (LinearLayout) findView(R.id.rl_search_result);
        searchResultList = (RecyclerView) findView(R.id.rv_search_result);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom_view);
        backButton.setOnClickListener(view -> getActivity().finish());
        titleInput = (EditText) findView(R.id.et_question_title);
        contentEditor = (RichTextEditor) findView(R.id.et_question_content);
        // This fragment is the editor's text watcher, so every content edit reaches
        // afterTextChanged below, which recomputes the counter.
        contentEditor.setTxtWatcher(this);
        addImageButton = (ImageView) findView(R.id.iv_add_image);
        arrowDownButton = (ImageView) findView(R.id.iv_arrow_down);
        addImageButton.setOnClickListener(view -> showPhotoDialog());
        arrowDownButton.setOnClickListener(view -> hideKeyboard());
        loadingBar = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
        inputCountView = (TextView) findView(R.id.tv_input_text_count);
        contentScroll = (ScrollView) findView(R.id.sv_question_content);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString();
                // Both title limits use the trimmed length. For example, "  abcd  " trims to 4 and
                // is rejected, and 41 characters is rejected, while 5 through 40 pass. The
                // untrimmed title is what gets sent.
                if (title.trim().length() < 5){
                    showToast(AppContextHolder.getString(R.string.title_not_less_5));
                    return;
                }

                if (title.trim().length() > 40){
                    showToast(AppContextHolder.getString(R.string.title_unable_outside_40));
                    return;
                }

                List<RichTextEditor.EditorSegment> segments = contentEditor.getEditData();
                // Builds one paragraph of HTML. Type 1 segments are plain text and type 2 are
                // image URLs, and any other type is dropped. Text is HTML-escaped when appended.
                StringBuilder builder = new StringBuilder("<p>");
                // Only text segments count toward the limit, and the raw length is used, not the
                // escaped one. For example, "a<b" counts 3 even though it is appended as "a&lt;b".
                int textLength = 0;
                for (RichTextEditor.EditorSegment segment : segments){
                    if (segment.type == 1) {
                        textLength += segment.content.length();
                        builder.append(TextUtils.htmlEncode(segment.content));
                    }else if (segment.type == 2){
                        // Each image sits between two line breaks, and its URL is appended as-is
                        // into the src attribute.
                        builder.append("<br>")
                                .append("<img style='vertical-align:middle' src=\"")
                                .append(segment.content)
                                .append("\">")
                                .append("<br>");
                    }
                }
                builder.append("</p>");

                // The limit is checked only after the HTML is built. 301 text characters aborts,
                // and exactly 300 is accepted.
                if (textLength > 300){
                    showToast(AppContextHolder.getString(R.string.content_unable_outside_300));
                    return;
                }

                publishQuestion(title, builder.toString());

            }
        });

        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing title focus. The content editor's focus
                // listener shows the button again, so its visibility follows whichever field last
                // changed focus.
                addImageButton.setVisibility(View.GONE);
            }
        });
        // 搜索问题
        com.jakewharton.rxbinding2.widget.RxTextView.textChangeEvents(titleInput).debounce(300,
                TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleTextChange((TextViewTextChangeEvent) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Reached after a 300 ms pause in title typing, on the main thread. It rereads
                    // the field instead of the event text and skips blank keywords, so clearing
                    // the title issues no search.
                    private void handleTextChange(TextViewTextChangeEvent event){
                        String keyword = titleInput.getText().toString().trim();
                        if (StringUtils.isEmpty(keyword))
                            return;
                        searchQuestions(keyword);
                    }
                });
        // 问题标题字数
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This length is untrimmed, so a title of only spaces enables publish. The click
                // handler then rejects it with the minimum-length message.
                int length = s.toString().length();
                if (length == 0 && searchAdapter != null){
                    searchResultLayout.setVisibility(View.GONE);
                }
                publishButton.setEnabled(length > 0);
            }
        });

        // On any focus change of the editor, gained or lost, search results are hidden and the
        // add-image button hidden by title focus is shown again.
        contentEditor.setListener((v,hasFocus) -> {
            searchResultLayout.setVisibility(View.GONE);
            addImageButton.setVisibility(View.VISIBLE);
        });

    }

    private void hideKeyboard(){
        // The decor view's window token is used, so the keyboard is dismissed whichever field
        // holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     * The request runs on the io scheduler and its result comes back on the main thread. Success
     * posts EVENT_PUBLISH_SUCCEED on EventBus2 and finishes the activity only if the fragment is
     * still attached. Failure shows the exception message and leaves the input as it was, so
     * publishing can be retried.
     */
    private void publishQuestion(String title, String content){
        InteractModel model = new InteractModel();
        model.setContent(content);
        model.setTitle(title);
        model.setCourseId(mCourseId);
        model.setCatalogId(mCatalogId);
        loadingBar.show();
        AppClient.INSTANCE.getApi().createQuestion(model)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(evaluate -> {
                    loadingBar.hide();
                    showToast(AppContextHolder.getString(R.string.publish_success));
                    EventBus2.post("EVENT_PUBLISH_SUCCEED");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }, throwable -> {
                    loadingBar.hide();
                    showToast(throwable.getMessage());
                    ThrowableExtension.printStackTrace(throwable);
                });
    }

    private void showPhotoDialog() {
        DialogHelper.show(getChildFragmentManager(), () ->
                {
                    final PhotoSelectFragmentDialog fragment =
                            new PhotoSelectFragmentDialog();
                    // Registering this fragment as the listener is what routes picked images back
                    // into onResult.
                    fragment.setListener(CreateQuestionFragment.this);
                    return fragment;
                }, ""

        );
    }

    @Override
    public void onResult(TResult result) {
        uploadImages(result.getImages());
    }

    private void uploadImages(final List<TImage> images){
        // call() runs uploadAll as the task's background work. onPreExecute shows the loading bar,
        // and either onSuccess or onThrowable hides it.
        new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                 return uploadAll();
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                onUploaded((Map<String, String>) o);
            }

            // Uploads each picked image in sequence on the task's worker thread. The result maps
            // each local path, in the order picked, to its public URL. The first failure aborts the
            // whole batch, so no image is inserted.
            public Map<String, String> uploadAll(){
                Map<String, String> uploadedUrls = new LinkedHashMap<>();
                String appId = "bk";
                String bucket;
                if (BaseConfig.isBeta) {
                    bucket = "preproduction_content_logupload";
                } else {
                    bucket = "uploadlog";
                }
                // Path is bucket, then questions, then the session start time. In release that
                // gives uploadlog/questions/<start time>, so all uploads in one session share a
                // directory.
                String csDir = bucket + "/questions/" + AssistSession.getInstance().getStartTime();
                try {
                    // One provider serves the whole batch, so the upload session is fetched on
                    // first use and reused for every image in the loop.
                    SessionProvider provider = new SessionProvider(csDir);
                    for (TImage image : images){
                        // The file returned by CameraUtils.getimage is what gets uploaded, not the
                        // original. Its last path segment becomes the remote name: for example,
                        // /x/y/a.jpg goes to /<csDir>/a.jpg.
                        File file = CameraUtils.getimage(image.getOriginalPath());
                        String filePath = file.getAbsolutePath();
                        String[] split = filePath.split("/");
                        Dentry dentry = CSClient.uploadSync(
                                bucket,
                                filePath,
                                "/" + csDir + "/" + split[split.length - 1],
                                appId, 1, null,
                                provider);
                        // the content server's static files; the stand-in's when app.server.url is set
                        String server = MAFUri.serverUrlSetting();
                        // A non-null configured server URL takes priority over the beta flag. It
                        // is joined to v0.1/static with no separator added, and the dentry path is
                        // appended right after static.
                        String prefix = server != null ? server + "v0.1/static" : BaseConfig.isBeta ? "http://beta-content.example/v0.1/static" : "http://content.example/v0.1/static";
                        final String fullPath = prefix + dentry.getPath();
                        Log.d(TAG, fullPath);
                        // Keys are the processed file paths, so two picks that resolve to the same
                        // path collapse into one entry and one inserted image.
                        uploadedUrls.put(filePath, fullPath);
                    }
                } catch (Exception e) {
                    // Any failure, even partway through the batch, is rethrown carrying only its
                    // message. onThrowable then shows that message, and nothing from the batch is
                    // inserted.
                    throw new RuntimeException(e.getMessage());
                }
                return uploadedUrls;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loadingBar.show();
            }

            protected void onUploaded(Map<String, String> result) throws Exception {
                // The base class's onSuccess is invoked here with the map, because the override of
                // onSuccess only forwards to this method.
                super.onSuccess(result);
                loadingBar.hide();
                Log.d(TAG, "上传成功插入图片");
                // Images are inserted in pick order because the map is a LinkedHashMap.
                for (Map.Entry<String, String> entry : result.entrySet()){
                    List<RichTextEditor.EditorSegment> segments = contentEditor.getEditData();
                    // Before each insert, an editor whose data is null, empty, or a single empty
                    // text segment is reset first.
                    if (segments == null || segments.isEmpty() ||
                            (segments.size() == 1 && StringUtils.isEmpty(segments.get(0).content)))
                        contentEditor.resetContent();
                    contentEditor.insertImage(entry.getValue());
                }
                // The scroll is posted with a 300 ms delay on the editor instead of being run at
                // once.
                contentEditor.postDelayed(() -> scrollToBottom(), 300);
            }

            @Override
            protected void onThrowable(Throwable e) throws RuntimeException {
                super.onThrowable(e);
                loadingBar.hide();
                showToast(e.getMessage());
            }
        }.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text segment is recounted on each edit instead of using the passed Editable, so
        // the number matches the 300-character publish check. For example, "ab", an image, then
        // "cde" shows 5.
        List<RichTextEditor.EditorSegment> segments = contentEditor.getEditData();
        int textLength = 0;
        for (RichTextEditor.EditorSegment segment : segments){
            if (segment.type == 1) {
                textLength += segment.content.length();
            }
        }
        inputCountView.setText(textLength + "字");
        scrollToBottom();
    }

    private void scrollToBottom(){
        contentScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Supplies the upload session UUID to CSClient for a given directory. The id is requested
     * through the API on the first call and cached while non-empty. A value that is not a valid
     * UUID makes UUID.fromString throw, which uploadAll's catch turns into a failed batch.
     */
    public class SessionProvider implements IGetSession {
        private String uploadUrl;
        private String sessionId;

        public SessionProvider(String url){
            this.uploadUrl = url;
        }
        @Override
        public UUID getSession() {
            if (StringUtils.isEmpty(sessionId))
                sessionId = AppClient.INSTANCE.getApi().getUploadSession(this.uploadUrl).getSession();
            return UUID.fromString(sessionId);
        }
    }

    /**
     * Each exact, case-sensitive occurrence of the keyword in a returned title is replaced with
     * the html_tag_match_key string formatted with that keyword, which the adapter renders as
     * HTML. A null or empty result hides the panel, and errors are only logged, leaving earlier
     * results on screen.
     */
    private void searchQuestions(String keyword){
        AppClient.INSTANCE.getApi().searchQuestions(mCourseId, keyword)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(QuestionSearchVOs -> {
                    if (QuestionSearchVOs != null && !QuestionSearchVOs.isEmpty()) {
                        String replacement = AppContextHolder.formatString(R.string.html_tag_match_key, keyword);
                        for (QuestionSearchVO vo : QuestionSearchVOs) {
                            vo.setTitle(vo.getTitle().replace(keyword, replacement));
                        }
                        showSearchResults(QuestionSearchVOs);
                        return;
                    }
                    searchResultLayout.setVisibility(View.GONE);
                }, throwable -> {
                    ThrowableExtension.printStackTrace(throwable);
                });
    }

    private void showSearchResults(List<QuestionSearchVO> results){
        searchResultLayout.setVisibility(View.VISIBLE);
        // The layout manager and adapter are created only with the first results; later calls just
        // replace the list.
        if (searchAdapter == null) {
            searchResultList.setLayoutManager(new LinearLayoutManager(getActivity()));
            searchAdapter = new SearchResultAdapter(getActivity());
            searchResultList.setAdapter(searchAdapter);
        }
        searchAdapter.setResults(results);
    }

    private void setImageLoader(){
        // Glide is given the application context, so loads do not depend on this fragment's
        // lifecycle. The position argument is ignored.
        RichEditorConfig.getInstance().setImageLoader((url, imageView, position) ->
                Glide.with(AppContextHolder.getContext()).load(url).asBitmap().into(imageView)
        );
    }
}
