// Stand-in for the app's web service: the 26 Users/* functions under /index.php/api/ (over HTTPS) and the picture folders, users' data kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage: StubServer <data folder> <port> <PKCS12 key store> <password>. Listens on 127.0.0.1: the
 * pictures over HTTP on the port, the API over HTTPS on 443 with the key store's key. Every API
 * answer is HTTP 200 with a JSON object whose scalars are strings: "success" "1", or "0" with "error".
 */
public class StubServer {

	static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	static final Pattern AGE = Pattern.compile("(?i)age\\s*:\\s*(\\d+)\\s*-\\s*(\\d+)");
	static final Pattern GENDER = Pattern.compile("(?i)gender\\s*:\\s*(\\S).*");
	static final String API = "/index.php/api/Users/";

	static class Fail extends RuntimeException {
		Fail(String message) { super(message); }
	}

	static class User {
		int id, age, visibility = 1;
		String email, password, name, gender, description, imageUrl, visibilityType = "Everyone", deviceId, pushId, deviceType, pinId = "";
		double lat, lng;
		long located, modified, pinExpiry;
		boolean online = true;
		final Map<String, String> tags = new LinkedHashMap<>(); // lower-case name -> name
	}

	/** What one user did to another: key "from>to". Friendship is set in both directions. */
	static class Relation {
		boolean friend, request, fav, block;
	}

	static class Message {
		int id, from, to;
		String body;
		long sent, changed;
		boolean read, hiddenFrom, hiddenTo;

