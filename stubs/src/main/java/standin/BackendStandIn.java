/*
 * Stand-in (stubs/): the app's own back end (jfinal_cms wifiApi) with its SMS gateway. One form-POST
 * endpoint, /jfinal_cms/wifiApi/action, as net.HttpCustomParam calls it: dispatched on `method`,
 * `p` and `device` Base64 JSON, `checkSum` = upper-case MD5 of the sorted plain params + "key=<token>"
 * (empty for getVerCode and login). Login codes are "sent" by writing them to this log. Users, tokens,
 * comments and feedback live in memory; news, categories, banners and the latest version come from
 * stubs/data/backend.json (or -Dwifiportal.standin.data), whose files/ it serves at /files/<name>
 * together with the uploaded head images. Replies: {"code":0 ok | 1 failure | 401 session timed out,
 * "msg", "data"} (net.HttpResultData).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {

	private static final String PATH = "/jfinal_cms/wifiApi/action";

	private final File dataFile;
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** users by mobile, and token -> mobile; only the server thread touches them */
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final JSONArray feedback = new JSONArray();
	private final SecureRandom random = new SecureRandom();
	private JSONObject data;
	private File uploads;
	private HttpServer server;
	private int seq = 5000;

	public BackendStandIn() {
		this(new File(System.getProperty("wifiportal.standin.data", "stubs/data/backend.json")));
	}

	public BackendStandIn(File dataFile) {
		this.dataFile = dataFile.getAbsoluteFile();
	}

	public void start() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
		uploads = Files.createTempDirectory("standin-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::action);
		server.createContext("/files/", this::file);
		server.start();
		System.out.println("[standin] back end at " + url());
	}

	public String url() {
		return base() + PATH.substring(1);
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data the replies come from (for tests only, e.g. to change the version or the banners). */
	public JSONObject data() {
		return data;
	}

	/** The feedback received (for tests only). */
	public JSONArray feedback() {
		return feedback;
	}

	/** The code last sent to this mobile and not yet used to log in. */
	public String lastCode(String mobile) {
		return codes.get(mobile);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void action(HttpExchange ex) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		String sum = form.remove("checkSum"), method = String.valueOf(form.get("method"));
		JSONObject reply;
		try {
			form.put("p", plain(form.get("p")));
			form.put("device", plain(form.get("device")));
			JSONObject p = form.get("p").isEmpty() ? new JSONObject() : JSON.parseObject(form.get("p"));
			boolean signed = !method.equals("getVerCode") && !method.equals("login");
			String token = signed ? signer(form, sum) : null;
			reply = signed && token == null ? reply(401, "登录超时，请重新登录", null) : call(method, p, token);
		} catch (Exception e) {
			e.printStackTrace();
			reply = reply(1, "服务器错误", null);
		}
		send(ex, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(UTF_8));
	}

	/** the live token the request was signed with (the request does not name it), or null */
	private String signer(Map<String, String> form, String sum) throws Exception {
		StringBuilder src = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			src.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		for (String t : tokens.keySet()) {
			if (md5(src + "key=" + t).equals(sum)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject call(String method, JSONObject p, String token) throws IOException {
		JSONObject user = token == null ? null : users.get(tokens.get(token));
		JSONObject d = new JSONObject();
		switch (method) {
		case "getVerCode": {
			String mobile = p.getString("mobile");
			if (mobile == null || mobile.isEmpty()) {
				return reply(1, "手机号不能为空", null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[standin] SMS to " + mobile + ": " + code);
			return reply(0, "验证码已发送", null);
		}
		case "login": {
			String mobile = p.getString("mobile");
			String code = mobile == null ? null : codes.get(mobile);
			if (code == null || !code.equals(p.getString("verCode"))) {
				return reply(1, "验证码错误", null);
			}
			codes.remove(mobile);
			user = users.get(mobile);
			if (user == null) {
				user = new JSONObject();
				user.put("userid", String.valueOf(users.size() + 1));
				user.put("mobile", mobile);
				for (String k : new String[] { "nickname", "sex", "birthday", "iconUrl", "name" }) {
					user.put(k, "");
				}
				user.put("point", "0");
				user.put("wifiUserName", mobile);
				users.put(mobile, user);
				Accounts.put(mobile, String.format("%08d", random.nextInt(100000000)));
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			tokens.put(key, mobile);
			d.put("key", key);
			d.put("userInfo", userOut(user));
			return reply(0, "登录成功", d);
		}
		case "getUserInfo":
			return reply(0, "", userOut(user));
		case "editUserInfo":
			for (String k : new String[] { "nickname", "sex", "birthday" }) {
				if (p.containsKey(k)) {
					user.put(k, p.getString(k));
				}
			}
			if (p.containsKey("iconImage")) {
				String name = "icon_" + user.getString("userid") + "_" + (++seq) + ".png";
				Files.write(new File(uploads, name).toPath(), Base64.getMimeDecoder().decode(p.getString("iconImage")));
				user.put("iconUrl", "files/" + name);
			}
			return reply(0, "修改成功", userOut(user));
		case "logout":
			tokens.remove(token);
			return reply(0, "已退出", null);
		case "newsCategoryList":
			d.put("categoryList", data.getJSONArray("categories"));
			return reply(0, "", d);
		case "newsList": {
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("news")) {
				JSONObject n = (JSONObject) o;
				if (n.getString("categoryID").equals(p.getString("categoryID"))) {
					JSONObject out = out(n, "imgUrl");
					out.put("content", n.getString("content").replace("src=\"files/", "src=\"" + base() + "files/"));
					out.put("commentNum", String.valueOf(comments(n.getString("id")).size()));
					list.add(out);
				}
			}
			d.put("newsList", page(list, p));
			return reply(0, "", d);
		}
		case "newsCommentList":
			d.put("newsComments", page(comments(p.getString("newsID")), p));
			return reply(0, "", d);
		case "newsCommentCommit": {
			String content = p.getString("content");
			if (find(data.getJSONArray("news"), p.getString("newsID")) == null || content == null || content.trim().isEmpty()) {
				return reply(1, "评论失败", null);
			}
			JSONObject c = new JSONObject();
			c.put("id", String.valueOf(++seq));
			c.put("newsID", p.getString("newsID"));
			c.put("fatherID", p.getString("fatherID"));
			c.put("userID", user.getString("userid"));
			String nick = user.getString("nickname");
			c.put("commentatorName", nick.isEmpty() ? user.getString("mobile") : nick);
			c.put("commentatorIcon", user.getString("iconUrl"));
			c.put("praiseSum", "0");
			c.put("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			c.put("content", content);
			data.getJSONArray("comments").add(c);
			return reply(0, "评论成功", null);
		}
		case "newsCommentPriase": {
			JSONObject c = find(data.getJSONArray("comments"), p.getString("commentID"));
			if (c == null) {
				return reply(1, "评论不存在", null);
			}
			c.put("praiseSum", String.valueOf(c.getIntValue("praiseSum") + 1));
			return reply(0, "点赞成功", null);
		}
		case "getRollPicture": {
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("banners")) {
				list.add(out((JSONObject) o, "image_url", "url"));
			}
			d.put("pictureList", list);
			return reply(0, "", d);
		}
		case "appVersion":
			return reply(0, "", out(data.getJSONObject("version"), "appDownloadUrl"));
		case "feedback":
			p.put("mobile", user.getString("mobile"));
			feedback.add(p);
			System.out.println("[standin] feedback from " + user.getString("mobile") + ": " + p.getString("content"));
			return reply(0, "提交成功", null);
		default:
			return reply(1, "未知接口: " + method, null);
		}
	}

	/** the news' comments, newest first, relative URLs made absolute */
	private JSONArray comments(String newsID) {
		JSONArray all = data.getJSONArray("comments"), list = new JSONArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("newsID").equals(newsID)) {
				list.add(out(all.getJSONObject(i), "commentatorIcon"));
			}
		}
		return list;
	}

	private static JSONArray page(JSONArray list, JSONObject p) {
		int size = p.getIntValue("pageSize"), from = Math.min(list.size(), Math.max(0, (p.getIntValue("pageNumber") - 1) * size));
		return new JSONArray(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static JSONObject find(JSONArray list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject userOut(JSONObject user) {
		JSONObject o = out(user, "iconUrl");
		o.put("wifiPwd", Accounts.pwd(user.getString("wifiUserName")));
		return o;
	}

	/** a copy with the named "files/..." values turned into this server's URLs */
	private JSONObject out(JSONObject src, String... urls) {
		JSONObject o = new JSONObject();
		o.putAll(src);
		for (String k : urls) {
			String v = o.getString(k);
			if (v != null && v.startsWith("files/")) {
				o.put(k, base() + v);
			}
		}
		return o;
	}

	private static JSONObject reply(int code, String msg, Object data) {
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("msg", msg);
		r.put("data", data);
		return r;
	}

	private static String plain(String base64) {
		return base64 == null || base64.isEmpty() ? "" : new String(Base64.getMimeDecoder().decode(URLDecoder.decode(base64, UTF_8)), UTF_8);
	}

	private static String md5(String s) throws Exception {
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File f = new File(new File(dataFile.getParentFile(), "files"), name);
		if (!f.isFile()) {
			f = new File(uploads, name);
		}
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
