/*
 * Holds one module's state in public fields that ForumManager fills. Each feature check reads a
 * flag from forumInfo. It is false before loadForumInfo runs, and false for any flag that is
 * missing or not Boolean.TRUE.
 */
package app.core.data.forum;

import java.util.Map;

/** One forum module's state: its info, and who is signed in. */
public class ForumSession {
	public final long moduleId;
	/** The forum's get_config answer; null until loaded. */
	public Map<String, Object> forumInfo;
	public String token;
	public String userId;
	public User user;

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		// Based on user, which only loadUserInfo sets, not on the token that
		// ForumManager.isSignedIn checks.
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return isEnabled("guest_search");
	}

	public boolean isSignUpEnabled() {
		return isEnabled("sign_up");
	}

	public boolean isMessageEnabled() {
		return isEnabled("message");
	}

	public boolean isConversationEnabled() {
		return isEnabled("conversation");
	}

	public boolean isPeopleEnabled() {
		return isEnabled("people");
	}

	public boolean isStatisticsEnabled() {
		return isEnabled("statistics");
	}

	private boolean isEnabled(String key) {
		return forumInfo != null && Boolean.TRUE.equals(forumInfo.get(key));
	}

	public static class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
