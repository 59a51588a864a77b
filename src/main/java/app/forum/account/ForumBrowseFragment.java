/*
 * Shows the boards that get_boards returns for the ModuleId argument, one row each, labelled by
 * toString. It loads once the activity exists, and again whenever reload is called, as the menu's
 * refresh item does.
 */
package app.forum.account;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.appyet.context.ApplicationContext;

import app.core.ui.AsyncLoadTask;
import app.core.util.ErrorLogger;

/** Browses the forum of the module in "ModuleId": its boards. */
public class ForumBrowseFragment extends ListFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	/** Loads the boards, and the forum info first where it is missing, so that the menu follows its flags. */
	public void reload() {
		// Read on the main thread before the task starts; requireActivity throws once the fragment
		// is detached.
		final ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
		final long moduleId = requireArguments().getLong("ModuleId");
		new AsyncLoadTask<Void, Void, Object[]>() {
			@Override
			public Object[] doInBackground(Void... params) {
				try {
					if (appContext.forumManager.getSession(moduleId).forumInfo == null) {
						appContext.forumManager.loadForumInfo(moduleId);
					}
					return (Object[]) appContext.forumManager.call("get_boards");
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// A failure shows an empty list rather than an error.
					return new Object[0];
				}
			}

			@Override
			public void onPostExecute(Object[] boards) {
				// The fragment may have been removed while the call ran; without this check
				// requireContext would throw.
				if (isAdded()) {
					setListAdapter(new ArrayAdapter<Object>(requireContext(), android.R.layout.simple_list_item_1, boards));
					requireActivity().invalidateOptionsMenu();
				}
			}
		}.execute();
	}
}
