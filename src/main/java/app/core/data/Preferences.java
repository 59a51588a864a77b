/*
 * Keeps a forum user name and password between runs in the private "preferences" SharedPreferences
 * file. Each key is a fixed prefix followed by the session's moduleId, so module 1 uses
 * ForumUserName1 and ForumPassword1.
 */
package app.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ForumSession;

/** What the app keeps between runs, per forum module. */
public class Preferences {
	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public String getForumUserName(ForumSession session) {
		// Gives null when nothing is stored for this module.
		return prefs.getString("ForumUserName" + session.moduleId, null);
	}

	public void setForumUserName(ForumSession session, String userName) {
		prefs.edit().putString("ForumUserName" + session.moduleId, userName).apply();
	}

	public String getForumPassword(ForumSession session) {
		return prefs.getString("ForumPassword" + session.moduleId, null);
	}

	public void setForumPassword(ForumSession session, String password) {
		prefs.edit().putString("ForumPassword" + session.moduleId, password).apply();
	}
}
