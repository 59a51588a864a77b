// Stand-in for the forum server, which can't be had here: a small XML-RPC forum (handler "forum") that
// computes every answer from in-memory state, seeded from a data file (default stubs/forum-data.txt).
package forum;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class ForumServer {
	private final Map<String, Object> config = new HashMap<String, Object>();
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>(); // id, name, password, posts, icon
	private final List<String> boards = new ArrayList<String>();
	private final List<String[]> topics = new ArrayList<String[]>(); // title, posts
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final List<String[]> inbox = new ArrayList<String[]>(); // to, from, subject
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	private final WebServer webServer;
	private ServerSocket socket;

	private static class Conversation {
		String id, author, title, text;
		List<String> participants;
		Date date;
	}

	/** Usage: ForumServer [port [data file]]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		new ForumServer(port, Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/forum-data.txt"))).start();
		System.out.println("Forum stand-in at http://localhost:" + port + "/");
	}

	public ForumServer(int port, List<String> data) throws Exception {
		SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String line : data) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("config")) {
				config.put("name", f[1]);
				for (String flag : new String[] { "guest_search", "sign_up", "message", "conversation", "people", "statistics" }) {
					config.put(flag, Arrays.asList(f[2].split(" ")).contains(flag));
				}
			} else if (f[0].equals("user")) {
				users.put(f[1], new String[] { f[1], f[2], f[3], f[4], f[5] });
			} else if (f[0].equals("board")) {
				boards.add(f[1]);
			} else if (f[0].equals("topic")) {
				topics.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("conversation")) {
				add(f[1], f[2], Arrays.asList(f[3].split(",")), dates.parse(f[4]), f[5], f[6]);
			} else if (f[0].equals("message")) {
				inbox.add(new String[] { f[1], f[2], f[3] });
			}
		}
		webServer = new WebServer(port, InetAddress.getLoopbackAddress()) {
			@Override
			protected ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
				return socket = super.createServerSocket(port, backlog, address);
			}

			@Override
			public void log(Throwable error) {
				// Closing the socket on stop ends its accept: no error.
				if (!socket.isClosed()) {
					super.log(error);
				}
			}
		};
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.setRequestProcessorFactoryFactory(type -> request -> this);
		mapping.addHandler("forum", ForumServer.class);
		webServer.getXmlRpcServer().setHandlerMapping(mapping);
	}

	public void start() throws IOException {
		webServer.start();
	}

	/** Stops at once, freeing the port. */
	public void stop() throws IOException {
		webServer.shutdown();
		socket.close();
	}

	private Conversation add(String id, String author, List<String> participants, Date date, String title, String text) {
		Conversation c = new Conversation();
		c.id = id;
		c.author = author;
		c.participants = participants;
		c.date = date;
		c.title = title;
		c.text = text;
		conversations.add(c);
		return c;
	}

	private static Map<String, Object> answer(boolean result, String text) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("result", result);
		answer.put("result_text", text);
		return answer;
	}

	private static Map<String, Object> notSignedIn() {
		return answer(false, "You are not signed in");
	}

	private String[] byName(byte[] name) {
		String n = new String(name, StandardCharsets.UTF_8);
		return users.values().stream().filter(u -> u[1].equals(n)).findFirst().orElse(null);
	}

	private byte[] name(String userId) {
		return users.get(userId)[1].getBytes(StandardCharsets.UTF_8);
	}

	public synchronized Map<String, Object> get_config() {
		return config;
	}

	public synchronized Map<String, Object> login(byte[] name, String password) {
		String[] user = byName(name);
		if (user == null || !user[2].equals(password)) {
			return answer(false, "Wrong user name or password");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user[0]);
		Map<String, Object> answer = answer(true, "");
		answer.put("token", token);
		answer.put("user_id", user[0]);
		return answer;
	}

	public synchronized Map<String, Object> register(byte[] name, String password) {
		String id = String.valueOf(users.size() + 1);
		if (name.length == 0 || password.isEmpty()) {
			return answer(false, "A user name and a password are needed");
		}
		if (byName(name) != null) {
			return answer(false, "That user name is taken");
		}
		users.put(id, new String[] { id, new String(name, StandardCharsets.UTF_8), password, "0", "" });
		return answer(true, "");
	}

	public synchronized Map<String, Object> get_user_info(String userId) {
		String[] user = users.get(userId);
		if (user == null) {
			return answer(false, "No such user");
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("user_id", user[0]);
		info.put("username", name(userId));
		info.put("post_count", Integer.parseInt(user[3]));
		info.put("icon_url", user[4]);
		return info;
	}

	public synchronized List<String> get_boards() {
		return boards;
	}

	public synchronized List<String> search(String query) {
		return topics.stream().map(t -> t[0]).filter(t -> t.toLowerCase().contains(query.toLowerCase()))
				.collect(Collectors.toList());
	}

	public synchronized List<byte[]> get_members() {
		return users.keySet().stream().map(this::name).collect(Collectors.toList());
	}

	public synchronized Map<String, Object> get_statistics() {
		Map<String, Object> counts = new HashMap<String, Object>();
		counts.put("members", users.size());
		counts.put("topics", topics.size());
		counts.put("posts", topics.stream().mapToInt(t -> Integer.parseInt(t[1])).sum());
		return counts;
	}

	public synchronized Object get_inbox(String token) {
		String me = tokens.get(token);
		if (me == null) {
			return notSignedIn();
		}
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
		for (String[] m : inbox) {
			if (m[0].equals(me)) {
				Map<String, Object> message = new HashMap<String, Object>();
				message.put("from", name(m[1]));
				message.put("subject", m[2]);
				messages.add(message);
			}
		}
		return messages;
	}

	/** The user's conversations, newest first, items start to end. */
	public synchronized Object get_conversations(String token, int start, int end) {
		String me = tokens.get(token);
		if (me == null) {
			return notSignedIn();
		}
		List<Conversation> mine = conversations.stream().filter(c -> c.participants.contains(me))
				.sorted((a, b) -> b.date.compareTo(a.date)).collect(Collectors.toList());
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Conversation c : mine.subList(Math.min(start, mine.size()), Math.min(end + 1, mine.size()))) {
			Map<String, Object> participants = new HashMap<String, Object>();
			for (String id : c.participants) {
				Map<String, Object> user = new HashMap<String, Object>();
				user.put("username", name(id));
				user.put("icon_url", users.get(id)[4]);
				participants.put(id, user);
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", c.id);
			item.put("title", c.title);
			item.put("author", c.author);
			item.put("date", c.date);
			item.put("participants", participants);
			page.add(item);
		}
		return page;
	}

	public synchronized Object get_conversation(String token, String id) {
		String me = tokens.get(token);
		for (Conversation c : conversations) {
			if (c.id.equals(id) && c.participants.contains(me)) {
				Map<String, Object> message = new HashMap<String, Object>();
				message.put("username", name(c.author));
				message.put("text", c.text);
				return Arrays.asList(message);
			}
		}
		return answer(false, "No such conversation");
	}

	public synchronized Map<String, Object> new_conversation(String token, byte[] to, String title, String text) {
		String me = tokens.get(token);
		String[] recipient = byName(to);
		if (me == null) {
			return notSignedIn();
		}
		if (recipient == null) {
			return answer(false, "No such user: " + new String(to, StandardCharsets.UTF_8));
		}
		Conversation c = add(String.valueOf(conversations.size() + 1), me, Arrays.asList(me, recipient[0]), new Date(), title, text);
		Map<String, Object> answer = answer(true, "");
		answer.put("id", c.id);
		return answer;
	}
}
