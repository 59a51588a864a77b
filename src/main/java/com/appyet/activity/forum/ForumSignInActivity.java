/*
 * Two fields, user name then password, in that order.
 */
package com.appyet.activity.forum;

import app.core.data.forum.ForumSession;

/** Signs in with a user name and password and keeps both; result OK. */
public class ForumSignInActivity extends ForumFormActivity {
	public ForumSignInActivity() {
		super("User name", "Password");
	}

	@Override
	protected int send(String[] values) throws Exception {
		// Fetching the session first makes it ForumManager's current one, which is where signIn
		// writes the token.
		ForumSession session = appContext.forumManager.getSession(moduleId);
		appContext.forumManager.signIn(values[0], values[1]);
		appContext.preferences.setForumUserName(session, values[0]);
		appContext.preferences.setForumPassword(session, values[1]);
		return RESULT_OK;
	}
}
