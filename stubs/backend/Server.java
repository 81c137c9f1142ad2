// Replacement for the app's backend server: serves /photoset/... ({status, message, data}) and /img/... from its own in-memory state.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Server {

	/** 助手账号 */
	static final long ASSISTANT = -1;
	/** 默认头像（灰色 1x1 PNG），每个用户一份自己的副本 */
	static final byte[] DEFAULT_HEAD = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGM4AAAAwgDBUl5XUQAAAABJRU5ErkJggg==");
	static final int FEED_PAGE = 10, GRID_PAGE = 30, LIST_PAGE = 20, MAX_IMAGES = 60, MAX_OTHER = 3;
	/** 会话检查之外的接口 */
	static final Set<String> NO_SESSION = new HashSet<String>(Arrays.asList("Login/getRandomString", "Login/login", "Login/logout",
			"Login/updateClientId", "Register/getSMSCode", "Register/validateCode", "Register/register", "Register/resetPassword"));

	private HttpServer http;
	private final Random random = new Random();
	private final Map<String, Long> seq = new HashMap<String, Long>();
	private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	private final Map<String, String> salts = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** 每个手机号最后发出的验证码（给测试读） */
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Set<String> validated = new HashSet<String>();
	private final Map<Long, JSONObject> sets = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> images = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> praises = new HashMap<Long, Set<Long>>();
	private final Map<Long, JSONObject> comments = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> follows = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final Map<Long, JSONObject> notices = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> convs = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> messages = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONArray> phoneContacts = new HashMap<Long, JSONArray>();
	private final Map<Long, JSONArray> weiboContacts = new HashMap<Long, JSONArray>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** 请求失败：status false，message 给用户看 */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** 上传的文件 */
	static class Part {
		String fileName;
		byte[] bytes;
	}

	// ------------------------------------------------------------------ 启动、停止

	public static Server start(int port) {
		Server s = new Server();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.init();
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public String lastSmsCode(String mobile) {
		synchronized (this) {
			return lastSms.get(mobile);
		}
	}

	public static void main(String[] args) {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("串串后台已启动: http://127.0.0.1:" + s.port() + "/photoset/");
	}

	private void init() {
		JSONObject a = newUser(ASSISTANT, null, null, "串串小助手", 1, null);
		a.put("introduction", "串串官方助手");
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			if (path.startsWith("/img/")) {
				byte[] b;
				synchronized (this) {
					b = files.get(path.substring(4));
				}
				if (b == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
				}
				return;
			}
			if (!path.startsWith("/photoset/")) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, Part> parts = new HashMap<String, Part>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, ct, p, parts);
			} else if (body.length > 0) {
				parseQuery(new String(body, "UTF-8"), p);
			}
			JSONObject r = new JSONObject();
			try {
				Object data;
				synchronized (this) {
					data = call(path.substring("/photoset/".length()), p, parts, base);
				}
				r.put("status", true);
				r.put("message", "操作成功");
				if (data != null) {
					r.put("data", data);
				}
			} catch (Fail f) {
				r.put("status", false);
				r.put("message", f.getMessage());
			} catch (com.alibaba.fastjson.JSONException | NumberFormatException e) {
				r.put("status", false);
				r.put("message", "参数错误");
			}
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(r).getBytes("UTF-8"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			p.put(decode(k), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** multipart/form-data：文件部分进 parts，文本部分进参数 */
	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, Part> parts) throws IOException {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9);
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		boundary = boundary.replace("\"", "").trim();
		byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] crlf2 = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, mark, 0);
		while (pos >= 0) {
			int start = pos + mark.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, mark, start);
			int head = indexOf(body, crlf2, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					Part part = new Part();
					part.fileName = fileName;
					part.bytes = content;
					parts.put(name, part);
				} else {
					p.put(name, new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ 参数

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** 缺失、空串、"null" 都当作 null */
	private static Long optLong(Map<String, String> p, String k) {
		String v = s(p, k);
		if (v.isEmpty() || v.equals("null")) {
			return null;
		}
		try {
			return Long.valueOf(v);
		} catch (NumberFormatException e) {
			throw new Fail("参数错误: " + k);
		}
	}

	private static long lng(Map<String, String> p, String k) {
		Long v = optLong(p, k);
		return v == null ? 0 : v;
	}

	private static Double dbl(Map<String, String> p, String k) {
		String v = s(p, k);
		try {
			return v.isEmpty() || v.equals("null") ? null : Double.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 应用自己先编码过一次的文字，再解码一次 */
	private static String dd(String v) {
		return v.indexOf('%') >= 0 || v.indexOf('+') >= 0 ? decode(v) : v;
	}

	private static List<Long> ids(String v) {
		List<Long> r = new ArrayList<Long>();
		for (String x : v.split(",")) {
			if (!x.trim().isEmpty() && !x.trim().equals("null")) {
				r.add(Long.valueOf(x.trim()));
			}
		}
		return r;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private long next(String kind) {
		Long v = seq.get(kind);
		v = v == null ? 1 : v + 1;
		seq.put(kind, v);
		return v;
	}

	private String randomString(int n, String chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 保存文件，返回图片 key（/img 之后的部分） */
	private String store(String dir, Part part) {
		String ext = part != null && part.fileName != null && part.fileName.toLowerCase().matches(".*\\.(jpe?g)$") ? ".jpg" : ".png";
		String key = "/" + dir + "/" + next("file") + "_" + randomString(6, "abcdefghijklmnopqrstuvwxyz0123456789") + ext;
		files.put(key, part != null ? part.bytes : DEFAULT_HEAD);
		return key;
	}

	/** 由键值对组成的 JSONObject */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String url(String base, String key) {
		return key == null ? null : base + "/img" + key;
	}

	private String head(String base, long uid) {
		return url(base, user(uid).getString("headKey"));
	}

	// ------------------------------------------------------------------ 状态查询

	private JSONObject newUser(long id, String mobile, String password, String nickName, int sex, Part head) {
		JSONObject u = obj("id", id, "mobile", mobile, "password", password, "nickName", nickName, "sex", sex, "location", "", "introduction", "",
				"headKey", store("head", head), "receiveNotice", true, "autoFollow", true, "locationService", true, "isValid", true, "homepage", false,
				"newFans", 0);
		users.put(id, u);
		return u;
	}

	private JSONObject user(long id) {
		JSONObject u = users.get(id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private JSONObject userByMobile(String mobile) {
		for (JSONObject u : users.values()) {
			if (mobile.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject follow(long from, long to) {
		for (JSONObject f : follows) {
			if (f.getLongValue("userId") == from && f.getLongValue("followUserId") == to) {
				return f;
			}
		}
		return null;
	}

	/** 0 互不关注，1 我关注他，2 互相关注，3 他关注我 */
	private int followType(long me, long other) {
		boolean a = follow(me, other) != null, b = follow(other, me) != null;
		return a && b ? 2 : a ? 1 : b ? 3 : 0;
	}

	/** 我给他的备注，没有则为 null */
	private String remark(long me, long other) {
		JSONObject f = follow(me, other);
		return f == null || f.getString("remark") == null || f.getString("remark").isEmpty() ? null : f.getString("remark");
	}

	private List<Long> fansOf(long uid) {
		List<Long> r = new ArrayList<Long>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i).getLongValue("followUserId") == uid && users.containsKey(follows.get(i).getLongValue("userId"))) {
				r.add(follows.get(i).getLongValue("userId"));
			}
		}
		return r;
	}

	private List<Long> followsOf(long uid) {
		List<Long> r = new ArrayList<Long>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i).getLongValue("userId") == uid && users.containsKey(follows.get(i).getLongValue("followUserId"))) {
				r.add(follows.get(i).getLongValue("followUserId"));
			}
		}
		return r;
	}

	private JSONObject set(long id) {
		JSONObject s = sets.get(id);
		if (s == null) {
			throw new Fail("该相册已被删除");
		}
		return s;
	}

	/** 相册的图片：已上传的按上传顺序在前，预留位在后 */
	private List<JSONObject> imagesOf(long setId) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject i : images.values()) {
			if (i.getLongValue("photoSetId") == setId) {
				r.add(i);
			}
		}
		Collections.sort(r, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (a.getBooleanValue("uploaded") != b.getBooleanValue("uploaded")) {
					return a.getBooleanValue("uploaded") ? -1 : 1;
				}
				int c = Long.compare(a.getLongValue("uploadDate"), b.getLongValue("uploadDate"));
				return c != 0 ? c : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
			}
		});
		return r;
	}

	private int uploadedCount(long setId, Long byUser) {
		int n = 0;
		for (JSONObject i : imagesOf(setId)) {
			if (i.getBooleanValue("uploaded") && (byUser == null || i.getLongValue("userId") == byUser)) {
				n++;
			}
		}
		return n;
	}

	/** 相册封面：创建人的第一张，没有则第一张已上传的 */
	private JSONObject cover(long setId) {
		JSONObject first = null;
		long creator = sets.get(setId).getLongValue("createUserId");
		for (JSONObject i : imagesOf(setId)) {
			if (i.getBooleanValue("uploaded")) {
				if (i.getLongValue("userId") == creator) {
					return i;
				}
				if (first == null) {
					first = i;
				}
			}
		}
		return first;
	}

	private List<JSONObject> commentsOf(long setId) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : comments.values()) {
			if (c.getLongValue("photoSetId") == setId) {
				r.add(c);
			}
		}
		return r;
	}

	private boolean open(JSONObject set) {
		return uploadedCount(set.getLongValue("id"), null) < MAX_IMAGES;
	}

	/** 能否往相册里加照片；不能时返回原因 */
	private String cannotAdd(JSONObject set, long uid) {
		long creator = set.getLongValue("createUserId");
		long id = set.getLongValue("id");
		if (!open(set)) {
			return "相册已满";
		}
		if (uid == creator) {
			return null;
		}
		if (set.getIntValue("photoSetType") == 1) {
			return "这是个人相册";
		}
		if (set.getIntValue("addAuthority") == 2 && followType(uid, creator) != 2) {
			return "只有互相关注的好友才能添加照片";
		}
		if (set.getIntValue("addAuthority") == 3 && !set.getJSONArray("invited").contains(uid)) {
			return "只有被邀请的人才能添加照片";
		}
		if (uploadedCount(id, uid) >= MAX_OTHER) {
			return "每人最多添加" + MAX_OTHER + "张照片";
		}
		return null;
	}

	private int praiseCount(long imageId) {
		Set<Long> s = praises.get(imageId);
		return s == null ? 0 : s.size();
	}

	private int setPraiseCount(long setId) {
		int n = 0;
		for (JSONObject i : imagesOf(setId)) {
			n += praiseCount(i.getLongValue("id"));
		}
		return n;
	}

	// ------------------------------------------------------------------ 输出的 JSON

	/** S2 */
	private JSONObject imageJson(String base, long me, JSONObject i) {
		long uid = i.getLongValue("userId");
		Set<Long> ps = praises.get(i.getLongValue("id"));
		return obj("id", i.getLongValue("id"), "photoSetId", i.getLongValue("photoSetId"), "userId", uid, "nickName", user(uid).getString("nickName"),
				"remark", remark(me, uid), "headImageUrl", head(base, uid), "imageUrl", url(base, i.getString("key")), "imageDesc",
				i.getString("imageDesc"), "uploadDate", i.getLong("uploadDate"), "uploaded", i.getBooleanValue("uploaded"), "praiseCount",
				praiseCount(i.getLongValue("id")), "praised", ps != null && ps.contains(me));
	}

	/** 评论（S3 加上 id、userId、头像、时间） */
	private JSONObject commentJson(String base, long me, JSONObject c) {
		long uid = c.getLongValue("userId");
		Long reply = c.getLong("replyUserId");
		boolean r = reply != null && users.containsKey(reply);
		JSONObject o = obj("id", c.getLongValue("id"), "userId", uid, "nickName", user(uid).getString("nickName"), "remark", remark(me, uid),
				"headImageUrl", head(base, uid), "content", c.getString("content"), "createDate", c.getLongValue("createDate"), "replyUserId",
				r ? reply : null, "replyUserNickName", r ? users.get(reply).getString("nickName") : "", "replyUserRemark", r ? remark(me, reply) : null);
		JSONArray at = new JSONArray();
		for (Object a : c.getJSONArray("atUserIds")) {
			long aid = ((Number) a).longValue();
			if (users.containsKey(aid)) {
				at.add(obj("userId", aid, "nickName", users.get(aid).getString("nickName"), "remark", remark(me, aid)));
			}
		}
		o.put("atUserList", at);
		o.put("atUserNickName", at.isEmpty() ? "" : at.getJSONObject(0).getString("nickName"));
		o.put("atUserRemark", at.isEmpty() ? null : at.getJSONObject(0).getString("remark"));
		return o;
	}

	/** S1 */
	private JSONObject pager(String base, long me, JSONObject set) {
		long id = set.getLongValue("id");
		JSONObject o = obj("id", id, "createUserId", set.getLongValue("createUserId"), "photoSetType", set.getIntValue("photoSetType"), "label",
				set.getString("label"), "addAuthority", set.getIntValue("addAuthority"), "visibleAuthority", set.getIntValue("visibleAuthority"),
				"status", open(set), "isNew", false, "createDate", set.getLongValue("createDate"), "distance", 0);
		JSONArray list = new JSONArray();
		for (JSONObject i : imagesOf(id)) {
			list.add(imageJson(base, me, i));
		}
		o.put("imageList", list);
		JSONObject c = cover(id);
		o.put("userId", c != null ? c.getLongValue("userId") : set.getLongValue("createUserId"));
		List<JSONObject> cs = commentsOf(id);
		JSONArray cl = new JSONArray();
		for (JSONObject x : cs.subList(Math.max(0, cs.size() - 2), cs.size())) {
			cl.add(commentJson(base, me, x));
		}
		o.put("commentList", cl);
		o.put("commentCount", cs.size());
		return o;
	}

	private JSONArray pagers(String base, long me, List<JSONObject> list) {
		JSONArray r = new JSONArray();
		for (JSONObject s : list) {
			r.add(pager(base, me, s));
		}
		return r;
	}

	/** S4a：用户参与的每个相册一格，显示他在其中最新的一张 */
	private JSONArray gridOf(String base, long uid, Long before) {
		Map<Long, JSONObject> latest = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject i : images.values()) {
			if (i.getBooleanValue("uploaded") && i.getLongValue("userId") == uid) {
				JSONObject old = latest.get(i.getLongValue("photoSetId"));
				if (old == null || old.getLongValue("uploadDate") <= i.getLongValue("uploadDate")) {
					latest.put(i.getLongValue("photoSetId"), i);
				}
			}
		}
		List<JSONObject> cells = new ArrayList<JSONObject>();
		for (JSONObject i : latest.values()) {
			if (before == null || i.getLongValue("uploadDate") < before) {
				cells.add(obj("id", i.getLongValue("photoSetId"), "imageUrl", url(base, i.getString("key")), "uploadDate", i.getLongValue("uploadDate")));
			}
		}
		Collections.sort(cells, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("uploadDate"), a.getLongValue("uploadDate"));
			}
		});
		return new JSONArray(new ArrayList<Object>(cells.subList(0, Math.min(GRID_PAGE, cells.size()))));
	}

	/** S4 */
	private JSONObject userData(String base, long uid) {
		JSONObject u = user(uid);
		int n = 0;
		for (JSONObject i : images.values()) {
			if (i.getBooleanValue("uploaded") && i.getLongValue("userId") == uid) {
				n++;
			}
		}
		return obj("headImageUrl", head(base, uid), "nickName", u.getString("nickName"), "sex", u.getIntValue("sex"), "location",
				u.getString("location"), "introduction", u.getString("introduction"), "fansCount", fansOf(uid).size(), "followCount",
				followsOf(uid).size(), "imageCount", n, "imageList", gridOf(base, uid, null));
	}

	/** S5 */
	private JSONObject otherUser(String base, long me, long uid) {
		JSONObject o = userData(base, uid);
		o.put("followType", followType(me, uid));
		o.put("remark", remark(me, uid));
		return o;
	}

	/** S6 */
	private JSONArray fansJson(String base, long me, List<Long> uids, Long recordId) {
		JSONArray r = new JSONArray();
		int from = recordId == null ? 0 : uids.indexOf(recordId) + 1;
		for (Long id : uids.subList(Math.max(0, from), uids.size())) {
			r.add(obj("id", id, "nickName", users.get(id).getString("nickName"), "headImageUrl", head(base, id), "followType", followType(me, id)));
		}
		return r;
	}

	/** S8 */
	private JSONObject noticeJson(String base, JSONObject n) {
		long t = n.getLongValue("triggerUserId");
		String key = n.getString("imageKey");
		if ((key == null || !files.containsKey(key)) && sets.containsKey(n.getLongValue("photoSetId"))) {
			JSONObject c = cover(n.getLongValue("photoSetId"));
			key = c == null ? null : c.getString("key");
		}
		return obj("id", n.getLongValue("id"), "readed", n.getBooleanValue("readed"), "triggerUserId", t, "triggerUserNickName",
				user(t).getString("nickName"), "triggerUserRemark", remark(n.getLongValue("receiveUserId"), t), "receiveUserId",
				n.getLongValue("receiveUserId"), "headImageUrl", head(base, t), "noticeType", n.getIntValue("noticeType"), "photoSetId",
				n.getLongValue("photoSetId"), "imageUrl", url(base, key), "commentId", n.getLongValue("commentId"), "imageId",
				n.getLongValue("imageId"), "commentContent", n.getString("commentContent") == null ? "" : n.getString("commentContent"),
				"createDate", n.getLongValue("createDate"));
	}

	/** S9 */
	private JSONObject convJson(String base, long me, JSONObject c) {
		long other = c.getLongValue("a") == me ? c.getLongValue("b") : c.getLongValue("a");
		return obj("messageId", c.getLongValue("id"), "otherUserId", other, "headImageUrl", head(base, other), "nickName",
				user(other).getString("nickName"), "remark", remark(me, other), "content", c.getString("content"), "createDate",
				c.getLongValue("createDate"), "unreadCount", c.getIntValue("unread" + me));
	}

	/** S7 的分组：备注或昵称首字的拼音首字母 */
	static final int[] PY = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622,
			50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	static final String PY_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	static String letter(String name) {
		if (name == null || name.isEmpty()) {
			return "other";
		}
		char c = name.charAt(0);
		if (c < 128) {
			char u = Character.toUpperCase(c);
			return u >= 'A' && u <= 'Z' ? String.valueOf(u) : "other";
		}
		try {
			byte[] g = String.valueOf(c).getBytes("GB2312");
			if (g.length == 2) {
				int code = (g[0] & 0xff) * 256 + (g[1] & 0xff);
				for (int i = 0; i < PY_LETTERS.length(); i++) {
					if (code >= PY[i] && code < PY[i + 1]) {
						return String.valueOf(PY_LETTERS.charAt(i));
					}
				}
			}
		} catch (Exception e) {
			// 没有 GB2312 编码时归入 other
		}
		return "other";
	}

	/** S14：上传的通讯录/微博好友中已注册的用户 */
	private JSONArray matchContacts(String base, long me, boolean isMobile) {
		JSONArray r = new JSONArray();
		JSONArray list = isMobile ? phoneContacts.get(me) : weiboContacts.get(me);
		if (list == null) {
			return r;
		}
		Set<Long> seen = new HashSet<Long>();
		for (Object x : list) {
			JSONObject c = (JSONObject) x;
			for (JSONObject u : users.values()) {
				long uid = u.getLongValue("id");
				boolean hit = isMobile ? digits(c.getString("contactPhoneNumber")).equals(u.getString("mobile"))
						: u.getString("weiboId") != null && u.getString("weiboId").equals(c.getString("weiboId"));
				if (hit && uid != me && uid != ASSISTANT && seen.add(uid)) {
					r.add(obj("userId", uid, "nickName", u.getString("nickName"), "headImageUrl", head(base, uid), "contactName",
							c.getString(isMobile ? "contactName" : "weiboNickName"), "contactNumber", u.getString("mobile"), "channel", isMobile ? 1 : 2));
				}
			}
		}
		return r;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	// ------------------------------------------------------------------ 写状态

	private void addFollow(long me, long other, String remark, Integer channel) {
		if (me == other) {
			throw new Fail("不能关注自己");
		}
		user(other);
		if (follow(me, other) != null) {
			throw new Fail("已经关注过了");
		}
		follows.add(obj("userId", me, "followUserId", other, "remark", remark.length() > 20 ? remark.substring(0, 20) : remark, "followChannel",
				channel, "createDate", System.currentTimeMillis()));
		JSONObject u = users.get(other);
		u.put("newFans", u.getIntValue("newFans") + 1);
	}

	private JSONObject addNotice(long to, long from, int type, long setId, long imageId, String imageKey, long commentId, String commentContent) {
		if (to == from || !users.containsKey(to)) {
			return null;
		}
		JSONObject n = obj("id", next("notice"), "receiveUserId", to, "triggerUserId", from, "noticeType", type, "photoSetId", setId, "imageId",
				imageId, "imageKey", imageKey, "commentId", commentId, "commentContent", commentContent, "readed", false, "delivered", false,
				"createDate", System.currentTimeMillis());
		notices.put(n.getLongValue("id"), n);
		// 通知栏显示的文字，与消息页一致
		String[] says = { "", "关注了你", "邀请你添加照片", "添加了照片", "赞了你", commentContent, "回复了你：" + commentContent, "@了你" };
		getui(to, obj("system", 3, "displayType", 2, "noticeType", type, "messageContent",
				obj("content", says[type], "otherUserId", from).toJSONString()).toJSONString());
		return n;
	}

	/** Getui 通道在应用一侧，这里只在控制台上记下要推送的内容 */
	private void getui(long to, String payload) {
		JSONObject u = users.get(to);
		if (u != null && u.getString("clientId") != null && !u.getString("clientId").isEmpty() && u.getBooleanValue("receiveNotice")) {
			System.out.println("[Getui] -> " + u.getString("clientId") + ": " + payload);
		}
	}

	private void homepageNews(long uploader, List<Long> also) {
		Set<Long> to = new HashSet<Long>(fansOf(uploader));
		to.addAll(also);
		to.remove(uploader);
		for (Long id : to) {
			if (users.containsKey(id)) {
				users.get(id).put("homepage", true);
				getui(id, "{\"system\":1,\"displayType\":1}");
			}
		}
	}

	private void deleteImageRow(JSONObject i) {
		long id = i.getLongValue("id");
		images.remove(id);
		praises.remove(id);
		if (i.getString("key") != null) {
			files.remove(i.getString("key"));
		}
		for (Object nid : new ArrayList<Long>(notices.keySet())) {
			if (notices.get(nid).getLongValue("imageId") == id) {
				notices.remove(nid);
			}
		}
	}

	private JSONObject conv(long a, long b) {
		for (JSONObject c : convs.values()) {
			if ((c.getLongValue("a") == a && c.getLongValue("b") == b) || (c.getLongValue("a") == b && c.getLongValue("b") == a)) {
				return c;
			}
		}
		user(b);
		JSONObject c = obj("id", next("conv"), "a", a, "b", b);
		convs.put(c.getLongValue("id"), c);
		return c;
	}

	private String sendSms(String mobile) {
		String code = randomString(6, "0123456789");
		smsCodes.put(mobile, code);
		lastSms.put(mobile, code);
		System.out.println("[SMS] " + mobile + " 验证码: " + code);
		return code;
	}

	private List<JSONObject> page(List<JSONObject> list, int n) {
		return list.subList(0, Math.min(n, list.size()));
	}

	/** 首页：我创建、我关注的人创建、邀请我或我和我关注的人参与的相册，新的在前 */
	private List<JSONObject> feed(long me) {
		Set<Long> people = new HashSet<Long>(followsOf(me));
		people.add(me);
		Set<Long> ids = new LinkedHashSet<Long>();
		for (JSONObject s : sets.values()) {
			if (people.contains(s.getLongValue("createUserId")) || s.getJSONArray("invited").contains(me)) {
				ids.add(s.getLongValue("id"));
			}
		}
		for (JSONObject i : images.values()) {
			if (i.getBooleanValue("uploaded") && people.contains(i.getLongValue("userId"))) {
				ids.add(i.getLongValue("photoSetId"));
			}
		}
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject s : sets.values()) {
			if (ids.contains(s.getLongValue("id")) && cover(s.getLongValue("id")) != null) {
				r.add(s);
			}
		}
		Collections.reverse(r);
		return r;
	}

	/** 所有有照片的相册，新的在前 */
	private List<JSONObject> allSets() {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject s : sets.values()) {
			if (cover(s.getLongValue("id")) != null) {
				r.add(s);
			}
		}
		Collections.reverse(r);
		return r;
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private JSONArray nearby(String base, long me, Set<Long> exclude) {
		final JSONObject u = user(me);
		if (u.getDouble("longitude") == null) {
			return new JSONArray();
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : allSets()) {
			if (s.getDouble("longitude") != null && s.getDouble("latitude") != null && !exclude.contains(s.getLongValue("id"))) {
				list.add(s);
			}
		}
		final Map<Long, Double> d = new HashMap<Long, Double>();
		for (JSONObject s : list) {
			d.put(s.getLongValue("id"), distance(u.getDoubleValue("longitude"), u.getDoubleValue("latitude"), s.getDoubleValue("longitude"), s.getDoubleValue("latitude")));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(d.get(a.getLongValue("id")), d.get(b.getLongValue("id")));
			}
		});
		JSONArray r = new JSONArray();
		for (JSONObject s : page(list, FEED_PAGE)) {
			JSONObject o = pager(base, me, s);
			o.put("distance", d.get(s.getLongValue("id")));
			r.add(o);
		}
		return r;
	}

	private static String keyword(Map<String, String> p) {
		return dd(s(p, "keyword")).trim();
	}

	private List<String> topics(String kw) {
		List<String> r = new ArrayList<String>();
		for (JSONObject s : allSets()) {
			String l = s.getString("label");
			if (l != null && !l.isEmpty() && l.contains(kw) && !r.contains(l)) {
				r.add(l);
			}
		}
		return r;
	}

	private List<JSONObject> usersMatching(String kw) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if (!kw.isEmpty() && u.getString("nickName").contains(kw)) {
				r.add(u);
			}
		}
		return r;
	}

	private JSONObject searchUser(String base, JSONObject u) {
		return obj("id", u.getLongValue("id"), "headImageUrl", head(base, u.getLongValue("id")), "nickName", u.getString("nickName"));
	}

	/** Q4 */
	private void updateBase(JSONObject u, String valueStr) {
		JSONObject v = JSON.parseObject(valueStr);
		for (String k : new String[] { "nickName", "location", "introduction" }) {
			if (v.getString(k) != null) {
				u.put(k, v.getString(k));
			}
		}
		if (v.getInteger("sex") != null) {
			u.put("sex", v.getIntValue("sex"));
		}
	}

	// ------------------------------------------------------------------ 接口

	private Object call(String path, Map<String, String> p, Map<String, Part> parts, String base) {
		long me = lng(p, "userId");
		if (!NO_SESSION.contains(path)) {
			JSONObject u = users.get(me);
			if (u == null || u.getString("randomStr") == null || !u.getString("randomStr").equals(s(p, "randomStr"))) {
				throw new Fail("登录已失效，请重新登录");
			}
		}
		long now = System.currentTimeMillis();
		switch (path) {

		// ---------------- 注册、登录
		case "Register/getSMSCode":
		case "Personal/getSMSCode": {
			String mobile = s(p, "mobile");
			boolean registered = s(p, "registered").equals("true");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail("请输入正确的手机号");
			}
			if (registered && userByMobile(mobile) == null) {
				throw new Fail("该手机号尚未注册");
			}
			// 重新发送（手机号已有验证码）时不再检查是否已注册
			if (!registered && userByMobile(mobile) != null && !smsCodes.containsKey(mobile)) {
				throw new Fail("该手机号已注册");
			}
			sendSms(mobile);
			return null;
		}
		case "Register/validateCode": {
			String mobile = s(p, "mobile");
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(s(p, "code"))) {
				throw new Fail("验证码错误");
			}
			validated.add(mobile);
			return null;
		}
		case "Register/register": {
			String mobile = s(p, "mobile");
			if (!validated.contains(mobile)) {
				throw new Fail("请先验证手机号");
			}
			if (userByMobile(mobile) != null) {
				throw new Fail("该手机号已注册");
			}
			if (s(p, "password").isEmpty() || s(p, "nickName").isEmpty()) {
				throw new Fail("请填写昵称和密码");
			}
			validated.remove(mobile);
			smsCodes.remove(mobile);
			JSONObject u = newUser(next("user"), mobile, s(p, "password").toLowerCase(), s(p, "nickName"),
					s(p, "sex").equals("2") ? 2 : 1, parts.get("file"));
			return obj("userId", u.getLongValue("id"));
		}
		case "Register/resetPassword": {
			String mobile = s(p, "mobile");
			JSONObject u = userByMobile(mobile);
			if (!validated.contains(mobile) || u == null) {
				throw new Fail("请先验证手机号");
			}
			validated.remove(mobile);
			smsCodes.remove(mobile);
			u.put("password", s(p, "password").toLowerCase());
			return null;
		}
		case "Login/getRandomString": {
			String mobile = s(p, "mobile");
			if (userByMobile(mobile) == null) {
				throw new Fail("该手机号尚未注册");
			}
			String salt = randomString(16, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
			salts.put(mobile, salt);
			return salt;
		}
		case "Login/login": {
			String mobile = s(p, "mobile");
			JSONObject u = userByMobile(mobile);
			String salt = salts.get(mobile);
			if (u == null || salt == null || !md5(u.getString("password") + salt).equals(s(p, "password").toLowerCase())) {
				throw new Fail("手机号或密码错误");
			}
			if (!u.getBooleanValue("isValid")) {
				throw new Fail("你已被封号");
			}
			salts.remove(mobile);
			String oldClient = u.getString("clientId");
			if (u.getString("randomStr") != null && oldClient != null && !oldClient.isEmpty() && !oldClient.equals(s(p, "clientId"))) {
				System.out.println("[Getui] -> " + oldClient + ": logout");
			}
			u.put("randomStr", salt);
			if (!s(p, "clientId").isEmpty()) {
				u.put("clientId", s(p, "clientId"));
				u.put("mobileOS", s(p, "mobileOS"));
			}
			return obj("baseInfo", obj("id", u.getLongValue("id"), "weiboId", u.getString("weiboId")), "extInfo", extInfo(u));
		}
		case "Login/logout": {
			JSONObject u = user(me);
			u.remove("randomStr");
			u.remove("clientId");
			return null;
		}
		case "Login/updateClientId": {
			JSONObject u = user(me);
			u.put("clientId", s(p, "clientId"));
			u.put("mobileOS", s(p, "mobileOS"));
			return null;
		}

		// ---------------- 个人
		case "Personal/getUserInfo":
			return userData(base, me);
		case "Personal/getOtherUserInfo":
			return otherUser(base, me, optLong(p, "otherUserId") != null ? lng(p, "otherUserId") : lng(p, "followUserId"));
		case "Personal/getAssistantUserInfo":
			return otherUser(base, me, ASSISTANT);
		case "Personal/getUserPhotoSetImage":
			return gridOf(base, optLong(p, "otherUserId") != null ? lng(p, "otherUserId") : me, optLong(p, "uploadDate"));
		case "Personal/getUserExtendInfo":
			return extInfo(user(me));
		case "Personal/updateUserExtendInfo": {
			String key = s(p, "key");
			if (!Arrays.asList("receiveNotice", "autoFollow", "locationService").contains(key)) {
				throw new Fail("参数错误: key");
			}
			user(me).put(key, s(p, "value").equals("1") || s(p, "value").equals("true"));
			return null;
		}
		case "Personal/updateUserBaseInfoWithoutImage":
			updateBase(user(me), s(p, "valueStr"));
			return null;
		case "Personal/updateUserBaseInfo": {
			JSONObject u = user(me);
			if (parts.isEmpty()) {
				throw new Fail("请选择头像");
			}
			updateBase(u, s(p, "valueStr"));
			String old = u.getString("headKey");
			if (old.equals(s(p, "oldKey")) || s(p, "oldKey").isEmpty()) {
				files.remove(old);
			}
			u.put("headKey", store("head", parts.containsKey("data") ? parts.get("data") : parts.values().iterator().next()));
			return url(base, u.getString("headKey"));
		}
		case "Personal/changePassword":
			if (s(p, "password").isEmpty()) {
				throw new Fail("请输入密码");
			}
			user(me).put("password", s(p, "password").toLowerCase());
			return null;
		case "Personal/changeMobile": {
			String mobile = s(p, "mobile");
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(s(p, "smsCode"))) {
				throw new Fail("验证码错误");
			}
			if (userByMobile(mobile) != null) {
				throw new Fail("该手机号已注册");
			}
			user(me).put("mobile", mobile);
			smsCodes.remove(mobile);
			validated.remove(mobile);
			return null;
		}
		case "Personal/bandWeiboId":
			user(me).put("weiboId", s(p, "weiboId").isEmpty() ? null : s(p, "weiboId"));
			return null;
		case "Personal/followUser": {
			String ch = s(p, "followChannel");
			addFollow(me, lng(p, "followUserId"), s(p, "remark"), ch.isEmpty() || ch.equals("null") ? null : Integer.valueOf(ch));
			return null;
		}
		case "Personal/cancelFollow": {
			JSONObject f = follow(me, lng(p, "followUserId"));
			if (f == null) {
				throw new Fail("还没有关注");
			}
			follows.remove(f);
			return null;
		}
		case "Personal/updateRemark": {
			JSONObject f = follow(me, lng(p, "followUserId"));
			String remark = dd(s(p, "remark"));
			if (f == null) {
				throw new Fail("关注后才能设置备注");
			}
			if (remark.length() > 20) {
				throw new Fail("备注不能超过20个字");
			}
			f.put("remark", remark);
			return null;
		}
		case "Personal/getFollowUser": {
			JSONObject groups = new JSONObject(true);
			List<Long> list = followsOf(me);
			if (list.isEmpty()) {
				return groups;
			}
			for (char c = 'A'; c <= 'Z'; c++) {
				groups.put(String.valueOf(c), new JSONArray());
			}
			groups.put("other", new JSONArray());
			for (Long id : list) {
				String name = remark(me, id) != null ? remark(me, id) : users.get(id).getString("nickName");
				groups.getJSONArray(letter(name)).add(obj("id", id, "headImageUrl", head(base, id), "nickName", users.get(id).getString("nickName"),
						"remark", remark(me, id), "followChannel", follow(me, id).getInteger("followChannel")));
			}
			return groups;
		}
		case "Personal/getUserFans": {
			Long other = optLong(p, "otherUserId");
			if (other == null) {
				user(me).put("newFans", 0);
			}
			return fansJson(base, me, fansOf(other != null ? other : me), optLong(p, "recordId"));
		}
		case "Personal/getOnePageFollowUserOther":
			return fansJson(base, me, followsOf(lng(p, "otherUserId")), optLong(p, "recordId"));
		case "Personal/getUserContacts": {
			boolean isMobile = !s(p, "isMobile").equals("false");
			JSONArray list = s(p, "contactsStr").isEmpty() ? new JSONArray() : JSON.parseArray(s(p, "contactsStr"));
			(isMobile ? phoneContacts : weiboContacts).put(me, list);
			return matchContacts(base, me, isMobile);
		}

		// ---------------- 发布、相册
		case "Publish/publish": {
			JSONObject q = JSON.parseObject(s(p, "photoSetStr"));
			JSONArray descs = s(p, "imageDescStr").isEmpty() ? new JSONArray() : JSON.parseArray(s(p, "imageDescStr"));
			List<String> names = new ArrayList<String>(parts.keySet());
			Collections.sort(names, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
					return Integer.compare(x.isEmpty() ? -1 : Integer.parseInt(x), y.isEmpty() ? -1 : Integer.parseInt(y));
				}
			});
			if (names.isEmpty()) {
				throw new Fail("请选择照片");
			}
			List<Long> invited = ids(s(p, "invitedUserIdStr"));
			invited.remove((Long) me);
			if (invited.size() > 20) {
				throw new Fail("最多邀请20人");
			}
			long id = next("set");
			String label = q.getString("label") == null || q.getString("label").trim().isEmpty() ? null : q.getString("label").trim();
			sets.put(id, obj("id", id, "createUserId", me, "photoSetType", q.getIntValue("photoSetType") == 0 ? 1 : q.getIntValue("photoSetType"),
					"label", label, "addAuthority", q.getIntValue("addAuthority") == 0 ? 1 : q.getIntValue("addAuthority"), "visibleAuthority", 1,
					"createDate", now, "longitude", dbl(p, "longitude"), "latitude", dbl(p, "latitude"), "uploadLocation", s(p, "uploadLocation"),
					"invited", new JSONArray(new ArrayList<Object>(invited))));
			JSONArray info = new JSONArray(), urls = new JSONArray();
			for (int n = 0; n < names.size(); n++) {
				JSONObject i = obj("id", next("image"), "photoSetId", id, "userId", me, "key", store("photo", parts.get(names.get(n))), "imageDesc",
						n < descs.size() ? descs.getJSONObject(n).getString("imageDesc") : "", "uploadDate", now + n, "uploaded", true);
				images.put(i.getLongValue("id"), i);
				info.add(obj("id", i.getLongValue("id"), "uploadDate", i.getLongValue("uploadDate")));
				urls.add(url(base, i.getString("key")));
			}
			for (Long inv : invited) {
				user(inv);
				long iid = next("image");
				images.put(iid, obj("id", iid, "photoSetId", id, "userId", inv, "uploaded", false));
			}
			homepageNews(me, invited);
			return obj("photoSetId", id, "imageInfo", info, "imageUrl", urls);
		}
		case "Homepage/canAdd": {
			JSONObject set = set(lng(p, "photoSetId"));
			if (lng(p, "createUserId") != set.getLongValue("createUserId")) {
				throw new Fail("参数错误: createUserId");
			}
			return cannotAdd(set, me) == null;
		}
		case "Homepage/addImage": {
			JSONObject set = set(lng(p, "photoSetId"));
			String why = cannotAdd(set, me);
			if (why != null) {
				throw new Fail(why);
			}
			if (parts.isEmpty()) {
				throw new Fail("请选择照片");
			}
			JSONObject q = s(p, "imageStr").isEmpty() ? new JSONObject() : JSON.parseObject(s(p, "imageStr"));
			JSONObject i = null;
			for (JSONObject x : imagesOf(set.getLongValue("id"))) {
				if (!x.getBooleanValue("uploaded") && x.getLongValue("userId") == me && (i == null || x.getLongValue("id") < i.getLongValue("id"))) {
					i = x;
				}
			}
			if (i == null) {
				i = obj("id", next("image"), "photoSetId", set.getLongValue("id"), "userId", me);
				images.put(i.getLongValue("id"), i);
			}
			i.put("key", store("photo", parts.containsKey("data") ? parts.get("data") : parts.values().iterator().next()));
			i.put("imageDesc", q.getString("imageDesc"));
			i.put("uploadDate", now);
			i.put("uploaded", true);
			homepageNews(me, new ArrayList<Long>());
			return obj("imageUrl", url(base, i.getString("key")), "imageId", i.getLongValue("id"), "uploadDate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
		}
		case "Homepage/deleteImage": {
			JSONObject set = set(lng(p, "photoSetId"));
			long creator = set.getLongValue("createUserId");
			List<JSONObject> del = new ArrayList<JSONObject>();
			for (Long iid : ids(s(p, "imageIdStr"))) {
				JSONObject i = images.get(iid);
				if (i == null || i.getLongValue("photoSetId") != set.getLongValue("id")) {
					throw new Fail("照片不存在");
				}
				if (me != creator && i.getLongValue("userId") != me) {
					throw new Fail("只能删除自己的照片");
				}
				del.add(i);
			}
			int creatorLeft = uploadedCount(set.getLongValue("id"), creator);
			for (JSONObject i : del) {
				if (i.getBooleanValue("uploaded") && i.getLongValue("userId") == creator) {
					creatorLeft--;
				}
			}
			if (creatorLeft < 1) {
				throw new Fail("相册至少要保留一张自己的照片");
			}
			for (JSONObject i : del) {
				deleteImageRow(i);
			}
			return null;
		}
		case "Homepage/deletePhotoSet": {
			JSONObject set = set(lng(p, "photoSetId"));
			if (set.getLongValue("createUserId") != me) {
				throw new Fail("只有创建人才能删除相册");
			}
			long id = set.getLongValue("id");
			for (JSONObject i : imagesOf(id)) {
				deleteImageRow(i);
			}
			for (JSONObject c : commentsOf(id)) {
				comments.remove(c.getLongValue("id"));
			}
			for (Long nid : new ArrayList<Long>(notices.keySet())) {
				if (notices.get(nid).getLongValue("photoSetId") == id) {
					notices.remove(nid);
				}
			}
			sets.remove(id);
			return null;
		}
		case "Homepage/getOnePhotoSet":
			return pager(base, me, set(lng(p, "photoSetId")));
		case "Homepage/getInitialPhotoSet":
			user(me).put("homepage", false);
			return pagers(base, me, page(feed(me), FEED_PAGE));
		case "Homepage/getOnePagePhotoSet": {
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (JSONObject s : feed(me)) {
				if (s.getLongValue("id") < lng(p, "recordId")) {
					r.add(s);
				}
			}
			return pagers(base, me, page(r, FEED_PAGE));
		}
		case "Homepage/getNewPhotoSet":
		case "Homepage/getCommentAndPraiseInfo": {
			List<Long> cached = ids(s(p, "photoSetIdStr"));
			JSONArray remove = new JSONArray(), old = new JSONArray(), fresh = new JSONArray();
			for (Long id : cached) {
				if (!sets.containsKey(id)) {
					remove.add(id);
					continue;
				}
				JSONObject full = pager(base, me, sets.get(id));
				JSONArray il = new JSONArray();
				for (JSONObject i : imagesOf(id)) {
					il.add(obj("id", i.getLongValue("id"), "photoSetId", id, "praiseCount", praiseCount(i.getLongValue("id"))));
				}
				old.add(obj("id", id, "commentCount", full.get("commentCount"), "commentList", full.get("commentList"), "imageList", il));
			}
			JSONObject d = obj("remove", remove, "old", old);
			if (path.equals("Homepage/getNewPhotoSet")) {
				for (JSONObject s : page(feed(me), FEED_PAGE)) {
					if (!cached.contains(s.getLongValue("id"))) {
						fresh.add(pager(base, me, s));
					}
				}
				d.put("newPhotoSet", fresh);
				user(me).put("homepage", false);
			}
			return d;
		}
		case "Homepage/praiseImage":
		case "Homepage/cancelPraise": {
			JSONObject i = images.get(lng(p, "imageId"));
			if (i == null || !i.getBooleanValue("uploaded")) {
				throw new Fail("照片不存在");
			}
			Set<Long> ps = praises.get(i.getLongValue("id"));
			if (ps == null) {
				praises.put(i.getLongValue("id"), ps = new LinkedHashSet<Long>());
			}
			if (path.equals("Homepage/praiseImage") ? !ps.add(me) : !ps.remove(me)) {
				throw new Fail(path.equals("Homepage/praiseImage") ? "已经赞过了" : "还没有赞过");
			}
			return null;
		}
		case "Homepage/getPraise": {
			JSONArray r = new JSONArray();
			Set<Long> ps = praises.get(lng(p, "imageId"));
			if (ps != null) {
				for (Long uid : ps) {
					if (users.containsKey(uid)) {
						r.add(obj("userId", uid, "headImageUrl", head(base, uid), "nickName", users.get(uid).getString("nickName"), "remark", remark(me, uid)));
					}
				}
			}
			return r;
		}
		case "Homepage/report": {
			List<Long> imgs = ids(s(p, "imageIdStr")), reported = ids(s(p, "reportedUserIdStr"));
			if (imgs.isEmpty()) {
				throw new Fail("请选择要举报的照片");
			}
			for (int n = 0; n < imgs.size(); n++) {
				JSONObject r = obj("userId", me, "photoSetId", lng(p, "photoSetId"), "imageId", imgs.get(n), "reportedUserId",
						n < reported.size() ? reported.get(n) : null, "createDate", now);
				reports.add(r);
				System.out.println("[举报] " + r);
			}
			return null;
		}
		case "Homepage/getImageCountOfTopic": {
			String topic = dd(s(p, "topic")).trim();
			int n = 0;
			if (!topic.isEmpty()) {
				for (JSONObject s : sets.values()) {
					if (topic.equals(s.getString("label"))) {
						n += uploadedCount(s.getLongValue("id"), null);
					}
				}
			}
			return n;
		}

		// ---------------- 评论
		case "Homepage/getComment": {
			set(lng(p, "photoSetId"));
			JSONArray r = new JSONArray();
			for (JSONObject c : commentsOf(lng(p, "photoSetId"))) {
				r.add(commentJson(base, me, c));
			}
			return r;
		}
		case "Homepage/addComment": {
			JSONObject set = set(lng(p, "photoSetId"));
			String content = s(p, "content");
			if (content.isEmpty()) {
				throw new Fail("评论内容不能为空");
			}
			List<Long> at = ids(s(p, "atUserIds"));
			at.retainAll(users.keySet());
			JSONObject c = obj("id", next("comment"), "photoSetId", set.getLongValue("id"), "userId", me, "content", content, "replyUserId",
					lng(p, "replyUserId") == 0 ? null : lng(p, "replyUserId"), "atUserIds", new JSONArray(new ArrayList<Object>(new LinkedHashSet<Long>(at))),
					"createDate", now);
			comments.put(c.getLongValue("id"), c);
			JSONObject cv = cover(set.getLongValue("id"));
			String key = cv == null ? null : cv.getString("key");
			long cid = c.getLongValue("id");
			addNotice(set.getLongValue("createUserId"), me, 5, set.getLongValue("id"), 0, key, cid, content);
			if (c.getLong("replyUserId") != null) {
				addNotice(c.getLongValue("replyUserId"), me, 6, set.getLongValue("id"), 0, key, cid, content);
			}
			for (Object a : c.getJSONArray("atUserIds")) {
				addNotice(((Number) a).longValue(), me, 7, set.getLongValue("id"), 0, key, cid, content);
			}
			return commentJson(base, me, c);
		}
		case "Homepage/deleteComment": {
			JSONObject c = comments.get(lng(p, "commentId"));
			if (c == null || c.getLongValue("userId") != me) {
				throw new Fail("只能删除自己的评论");
			}
			comments.remove(c.getLongValue("id"));
			for (Long nid : new ArrayList<Long>(notices.keySet())) {
				if (notices.get(nid).getLongValue("commentId") == c.getLongValue("id")) {
					notices.remove(nid);
				}
			}
			return null;
		}

		// ---------------- 发现
		case "Discovery/getHotestPhotoSet": {
			List<JSONObject> list = allSets();
			final Map<Long, Integer> hot = new HashMap<Long, Integer>();
			for (JSONObject s : list) {
				hot.put(s.getLongValue("id"), setPraiseCount(s.getLongValue("id")) + commentsOf(s.getLongValue("id")).size());
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					int c = Integer.compare(hot.get(b.getLongValue("id")), hot.get(a.getLongValue("id")));
					return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
				}
			});
			int from = (int) Math.max(0, (lng(p, "page") - 1) * FEED_PAGE);
			return pagers(base, me, from >= list.size() ? new ArrayList<JSONObject>() : page(list.subList(from, list.size()), FEED_PAGE));
		}
		case "Discovery/getNewestPhotoSet": {
			Long record = optLong(p, "recordId");
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (JSONObject s : allSets()) {
				if (record == null || s.getLongValue("id") < record) {
					r.add(s);
				}
			}
			return pagers(base, me, page(r, FEED_PAGE));
		}
		case "Discovery/getNearbyPhotoSet": {
			Double lon = dbl(p, "longitude"), lat = dbl(p, "latitude");
			if (lon == null || lat == null) {
				throw new Fail("无法获取位置");
			}
			user(me).put("longitude", lon);
			user(me).put("latitude", lat);
			return nearby(base, me, new HashSet<Long>());
		}
		case "Discovery/getNextPageNearbyPhotoSet":
			return nearby(base, me, new HashSet<Long>(ids(s(p, "photoSetIdStr"))));
		case "Discovery/search": {
			String kw = keyword(p);
			JSONObject d = new JSONObject();
			List<String> t = kw.isEmpty() ? new ArrayList<String>() : topics(kw);
			d.put("topic", new JSONArray(new ArrayList<Object>(t.subList(0, Math.min(3, t.size())))));
			JSONArray us = new JSONArray();
			for (JSONObject u : usersMatching(kw)) {
				if (us.size() < 3) {
					us.add(searchUser(base, u));
				}
			}
			d.put("user", us);
			return d;
		}
		case "Discovery/getNextPageSearchedUser": {
			Long last = optLong(p, "lastUserId");
			JSONArray r = new JSONArray();
			boolean after = last == null;
			for (JSONObject u : usersMatching(keyword(p))) {
				if (after && r.size() < LIST_PAGE) {
					r.add(searchUser(base, u));
				}
				after |= last != null && u.getLongValue("id") == last;
			}
			return r;
		}
		case "Discovery/getOnePageSearchedTopic": {
			String kw = keyword(p);
			List<String> t = kw.isEmpty() ? new ArrayList<String>() : topics(kw);
			int from = (int) Math.max(0, (Math.max(1, lng(p, "page")) - 1) * LIST_PAGE);
			return new JSONArray(new ArrayList<Object>(from >= t.size() ? new ArrayList<String>() : t.subList(from, Math.min(t.size(), from + LIST_PAGE))));
		}
		case "Discovery/getOnePageSearchedPhotoSet": {
			String kw = keyword(p);
			Long last = optLong(p, "lastPhotoSetId");
			JSONArray r = new JSONArray();
			for (JSONObject s : allSets()) {
				if (kw.equals(s.getString("label")) && (last == null || s.getLongValue("id") < last) && r.size() < LIST_PAGE) {
					long c = s.getLongValue("createUserId");
					r.add(obj("id", s.getLongValue("id"), "imageUrl", url(base, cover(s.getLongValue("id")).getString("key")), "headImageUrl",
							head(base, c), "createDate", s.getLongValue("createDate"), "nickName", user(c).getString("nickName"), "remark", remark(me, c)));
				}
			}
			return r;
		}

		// ---------------- 通知、私信
		case "Push/push": {
			int type = (int) lng(p, "type");
			Set<Long> to = new LinkedHashSet<Long>(ids(s(p, "receiveUserId")));
			to.addAll(ids(s(p, "affectedUserIdStr")));
			to.remove(me);
			String key = s(p, "imageKey").isEmpty() ? null : s(p, "imageKey");
			String content = type == 10 ? dd(s(p, "commentContent")) : s(p, "commentContent");
			for (Long id : to) {
				if (!users.containsKey(id)) {
					continue;
				}
				if (type >= 1 && type <= 7) {
					addNotice(id, me, type, lng(p, "photoSetId"), lng(p, "imageId"), key, lng(p, "commentId"), content);
				} else if (type == 9) {
					users.get(id).put("homepage", true);
					getui(id, "{\"system\":1,\"displayType\":1}");
				} else if (type == 10) {
					getui(id, obj("system", 3, "displayType", 2, "noticeType", 10, "messageContent",
							obj("content", content, "otherUserId", me).toJSONString()).toJSONString());
				}
			}
			return null;
		}
		case "Push/getPushInfo": {
			JSONObject u = user(me);
			int nc = 0, mc = 0;
			for (JSONObject n : notices.values()) {
				if (n.getLongValue("receiveUserId") == me && !n.getBooleanValue("readed")) {
					nc++;
				}
			}
			for (JSONObject c : convs.values()) {
				mc += c.getIntValue("unread" + me);
			}
			return obj("noticeCount", nc, "messageCount", mc, "homepage", u.getBooleanValue("homepage"), "isValid", u.getBooleanValue("isValid"),
					"fansCount", u.getIntValue("newFans"));
		}
		case "Push/autoFollow": {
			JSONArray r = matchContacts(base, me, true);
			r.addAll(matchContacts(base, me, false));
			for (Object x : r) {
				JSONObject c = (JSONObject) x;
				if (follow(me, c.getLongValue("userId")) == null) {
					addFollow(me, c.getLongValue("userId"), c.getString("contactName"), c.getInteger("channel"));
					addNotice(c.getLongValue("userId"), me, 1, 0, 0, null, 0, null);
				}
			}
			return null;
		}
		case "Push/pushReport":
			return null;
		case "Notice/getNewNotice":
		case "Notice/getNotice": {
			boolean fresh = path.equals("Notice/getNewNotice");
			boolean cached = s(p, "cached").equals("true");
			Long record = optLong(p, "recordId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject n : notices.values()) {
				if (n.getLongValue("receiveUserId") == me && (fresh ? !cached || !n.getBooleanValue("delivered") : record == null || n.getLongValue("id") < record)) {
					list.add(n);
				}
			}
			Collections.reverse(list);
			JSONArray r = new JSONArray();
			for (JSONObject n : fresh && cached ? list : page(list, LIST_PAGE)) {
				r.add(noticeJson(base, n));
				n.put("readed", true);
				n.put("delivered", true);
			}
			if (fresh) {
				for (JSONObject n : notices.values()) {
					if (n.getLongValue("receiveUserId") == me) {
						n.put("readed", true);
					}
				}
			}
			return r;
		}
		case "Notice/deleteNotice": {
			JSONObject n = notices.get(lng(p, "recordId"));
			if (n == null || n.getLongValue("receiveUserId") != me) {
				throw new Fail("通知不存在");
			}
			notices.remove(n.getLongValue("id"));
			return null;
		}
		case "Notice/getMessageId":
			if (lng(p, "receiveUserId") == me) {
				throw new Fail("不能给自己发私信");
			}
			return conv(me, lng(p, "receiveUserId")).getLongValue("id");
		case "Notice/sendMessage": {
			long to = lng(p, "receiveUserId");
			JSONObject c = convs.get(lng(p, "messageId"));
			if (c == null) {
				c = conv(me, to);
			}
			if (to == me || !(c.getLongValue("a") == me && c.getLongValue("b") == to || c.getLongValue("b") == me && c.getLongValue("a") == to)) {
				throw new Fail("会话不存在");
			}
			String content = dd(s(p, "content"));
			if (content.isEmpty()) {
				throw new Fail("不能发送空消息");
			}
			JSONObject m = obj("id", next("message"), "messageId", c.getLongValue("id"), "sendUserId", me, "receiveUserId", to, "content", content,
					"createDate", now);
			messages.put(m.getLongValue("id"), m);
			c.put("content", content);
			c.put("createDate", now);
			c.put("unread" + to, c.getIntValue("unread" + to) + 1);
			return null;
		}
		case "Notice/getOnePagePrivateMessage": {
			Long before = optLong(p, "createDate");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : convs.values()) {
				if ((c.getLongValue("a") == me || c.getLongValue("b") == me) && c.getLong("createDate") != null
						&& (before == null || c.getLongValue("createDate") < before)) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.getLongValue("createDate"), a.getLongValue("createDate"));
				}
			});
			JSONArray r = new JSONArray();
			for (JSONObject c : page(list, LIST_PAGE)) {
				r.add(convJson(base, me, c));
			}
			return r;
		}
		case "Notice/getOnePagePrivateMessageContent": {
			JSONObject c = convs.get(lng(p, "messageId"));
			if (c == null || (c.getLongValue("a") != me && c.getLongValue("b") != me)) {
				throw new Fail("会话不存在");
			}
			Long before = optLong(p, "contentId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : messages.values()) {
				if (m.getLongValue("messageId") == c.getLongValue("id") && (before == null || m.getLongValue("id") < before)) {
					list.add(m);
				}
			}
			Collections.reverse(list);
			c.put("unread" + me, 0);
			JSONArray r = new JSONArray();
			for (JSONObject m : page(list, LIST_PAGE)) {
				r.add(obj("id", m.get("id"), "content", m.get("content"), "createDate", m.get("createDate"), "sendUserId", m.get("sendUserId"),
						"receiveUserId", m.get("receiveUserId")));
			}
			return r;
		}
		default:
			throw new Fail("接口不存在: " + path);
		}
	}

	/** S15 ExtInfoBean */
	private static JSONObject extInfo(JSONObject u) {
		return obj("receiveNotice", u.getBooleanValue("receiveNotice"), "autoFollow", u.getBooleanValue("autoFollow"), "locationService",
				u.getBooleanValue("locationService"));
	}
}
