/*
 * Sends the query extra to search and shows each returned title string as one row.
 */
package com.appyet.activity.forum;

import java.util.List;

import app.core.data.forum.ForumManager;

/** The topics found for ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends ForumListActivity {
	@Override
	protected List<String> load(ForumManager forum) throws Exception {
		return lines(forum.call("search", getIntent().getStringExtra("ARG_SEARCH_QUERY")), (String title) -> title);
	}
}
