/*
 * Reads get_statistics once and shows members, topics and posts as labelled rows; a missing count
 * shows as "null".
 */
package com.appyet.activity.forum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ForumManager;

/** The forum's counts. */
public class ForumStatisticsActivity extends ForumListActivity {
	@Override
	protected List<String> load(ForumManager forum) throws Exception {
		Map<?, ?> counts = (Map<?, ?>) forum.call("get_statistics");
		return Arrays.asList("Members: " + counts.get("members"), "Topics: " + counts.get("topics"),
				"Posts: " + counts.get("posts"));
	}
}
