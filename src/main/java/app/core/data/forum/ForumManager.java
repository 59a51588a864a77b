/*
 * Wraps one XML-RPC client bound to the forum address, plus ForumSession objects keyed by module
 * id and created on first request. Every getSession call, direct or through token, loadForumInfo,
 * loadUserInfo or refresh, also moves the current pointer. A caller must therefore get the
 * module's session just before signIn. Every request goes through call, and user names go out and
 * come back as UTF-8 bytes.
 */
package app.core.data.forum;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.core.data.model.Conversation;
import app.core.data.model.ConversationPage;
import app.core.service.result.ResultWrapper;

/**
 * Talks to the forum over XML-RPC (methods under "forum.") and keeps one session per module. The
 * session last asked for is the current one, which signIn and isSignedIn work on.
 */
@SuppressWarnings("unchecked")
public class ForumManager {
	private final XmlRpcClient client = new XmlRpcClient();
	/**
	 * A concurrent map, because sessions are fetched both from AsyncLoadTask workers and from the
	 * main thread, as in ForumMenuCallback.
	 */
	private final Map<Long, ForumSession> sessions = new ConcurrentHashMap<Long, ForumSession>();
	/**
	 * Volatile, so that a session made current on one thread is seen by the others.
	 */
	private volatile ForumSession current;

	public ForumManager(String address) throws Exception {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// new URL throws on a malformed address, and ApplicationContext turns that into an
		// IllegalStateException at startup.
		config.setServerURL(new URL(address));
		client.setConfig(config);
	}

	public ForumSession getSession(long moduleId) {
		// computeIfAbsent builds a session only once per module id. The assignment makes it
		// current even when it already existed.
		return current = sessions.computeIfAbsent(moduleId, ForumSession::new);
	}

	/** Calls the forum; an answer with result false is thrown with its result_text. */
	public Object call(String method, Object... params) throws Exception {
		Object answer = client.execute("forum." + method, params);
		// Only a map answer whose result is exactly Boolean.FALSE counts as an error, so a missing
		// result or an array answer passes through. For example, {result: false, result_text:
		// "Wrong user name or password"} throws with that text.
		if (answer instanceof Map && Boolean.FALSE.equals(((Map<String, Object>) answer).get("result"))) {
			throw new Exception((String) ((Map<String, Object>) answer).get("result_text"));
		}
		return answer;
	}

	/** The module's sign-in token, empty for a guest. */
	public String token(long moduleId) {
		// Also makes this module's session the current one.
		return Objects.toString(getSession(moduleId).token, "");
	}

	/** User names travel as bytes. */
	public static byte[] bytes(String userName) {
		// A null name becomes an empty array instead of an exception.
		return Objects.toString(userName, "").getBytes(StandardCharsets.UTF_8);
	}

	public static String name(Object userName) {
		// The argument must be a byte[]; any other type fails the cast with ClassCastException.
		return new String((byte[]) userName, StandardCharsets.UTF_8);
	}

	public void loadForumInfo(long moduleId) throws Exception {
		// Replaces the whole map that ForumSession's feature checks read.
		getSession(moduleId).forumInfo = (Map<String, Object>) call("get_config");
	}

	public boolean isSignedIn() {
		return current != null && current.token != null;
	}

	public void signIn(String userName, String password) throws Exception {
		// A null password is sent as "". A rejected login throws from call before current is
		// changed.
		Map<String, Object> answer = (Map<String, Object>) call("login", bytes(userName), Objects.toString(password, ""));
		// current is whichever session the caller fetched last, which is why ForumSignInActivity
		// gets its module's session first.
		current.userId = (String) answer.get("user_id");
		current.token = (String) answer.get("token");
	}

	public void loadUserInfo(long moduleId) throws Exception {
		ForumSession session = getSession(moduleId);
		Map<String, Object> answer = (Map<String, Object>) call("get_user_info", session.userId);
		ForumSession.User user = new ForumSession.User();
		user.userId = (String) answer.get("user_id");
		user.userName = name(answer.get("username"));
		user.avatarUrl = (String) answer.get("icon_url");
		session.user = user;
	}

	/** Drops the module's token and forum info, so that its next load starts signed out. */
	public boolean refresh(long moduleId) {
		ForumSession session = getSession(moduleId);
		session.token = null;
		session.forumInfo = null;
		return true;
	}

	/** Forgets the current session. */
	public void reset() {
		// Sessions stay in the map and only the pointer is cleared, so isSignedIn is false until
		// the next getSession.
		current = null;
	}

	/** The signed-in user's conversations, newest first, page by page (from 0). */
	public ResultWrapper<ConversationPage> getConversationPage(long moduleId, int page, int pageSize) {
		ResultWrapper<ConversationPage> wrapper = new ResultWrapper<ConversationPage>();
		try {
			// The range is zero-based and inclusive: page 2 with size 20 asks for items 40 to 59.
			Object[] items = (Object[]) call("get_conversations", token(moduleId), page * pageSize, page * pageSize + pageSize - 1);
			ConversationPage result = new ConversationPage();
			for (Object item : items) {
				Map<String, Object> map = (Map<String, Object>) item;
				Conversation c = new Conversation();
				c.id = (String) map.get("id");
				c.title = (String) map.get("title");
				c.author = (String) map.get("author");
				// Apache XML-RPC returns dateTime values as java.util.Date, which is what this
				// cast expects.
				c.date = (Date) map.get("date");
				c.userInfo = (Map<String, Object>) map.get("participants");
				result.conversations.add(c);
			}
			wrapper.result = result;
			wrapper.success = true;
		} catch (Exception ex) {
			// Any failure, from the call or from a cast, leaves success false and result null,
			// with the exception's message.
			wrapper.message = ex.getMessage();
		}
		return wrapper;
	}
}
