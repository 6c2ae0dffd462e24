/*
 * Shows a list of the user's courses and books, with an optional footer row, in a RecyclerView.
 * Each EvaluationItem supplies a type through getType and a payload through getData. The type
 * picks the holder: 2 for a course, 3 for a book, 4 for the footer. The payload goes to that
 * holder's bindData. Course rows work out a status line, an offline shade, a nested horizontal
 * list of teacher avatars, and whether dividers show, the last from the type of the next row. Book
 * rows show a cover and an evaluate button. Holders attach the click listener only when they are
 * built, so it must be set before the list is shown.
 */
package com.nd.android.lesson.course.mine;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gensee.utils.StringUtil;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.EvaluationItem;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.MyBook;
import com.nd.android.lesson.model.MyCourseItem;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.android.lesson.view.evaluate.CommentEditActivity;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyCourseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Holds whatever DetailItemUtil.copyList returns for the list it is given; each position
     * indexes this list for both the view type and the payload.
     */
    private List<EvaluationItem> courseItems;
    private Context              context;
    /**
     * Read only inside holder constructors, so setting it after holders exist does not reach them.
     */
    private OnItemClickListener  itemClickListener;

    /**
     * Items are stored before the context; the context is needed later, for inflating layouts and
     * reading strings while binding.
     */
    public MyCourseAdapter(Context context, List<EvaluationItem> courseItems) {
        setCourseItems(courseItems);
        this.context = context;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the backing list but does not notify the RecyclerView; the caller must call a
     * notify method for the change to show.
     */
    public void setCourseItems(List<EvaluationItem> courseItems) {
        this.courseItems = DetailItemUtil.copyList(courseItems);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown types, including the -1 that getItemViewType returns for positions out of range,
        // fall to the default and return null.
        switch (viewType) {
        case 2:
            return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_my_course, parent, false));
        case 3:
            return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_my_book, parent, false));
        case 4:
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_my_course_footer, parent, false));
        default:
            return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder is used as a raw type, so the payload must match that holder's generic type:
        // MyCourseItem for type 2, MyBook for 3, Integer for 4. Otherwise the bridged bindData
        // throws a ClassCastException.
        holder.bindData(courseItems.get(position) .getData(), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        return courseItems == null ? 0 : courseItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range return -1 instead of throwing; CourseViewHolder relies on this
        // when it looks one position past the last row.
        try {
            return courseItems.get(position) .getType();
        } catch (IndexOutOfBoundsException e){
            return -1;
        }

    }



    class CourseViewHolder extends BaseViewHolder<MyCourseItem>{
        private TextView       titleView;
        private TextView       subtitleView;
        private TextView       liveTagView;
        private RecyclerView   teacherList;
        private TextView       liveInfoView;
        private LinearLayout   liveContainer;
        private View offlineShadowView;
        private View dividerView;
        private View line1,line2;


        public CourseViewHolder(View itemView) {
            super(itemView);
            // The listener is captured when the holder is built; getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) if the row was removed while the click was pending.
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }


        @Override
        protected void initView(View itemView) {

            titleView = (TextView) itemView.findViewById(R.id.tv_course_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            liveTagView = (TextView) itemView.findViewById(R.id.tv_live_tag);
            liveInfoView = (TextView) itemView.findViewById(R.id.tv_live_info);
            teacherList = (RecyclerView) itemView.findViewById(R.id.rv_teacher);
            liveContainer = (LinearLayout) itemView.findViewById(R.id.ll_live);
            offlineShadowView = itemView.findViewById(R.id.view_off_line_shadow);
            line1 = itemView.findViewById(R.id.line1);
            dividerView = itemView.findViewById(R.id.divider);
            line2 = itemView.findViewById(R.id.line2);

        }


        @Override
        public void bindData(MyCourseItem data, int position) {
            titleView.setText(data.getCourseTitle());

            // Null and empty subtitles both collapse the view, so recycled rows do not keep an old
            // subtitle.
            if (TextUtils.isEmpty(data.getSubTitle())) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(data.getSubTitle());
            }


            // A liveType of 0 hides the live tag; any other value shows it.
            if (data.getLiveType() == 0) {
                liveTagView.setVisibility(View.GONE);
            } else {
                liveTagView.setVisibility(View.VISIBLE);
            }

            // Set when a live or live-today status has been written, so that the last-study or
            // start-study fallback below is skipped.
            boolean tag = false;

            String liveStatus = data.getCourseLive();
            if (!TextUtils.isEmpty(liveStatus)) {
                // Matches by substring against the localized "living" string, so the server status
                // must contain that resource text in the current locale.
                if (liveStatus.contains(context.getString(R.string.living))) {
                    liveInfoView.setText(R.string.living);
                    liveInfoView.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getThemeResourceId(R.attr.ic_live_now), 0, 0, 0);
                    liveInfoView.setTextColor(ThemeManager.getThemeColor(R.attr.price_orange));
                    tag = true;
                } else if (!StringUtil.isEmpty(data.getLatestLiveTime()) && TimeUtil.isToday(data.getLatestLiveTime())) {
                    String hm = TimeUtil.dateToString(DateUtil.format(data.getLatestLiveTime()),"HH:mm");
                    liveInfoView.setText(context.getString(R.string.today_live_time, hm));
                    liveInfoView.setTextColor(ThemeManager.getThemeColor(R.attr.color_primary_color_dark_blue));
                    liveInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tag = true;
                }
            }
            // The fallback resets the color and clears the drawable because a recycled view may
            // still carry the live styling of another course.
            if (!tag) {
                if (data.getUserLastView() != null) {
                    liveInfoView.setText(String.format(context.getString(R.string.plt_course_detail_last_study), data.getUserLastView().getResTitle()));
                    liveInfoView.setTextColor(ThemeManager.getThemeColor(R.attr.color_black38));
                    liveInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    liveInfoView.setTextColor(ThemeManager.getThemeColor(R.attr.color_black38));
                    liveInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    liveInfoView.setText(context.getString(R.string.start_study));
                }
            }

            // The shade appears only when the course has no downloaded resources and the device is
            // offline.
            if(data.isHasDownResource()||CommonUtils.isNetworkConnected(context)){
                offlineShadowView.setVisibility(View.GONE);
            }else{
                offlineShadowView.setVisibility(View.VISIBLE);
            }


            if (data.getTeachers() == null || data.getTeachers().isEmpty()) {
                teacherList.setVisibility(View.GONE);
            } else {
                List<MyCourseItem.Teacher> teachers = data.getTeachers();
                // show at most three avatars followed by a "more" entry
                if (teachers.size() > 3) {
                    // The copy keeps add from changing the item's own list, since subList is only
                    // a view of it. With five teachers, this holds teachers 0 to 2 plus a blank
                    // Teacher at index 3.
                    teachers = new ArrayList<>(teachers.subList(0, 3));
                    teachers.add(new MyCourseItem.Teacher());
                }
                teacherList.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are set on every bind, so each recycled row
                // shows only the current course's teachers.
                teacherList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                teacherList.setAdapter(new TeacherAdapter(teachers));
            }

            // For items course, course, footer: position 1 sees type 4 next and hides its
            // dividers, while position 0 sees type 2 and shows them. On the last row the
            // look-ahead returns -1, and the count check hides the dividers.
            if(MyCourseAdapter.this.getItemViewType(position+1)==4 || getItemCount()==position+1) {
                hideDividers();
            }else{
                showDividers();
            }

        }

        private void showDividers(){
            line1.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }

        private void hideDividers(){
            line1.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }




        /**
         * Inner class of the course holder; it inflates and loads images with the outer adapter's
         * context.
         */
        class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder>{
            private List<MyCourseItem.Teacher> teachers;

            public TeacherAdapter(List<MyCourseItem.Teacher> teachers){
                this.teachers = DetailItemUtil.copyList(teachers);
            }




            @Override
            public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.list_item_user_avatar, parent, false);
                return new TeacherViewHolder(v);
            }

            @Override
            public void onBindViewHolder(TeacherViewHolder holder, int position) {
                holder.bindData(teachers.get(position), position);
            }

            @Override
            public int getItemCount() {
                return teachers == null ? 0 : teachers.size();
            }

            class TeacherViewHolder extends BaseViewHolder<MyCourseItem.Teacher>{
                private ImageView avatarView;

                public TeacherViewHolder(View itemView) {
                    super(itemView);
                }

                @Override
                protected void initView(View view) {
                    avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                }

                @Override
                public void bindData(MyCourseItem.Teacher data,int position) {
                    // Index 3 exists only when bindData cut the list to three teachers plus a
                    // blank one, so it always gets the "more" icon instead of a logo.
                    if(position == 3){
                        avatarView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_teacher_more));
                    }else{
                        // Loads the teacher logo cropped to a circle, with a themed placeholder
                        // while loading, and caches both source and result on disk.
                        Glide.with(context).load(data.getLogo())
                                .bitmapTransform(new CropCircleTransformation(context))
                                .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(avatarView);
                    }
                }
            }
        }


    }

    class BookViewHolder extends BaseViewHolder<MyBook>{

        private ImageView coverView;

        private TextView titleView;

        private TextView descView;

        private TextView evaluateView;

        public BookViewHolder(View itemView) {
            super(itemView);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }

        @Override
        protected void initView(View view) {
            // Views are found with the base class's findView helper rather than with findViewById
            // directly.
            coverView = (ImageView) findView(view,R.id.iv_book_icon);
            titleView = (TextView) findView(view,R.id.tv_book_title);
            descView = (TextView) findView(view,R.id.tv_book_des);
            evaluateView = (TextView) findView(view,R.id.tv_add_evaluate);

            // A click listener on this child makes it take taps in its area, so they do not reach
            // the row's item click listener.
            findView(view,R.id.rl_order_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void bindData(final MyBook book, int position) {
            titleView.setText(book.getCourseTitle());
            descView.setText(book.getSubTiltle());
            bindEvaluate(book);



            List<Cover> covers = book.getCourseCovers();
            // Uses the first cover's URL, or an empty string when the cover list is null or empty.
            String url = covers != null && covers.size() > 0 ? covers.get(0).getUrl() : "";
            loadCover(url);
        }

        private void bindEvaluate(final MyBook book){
            // Both branches open CommentEditActivity with the course id and null; they differ only
            // in the hardcoded label, text color and background. The listener is replaced on every
            // bind, so a recycled row opens the current book.
            if(book.isHasEvaluate()){
                evaluateView.setText("我的评价");
                evaluateView.setTextColor(ThemeManager.getThemeColor(R.attr.black_54_gray_54));
                evaluateView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_btn_my_evaluate));
                evaluateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentEditActivity.start(
                                context,
                                book.getCoursId(),
                               null);
                    }
                });
            }else{
                evaluateView.setText("写评价");
                evaluateView.setTextColor(ThemeManager.getThemeColor(R.attr.primary_textcolor));
                evaluateView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_btn_add_evaluate));
                evaluateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentEditActivity.start(
                                context,
                                book.getCoursId(),
                                null);
                    }
                });
            }
        }

        private void loadCover(String url){
            // Uses the application context from AppContextHolder; the cover is center-cropped,
            // tinted with a themed color filter, then rounded on all corners with radius 4 and
            // margin 0.
            Glide.with(AppContextHolder.getContext()).load(url)
                    .centerCrop()
                    .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_common_course))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .bitmapTransform(new ColorFilterTransformation(AppContextHolder.getContext(), ThemeManager.getThemeColor(R.attr.common_trans_black_40)), new RoundedCornersTransformation(AppContextHolder.getContext(), 4, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(coverView);
        }
    }


    /**
     * Holder for type 4; it has no views to find and nothing to bind, and its presence is what
     * hides the preceding course row's dividers.
     */
    class FooterViewHolder extends BaseViewHolder<Integer> {

        public FooterViewHolder(View view){
            super(view);
        }

        @Override
        protected void initView(View view) {

        }

        @Override
        public void bindData(Integer d, int position) {

        }
    }
}
