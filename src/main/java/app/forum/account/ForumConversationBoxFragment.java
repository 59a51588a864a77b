/*
 * Shows a paged list of one forum module's conversations. LoadConversationsTask fetches the page
 * after the last loaded one in the background. On success it appends the rows to a
 * ConversationAdapter and advances the page. The task, the scroll listener and the menu handlers
 * share hasMore, page, loading and loadTask: scrolling to the end starts the next load, and
 * refresh or a new-conversation result resets paging to the start. The list carries a blank spacer
 * header and a loading footer that stays only while more pages may exist. Tapping a row stores the
 * conversation in the app context and passes its id to the host activity.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tally.erp.training.R;

import app.core.ui.AsyncLoadTask;
import app.core.ui.ViewTints;
import app.core.data.model.Conversation;
import app.core.data.model.ConversationPage;
import app.core.data.forum.ForumSession;
import app.core.service.result.ResultWrapper;
import app.core.util.ColorUtils;
import app.core.util.DateUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
	/**
	 * Stays true until a page comes back shorter than pageSize. It controls both the footer and
	 * scroll loading.
	 */
	private boolean hasMore = true;
	private long moduleId;
	/**
	 * Index of the last page loaded successfully. -1 means none, so the next request asks for page
	 * 0.
	 */
	private int page = -1;
	private int pageSize = 20;
	private ApplicationContext appContext;
	private ListView listView;
	private View footerView;
	private TextView emptyView;
	private ConversationAdapter adapter;

	/**
	 * Null until the first load. Scroll and refresh start a new task only once this one has
	 * finished.
	 */
	private LoadConversationsTask loadTask;

	private ForumConversationBoxFragment.OnConversationSelectedListener listener;
	private boolean loading = false;
	/**
	 * Looked up in onActivityCreated. The new-conversation menu item uses it to choose between
	 * signing in and composing.
	 */
	private ForumSession moduleInfo;

	public class LoadConversationsTask extends
			AsyncLoadTask<Void, Void, ResultWrapper<ConversationPage>> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			makeProgressVisible();
		}

		@Override
		public ResultWrapper<ConversationPage> doInBackground(Void... params) {
			try {
				return appContext.forumManager
						.getConversationPage(moduleId, page + 1, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(ResultWrapper<ConversationPage> result) {
			// The task can finish after the fragment has been detached. Views, getString and
			// getActivity would fail then.
			if (!isAdded()) {
				return;
			}
			if (result != null && result.success && result.result != null
					&& result.result.conversations != null) {
				// Page advances only on success, so a failed load is retried later with the same
				// index.
				page++;
				// The first successful page creates the adapter over the returned list, using the
				// card layout for the current theme.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box,
								result.result.conversations,
								R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box,
								result.result.conversations,
								R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.result.conversations);
					// After the view is rebuilt while a load runs, the new ListView has no adapter
					// yet, so it is attached here.
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// A short page ends paging. With pageSize 20, a page of 13 sets hasMore false and
				// removes the footer. A full page of 20 keeps paging on, so one more request is
				// made even if it returns nothing.
				if (result.result.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After the increment, page 0 means the first page has just been loaded.
				if (page == 0) {
					// this is page 1, scroll to top
					listView.setSelectionAfterHeaderView();
				}
				loading = false;
				fadeOutProgress();
			} else {
				// Failed load: page and hasMore stay as they were, and conversations already shown stay.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// Uses the server's message when it is non-empty, and the standard error text
				// otherwise.
				Toast.makeText(
						getActivity(),
						result != null && result.message != null
								&& result.message.length() > 0 ? result.message
								: getString(R.string.standard_error_message),
						Toast.LENGTH_LONG).show();
			}
			fadeOutProgress();
		}
	}

	/**
	 * Hides the progress bar once its fade animation ends, so it does not show again at full
	 * opacity.
	 */
	private class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Parent activity must implement this interface
	 */
	public interface OnConversationSelectedListener {
		void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Does nothing when the view is gone. Any failure is logged rather than thrown.
	 */
	private void fadeOutProgress() {
		try {
			if (getView() != null) {
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				Animation a = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				a.setAnimationListener(new ProgressHideListener(progress));
				progress.startAnimation(a);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Without a view, getView() returns null and the resulting exception is caught and logged.
	 */
	private void makeProgressVisible() {
		try {
			ProgressBar progress = (ProgressBar) getView().findViewById(
					R.id.progress);
			progress.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilds the list setup each time the view is created. It then either reattaches the
		// existing adapter from a finished task or starts the first load when no task exists.
		View view = getView();
		try {
			// Set ActionBar properties
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Arguments must carry "ARG_MODULE_ID". The same key is passed on to the sign-in and
			// new-conversation screens.
			moduleId = getArguments().getLong("ARG_MODULE_ID");
			moduleInfo = appContext.forumManager.getSession(moduleId);

			emptyView = (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_light));
			}

			listView = (ListView) view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// The header is a blank spacer as tall as the action bar plus 2 dp, so the first row
			// starts below the bar. It sits at list position 0, which is why openConversation
			// subtracts one.
			View header = new View(getActivity());
			header.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					getActionBarHeight() + DimensionUtils.dpToPx(appContext, 2.0f)));
			header.setMinimumHeight(getActionBarHeight());
			header.setClickable(true);
			listView.addHeaderView(header);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					openConversation(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				// totalItemCount includes the header and the footer. For example, first 5, visible
				// 8 and total 13 means the end is reached.
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					if (hasMore) {
						if (visibleItemCount > 0
								&& totalItemCount > 0
								&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
							// Reach end, load more
							if (!loading
									&& loadTask != null
									&& loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
								loadTask = new LoadConversationsTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// The footer is added only while more pages may exist. After paging has ended, a
			// rebuilt view shows no loading row.
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(
						R.layout.footer_loading, listView, false);

				// Not selectable, so a tap on the loading row opens no conversation.
				listView.addFooterView(footerView, null, false);
			}

			// A task that already exists means this fragment instance outlived its old view. Only
			// a finished task's results are attached here; a running task attaches them itself in
			// onPostExecute.
			if (loadTask != null) {
				if (loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// No adapter after a finished task means the first load failed, so the
						// empty text is shown.
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 is the one used when the new-conversation screen is opened. Only 8
		// together with result code 1 triggers a reload.
		if (requestCode == 8 && resultCode == 1) {
			if (adapter != null) {
				// clear views in adapter
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			// reload the list from the first page; paging starts over, with the footer back
			page = -1;
			// The footer is re-added only if it was removed, so the list never gets two footers.
			if (!hasMore) {
				hasMore = true;
				listView.addFooterView(footerView, null, false);
			}
			loadTask = new LoadConversationsTask();
			loadTask.execute();
		}
	}

	/**
	 * Resolves the actionBarSize attribute from the activity's theme in pixels. It returns -1 when
	 * no dimension can be read.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int[] abSzAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(tv.data,
				abSzAttr);
		int mActionBarSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return mActionBarSize;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Failing here, at attach time, lets openConversation call the listener without a
			// check.
			listener = (ForumConversationBoxFragment.OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Set before onActivityCreated, which uses it to reach the forum manager and the theme.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);
		try {
			MenuItem miRefresh = menu.findItem(R.id.menu_refresh);
			MenuItem miNewConversation = menu
					.findItem(R.id.menu_new_conversation);

			// Icons are tinted white only when the action bar color takes a white foreground; any
			// other foreground gets grey600.
			if (ColorUtils.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				miRefresh.setIcon(R.drawable.refresh);
				ViewTints.tintMenuItem(appContext, miRefresh, R.color.white);
				miNewConversation.setIcon(R.drawable.pencil_outline);
				ViewTints.tintMenuItem(appContext, miNewConversation,
						R.color.white);
			} else {
				miRefresh.setIcon(R.drawable.refresh);
				ViewTints.tintMenuItem(appContext, miRefresh,
						R.color.grey600);
				miNewConversation.setIcon(R.drawable.pencil_outline);
				ViewTints.tintMenuItem(appContext, miNewConversation,
						R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_new_conversation:
			// A signed-out user is sent to sign in without a result. A signed-in user opens the
			// composer with request code 8, so its result can reload the list.
			if (!moduleInfo.isSignedIn()) {
				Intent intent = new Intent(appContext,
						ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivity(intent);
				break;
			} else {
				Intent intent = new Intent(appContext,
						ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivityForResult(intent, 8);
			}
			break;
		case R.id.menu_refresh:
			// Refresh is ignored while a load is running, so two tasks cannot both advance the
			// page.
			if (loadTask == null ||
					loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {

				// Clearing through the adapter also empties the list it wraps.
				if (adapter != null) {
					// clear views in adapter
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}

				// Reset so the next load asks for page 0, and paging starts over with the footer back.
				page = -1;
				if (!hasMore) {
					hasMore = true;
					listView.addFooterView(footerView, null, false);
				}
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem miRefresh = menu.findItem(R.id.menu_refresh);

		// Refresh stays enabled even during a load. The handler itself ignores taps while a task
		// runs.
		miRefresh.setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private static class ConversationViewHolder {
		public SimpleDraweeView iconView;
		public TextView contentView;
		public TextView timeView;
		public TextView authorView;
		public TextView titleView;
	}

	private class ConversationAdapter extends ArrayAdapter<Conversation> {
		private List<Conversation> conversations;
		private LayoutInflater inflater;
		private ApplicationContext appContext;
		private int layoutResId;

		public ConversationAdapter(Context context, int resource,
				List<Conversation> objects, int layoutResId) {
			super(context, resource, objects);
			this.appContext = (ApplicationContext) context
					.getApplicationContext();
			// This is the same list handed to super, so addAll and clear through the adapter
			// change what getView reads here.
			this.conversations = objects;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				ConversationViewHolder holder = null;
				if (view == null) {
					view = inflater.inflate(this.layoutResId, null, false);
					holder = new ConversationViewHolder();
					holder.authorView = (TextView) view
							.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) view
							.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) view
							.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) view
							.findViewById(R.id.shortcontent);
					holder.iconView = (SimpleDraweeView) view
							.findViewById(R.id.usericon);
					view.setTag(holder);
				} else {
					holder = (ConversationViewHolder) view.getTag();
				}

				// Position is the adapter's own index; the header offset applies only to clicks.
				Conversation c = this.conversations.get(position);

				String authorName = null;
				String userIconUrl = null;
				if (c.userInfo != null) {
					// User details are looked up by the author key. The username arrives as bytes
					// and is decoded with the platform default charset.
					if (c.userInfo.containsKey(c.author)) {
						HashMap<String, Object> userInfo = (HashMap<String, Object>) c.userInfo
								.get(c.author);
						if (userInfo.containsKey("icon_url")) {
							userIconUrl = (String) userInfo.get("icon_url");
						}

						if (userInfo.containsKey("username")) {
							authorName = new String(
									(byte[]) userInfo.get("username"));
						}
					}
				}

				// Set on every row, with or without user info, so a recycled row keeps no earlier avatar.
				if (userIconUrl != null && userIconUrl.length() > 0) {
					Uri uri = Uri.parse(userIconUrl);
					DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
							.setAutoPlayAnimations(true)
							.setOldController(holder.iconView.getController()).build();
					holder.iconView.setController(controller);
				} else {
					if (appContext.themeManager.isDarkTheme()) {
						holder.iconView
								.setImageResource(R.drawable.default_avatar_dark);
					} else {
						holder.iconView
								.setImageResource(R.drawable.default_avatar_light);
					}
				}

				// Falls back to the raw author value when no username was found.
				String author = (authorName == null) ? c.author : authorName;
				holder.authorView.setText(author);

				// A missing date leaves the time view visible but blank, so recycled rows show no
				// earlier time.
				if (c.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Dates from today are formatted differently
					if (DateUtils.isToday(c.date, new Date())) {
						holder.timeView.setText(DateUtils.formatRelative(appContext, c.date, TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateUtils.formatAbsolute(appContext, c.date, TimeZone.getDefault()));
					}

				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				// Update theme
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(R.color.theme_light_footer));
				}

				// An empty or missing title hides the title row.
				if (c.title != null && c.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(c.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return view;
		}
	}

	private void openConversation(int position) {
		// List positions count the header as 0, so tapping the first conversation gives position 1
		// and item 0. The footer is not selectable, so it never reaches here.
		Conversation p = adapter.getItem(position - 1);
		// The conversation is stored in the shared app context before the listener runs, so the
		// receiver can read the full object by its id.
		appContext.selection.conversation = p;
		listener.onConversationSelected(moduleId, p.id);
	}
}
