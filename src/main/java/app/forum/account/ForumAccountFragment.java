/*
 * Shows a forum module's account screen as two cards: one with account actions picked from the
 * session's sign-in state and feature flags, one with forum-wide links. onCreate caches the
 * application context, and onActivityCreated resolves the ForumSession for the module id argument,
 * hides both cards and starts LoadAccountTask. That task loads forum and user info in the
 * background, signing in with stored credentials when needed, then builds fresh cards, shows them
 * and invalidates the options menu so search visibility follows the session. A row's key string
 * selects the activity its click launches, and submitted search queries go to ForumSearchActivity.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tally.erp.training.R;

import app.core.data.forum.ForumSession;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;
import app.core.ui.AsyncLoadTask;
import app.core.ui.AsyncLoadTask.TaskStatus;
import app.core.ui.ViewTints;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {
	/**
	 * Set in onCreate. onCreateView, the menu, the tasks and the cards all read it, so onCreate
	 * must run first.
	 */
	public ApplicationContext appContext;
	public long moduleId;
	public LoadAccountTask loadTask;
	/**
	 * Resolved once in onActivityCreated and shared by the load task, the menu logic, both cards
	 * and the click handlers, which read its current state rather than a copy.
	 */
	public ForumSession session;
	public CardViewNative accountCard;
	public CardViewNative forumCard;
	public MenuItem searchMenuItem = null;
	public SearchView searchView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a missing argument resolves the
		// session for module id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = appContext.forumManager.getSession(moduleId);

		// Both cards are looked up in the activity's hierarchy and stay hidden until the first
		// load finishes, so empty cards are never shown.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
    	accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
    	forumCard.setVisibility(View.GONE);

    	loadTask = new LoadAccountTask();
    	loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload here; results with any other code leave the
		// cards as they are.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
	    	loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would never be
		// called.
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure here, including a session that is not resolved yet, is only logged, and the
		// inflated items keep their menu-file defaults.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			
			// Search is hidden when guests may not search and nobody is signed in. Outside
			// MainActivity it is hidden as well. Only the remaining case wires the SearchView and
			// tints the icons.
			if (!session.isGuestSearchEnabled() && !session.isSignedIn()) {
				searchMenuItem.setVisible(false);

			} else if (!(getActivity() instanceof MainActivity)) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);


				searchView = (SearchView) searchMenuItem.getActionView();
				setupSearchView();

				// Icon tint follows the foreground color picked for the action bar background: a
				// dark bar whose foreground is white gets white icons, and anything else gets
				// grey600.
				if (ColorUtils.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
					item.setIcon(R.drawable.refresh);
					ViewTints.tintMenuItem(appContext, item, R.color.white);
					searchMenuItem.setIcon(R.drawable.magnify);
					ViewTints.tintMenuItem(appContext, searchMenuItem, R.color.white);
				} else {
					item.setIcon(R.drawable.refresh);
					ViewTints.tintMenuItem(appContext, item, R.color.grey600);
					searchMenuItem.setIcon(R.drawable.magnify);
					ViewTints.tintMenuItem(appContext, searchMenuItem, R.color.grey600);
				}
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated without a parent, so it is not attached here; the fragment manager
		// adds the returned view to the container.
		if (appContext.themeManager.isDarkTheme()) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when no task exists or the last one has finished, so repeated
			// taps never run two loads at once.
			if (loadTask == null || loadTask.getStatus() == TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
		    	loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes this fragment's menu items show again whenever it resumes.
		setMenuVisibility(true);
	}

	/**
	 * Called in order: onPreExecute shows the spinner, doInBackground fetches data, and
	 * onPostExecute rebuilds both cards. The cards are rebuilt whatever the Boolean result is, so
	 * a failed load still shows rows for the session's current state.
	 */
	public class LoadAccountTask extends AsyncLoadTask<Void, Void, Boolean> {

		public LoadAccountTask() {

		}

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				// Forum info is fetched only while the session has none, so later reloads skip it.
				if (session.forumInfo == null) {
					appContext.forumManager.loadForumInfo(moduleId);
				}
				// User info is loaded only when the session holds no user. If the manager reports
				// no sign-in, it first tries the stored name and password for this session.
				if (session.user == null) {
					if (!appContext.forumManager.isSignedIn()) {
						// sign in
						String userName = appContext.preferences.getForumUserName(session);
						String password = appContext.preferences.getForumPassword(session);
						// try to sign in
						appContext.forumManager.signIn(userName, password);
					}

					// get user info
					appContext.forumManager.loadUserInfo(moduleId);
				}
				// Reached only when every step succeeded. Any exception from loading or signing in
				// is logged and turns into false.
				return true;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

		}

		@Override
		public void onPostExecute(Boolean result) {
			// The task can finish after the fragment is detached. Touching views, getString or
			// getActivity then would fail, so it stops here.
			if (!isAdded()) {
				return;
			}
			AccountLinksCard card = new AccountLinksCard(appContext);
			card.init();
			// The first load attaches the card. Later loads call replaceCard so the existing
			// CardViewNative shows the new rows.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.replaceCard(card);
			}
	    	accountCard.setVisibility(View.VISIBLE);

			ForumLinksCard forumcard = new ForumLinksCard(appContext);
			forumcard.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(forumcard);
			} else {
				forumCard.replaceCard(forumcard);
			}
	    	forumCard.setVisibility(View.VISIBLE);

			hideProgressAnimated();
			// The menu follows the loaded session.
			getActivity().invalidateOptionsMenu();

		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * getView() is null before the view exists. The resulting exception is caught and logged, so
	 * an early call shows no spinner.
	 */
	public final void showProgress() {
		try {

			final ProgressBar progress = (ProgressBar) getView().findViewById(
					R.id.progress);
			progress.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Fades the spinner out instead of hiding it at once. The null check skips this when the view
	 * is already gone.
	 */
	public final void hideProgressAnimated() {
		try {
			if (getView() != null) {
				final ProgressBar progress = (ProgressBar) getView()
						.findViewById(R.id.progress);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_out_fast);
				fadeOutAnimation
						.setAnimationListener(new ProgressAnimationListener(
								progress));
				progress.startAnimation(fadeOutAnimation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * A view animation leaves the view's own visibility unchanged, so this listener sets the bar
	 * to GONE when the fade ends; otherwise it would draw again.
	 */
	public class ProgressAnimationListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressAnimationListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}


	@Override
	public boolean onClose() {
		// Returning false lets SearchView run its default close behaviour of clearing and
		// iconifying.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Nothing is filtered while typing. Only a submitted query starts a search.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The module id and query travel as extras, and the search screen opens in a separate
		// activity.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(i);

		// Collapsing after submit means the search field is folded back to its icon when the user
		// returns.
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

		// True marks the submit as handled, so SearchView does not fire its own search intent as
		// well.
		return true;
	}

	/**
	 * Needs searchView to be set, as onCreateOptionsMenu does just before calling it. The
	 * searchable config comes from the hosting activity's component, and both listeners point back
	 * at this fragment.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			SearchManager searchManager = (SearchManager) appContext
					.getSystemService(Context.SEARCH_SERVICE);
			// getSystemService may return null. In that case the view works without searchable
			// info.
			if (searchManager != null) {
				SearchableInfo info = searchManager
						.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(info);
			}

			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Runs the module refresh and then the manager reset off the main thread. It is started after
	 * sign-out.
	 */
	public class ForumRefreshTask extends AsyncLoadTask<Void, Void, Void> {
		public boolean refreshed;

		public ForumRefreshTask() {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(Void... args) {
			// refresh must run before reset. Its return value is kept in refreshed.
			refreshed = appContext.forumManager.refresh(moduleId);
			appContext.forumManager.reset();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				// onPostExecute does nothing beyond this attach check.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}
	/**
	 * The account card, whose rows depend on sign-in state. The header and rows come from
	 * initCardHeader and initChildren when init() is called in LoadAccountTask.onPostExecute.
	 */
	public class AccountLinksCard extends CardWithList {
		public AccountLinksCard(Context context) {
			super(context);
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// A signed-in user with a non-empty name gets that name and their avatar URL.
			// Otherwise the generic title is shown and iconUrl stays null, so the header falls
			// back to a default avatar.
			if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
				header.setTitle(session.user.userName);
				header.iconUrl = session.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		public List<CardWithList.ListObject> rows;

		@Override
		public List<CardWithList.ListObject> initChildren() {
			// Rows are rebuilt from scratch in a fixed order: sign in, sign up, messages,
			// conversations, profile, sign out. For example, a signed-out session with sign-up
			// enabled gives SIGNIN and SIGNUP. A signed-in session with messages on and
			// conversations off gives MESSAGE, PROFILE and SIGNOUT.
			rows = new ArrayList<CardWithList.ListObject>();

			if (!session.isSignedIn()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.sign_in);

				row.key = "SIGNIN";
				
				row.iconResId = R.drawable.account_outline;
				rows.add(row);
			}

			if (!session.isSignedIn() && session.isSignUpEnabled()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.sign_up);

				row.key = "SIGNUP";
				
				row.iconResId = R.drawable.account_outline;
				rows.add(row);
			}

			if (session.isSignedIn() && session.isMessageEnabled()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.messages);

				row.key = "MESSAGE";
				
				row.iconResId = R.drawable.message_text_outline;
				rows.add(row);
			}

			if (session.isSignedIn() && session.isConversationEnabled()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.conversations);

				row.key = "CONVERSATION";

				row.iconResId = R.drawable.message_text_outline;
				rows.add(row);
			}

			if (session.isSignedIn()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.profile);

				row.key = "PROFILE";
				
				row.iconResId = R.drawable.account_outline;
				rows.add(row);
			}

			if (session.isSignedIn()) {
				AccountLinkRow row = new AccountLinkRow(this);
				row.label = getString(R.string.sign_out);

				row.key = "SIGNOUT";
				
				row.iconResId = R.drawable.logout_variant;
				rows.add(row);
			}

			return rows;

		}

		/**
		 * key is the string the click handler dispatches on, and label and iconResId fill the row.
		 * value fills row_value, but the rows built above leave it null, which TextView shows as
		 * empty text.
		 */
		public class AccountLinkRow extends CardWithList.DefaultListObject {
			public String key;
			public String label;
			public String value;
			public int iconResId;

			public AccountLinkRow(Card card) {
				super(card);
				// Each row registers its listener from its constructor. The listener reads the key
				// from the clicked item passed in, not from the row that registered it.
				setClickHandler();
			}

			public final void setClickHandler(){
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject item) {
						// Only AccountLinkRow objects are added to this card, so the cast holds.
						AccountLinkRow row = (AccountLinkRow)item;

						if (row.key.equals("MESSAGE")) {
							Intent i = new Intent(appContext, ForumMessageActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);

						} else if (row.key.equals("CONVERSATION")) {
							Intent i = new Intent(appContext, ForumConversationActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);

						} else if (row.key.equals("SETTINGS")) {
							Intent i = new Intent(appContext, ForumSettingsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);

						} else if (row.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);

						} else if (row.key.equals("PROFILE")) {
							// Sign-in is checked again at click time because the session may have
							// changed since the rows were built. session.user supplies the name
							// and id for the profile screen.
							if (session.isSignedIn()) {
								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", session.user.userName);
								i.putExtra("ARG_USER_ID", session.user.userId);
								appContext.startActivity(i);
							}

						} else if (row.key.equals("SIGNIN")) {
							Intent i = new Intent(appContext,
									ForumSignInActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the hosting activity with request code 3, so the result
							// is delivered to that activity's onActivityResult. Sign-up below does
							// the same with code 7.
							getActivity().startActivityForResult(i, 3);

						} else if (row.key.equals("SIGNUP")) {
							Intent i = new Intent(appContext,
									ForumSignUpActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(i, 7);

						} else if (row.key.equals("SIGNOUT")) {
							// Sign-out needs confirmation. "No" just dismisses the dialog, since
							// its listener is null.
							new MaterialAlertDialogBuilder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The in-memory user and both stored credentials are
											// cleared together, because the load task reads the
											// stored name and password back before signing in. The
											// host is then cast to MainActivity to reload the
											// module.
											session.user = null;
											appContext.preferences.setForumUserName(session, null);
											appContext.preferences.setForumPassword(session, null);
											new ForumRefreshTask().execute();
											((MainActivity) getActivity()).reloadModule(true, false, moduleId);
										}

									}).setNegativeButton(getString(R.string.no),
									null).show();
						}
					}
				});

			}
		}

		/**
		 * Draws the avatar and title of the account header. iconUrl is filled by initCardHeader
		 * before the header is shown.
		 */
		public class AccountCardHeader extends CardHeader {
			public String iconUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View v) {
				if (v == null) {
					return;
				}

				SimpleDraweeView ico = (SimpleDraweeView) v
						.findViewById(R.id.card_header_ico);
				if (ico != null) {
					try {
						// An empty URL shows the default avatar that matches the theme. Otherwise
						// the image is loaded from the parsed URL. Animations do not autoplay, and
						// passing the old controller lets Fresco reuse it.
						if (TextUtils.isEmpty(iconUrl)) {
							if (appContext.themeManager.isDarkTheme()) {
								ico.setController(com.facebook.drawee.backends.pipeline.Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(R.drawable.default_avatar_dark)
												.build())
										.setAutoPlayAnimations(false)
										.setOldController(ico.getController())
										.build());
							} else {
								ico.setController(com.facebook.drawee.backends.pipeline.Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(R.drawable.default_avatar_light)
												.build())
										.setAutoPlayAnimations(false)
										.setOldController(ico.getController())
										.build());
							}
						} else {
							ico.setController(com.facebook.drawee.backends.pipeline.Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
											Uri.parse(iconUrl)).build())
									.setAutoPlayAnimations(false)
									.setOldController(ico.getController())
									.build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				final TextView label = (TextView) v
						.findViewById(R.id.card_header_title);
				if (label != null) {
					// mTitle holds the text given to setTitle in initCardHeader. The title color
					// follows the theme.
					label.setText(mTitle);

					if (appContext.themeManager.isDarkTheme()) {
						label.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						label.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}
		}

		/**
		 * Binds the label, value and icon of each row into the themed child layout.
		 */
		@Override
		public View setupChildView(int index, CardWithList.ListObject item, View convertView,
							 ViewGroup parent) {
			TextView label = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView value = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			AccountLinkRow aItem = (AccountLinkRow) item;
			label.setText(aItem.label);
			value.setText(aItem.value);
			icon.setImageResource(aItem.iconResId);

			// The icon is tinted with the value text's current color, so it matches the text color
			// set by the dark or light layout.
			icon.setColorFilter(value.getCurrentTextColor());

			return convertView;
		}

		/**
		 * No extra setup; everything comes from the header and children overrides.
		 */
		@Override
		public void initCard() {
		}

	}

	/**
	 * The forum card. Its rows depend only on the session's feature flags, never on sign-in.
	 */
	public class ForumLinksCard extends CardWithList {
		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public CardHeader initCardHeader() {
			ForumCardHeader header = new ForumCardHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		public List<CardWithList.ListObject> rows;

		@Override
		public List<CardWithList.ListObject> initChildren() {
			// For example, people and statistics both enabled gives PEOPLE then STATISTICS. Both
			// disabled gives an empty list.
			rows = new ArrayList<CardWithList.ListObject>();

			if (session.isPeopleEnabled()) {
				ForumLinkRow row = new ForumLinkRow(this);
				row.label = getString(R.string.people);

				row.key = "PEOPLE";
				
				row.iconResId = R.drawable.account_outline;
				rows.add(row);
			}

			if (session.isStatisticsEnabled()) {
				ForumLinkRow row = new ForumLinkRow(this);
				row.label = getString(R.string.statistics);

				row.key = "STATISTICS";

				row.iconResId = R.drawable.label_variant_outline;
				rows.add(row);
			}

			return rows;

		}

		public class ForumLinkRow extends CardWithList.DefaultListObject {
			public String key;
			public String label;
			public String value;
			public int iconResId;

			public ForumLinkRow(Card card) {
				super(card);
				setClickHandler();
			}
			public final void setClickHandler(){
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject item) {
						// Only ForumLinkRow objects are added to this card. Keys other than the
						// two handled ones do nothing.
						ForumLinkRow row = (ForumLinkRow)item;

						if (row.key.equals("STATISTICS")) {
							Intent i = new Intent(appContext,
									ForumStatisticsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);
						} else if (row.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext,
									ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(i);
						}
					}
				});

			}
		}

		/**
		 * initCardHeader never assigns iconUrl, so the icon stays hidden unless a URL is set
		 * before the header is drawn.
		 */
		public class ForumCardHeader extends CardHeader {
			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View v) {
				if (v == null) {
					return;
				}

				SimpleDraweeView ico = (SimpleDraweeView) v
						.findViewById(R.id.card_header_ico);
				if (ico != null) {
					// Unlike the account header, an empty URL hides the icon instead of showing a
					// default avatar.
					if (TextUtils.isEmpty(iconUrl)) {
						ico.setVisibility(View.GONE);
					} else {
						try {
							ico.setController(com.facebook.drawee.backends.pipeline.Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
											Uri.parse(iconUrl)).build())
									.setAutoPlayAnimations(false)
									.setOldController(ico.getController())
									.build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				final TextView label = (TextView) v
						.findViewById(R.id.card_header_title);
				if (label != null) {
					label.setText(mTitle);

					if (appContext.themeManager.isDarkTheme()) {
						label.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						label.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}
		}

		@Override
		public View setupChildView(int index, CardWithList.ListObject item, View convertView,
				ViewGroup parent) {
			TextView label = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView value = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			ForumLinkRow aItem = (ForumLinkRow) item;
			label.setText(aItem.label);
			value.setText(aItem.value);
			icon.setImageResource(aItem.iconResId);

			// Same tinting as the account card: the icon takes the value text's color.
			icon.setColorFilter(value.getCurrentTextColor());

			return convertView;
		}

		@Override
		public void initCard() {
		}

	}

}
