/*
 * Shows ForumConversationBoxFragment full screen, passes it this activity's extras as arguments,
 * and acts as its selection listener. Picking a conversation runs get_conversation in the
 * background with the module's token. The messages become "user name: text" lines in a dialog.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ForumManager;
import app.core.ui.AsyncLoadTask;
import app.core.util.ErrorLogger;
import app.forum.account.ForumConversationBoxFragment;

/** The conversations of module ARG_MODULE_ID; a tapped one's messages show in a dialog. */
public class ForumConversationActivity extends AppCompatActivity implements
		ForumConversationBoxFragment.OnConversationSelectedListener {
	public ForumConversationBoxFragment box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		box = new ForumConversationBoxFragment();
		box.setArguments(getIntent().getExtras());
		// commit is asynchronous, so the box is attached only after this transaction runs.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, box).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The box starts ForumNewConversationActivity (8) through this activity.
		box.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConversationSelected(final Long moduleId, final String conversationId) {
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		new AsyncLoadTask<Void, Void, List<String>>() {
			@Override
			public List<String> doInBackground(Void... params) {
				try {
					ForumManager forum = appContext.forumManager;
					// Each message gives its username as bytes, decoded by ForumManager.name; a
					// missing text prints as "null".
					return ForumListActivity.lines(forum.call("get_conversation", forum.token(moduleId), conversationId),
							(Map<String, Object> m) -> ForumManager.name(m.get("username")) + ": " + m.get("text"));
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// On failure the dialog shows the error message as its only line.
					return Collections.singletonList(ex.getMessage());
				}
			}

			@Override
			public void onPostExecute(List<String> lines) {
				// The title comes from the app-wide selection rather than from the answer, so
				// selection.conversation must already be set to the picked conversation.
				new MaterialAlertDialogBuilder(ForumConversationActivity.this)
						.setTitle(appContext.selection.conversation.title)
						.setItems(lines.toArray(new String[0]), null).show();
			}
		}.execute();
	}
}