		boolean between(int a, int b) { return (from == a && to == b) || (from == b && to == a); }
		boolean hiddenFor(int user) { return user == from ? hiddenFrom : hiddenTo; }
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Relation> relations = new HashMap<>();
	final Map<String, Long> contactRows = new HashMap<>(); // "v>o" -> when v's contact row for o last changed
	final List<Message> messages = new ArrayList<>();
	final Map<String, String> catalogue = new TreeMap<>(); // every known tag, lower-case name -> name
	final List<String> adminTags = new ArrayList<>();
	final JSONArray sponsors = new JSONArray();
	final Map<String, byte[]> pictures = new HashMap<>(); // "user_images/x.png" -> bytes
	final long started = System.currentTimeMillis();
	int nextUser = 1, nextMessage = 1;
	long now;

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Paths.get(args[0]));
		int port = Integer.parseInt(args[1]);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.createContext("/index.php/", ex -> send(ex, 403, "text/plain", "HTTPS only".getBytes(StandardCharsets.UTF_8)));
		http.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[2])) {
			keys.load(in, args[3].toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, args[3].toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", server::handle);
		https.start();
		System.out.println("StubServer listening on 127.0.0.1:" + port + " and, over HTTPS, 127.0.0.1:443");
	}

	StubServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data.resolve("admin_tags.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				adminTags.add(line.trim());
				catalogue.put(line.trim().toLowerCase(), line.trim());
			}
		}
		String[] keys = { "id", "Name", "Lat", "Long", "ImageUrl", "Address", "Telephone", "Website", "Tags" };
		for (String line : Files.readAllLines(data.resolve("sponsors.txt"))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			JSONObject sponsor = new JSONObject();
			String[] values = line.split("\t");
			for (int i = 0; i < keys.length; i++) sponsor.put(keys[i], values[i].trim());
			sponsors.put(sponsor);
		}
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(data.resolve("sponsor_images"))) {
			for (Path file : dir) {
				pictures.put("sponsor_images/" + file.getFileName(), Files.readAllBytes(file));
			}
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(API)) {
			String query = ex.getRequestURI().getRawQuery();
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = params((query == null ? "" : query) + "&" + form);
			JSONObject answer;
			synchronized (this) {
				now = System.currentTimeMillis();
				try {
					answer = call(path.substring(API.length()), p).put("success", "1");
				} catch (RuntimeException e) {
					answer = new JSONObject().put("success", "0").put("error", e instanceof Fail ? e.getMessage() : "Invalid request.");
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] picture;
		synchronized (this) {
			picture = pictures.get(path.substring(1));
		}
		if (picture == null) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture);
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> params(String encoded) {
		Map<String, String> p = new HashMap<>();
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	JSONObject call(String function, Map<String, String> p) {
		JSONObject a = new JSONObject();
		switch (function) {
		case "TagSuggest": {
			String search = str(p, "Search").toLowerCase();
			JSONArray list = new JSONArray();
			for (String tag : catalogue.values()) {
				if (!search.isEmpty() && tag.toLowerCase().contains(search) && list.length() < 30) {
					list.put(new JSONObject().put("TagName", tag));
				}
			}
			return a.put("SuggestList", list);
		}
		case "UserLogin": {
			User u = byEmail(str(p, "Email"));
			if (u == null || !u.password.equals(str(p, "Password"))) throw new Fail("The email id or password you entered is incorrect.");
			device(u, p);
			locate(u, p);
			u.online = true;
			return a.put("UserId", "" + u.id).put("UserData", userData(u));
		}
		case "ForgetPassword":
			if (byEmail(str(p, "EmailId")) == null) throw new Fail("No account found with this email address.");
			return a;
		case "UserLogout": {
			User u = user(p, "UserId");
			locate(u, p);
			u.online = false;
			u.pushId = "";
			return a;
		}
		case "DeleteUserAccount": {
			int id = user(p, "UserId").id;
			users.remove(id);
			relations.keySet().removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
			contactRows.keySet().removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
			messages.removeIf(m -> m.from == id || m.to == id);
			return a;
		}
		case "SyncAdminTags": {
			JSONArray tags = new JSONArray();
			if (since(str(p, "SyncDateTime")) <= started) {
				for (String tag : adminTags) tags.put(new JSONObject().put("Tag", tag).put("Status", "1"));
			}
			return a.put("SyncDateTime", time(now)).put("Tags", tags);
		}
		case "RegisterUser": {
			String email = str(p, "Email");
			if (email.isEmpty() || str(p, "Password").isEmpty()) throw new Fail("Email and password are required.");
			if (byEmail(email) != null) throw new Fail("This email address is already registered.");
			User u = new User();
			u.email = email;
			u.password = str(p, "Password");
			profile(u, p);
			device(u, p);
			locate(u, p);
			for (String tag : str(p, "Tags").split(",")) addTag(u, tag);
			u.id = nextUser++;
			users.put(u.id, u);
			return a.put("UserId", "" + u.id).put("ModifiedDate", time(now));
		}
		case "UploadPicture": {
			byte[] image = Base64.getMimeDecoder().decode(str(p, "ImageBase64"));
			boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
			boolean jpg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
			if (!png && !jpg) throw new Fail("The picture could not be read.");
			String file = UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
			if (str(p, "ImageType").equals("profile_image")) {
				pictures.put("user_images/" + file, image);
			} else if (str(p, "ImageType").equals("message_image")) {
				pictures.put("message_images/" + file, image);
				pictures.put("message_images/lq." + file, image);
			} else {
				throw new Fail("Unknown picture type.");
			}
			return a.put("FileName", file);
		}
		case "UpdateUserLocation":
			locate(user(p, "UserId"), p);
			return a;
		case "GetAllNearbyUsers":
			return nearby(user(p, "UserId"), p, a);
		case "SetUserPremiumPin": {
			User u = user(p, "UserId");
			int hours = num(p, "Hours");
			if (hours <= 0 || str(p, "PinId").isEmpty()) throw new Fail("Invalid premium pin.");
			u.pinId = str(p, "PinId");
			u.pinExpiry = now + hours * 3600_000L;
			return a.put("PinExpiryDateTime", time(u.pinExpiry));
		}
		case "SendFriendRequest": {
			User u = user(p, "UserId"), f = other(p, "FriendId", u);
			if (peek(u.id, f.id).friend) throw new Fail("You are already friends.");
			if (peek(f.id, u.id).block) throw new Fail("You can not send a friend request to this user.");
			if (peek(f.id, u.id).request) {
				befriend(u.id, f.id);
			} else {
				rel(u.id, f.id).request = true;
				contactRows.put(f.id + ">" + u.id, now);
			}
			return a;
		}
		case "AcceptFriendRequest":
		case "RejectFriendRequest": {
			User u = user(p, "UserId"), f = other(p, "FriendId", u);
			if (!peek(f.id, u.id).request) throw new Fail("No friend request from this user.");
			if (function.startsWith("Accept")) {
				befriend(u.id, f.id);
			} else {
				rel(f.id, u.id).request = false;
				contactRows.put(u.id + ">" + f.id, now);
			}
			return a;
		}
		case "DeleteFriend": {
			User u = user(p, "UserId"), f = other(p, "FriendId", u);
			if (!peek(u.id, f.id).friend) throw new Fail("This user is not your friend.");
			rel(u.id, f.id).friend = rel(f.id, u.id).friend = false;
			contactRows.put(u.id + ">" + f.id, now);
			contactRows.put(f.id + ">" + u.id, now);
			return a;
		}
		case "SetUnsetFav":
		case "SetUnsetBlock": {
			User u = user(p, "UserId"), f = other(p, "FriendId", u);
			boolean on = num(p, function.endsWith("Fav") ? "IsFav" : "IsBlock") > 0;
			if (function.endsWith("Fav")) rel(u.id, f.id).fav = on; else rel(u.id, f.id).block = on;
			contactRows.put(u.id + ">" + f.id, now);
			return a;
		}
		case "SyncUserContacts":
			return contacts(user(p, "UserId"), since(str(p, "SyncDate")), a).put("SyncTime", time(now));
		case "GetUserProfile": {
			int v = num(p, "UserId");
			User o = user(p, "ProfileId");
			return a.put("UserId", "" + o.id).put("Name", o.name).put("Gender", o.gender).put("Age", "" + o.age)
					.put("ImageUrl", o.imageUrl).put("Description", o.description).put("Tags", String.join(",", o.tags.values()))
					.put("IsFriend", "" + isFriend(v, o.id)).put("IsFav", "" + flag(peek(v, o.id).fav))
					.put("IsBlock", "" + flag(peek(v, o.id).block)).put("Friends", "" + friends(o.id))
					.put("ModifiedDate", time(o.modified));
		}
		case "UpdateUserProfile": {
			User u = user(p, "UserId");
			Map<String, Integer> changes = new LinkedHashMap<>();
			for (Object item : new JSONArray(str(p, "Tags").isEmpty() ? "[]" : str(p, "Tags"))) {
				JSONObject tag = (JSONObject) item;
				changes.put(tag.getString("Tag"), tag.getInt("Status"));
			}
			profile(u, p);
			changes.forEach((tag, status) -> {
				if (status == 1) addTag(u, tag); else if (status == -1) u.tags.remove(tag.trim().toLowerCase());
			});
			String sync = time(now);
			return a.put("SyncDate", new JSONObject().put("Profile", sync).put("Tags", sync).toString()).put("Tags", "");
		}
		case "SyncUserData":
			return a.put("UserData", userData(user(p, "UserId")));
		case "SetUserVisibility": {
			int visibility = num(p, "Visibility");
			if (visibility != 0 && visibility != 1) throw new Fail("Invalid visibility.");
			if (num(p, "UserId") != 0) user(p, "UserId").visibility = visibility;
			return a;
		}
		case "SendMessage": {
			User u = user(p, "UserId"), o = other(p, "ProfileId", u);
			String body = str(p, "Message"), type = str(p, "MessageType");
			if (body.isEmpty()) throw new Fail("The message is empty.");
			if (!type.equals("T") && !(type.equals("I") && pictures.containsKey("message_images/" + body))) throw new Fail("Invalid message.");
			if (peek(o.id, u.id).block) throw new Fail("You can not send messages to this user.");
			Message m = new Message();
			m.id = nextMessage++;
			m.from = u.id;
			m.to = o.id;
			m.body = body;
			m.sent = m.changed = now;
			messages.add(m);
			return a.put("MessageId", "" + m.id).put("DateTime", time(now));
		}
		case "SyncMessages": {
			User v = user(p, "UserId");
			long messagesSince = 0, contactsSince = 0;
			if (str(p, "SyncTime").startsWith("[")) {
				for (Object item : new JSONArray(str(p, "SyncTime"))) {
					JSONObject token = (JSONObject) item;
					if (token.has("Messages")) messagesSince = since(token.getString("Messages"));
					if (token.has("Contacts")) contactsSince = since(token.getString("Contacts"));
				}
			}
			JSONArray list = new JSONArray();
			for (Message m : messages) {
				boolean hidden = m.hiddenFor(v.id);
				if ((m.from == v.id || m.to == v.id) && m.changed >= messagesSince && !(hidden && messagesSince == 0)) {
					list.put(new JSONObject().put("FromUserId", "" + m.from).put("ToUserId", "" + m.to).put("MessageId", "" + m.id)
							.put("Message", m.body).put("DateTime", time(m.sent)).put("Status", hidden ? "-1" : m.read ? "0" : "1"));
				}
			}
			return contacts(v, contactsSince, a).put("SyncTime", time(now)).put("MessageList", list);
		}
		case "DeleteConversation": {
			User v = user(p, "UserId");
			int o = num(p, "ProfileId");
			for (Message m : messages) {
				if (m.between(v.id, o) && !m.hiddenFor(v.id)) {
					if (m.from == v.id) m.hiddenFrom = true; else m.hiddenTo = true;
					m.changed = now;
				}
			}
			return a;
		}
		case "SetReadStatus": {
			User v = user(p, "UserId");
			int o = num(p, "ProfileId");
			for (Message m : messages) {
				if (m.from == o && m.to == v.id && !m.read) {
					m.read = true;
					m.changed = now;
				}
			}
			return a;
		}
		default:
			throw new Fail("Unknown function " + function + ".");
		}
	}

	/** Visible, logged-in users within the radius who match the search and did not block the viewer, and the sponsors in reach. */
	JSONObject nearby(User v, Map<String, String> p, JSONObject a) {
		double lat = dbl(p, "MLat"), lng = dbl(p, "MLong"), miles = Math.max(num(p, "Miles"), 1);
		int ageFrom = -1, ageTo = -1;
		String gender = null;
		List<String> tags = new ArrayList<>();
		for (String token : str(p, "Search").split(",")) {
			Matcher m;
			if (token.isBlank()) continue;
			if ((m = AGE.matcher(token.trim())).matches()) {
				ageFrom = Integer.parseInt(m.group(1));
				ageTo = Integer.parseInt(m.group(2));
			} else if ((m = GENDER.matcher(token.trim())).matches()) {
				gender = gender(m.group(1));
			} else {
				tags.add(token.trim().toLowerCase());
			}
		}
		JSONArray list = new JSONArray();
		for (User o : users.values()) {
			if (o == v || o.visibility != 1 || !o.online || peek(o.id, v.id).block || distance(lat, lng, o.lat, o.lng) > miles) continue;
			if ((ageFrom >= 0 && (o.age < ageFrom || o.age > ageTo)) || (gender != null && !gender.equals(o.gender))) continue;
			if (!tags.isEmpty() && tags.stream().noneMatch(o.tags::containsKey)) continue;
			list.put(new JSONObject().put("UserId", "" + o.id).put("Lat", decimal(o.lat)).put("Long", decimal(o.lng))
					.put("Visibility", "" + o.visibility).put("DateTime", time(o.located)).put("Name", o.name)
					.put("ImageUrl", o.imageUrl).put("tags", String.join(",", o.tags.values())).put("FriendCount", "" + friends(o.id))
					.put("PinId", o.pinExpiry > now ? o.pinId : "").put("IsFriend", "" + isFriend(v.id, o.id))
					.put("IsFav", "" + flag(peek(v.id, o.id).fav)).put("IsBlocked", "" + flag(peek(v.id, o.id).block)).put("Gender", o.gender));
		}
		JSONArray near = new JSONArray();
		for (int i = 0; i < sponsors.length(); i++) {
			JSONObject s = sponsors.getJSONObject(i);
			if (distance(lat, lng, s.getDouble("Lat"), s.getDouble("Long")) > miles) continue;
			if (!tags.isEmpty() && Arrays.stream(s.getString("Tags").split(",")).noneMatch(t -> tags.contains(t.trim().toLowerCase()))) continue;
			near.put(new JSONObject(s, JSONObject.getNames(s)).put("DateTime", time(started)));
		}
		return a.put("Users", list).put("Sponsors", near);
	}

	/**
	 * ContactList: users v has a relation row with (changed since the token, or whose profile did);
	 * UserList: chat partners without one. Each user appears once.
	 */
	JSONObject contacts(User v, long since, JSONObject a) {
		JSONArray contacts = new JSONArray(), others = new JSONArray();
		for (User o : users.values()) {
			Long row = contactRows.get(v.id + ">" + o.id);
			if (row != null) {
				if (Math.max(row, o.modified) >= since) {
					contacts.put(new JSONObject().put("FriendId", "" + o.id).put("Name", o.name).put("IsFriend", "" + isFriend(v.id, o.id))
							.put("IsFav", "" + flag(peek(v.id, o.id).fav)).put("IsBlock", "" + flag(peek(v.id, o.id).block))
							.put("ImageUrl", o.imageUrl).put("SyncDateTime", time(row)).put("Gender", o.gender));
				}
			} else if (o != v && messages.stream().anyMatch(m -> m.between(v.id, o.id) && !m.hiddenFor(v.id) && Math.max(m.changed, o.modified) >= since)) {
				others.put(new JSONObject().put("UserId", "" + o.id).put("Name", o.name).put("IsFriend", "-1").put("IsFav", "-1")
						.put("ImageUrl", o.imageUrl).put("Gender", o.gender));
			}
		}
		return a.put("ContactList", contacts).put("UserList", others);
	}

	JSONObject userData(User u) {
		String sync = time(now);
		JSONArray list = new JSONArray();
		for (String tag : u.tags.values()) list.put(new JSONObject().put("Tag", tag).put("Status", "1"));
		JSONObject profile = new JSONObject().put("Name", u.name).put("Gender", u.gender).put("Age", "" + u.age)
				.put("Description", u.description).put("ImageUrl", u.imageUrl).put("VisibilityType", u.visibilityType)
				.put("Visibility", "" + u.visibility).put("PinExpiryDateTime", time(u.pinExpiry)).put("SyncDate", sync);
		return new JSONObject().put("Profile", profile).put("Tags", new JSONObject().put("TagList", list).put("SyncDate", sync));
	}

	void profile(User u, Map<String, String> p) {
		if (str(p, "Name").isEmpty()) throw new Fail("Enter your name.");
		u.age = num(p, "Age");
		u.name = str(p, "Name");
		u.gender = gender(str(p, "Gender"));
		u.description = str(p, "Description");
		u.imageUrl = str(p, "ImageUrl");
		if (p.containsKey("VisibilityType")) u.visibilityType = str(p, "VisibilityType").isEmpty() ? "Everyone" : str(p, "VisibilityType");
		u.modified = now;
	}

	void device(User u, Map<String, String> p) {
		u.deviceId = str(p, "DeviceId");
		u.pushId = str(p, "PushId");
		u.deviceType = str(p, "DeviceType");
	}

	void locate(User u, Map<String, String> p) {
		u.lat = dbl(p, "Lat");
		u.lng = dbl(p, "Long");
		u.located = now;
	}

	void addTag(User u, String name) {
		if (name.isBlank()) return;
		String key = name.trim().toLowerCase();
		catalogue.putIfAbsent(key, name.trim());
		u.tags.put(key, catalogue.get(key));
	}

	void befriend(int a, int b) {
		rel(a, b).friend = rel(b, a).friend = true;
		rel(a, b).request = rel(b, a).request = false;
		contactRows.put(a + ">" + b, now);
		contactRows.put(b + ">" + a, now);
	}

	Relation rel(int from, int to) {
		return relations.computeIfAbsent(from + ">" + to, k -> new Relation());
	}

	Relation peek(int from, int to) {
		return relations.getOrDefault(from + ">" + to, new Relation());
	}

	/** From v's side: 1 friends, 0 o asked v, -1 neither. */
	int isFriend(int v, int o) {
		return peek(v, o).friend ? 1 : peek(o, v).request ? 0 : -1;
	}

	int friends(int id) {
		return (int) relations.entrySet().stream().filter(e -> e.getKey().startsWith(id + ">") && e.getValue().friend).count();
	}

	User byEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	User user(Map<String, String> p, String key) {
		User u = users.get(num(p, key));
		if (u == null) throw new Fail("This user does not exist.");
		return u;
	}

	User other(Map<String, String> p, String key, User self) {
		User u = user(p, key);
		if (u == self) throw new Fail("Not possible with your own profile.");
		return u;
	}

	static String str(Map<String, String> p, String key) {
		return p.getOrDefault(key, "").trim();
	}

	static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(str(p, key));
		} catch (NumberFormatException e) {
			throw new Fail("Invalid " + key + ".");
		}
	}

	static double dbl(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(str(p, key));
		} catch (NumberFormatException e) {
			throw new Fail("Invalid " + key + ".");
		}
	}

	static String gender(String value) {
		String g = value.toLowerCase();
		return g.startsWith("m") ? "m" : g.startsWith("f") ? "f" : "n";
	}

	static String decimal(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}

	static int flag(boolean on) {
		return on ? 1 : -1;
	}

	static String time(long millis) {
		return millis == 0 ? "" : GMT.format(Instant.ofEpochMilli(millis));
	}

	/** A sync time this server issued, as millis; "0" or anything else means from the beginning. */
	static long since(String token) {
		try {
			return Instant.from(GMT.parse(token)).toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}
}
