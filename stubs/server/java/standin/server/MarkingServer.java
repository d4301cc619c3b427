// Stand-in for the marking service (HttpDefaultUrl's endpoints) and the SMS gateway (NoHttpRequest.HUYI_CODE_URL),
// which cannot be reached here. One small HTTP server on 127.0.0.1 (JDK HttpServer + Gson) that computes every
// answer from its data file (marking-data.json on the class path, else stubs/server/data/) and from the requests,
// keeping what happens in memory while it runs. Answers use the field names of the app's beans.
//
// Data file: version (newest app version; callers below forceBelow must update, below usableFrom cannot go on),
// subjects, schools, teachers (readType / subjectIds / filters / blacklist are "|"-joined ids), papers (big items
// with small items; structType 2-5 are objective items, marked by the service itself) and tasks. A task with
// marks ("|"-joined doResult per small item: 1 right, 2 half, 3 wrong) is finished by its teacherId, daysAgo days
// ago at time (today's times are squeezed into the part of today already gone); one with only a teacherId is
// taken and not finished; any other task waits.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MarkingServer {

	static class Data {
		Version version;
		List<Subject> subjects;
		List<School> schools;
		List<Teacher> teachers;
		Map<String, Paper> papers;
		List<Task> tasks;
	}

	static class Version {
		String versionCode, versionName, content, file, forceBelow, usableFrom;
		int updatetype;
	}

	static class Subject {
		String subjectId, subjectName;
	}

	static class School {
		String schoolId, schoolName;
	}

	static class Teacher {
		String teacherId, phone, password, username, gender, remark;
		String readType, readTypeFilter, subjectIds, subjectIdFilter, blacklist;
		int isRecvNotif;
	}

	static class Paper {
		String subjectId;
		List<String> imgs;
		List<Big> bigItems;
	}

	static class Big {
		int bigItemId;
		String bigItemTitle;
		List<Small> smallItems;
	}

	static class Small {
		int itemId, structType;
		String itemDetail, rightAnswer, userAnswer;
		Area answerArea;
	}

	static class Area {
		int index;
		double x, y, width, height;
	}

	static class Task {
		int taskId, daysAgo;
		long costTime; // 秒
		String paper, readType, schoolId, teacherId, time, marks, taskTextComment;
		List<String> itemTextComments;
		transient boolean done;
		transient long completeTime; // 秒
		transient int[] doResult;
		transient String[] textComment, audioComment;
		transient long[] audioDuration;
		transient String taskAudioComment;
		transient long taskAudioDuration;
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final ZoneId ZONE = ZoneId.systemDefault();

	private final HttpServer http;
	private final String base;
	private Data data;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<String> sms = new ArrayList<>();
	private boolean echo;

	private MarkingServer(HttpServer http) throws IOException {
		this.http = http;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		reset();
		http.createContext("/", this::handle);
	}

	/** 在 127.0.0.1 上启动；port 为 0 时用任一空闲端口 */
	public static MarkingServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		MarkingServer server = new MarkingServer(http);
		http.start();
		return server;
	}

	public String baseUrl() {
		return base;
	}

	public String smsUrl() {
		return base + "webservice/sms.php?method=Submit";
	}

	/** 重新读入数据文件：一切回到初始状态 */
	public synchronized void reset() {
		try {
			data = GSON.fromJson(new String(dataFile("marking-data.json"), StandardCharsets.UTF_8), Data.class);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("marking-data.json not found", e);
		}
		LocalDate today = LocalDate.now(ZONE);
		long startToday = today.atStartOfDay(ZONE).toEpochSecond();
		long gone = Instant.now().getEpochSecond() - startToday;
		for (Task k : data.tasks) {
			int n = smalls(k).size();
			k.doResult = new int[n];
			k.textComment = new String[n];
			k.audioComment = new String[n];
			k.audioDuration = new long[n];
			for (int i = 0; i < n; i++) {
				Small s = smalls(k).get(i);
				// 客观题由服务判分，其余待老师批阅
				k.doResult[i] = s.structType >= 2 && s.structType <= 5 ? (s.userAnswer.equals(s.rightAnswer) ? 1 : 3) : 0;
				if (k.itemTextComments != null && i < k.itemTextComments.size() && !k.itemTextComments.get(i).isEmpty()) {
					k.textComment[i] = k.itemTextComments.get(i);
				}
			}
			if (k.marks != null) {
				String[] m = k.marks.split("\\|");
				for (int i = 0; i < n; i++) {
					k.doResult[i] = Integer.parseInt(m[i]);
				}
				k.done = true;
				int sec = LocalTime.parse(k.time).toSecondOfDay();
				k.completeTime = k.daysAgo == 0 ? startToday + sec * gone / 86400
						: LocalDateTime.of(today.minusDays(k.daysAgo), LocalTime.ofSecondOfDay(sec)).atZone(ZONE).toEpochSecond();
			}
		}
		uploads.clear();
		sms.clear();
	}

	/** 已“发出”的短信（手机号 + 内容），最新的在最后 */
	public synchronized List<String> smsLog() {
		return new ArrayList<>(sms);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MarkingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		server.echo = true;
		System.out.println("批阅服务替身已启动: " + server.baseUrl());
		System.out.println("应用的设置: -Dpiyue.server=" + server.baseUrl() + " -Dpiyue.sms=" + server.smsUrl());
		for (Teacher t : server.data.teachers) {
			System.out.println("教师 " + t.username + ": " + t.phone + " / " + t.password);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static byte[] dataFile(String name) throws IOException {
		if (name.contains("..")) {
			return null;
		}
		InputStream in = MarkingServer.class.getClassLoader().getResourceAsStream(name);
		if (in != null) {
			return readAll(in);
		}
		Path f = Paths.get("stubs/server/data", name);
		return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			// 地址里的 IP + "/piyue/..." 会出现双斜杠：连续的斜杠当作一个
			String raw = ex.getRequestURI().toString();
			String path = (raw.indexOf('?') < 0 ? raw : raw.substring(0, raw.indexOf('?'))).replaceAll("/+", "/");
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			Object reply;
			synchronized (this) {
				reply = route(path, p, files);
			}
			if (reply instanceof String) {
				type = "text/xml; charset=utf-8";
				out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
				out = (byte[]) reply;
			} else if (reply == null) {
				status = 404;
				out = GSON.toJson(fail("没有这个接口: " + path)).getBytes(StandardCharsets.UTF_8);
			} else {
				out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 500;
			out = GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** multipart/form-data：有 filename 的部分进 files，其余进 p */
	private static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, delim, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2); // 去掉分隔前的 \r\n
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, content);
					p.put(name + ".filename", filename);
				} else {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 4;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- 接口

	private Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
		if (path.equals("/webservice/sms.php")) {
			return sendSms(p.get("mobile"), p.get("content"));
		}
		if (path.startsWith("/img/") || path.startsWith("/apk/")) {
			try {
				return dataFile(path.substring(1));
			} catch (IOException e) {
				return null;
			}
		}
		if (path.startsWith("/files/")) {
			return uploads.get(path.substring(7));
		}
		if (path.equals("/public/upfile")) {
			return upload(files.get("file"), p.get("file.filename"));
		}
		if (path.equals("/piyue/checkupdate/index")) {
			return checkUpdate(p.get("versionName"));
		}
		if (path.equals("/piyue/login/index")) {
			Teacher t = byPhone(p.get("account"));
			return t != null && t.password.equals(p.get("password")) ? loginInfo(t) : fail("手机号或密码错误");
		}
		if (path.equals("/piyue/login/mobile-check")) {
			return byPhone(p.get("account")) != null ? ok() : fail("该手机号未注册为阅卷老师");
		}
		if (path.equals("/piyue/login/reset-password")) {
			Teacher t = byPhone(p.get("account"));
			if (t == null) {
				return fail("该手机号未注册为阅卷老师");
			}
			if (p.get("newpwd") == null || p.get("newpwd").isEmpty()) {
				return fail("新密码不能为空");
			}
			t.password = p.get("newpwd");
			return ok();
		}
		if (!path.startsWith("/piyue/")) {
			return null;
		}
		Teacher t = byId(p.get("teacherId"));
		if (t == null) {
			return fail("教师信息不存在，请重新登录");
		}
		switch (path.substring(7)) {
			case "logout":
				return ok();
			case "marking/home": {
				Map<String, Object> m = ok();
				m.put("isRecvNotif", t.isRecvNotif);
				m.put("markingTaskCount", String.valueOf(waitingCount(t)));
				return m;
			}
			case "marking/on-notification":
				if (!"0".equals(p.get("on")) && !"1".equals(p.get("on"))) {
					return fail("参数错误");
				}
				t.isRecvNotif = Integer.parseInt(p.get("on"));
				return ok();
			case "marking/source-control":
				t.readTypeFilter = nz(p.get("readType"));
				t.subjectIdFilter = nz(p.get("subjectId"));
				return countReply(t);
			case "marking/school-control":
				t.blacklist = nz(p.get("schoolId"));
				return countReply(t);
			case "marking/school-search":
				return schoolSearch(nz(p.get("key")));
			case "marking/task":
				return task(t, p.get("requestType"), p.get("taskId"));
			case "marking/giveup-task": {
				Task k = taskById(p.get("taskId"));
				if (k == null || k.done || !t.teacherId.equals(k.teacherId)) {
					return fail("没有可放弃的任务");
				}
				k.teacherId = null;
				return ok();
			}
			case "marking/submit-task":
				return submit(t, p);
			case "marking/task-subjects": {
				TreeSet<String> ids = new TreeSet<>();
				for (Task k : finished(t)) {
					ids.add(paper(k).subjectId);
				}
				List<Subject> list = new ArrayList<>();
				for (String id : ids) {
					list.add(subject(id));
				}
				Map<String, Object> m = ok();
				m.put("subjectItems", list);
				return m;
			}
			case "marking/history-months": {
				List<String> months = new ArrayList<>();
				for (Task k : finished(t)) {
					String ym = date(k).format(DateTimeFormatter.ofPattern("yyyyMM"));
					if (!months.contains(ym)) {
						months.add(ym);
					}
				}
				Map<String, Object> m = ok();
				m.put("monthItems", months);
				return m;
			}
			case "marking/history-tasks":
				return historyTasks(t, p);
			case "marking/history-search": {
				String key = nz(p.get("key"));
				List<Task> found = new ArrayList<>();
				for (Task k : finished(t)) {
					String id = String.valueOf(k.taskId);
					if (subject(paper(k).subjectId).subjectName.contains(key) || id.contains(key)
							|| String.format("%10s", id).replace(' ', '0').contains(key)) {
						found.add(k);
					}
				}
				List<Task> page = page(found, p);
				List<Map<String, Object>> items = new ArrayList<>();
				for (Task k : page) {
					items.add(historyItem(k));
				}
				Map<String, Object> m = ok();
				m.put("hasMore", hasMore(found, page));
				m.put("taskItems", items);
				return m;
			}
			default:
				return null;
		}
	}

	/**
	 * Unlike the real SMS gateway, which delivers the text to the phone, this only checks the
	 * number and the content, keeps them in an in-memory log, prints them as well when echo is
	 * set, and replies with code 2 on success.
	 */
	private String sendSms(String mobile, String content) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return smsXml(406, "手机号码格式不正确", 0);
		}
		if (content == null || content.isEmpty()) {
			return smsXml(407, "短信内容不能为空", 0);
		}
		sms.add(mobile + " " + content);
		if (echo) {
			System.out.println("短信 -> " + mobile + ": " + content);
		}
		return smsXml(2, "提交成功", sms.size());
	}

	private static String smsXml(int code, String msg, int id) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SubmitResult><code>" + code + "</code><msg>" + msg
				+ "</msg><smsid>" + id + "</smsid></SubmitResult>";
	}

	private Object upload(byte[] file, String filename) {
		if (file == null) {
			return fail("没有收到文件");
		}
		String name = (uploads.size() + 1) + "-" + (filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_"));
		uploads.put(name, file);
		Map<String, Object> m = ok();
		m.put("fileUrl", base + "files/" + name);
		return m;
	}

	private Object checkUpdate(String caller) {
		Version v = data.version;
		String mine = caller == null || caller.isEmpty() ? "0" : caller;
		boolean newer = compareVersions(mine, v.versionName) < 0;
		Map<String, Object> m = ok();
		m.put("versionCode", v.versionCode);
		m.put("versionName", v.versionName);
		m.put("content", v.content);
		m.put("updateUrl", base + v.file);
		m.put("isUpdate", newer);
		m.put("updatetype", newer && compareVersions(mine, v.forceBelow) < 0 ? 1 : v.updatetype);
		m.put("updateUsable", compareVersions(mine, v.usableFrom) < 0 ? 0 : 1);
		return m;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
					i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private Map<String, Object> loginInfo(Teacher t) {
		Map<String, Object> m = ok();
		m.put("teacherId", t.teacherId);
		m.put("phone", t.phone);
		m.put("username", t.username);
		m.put("gender", t.gender);
		m.put("remark", t.remark);
		m.put("readType", t.readType);
		m.put("readTypeFilter", t.readTypeFilter);
		m.put("readNum", String.valueOf(t.readType.split("\\|").length));
		m.put("subjectIdFilter", t.subjectIdFilter);
		List<Subject> subjects = new ArrayList<>();
		for (String id : t.subjectIds.split("\\|")) {
			subjects.add(subject(id));
		}
		m.put("subjectItems", subjects);
		List<School> black = new ArrayList<>();
		for (School s : data.schools) {
			if (in(t.blacklist, s.schoolId)) {
				black.add(s);
			}
		}
		m.put("schoolItems", black);
		return m;
	}

	private Object schoolSearch(String key) {
		List<School> found = new ArrayList<>();
		for (School s : data.schools) {
			if (s.schoolName.contains(key)) {
				found.add(s);
			}
		}
		Map<String, Object> m = ok();
		m.put("isMore", found.size() > 10 ? 1 : 0);
		m.put("schoolItems", found.subList(0, Math.min(10, found.size())));
		return m;
	}

	/** requestType 1：本人领走未完成的任务；2：同上，没有就领下一个待批任务；3：本人已完成的 taskId 任务 */
	private Object task(Teacher t, String requestType, String taskId) {
		if ("3".equals(requestType)) {
			Task k = taskById(taskId);
			return k != null && k.done && t.teacherId.equals(k.teacherId) ? markTask(k) : fail("没有找到这个已批阅的任务");
		}
		if (!"1".equals(requestType) && !"2".equals(requestType)) {
			return fail("参数错误");
		}
		for (Task k : data.tasks) {
			if (!k.done && t.teacherId.equals(k.teacherId)) {
				return markTask(k);
			}
		}
		if ("1".equals(requestType)) {
			return fail("暂无未完成的任务");
		}
		for (Task k : data.tasks) {
			if (passes(t, k)) {
				k.teacherId = t.teacherId;
				return markTask(k);
			}
		}
		return fail("暂无可批阅的任务");
	}

	private Map<String, Object> markTask(Task k) {
		Paper paper = paper(k);
		Map<String, Object> m = ok();
		m.put("taskId", k.taskId);
		m.put("costTime", k.done ? k.costTime * 1000 : 0);
		m.put("taskTextComment", k.taskTextComment);
		m.put("taskAudioComment", k.taskAudioComment);
		m.put("taskAudioDuration", k.taskAudioDuration);
		List<String> imgs = new ArrayList<>();
		for (String img : paper.imgs) {
			imgs.add(base + img);
		}
		m.put("answerImgs", imgs);
		m.put("subjectName", subject(paper.subjectId).subjectName);
		List<Map<String, Object>> bigs = new ArrayList<>();
		int i = 0;
		int hasArea = 0;
		for (Big b : paper.bigItems) {
			List<Map<String, Object>> smalls = new ArrayList<>();
			for (int j = 0; j < b.smallItems.size(); j++, i++) {
				Small s = b.smallItems.get(j);
				Map<String, Object> sm = new LinkedHashMap<>();
				sm.put("itemId", s.itemId);
				sm.put("itemSeq", i + 1);
				sm.put("inBigTopicPosition", j);
				sm.put("itemDetail", s.itemDetail);
				sm.put("rightAnswer", s.rightAnswer);
				sm.put("userAnswer", s.userAnswer);
				sm.put("structType", s.structType);
				sm.put("doResult", k.doResult[i]);
				sm.put("textComment", k.textComment[i]);
				sm.put("audioComment", k.audioComment[i]);
				sm.put("audioDuration", k.audioDuration[i]);
				if (s.answerArea != null) {
					sm.put("answerArea", s.answerArea);
					hasArea = 1;
				}
				smalls.add(sm);
			}
			Map<String, Object> bm = new LinkedHashMap<>();
			bm.put("bigItemId", b.bigItemId);
			bm.put("bigItemTitle", b.bigItemTitle);
			bm.put("smallItemList", smalls);
			bigs.add(bm);
		}
		m.put("hasAnswerArea", hasArea);
		m.put("bigItemList", bigs);
		return m;
	}

	/** 提交新任务的批阅结果，或修改本人已完成的任务（修改时完成时间与用时不变） */
	private Object submit(Teacher t, Map<String, String> p) {
		Task k = taskById(p.get("taskId"));
		if (k == null || !t.teacherId.equals(k.teacherId)) {
			return fail("任务不存在或已放弃");
		}
		JsonObject s;
		try {
			s = JsonParser.parseString(p.get("submitTask")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("提交的数据格式不对");
		}
		Map<Integer, JsonArray> byBig = new HashMap<>();
		if (s.has("bigItemList")) {
			for (JsonElement e : s.getAsJsonArray("bigItemList")) {
				byBig.put(e.getAsJsonObject().get("bigItemId").getAsInt(), e.getAsJsonObject().getAsJsonArray("smallItemList"));
			}
		}
		int n = k.doResult.length;
		int[] result = new int[n];
		String[] text = new String[n], audio = new String[n];
		long[] duration = new long[n];
		int i = 0;
		for (Big b : paper(k).bigItems) {
			JsonArray list = byBig.get(b.bigItemId);
			if (list == null || list.size() != b.smallItems.size()) {
				return fail("提交的题目与任务不符");
			}
			for (JsonElement e : list) {
				JsonObject o = e.getAsJsonObject();
				result[i] = o.has("doResult") ? o.get("doResult").getAsInt() : 0;
				if (result[i] < 1 || result[i] > 3) {
					return fail("还有小题没有批阅");
				}
				text[i] = str(o, "textComment");
				audio[i] = str(o, "audioComment");
				duration[i++] = o.has("audioDuration") ? o.get("audioDuration").getAsLong() : 0;
			}
		}
		k.doResult = result;
		k.textComment = text;
		k.audioComment = audio;
		k.audioDuration = duration;
		k.taskTextComment = str(s, "taskTextComment");
		k.taskAudioComment = str(s, "taskAudioComment");
		k.taskAudioDuration = s.has("taskAudioDuration") ? s.get("taskAudioDuration").getAsLong() : 0;
		if (!k.done) {
			long ms;
			try {
				ms = Long.parseLong(p.get("costTime"));
			} catch (NumberFormatException e) {
				ms = s.has("costTime") ? s.get("costTime").getAsLong() : 0;
			}
			k.costTime = Math.round(ms / 1000.0);
			k.completeTime = Instant.now().getEpochSecond();
			k.done = true;
		}
		return ok();
	}

	private Object historyTasks(Teacher t, Map<String, String> p) {
		LocalDate today = LocalDate.now(ZONE);
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		LocalDate from, to;
		String ymd = nz(p.get("yearMonthDay"));
		switch (nz(p.get("dateType"))) {
			case "1": case "2": case "3":
				from = today.minusDays(Integer.parseInt(p.get("dateType")) - 1);
				to = from.plusDays(1);
				break;
			case "4": case "5": case "6":
				from = monday.minusWeeks(Integer.parseInt(p.get("dateType")) - 4);
				to = from.plusWeeks(1);
				break;
			case "0":
				if (ymd.matches("\\d{8}")) {
					from = LocalDate.parse(ymd, DateTimeFormatter.BASIC_ISO_DATE);
					to = from.plusDays(1);
				} else if (ymd.matches("\\d{6}")) {
					from = LocalDate.of(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(4)), 1);
					to = from.plusMonths(1);
				} else {
					return fail("日期参数错误");
				}
				break;
			default:
				return fail("日期参数错误");
		}
		String subjectId = nz(p.get("subjectId"));
		List<Task> found = new ArrayList<>();
		for (Task k : finished(t)) {
			LocalDate d = date(k);
			if (!d.isBefore(from) && d.isBefore(to) && (subjectId.isEmpty() || subjectId.equals("0") || subjectId.equals(paper(k).subjectId))) {
				found.add(k);
			}
		}
		List<Task> page = page(found, p);
		List<Map<String, Object>> groups = new ArrayList<>();
		Map<String, Object> group = null;
		for (Task k : page) {
			String name = groupName(date(k), today);
			if (group == null || !name.equals(group.get("groupName"))) {
				List<Task> day = new ArrayList<>();
				for (Task x : found) {
					if (date(x).equals(date(k))) {
						day.add(x);
					}
				}
				group = new LinkedHashMap<>();
				group.put("groupName", name);
				group.put("tasksCount", String.valueOf(day.size()));
				group.put("averageTime", averageTime(day));
				group.put("taskItems", new ArrayList<Map<String, Object>>());
				groups.add(group);
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) group.get("taskItems");
			items.add(historyItem(k));
		}
		Map<String, Object> m = ok();
		m.put("hasMore", hasMore(found, page));
		m.put("averageTime", averageTime(found));
		m.put("tasksCount", String.valueOf(found.size()));
		m.put("taskGroups", groups);
		return m;
	}

	private static String groupName(LocalDate d, LocalDate today) {
		return d.format(DateTimeFormatter.ofPattern(d.getYear() == today.getYear() ? "M月d日" : "yyyy年M月d日"));
	}

	/** lastTime 为 "0" 时从头开始，否则接在 completeTime 为 lastTime 的那一条之后；每页 pageSize 条 */
	private static List<Task> page(List<Task> all, Map<String, String> p) {
		long last = parseLong(p.get("lastTime"), 0);
		int size = (int) parseLong(p.get("pageSize"), 20);
		List<Task> page = new ArrayList<>();
		for (Task k : all) {
			if ((last == 0 || k.completeTime < last) && page.size() < size) {
				page.add(k);
			}
		}
		return page;
	}

	private static boolean hasMore(List<Task> all, List<Task> page) {
		return !page.isEmpty() && all.indexOf(page.get(page.size() - 1)) < all.size() - 1;
	}

	private Map<String, Object> historyItem(Task k) {
		double score = 0;
		for (int r : k.doResult) {
			score += r == 1 ? 1 : r == 2 ? 0.5 : 0;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("taskId", String.valueOf(k.taskId));
		m.put("subjectName", subject(paper(k).subjectId).subjectName);
		m.put("completeTime", String.valueOf(k.completeTime));
		m.put("costTime", k.costTime);
		m.put("rightRate", (int) Math.round(100 * score / k.doResult.length));
		return m;
	}

	private static int averageTime(List<Task> tasks) {
		long sum = 0;
		for (Task k : tasks) {
			sum += k.costTime;
		}
		return tasks.isEmpty() ? 0 : (int) Math.round((double) sum / tasks.size());
	}

	// ---------------------------------------------------------------- 数据

	private List<Task> finished(Teacher t) {
		List<Task> list = new ArrayList<>();
		for (Task k : data.tasks) {
			if (k.done && t.teacherId.equals(k.teacherId)) {
				list.add(k);
			}
		}
		list.sort(Comparator.comparingLong((Task k) -> k.completeTime).thenComparingInt(k -> k.taskId).reversed());
		return list;
	}

	/** 待批、属于老师的学科与题型、通过筛选（空为全部）、学校不在黑名单 */
	private boolean passes(Teacher t, Task k) {
		String subjectId = paper(k).subjectId;
		return !k.done && k.teacherId == null && in(t.subjectIds, subjectId) && in(t.readType, k.readType)
				&& (nz(t.subjectIdFilter).isEmpty() || in(t.subjectIdFilter, subjectId))
				&& (nz(t.readTypeFilter).isEmpty() || in(t.readTypeFilter, k.readType)) && !in(t.blacklist, k.schoolId);
	}

	private int waitingCount(Teacher t) {
		int n = 0;
		for (Task k : data.tasks) {
			if (passes(t, k)) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> countReply(Teacher t) {
		Map<String, Object> m = ok();
		m.put("markingTaskCount", String.valueOf(waitingCount(t)));
		return m;
	}

	private Teacher byPhone(String phone) {
		for (Teacher t : data.teachers) {
			if (t.phone.equals(phone)) {
				return t;
			}
		}
		return null;
	}

	private Teacher byId(String id) {
		for (Teacher t : data.teachers) {
			if (t.teacherId.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Task taskById(String id) {
		for (Task k : data.tasks) {
			if (String.valueOf(k.taskId).equals(id)) {
				return k;
			}
		}
		return null;
	}

	private Paper paper(Task k) {
		return data.papers.get(k.paper);
	}

	private List<Small> smalls(Task k) {
		List<Small> list = new ArrayList<>();
		for (Big b : paper(k).bigItems) {
			list.addAll(b.smallItems);
		}
		return list;
	}

	private Subject subject(String id) {
		for (Subject s : data.subjects) {
			if (s.subjectId.equals(id)) {
				return s;
			}
		}
		throw new IllegalStateException("unknown subject " + id);
	}

	private static LocalDate date(Task k) {
		return Instant.ofEpochSecond(k.completeTime).atZone(ZONE).toLocalDate();
	}

	private static boolean in(String joined, String id) {
		return joined != null && Arrays.asList(joined.split("\\|")).contains(id);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long parseLong(String s, long dflt) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ok", true);
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ok", false);
		m.put("errorMsg", msg);
		return m;
	}
}
