/*
 * Builds and handles MainActivity's options menu for the module in the fragment's ModuleId
 * argument. MainActivity forwards its menu calls to this object while it is set. The object also
 * listens on the search view, and a submitted query starts ForumSearchActivity with the module and
 * the query as extras.
 */
package app.core.menu;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.tally.erp.training.R;

import app.core.data.forum.ForumSession;
import app.forum.account.ForumBrowseFragment;

/**
 * MainActivity's options menu while the browse root shows: refresh reloads the boards, search (for
 * a signed-in user, or a guest where the forum allows it) opens ForumSearchActivity.
 */
public class ForumMenuCallback implements SearchView.OnQueryTextListener {
	private final MainActivity activity;
	private final Fragment fragment;
	private final long moduleId;
	private MenuItem searchMenuItem;

	public ForumMenuCallback(MainActivity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		// Throws NullPointerException if the fragment has no arguments; a missing key reads as 0.
		this.moduleId = fragment.getArguments().getLong("ModuleId");
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// getSession also makes this module's session ForumManager's current one.
		ForumSession session = ((ApplicationContext) activity.getApplicationContext()).forumManager.getSession(moduleId);
		searchMenuItem = menu.findItem(R.id.menu_search);
		// Both flags are read only when the menu is built, so visibility changes only after an
		// invalidate, such as the one ForumBrowseFragment does after loading.
		searchMenuItem.setVisible(session.isGuestSearchEnabled() || session.isSignedIn());
		((SearchView) searchMenuItem.getActionView()).setOnQueryTextListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_refresh) {
			// Returning false lets MainActivity fall through to the default handling.
			return false;
		}
		ForumBrowseFragment browse = (ForumBrowseFragment) fragment.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
		if (browse != null) {
			browse.reload();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent i = new Intent(activity, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		activity.startActivity(i);
		// Closes the search field once the query has been sent.
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves each keystroke to the search view's own handling.
		return false;
	}
}
