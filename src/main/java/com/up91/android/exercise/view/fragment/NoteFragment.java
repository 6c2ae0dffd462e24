/*
 * Shows the notes for one question in a full-screen sheet, split into the user's own notes and
 * other users' notes, with pull-to-refresh, paged loading while scrolling, and liking. loadNotes
 * fetches a page and sorts each note into myNotes or otherNotes by its type, and loadMoreNotes
 * appends further pages to otherNotes. refreshList rebuilds the shared items list as a header
 * string followed by that group's notes for each non-empty group, and hands it to a single
 * NoteRecyclerAdapter. The new-note entry is shown only while the user has no note. Tapping it, or
 * one of the user's own notes, opens NoteEditDialogFragment, whose UPDATE_MY_NOTE event calls
 * refresh.
 */
package com.up91.android.exercise.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.NoteListAction;
import com.up91.android.exercise.action.NoteListPageAction;
import com.up91.android.exercise.action.NoteListResultAction;
import com.up91.android.exercise.action.RemoteIntAction;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.NoteListResult;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.view.adapter.NoteListAdapter;
import com.up91.android.exercise.view.adapter.NoteRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteFragment extends TrackAssistDialogFragment implements SwipeRefreshLayout.OnRefreshListener,
																								View.OnClickListener,NoteListAdapter.NoteActionListener,
																								NoteListAdapter.NoteClickListener,NoteRecyclerAdapter.ItemClickListener {
	/**
	 * The user's own notes, which are always rendered first in items.
	 */
	private List<Note> myNotes;
	/**
	 * Other users' notes: the first page comes from loadNotes, and later pages are appended by
	 * loadMoreNotes.
	 */
	private List<Note> otherNotes;
	private int questionId;
	/**
	 * Total taken from the latest page result; it limits how many pages loadMoreNotes may fetch
	 * and is shown in the other-notes header.
	 */
	private int totalCount;
	private LinearLayout noteInput;
	/**
	 * Zero-based index of the last page fetched; pull-to-refresh resets it to 0.
	 */
	private int page;
	/**
	 * Stops a second page request from starting while one is still in flight.
	 */
	private boolean loadingMore;
	private ProgressBarCircularIndeterminate loadingView;
    private RelativeLayout loadFailLayout;
	private RelativeLayout emptyLayout;
	private RelativeLayout networkFailLayout;
	private ImageButton backButton;
	private boolean noteListEmpty;
	private View lineView;
	private NoteRecyclerAdapter adapter;
	/**
	 * Flat list that the adapter renders, mixing header strings with Note objects, so any position
	 * must be checked against the adapter's view type before it is cast.
	 */
	private List<Object> items;
	private int courseId;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private SwipeRefreshLayout refreshLayout;
	private TextView inputHint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
	}

	public static NoteFragment newInstance(int courseId, int questionId) {
		NoteFragment fragment = new NoteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", courseId);
		bundle.putInt("questionId", questionId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(recyclerView == null || recyclerView.getLayoutManager() == null){
			initRecyclerView();
		}
		// Posted each time the sheet resumes; onDismiss posts UPDATE_HEADER_TIMER when the sheet
		// closes.
		EventBus2.postEvent("PAUSE_TIMER");
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EventBus2.postEvent("UPDATE_HEADER_TIMER");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_note;
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// findViews must run first, because bindListeners and initArguments use the views it fills
		// in, and initArguments may already start a request.
		findViews();
		bindListeners();
		initArguments();
	}

	@Override
	protected int getThemeResId() {
		return R.style.DialogAnimFromBottom;
	}
	/**
	 * Called through EventBus2 after a note is sent; it fetches only the user's notes and leaves
	 * otherNotes and the paging state untouched.
	 */
	@ReceiveEvents(name = "UPDATE_MY_NOTE")
	public void refresh(){
		executeRequest(new NoteListAction(courseId,questionId),new RequestCallback<ArrayList<Note>>(){

			@Override
			public void onSuccess(ArrayList<Note> result) {
				// A non-empty result replaces the user's notes and hides the input; an empty one
				// clears them and shows it.
				if(result !=null && result.size()>0){
					myNotes.clear();
					myNotes.addAll(result);
					noteInput.setVisibility(View.GONE);
					inputHint.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
				}else {
					myNotes.clear();
					lineView.setVisibility(View.VISIBLE);
					noteInput.setVisibility(View.VISIBLE);
					inputHint.setVisibility(View.VISIBLE);
				}
				refreshList();
			}

			@Override
			public void onFail(RequestCallback.MessageProvider messageProvider) {
				// On failure it shows the new-note entry and the empty layout and leaves myNotes
				// as it was.
				lineView.setVisibility(View.VISIBLE);
				noteInput.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void bindListeners() {
		loadFailLayout.setOnClickListener(this);
		networkFailLayout.setOnClickListener(this);

		noteInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records whether the user already has notes so that the edit dialog picks the
				// right success message.
				if(myNotes!=null && myNotes.size()>0){
					noteListEmpty = false;
				}else {
					noteListEmpty = true;
				}
				// A user in the unregistered state gets the login or registration dialog instead,
				// and the sheet's window animation is cleared first.
				if (AssistModule.INSTANCE.isNoneRegisterState()) {
					if(getDialog()!=null && getDialog().getWindow()!=null){
						getDialog().getWindow().setWindowAnimations(0);
					}
					CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
				} else {
					NoteEditDialogFragment.newInstance("",courseId,questionId,noteListEmpty).show(getActivity().getSupportFragmentManager(),null);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(getDialog()!=null && getDialog().getWindow()!=null){
					// Sets the closing animation before the dismiss call.
					getDialog().getWindow().setWindowAnimations(R.style.NoteDialogFromBottomAnim);
				}
				dismissAllowingStateLoss();
			}
		});
	}

	private void initArguments() {
		Bundle bundle = getArguments();
		questionId = bundle.getInt("questionId");
		courseId = bundle.getInt("courseId");
		items = new ArrayList<>();
		myNotes = new ArrayList<>();
		otherNotes = new ArrayList<>();
		// Without a network only the fail layout is shown and nothing is requested; tapping that
		// layout retries through onClick.
		if(!CommonUtils.isNetworkConnected(getActivity())) {
			networkFailLayout.setVisibility(View.VISIBLE);
		}else {
			loadNotes();

		}
	}

	private void loadNotes() {
		showLoading();
		// Requests the page at index page with 20 notes per page; after a pull-to-refresh that is
		// page 0.
		executeRequest(new NoteListPageAction(questionId,page, 20), new RequestCallback<NoteListResult>() {
			@Override
			public void onSuccess(NoteListResult result) {
				if (result != null) {
					totalCount = result.getTotalCount();
					List<Note> tmpNotes = result.getNoteList();
					// A null or empty list leaves both groups as they were, so refreshList then
					// shows whatever was already loaded.
					if (tmpNotes != null && tmpNotes.size()>0) {
						myNotes.clear();
						otherNotes.clear();
						for (Note tmp : tmpNotes) {
							// Notes whose type matches neither constant are left out of both
							// groups.
							if (tmp.getNoteType().equals("MY_NOTE_TYPE")) {
								myNotes.add(tmp);
							} else if (tmp.getNoteType().equals("OTHER_NOTE_TYPE")) {
								otherNotes.add(tmp);
							}
						}
						if(!(myNotes!=null && myNotes.size()>0)){
							noteInput.setVisibility(View.VISIBLE);
							inputHint.setVisibility(View.VISIBLE);
							lineView.setVisibility(View.VISIBLE);
						}else {
							lineView.setVisibility(View.GONE);
							noteInput.setVisibility(View.GONE);
							inputHint.setVisibility(View.GONE);
						}

					}
				}
				refreshList();
			}

			@Override
			public void onFail(RequestCallback.MessageProvider messageProvider) {
				showToast(messageProvider.getMessage());
				// Data that was already loaded stays on screen; the fail layout appears only when
				// there is nothing to show.
				if((myNotes !=null && myNotes.size()>0)||(otherNotes!=null && otherNotes.size()>0)){
					refreshList();
				}else {
					loadFailLayout.setVisibility(View.VISIBLE);
					hideLoading();
				}
			}
		});

	}

	private void refreshList() {
		// The list is rebuilt from scratch each time in a fixed order: my-notes header, my notes,
		// other-notes header with totalCount, other notes. For example, 2 own notes and 3 other
		// notes give 7 items.
		hideLoading();
		items.clear();
		if (myNotes!=null && myNotes.size()>0) {
			items.add(getActivity().getResources().getString(R.string.my_note));
			items.addAll(myNotes);
		}
		if (otherNotes!=null && otherNotes.size()>0) {
			String otherNoteHeader = String.format(getActivity().getResources().getString(R.string.other_note), String.valueOf(totalCount));
			items.add(otherNoteHeader);
			items.addAll(otherNotes);
		}
		if (items!=null && items.size()>0){
			emptyLayout.setVisibility(View.GONE);
      	// The adapter is created on the first non-empty list; after that the same items list is
      	// refilled and the adapter is only notified.
      	if(adapter == null){
				adapter = new NoteRecyclerAdapter(getActivity(),items,this);
				recyclerView.setAdapter(adapter);
				adapter.setClickListener(this);
				adapter.setActionListener(this);
			}else {
				adapter.notifyDataSetChanged();
			}

		}else {
			// With no notes at all, the empty layout and the new-note entry are shown.
			lineView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			noteInput.setVisibility(View.VISIBLE);
			inputHint.setVisibility(View.VISIBLE);
		}
	}


	private void findViews() {
		noteInput = (LinearLayout)getView().findViewById(R.id.et_note);
		backButton = (ImageButton)getView().findViewById(R.id.ib_back);
		inputHint = (TextView)getView().findViewById(R.id.tv_input_hint);
		emptyLayout = (RelativeLayout)getView().findViewById(R.id.layout_empty);
		loadingView = (ProgressBarCircularIndeterminate)getView().findViewById(R.id.pb_loading);
		refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.sr_note_refresh);
		networkFailLayout = (RelativeLayout)getView().findViewById(R.id.rl_network_connet_fail);
		loadFailLayout = (RelativeLayout)getView().findViewById(R.id.rl_load_fail);
		lineView = getView().findViewById(R.id.view_line);
		inputHint.setTextSize(FontManager.getFontSize(getActivity(),
				R.styleable.FontSize_note_font_size_14));

    initRecyclerView();
		refreshLayout.setColorSchemeResources(R.color.gg_blue, R.color.gg_green, R.color.gg_yellow);
		refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
		refreshLayout.setOnRefreshListener(this);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// No paging happens while a pull-to-refresh is running.
				if (refreshLayout.isRefreshing()) {
					return;
				}

				RecyclerView.LayoutManager layoutManager = NoteFragment.this.recyclerView.getLayoutManager();
				// Loads the next page when a downward scroll brings the last visible row within 10
				// rows of the end; with 40 items, for example, that happens from row 30 on.
				if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= layoutManager.getItemCount() - 10 && dy > 0){
					loadMoreNotes();
				}
			}
		});
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) getView().findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
	}

	private void loadMoreNotes() {
    // Highest zero-based page index at 20 notes per page: a totalCount of 45 gives 44 / 20 = 2, so
    // pages 0 to 2 exist, while 20 or fewer notes give 0 and nothing more is loaded.
    int maxPageIndex = (totalCount - 1) / 20;
    if (loadingMore || (maxPageIndex <= 0) || (page >= maxPageIndex)) {
      return;
    }
    // Set before the request so that scroll events arriving during it return early.
    loadingMore = true;
		showLoading();
	  // The next page follows the last page fetched, e.g. after page 1 comes page 2.
	  final int nextPage = page + 1;
      executeRequest(new NoteListResultAction(questionId, nextPage, 20), new RequestCallback<NoteListResult>() {
        @Override
        public void onSuccess(NoteListResult result) {
          loadingMore = false;
          // page advances only on success, so a page that failed is requested again on the next
          // qualifying scroll.
          page = nextPage;
          if (result != null) {
            otherNotes.addAll(result.getNoteList());
          }
          refreshList();
        }

        @Override
        public void onFail(RequestCallback.MessageProvider messageProvider) {
          loadingMore = false;
          refreshList();
        }
      });
	}

	@Override
	public void onNoteZan(final Note note) {
		loadingView.startLoading();
		// Sends the like toggle for this note's author on the current question.
		executeRequest(new RemoteIntAction(courseId,String.valueOf(note.getUserId()),questionId),new RequestCallback<RequestIntResult>(){

			@Override
			public void onSuccess(RequestIntResult result) {
				loadingView.stopLoading();
				if(result == null){ return; }
				// The local count and flag flip only when the result code is 3; any other code
				// leaves them unchanged, but the row is still redrawn below.
				if (3 == result.getResult()) {
					if (note.isHasUserDigg()) {//已赞，取消点赞
						note.setDigCount(note.getDigCount() - 1);
					} else {
						note.setDigCount(note.getDigCount() + 1);
					}
					note.setHasUserDigg(!note.isHasUserDigg());
				}
				// The like button is found by a tag equal to the note author's user id, and the
				// lookup may return null if no such view is attached.
				TextView tvZan = (TextView)  recyclerView.findViewWithTag(note.getUserId());
				if (tvZan != null) {
					if (note.isHasUserDigg()) {
						tvZan.setBackgroundResource(R.drawable.ic_note_zan_click);
						tvZan.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));
					} else {
						tvZan.setBackgroundResource(R.drawable.ic_note_zan_normal);
						tvZan.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_not_zan));
					}
				}
				// Copies the new count and flag into the locally stored copy of this note, matched
				// on the current user, course, question, note id and author, so the stored data
				// agrees with the screen.
				QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
									.and("courseId", AssistModule.INSTANCE.getUserState().getCourseId())
									.and("questionId", questionId).and("noteId", note.getNoteId()).and("userId", note.getUserId());
				Note nt = new Select().from(Note.class).where(condition.getWhere(), condition.getArgs()).executeSingle();
				if (nt != null) {
					nt.setDigCount(note.getDigCount());
					nt.setHasUserDigg(note.isHasUserDigg());
					nt.save();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(RequestCallback.MessageProvider messageProvider) {
				loadingView.stopLoading();
				showToast(messageProvider.getMessage());
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		// Rows of view type 0 are headers and ignore clicks.
		if(adapter.getItemViewType(position) == 0) return;
		// The user's own notes sit at positions 1 to myNotes.size(), right after the my-notes
		// header at 0; only those rows open the editor, prefilled with their current content.
		if(1 == adapter.getItemViewType(position) && position <= myNotes.size()){
			NoteEditDialogFragment.newInstance(((Note)(items.get(position))).getContent(),courseId,questionId,false).show(getActivity().getSupportFragmentManager(),null);
		}
	}

	private void showLoading() {
		setLoading(true);
	}

	private void setLoading(final boolean loading) {
		// The refreshing state is applied 50 ms later through the refresh layout's message queue
		// rather than immediately.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(loading);
			}
		}, 50);
	}

	public void hideLoading() {
		setLoading(false);
	}

	@Override
	public void onRefresh() {
		// Resets paging so the reload fetches page 0 again.
		page = 0;
		loadNotes();
	}

	@Override
	public void onClick(View view) {
		// Both fail layouts retry the same way, and only when a network is available.
		if (R.id.rl_network_connet_fail == view.getId() || R.id.rl_load_fail == view.getId()) {
			if (CommonUtils.isNetworkConnected(getActivity())) {
				networkFailLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNotes();
			} else {
				showToast(getString(R.string.network_connet_fail));
			}
		}
	}

	@Override
	public void onNeedRegister() {
		// Clears the window animation before opening the login or registration dialog, as the
		// new-note entry does for unregistered users.
		if(getDialog()!=null && getDialog().getWindow() != null){
			getDialog().getWindow().setWindowAnimations(0);
		}
		CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
	}

}
