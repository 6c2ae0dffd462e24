/*
 * Shows question search results in a RecyclerView. setResults swaps in a whole new list and
 * triggers a full rebind. Each row's holder renders the title as HTML, so markup placed around
 * matched keywords takes effect. It shows the replier only when the question has an explanation,
 * and a tap opens that question's detail screen.
 */
package com.nd.android.bk.qa.view.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.detail.QuestionDetailActivity;
import com.nd.android.bk.qa.view.model.QuestionSearchVO;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {

    private Context context;
    private List<QuestionSearchVO> results;

    public SearchResultAdapter(Context context){
        this.context = context;
    }

    /**
     * The caller's list is stored itself. getItemCount calls results.size(), so this must run
     * before the list asks for items; the fragment calls it right after attaching the adapter.
     */
    public void setResults(List<QuestionSearchVO> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultHolder(LayoutInflater.from(context).inflate(R.layout.layout_search_result_item,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, int position) {
        holder.bindData(results.get(position),position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class SearchResultHolder extends BaseViewHolder<QuestionSearchVO>{

        private TextView titleView;
        private TextView replyUserView;
        private LinearLayout replyLayout;

        public SearchResultHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_question_title);
            replyUserView = (TextView) root.findViewById(R.id.tv_reply_user_name);
            replyLayout = (LinearLayout) root.findViewById(R.id.ll_replay);
        }

        @Override
        public void bindData(QuestionSearchVO model, int position) {
            titleView.setText(Html.fromHtml(model.getTitle()));
            if (model.isHasExplain()){
                // Both branches set visibility because holders are recycled. A row that showed a
                // replier must not keep it when rebound to a question without an explanation.
                replyLayout.setVisibility(View.VISIBLE);
                replyUserView.setText(model.getReplyUserName());
            }else{
                replyLayout.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled row opens the question it
            // currently shows.
            itemView.setOnClickListener(v -> QuestionDetailActivity.startWithQuestionId(itemView.getContext(), model.getId()));
        }
    }
}
