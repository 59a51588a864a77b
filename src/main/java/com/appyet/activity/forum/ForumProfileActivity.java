/*
 * Asks get_user_info for the ARG_USER_ID extra and shows two rows: the decoded user name and the
 * post count.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ForumManager;

/** The profile of the user ARG_USER_ID, titled ARG_USER_NAME. */
public class ForumProfileActivity extends ForumListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate has queued the load; the title does not depend on that load.
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected List<String> load(ForumManager forum) throws Exception {
		Map<?, ?> user = (Map<?, ?>) forum.call("get_user_info", getIntent().getStringExtra("ARG_USER_ID"));
		return Arrays.asList(ForumManager.name(user.get("username")), "Posts: " + user.get("post_count"));
	}
}
