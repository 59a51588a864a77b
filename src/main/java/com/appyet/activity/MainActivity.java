/*
 * Hosts one forum module, whose id comes from the forum_module_id resource, in two tabs. Selecting
 * a tab, or getting a successful sign-in or sign-up result, rebuilds the fragment in main_frame.
 * The browse root gets its id as ModuleId and the account screen as ARG_MODULE_ID. The options
 * menu belongs to whichever ForumMenuCallback is set.
 */
package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.tally.erp.training.R;

import app.core.menu.ForumMenuCallback;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseRootFragment;

/** The start: the forum module in two tabs, Forum (browse root) and Account. */
public class MainActivity extends AppCompatActivity {
	public long moduleId;
	public TabLayout tabs;
	public ForumMenuCallback menuCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		moduleId = getResources().getInteger(R.integer.forum_module_id);
		tabs = findViewById(R.id.tabs);
		tabs.addTab(tabs.newTab().setText(R.string.forum));
		tabs.addTab(tabs.newTab().setText(R.string.account));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Any selection rebuilds the screen for the tab that is now selected.
				reloadModule(false, false, moduleId);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The listener was added after the tabs, so the automatic selection of the first tab did
		// not fire it; this call builds the first screen.
		reloadModule(false, false, moduleId);
	}

	/** Re-creates the module's screen in the selected tab; the flags change nothing here. */
	public void reloadModule(boolean reset, boolean keepPosition, long moduleId) {
		Bundle args = new Bundle();
		Fragment fragment;
		// Position 0 is the Forum tab added first; any other position is Account.
		if (tabs.getSelectedTabPosition() == 0) {
			fragment = new ForumBrowseRootFragment();
			args.putLong("ModuleId", moduleId);
		} else {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
		}
		fragment.setArguments(args);
		// The browse root hands in its callback again when it resumes.
		setMenuCallback(null);
		// commitNow runs the swap at once, so the new fragment is attached when this returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commitNow();
	}

	public void setMenuCallback(ForumMenuCallback callback) {
		menuCallback = callback;
		// Invalidating makes the system call onCreateOptionsMenu again, which then asks the new
		// callback, or no callback at all.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menuCallback != null) {
			menuCallback.onCreateOptionsMenu(menu, getMenuInflater());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Anything the callback returns false for goes on to the default handling.
		return (menuCallback != null && menuCallback.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign-in (3) and sign-up (7), started by the account screen.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			reloadModule(true, false, moduleId);
		}
	}
}
