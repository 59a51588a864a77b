/*
 * Plain data for one conversation, filled by ForumManager.getConversationPage from one
 * get_conversations item.
 */
package app.core.data.model;

import java.util.Date;
import java.util.Map;

public class Conversation {
	public String id;
	public String title;
	/** The author's user id, a key of userInfo. */
	public String author;
	public Date date;
	/** Per participant's user id: "username" (bytes) and "icon_url". */
	public Map<String, Object> userInfo;
}
