/*
 * get_members answers an array of user names as bytes, and each one becomes a row.
 */
package com.appyet.activity.forum;

import java.util.List;

import app.core.data.forum.ForumManager;

/** The forum's members. */
public class ForumPeopleActivity extends ForumListActivity {
	@Override
	protected List<String> load(ForumManager forum) throws Exception {
		return lines(forum.call("get_members"), ForumManager::name);
	}
}
