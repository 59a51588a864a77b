/*
 * Lists get_inbox for the module's token, one "sender: subject" row per message, with the sender
 * decoded from bytes.
 */
package com.appyet.activity.forum;

import java.util.List;
import java.util.Map;

import app.core.data.forum.ForumManager;

/** The signed-in user's private messages: sender and subject. */
public class ForumMessageActivity extends ForumListActivity {
	@Override
	protected List<String> load(ForumManager forum) throws Exception {
		return lines(forum.call("get_inbox", forum.token(moduleId)),
				(Map<String, Object> m) -> ForumManager.name(m.get("from")) + ": " + m.get("subject"));
	}
}
