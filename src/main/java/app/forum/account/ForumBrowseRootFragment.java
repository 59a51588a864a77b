/*
 * Hosts one forum browse list as a child fragment inside a frame, passing on the module id it was
 * given. onCreateView reads the id from the arguments before onActivityCreated posts the task that
 * builds the child, so the child always receives the stored value. On each resume the hosting
 * MainActivity gets a new ForumMenuCallback for this fragment.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.menu.ForumMenuCallback;
import app.core.util.ErrorLogger;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.tally.erp.training.R;

public class ForumBrowseRootFragment extends Fragment {
	private long moduleId;
	private ApplicationContext appContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// A zero delay still defers the child transaction to a later pass of the message loop,
			// so it runs after this lifecycle callback has returned.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The fragment can be detached before the posted task runs, and using the
					// child manager then would fail.
					if (!isAdded()) {
						return;
					}

					// The tag lookup keeps a second child from being added when the child manager
					// already holds one, such as after a restore.
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						// Add Fragment
						Fragment fragment = new ForumBrowseFragment();
						Bundle args = new Bundle();
						args.putLong("ModuleId", moduleId);
						fragment.setArguments(args);
						fragment.setRetainInstance(true);

						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
			}, 0);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be present with "ModuleId". Reading them here, before onActivityCreated,
		// gives the posted task its value.
		moduleId = getArguments().getLong("ModuleId");
		return inflater.inflate(R.layout.forum_browse_root, container, false);

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			setMenuVisibility(true);
			MainActivity activity = (MainActivity) getActivity();
			// The cast assumes the host is MainActivity. If it fails, the exception is logged and
			// no callback is installed.
			activity.setMenuCallback(new ForumMenuCallback(activity, this));

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

}
