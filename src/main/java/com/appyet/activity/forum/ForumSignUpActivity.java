/*
 * Reuses the two sign-in fields.
 */
package com.appyet.activity.forum;

import app.core.data.forum.ForumManager;

/** Registers a user name and password, then signs in with them. */
public class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected int send(String[] values) throws Exception {
		// A failed registration throws before sign-in, so nothing is stored.
		appContext.forumManager.call("register", ForumManager.bytes(values[0]), values[1]);
		return super.send(values);
	}
}
