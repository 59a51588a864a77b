/*
 * The recipient name goes as UTF-8 bytes, the title and text as strings. Any forum error ends up
 * in the form's toast.
 */
package com.appyet.activity.forum;

import app.core.data.forum.ForumManager;

/** Sends a new conversation: recipient, title and text; result 1. */
public class ForumNewConversationActivity extends ForumFormActivity {
	public ForumNewConversationActivity() {
		super("Recipient", "Title", "Text");
	}

	@Override
	protected int send(String[] values) throws Exception {
		ForumManager forum = appContext.forumManager;
		forum.call("new_conversation", forum.token(moduleId), ForumManager.bytes(values[0]), values[1], values[2]);
		return 1;
	}
}
