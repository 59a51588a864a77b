/*
 * Shows a ListView that is filled once, when the screen is created. load runs on AsyncLoadTask
 * with the shared ForumManager, and its strings become plain text rows. A failure leaves the list
 * empty and shows the exception's message as a toast. Subclasses use lines to turn an XML-RPC
 * array into rows.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.core.data.forum.ForumManager;
import app.core.ui.AsyncLoadTask;
import app.core.util.ErrorLogger;

/** A screen that lists what the forum answers for it (module ARG_MODULE_ID), a row a line. */
public abstract class ForumListActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		listView = new ListView(this);
		setContentView(listView);
		new AsyncLoadTask<Void, Void, List<String>>() {
			// Written by doInBackground and read afterwards by onPostExecute; null means the load
			// succeeded.
			private String message;

			@Override
			public List<String> doInBackground(Void... params) {
				try {
					return load(appContext.forumManager);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					message = ex.getMessage();
					return new ArrayList<String>();
				}
			}

			@Override
			public void onPostExecute(List<String> lines) {
				listView.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, lines));
				if (message != null) {
					Toast.makeText(ForumListActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/** The rows, asked of the forum off the main thread. */
	protected abstract List<String> load(ForumManager forum) throws Exception;

	/** A line for each item of a forum array. */
	@SuppressWarnings("unchecked")
	static <T> List<String> lines(Object items, Function<T, String> line) {
		// The answer must be an Object[]. Each element is cast to T unchecked, so a wrong T fails
		// inside line with ClassCastException. For example, a get_members array of byte arrays
		// mapped with ForumManager::name gives one name per member.
		return Arrays.stream((Object[]) items).map(item -> line.apply((T) item)).collect(Collectors.toList());
	}
}
