// Stand-in for the app's backend API, used by the tests and the start command: plain JDK HTTP server with an in-memory store.
package com.belvirix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

	interface Handler {
		Object handle(Req q) throws Exception;
	}

	static class Fail extends RuntimeException {
		final String state;

		Fail(String state, String msg) {
			super(msg);
			this.state = state;
		}

		Fail(String msg) {
			this("0001", msg);
		}
	}

	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Store st;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k) {
			String v = p(k);
			if (v.isEmpty())
				throw new Fail("0003", "缺少参数: " + k);
			return v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
	private static final String[] ROOTS = { "community_api", "longxing_api", "app_api" };

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		new AccountHandlers(store).register(routes);
		new PropertyHandlers(store).register(routes);
		new CommunityHandlers(store).register(routes);
		new ShopHandlers(store).register(routes);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static String lastSmsCode(String mobile) {
		return SMS.get(mobile);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server listening on http://127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			out = dispatch(ex);
		} catch (Fail f) {
			out = head(f.state, f.getMessage());
		} catch (Exception e) {
			out = head("0009", "服务器错误: " + e);
		}
		if (out == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (out instanceof Raw) {
			send(ex, 200, ((Raw) out).type, ((Raw) out).body);
		} else {
			StringBuilder sb = new StringBuilder();
			json(out, sb);
			send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		for (String root : ROOTS) {
			String pre = "/" + root + "/";
			Handler h = path.startsWith(pre) ? routes.get(path.substring(pre.length())) : null;
			if (h != null) {
				Req q = new Req();
				q.st = store;
				parseForm(ex.getRequestURI().getRawQuery(), q.p);
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
					parseMultipart(body, ct, q);
				else if (body.length > 0)
					parseForm(new String(body, StandardCharsets.UTF_8), q.p);
				synchronized (store) {
					return h.handle(q);
				}
			}
		}
		String lower = path.toLowerCase();
		if (path.startsWith("/upload/") || lower.matches(".*\\.(png|jpg|jpeg|gif)(_\\d+)?$"))
			return image(path);
		return null;
	}

	private Raw image(String path) throws IOException {
		byte[] b = store.images.get(path.replaceAll("_\\d+$", ""));
		if (b != null)
			return new Raw("image/jpeg", b);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.replaceAll("_\\d+$", "").hashCode() & 255) / 255f, 0.45f, 0.9f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return new Raw("image/png", bos.toByteArray());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> out) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			out.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String ct, Req q) {
		String b = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			int end = next - 2;
			byte[] data = new byte[Math.max(0, end - hdrEnd - 4)];
			System.arraycopy(body, hdrEnd + 4, data, 0, data.length);
			String name = attr(headers, "name");
			if (name != null) {
				if (attr(headers, "filename") != null)
					q.files.put(name, data);
				else
					q.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static Row head(String state, String msg) {
		return Row.of("header", Row.of("state", state, "msg", msg));
	}

	static Row ok() {
		return head("0000", "成功");
	}

	static Row ok(Object data) {
		Row r = ok();
		r.put("data", data);
		return r;
	}

	static Row page(List<Row> all, Req q, boolean ints) {
		int size = Math.max(1, q.num("countPerPages", 20)), no = Math.max(1, q.num("pageNumbers", 1));
		int total = all.size(), pages = (total + size - 1) / size;
		int from = (int) Math.min(total, (long) (no - 1) * size), to = (int) Math.min(total, (long) from + size);
		return ok(Row.of("totalPage", n(pages, ints), "totalRecord", n(total, ints), "pageSize", n(size, ints),
				"curPageNO", n(no, ints), "resultsList", new ArrayList<Row>(all.subList(from, to))));
	}

	private static Object n(int v, boolean ints) {
		return ints ? (Object) Integer.valueOf(v) : String.valueOf(v);
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
	}

	static Raw html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
		return new Raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@SuppressWarnings("unchecked")
	static void json(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (e.getKey().startsWith("_"))
					continue;
				if (!first)
					sb.append(',');
				first = false;
				json(e.getKey(), sb);
				sb.append(':');
				json(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<Object>) o).size(); i++) {
				if (i > 0)
					sb.append(',');
				json(((List<Object>) o).get(i), sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}

	static Object parseJson(String s) {
		int[] at = { 0 };
		return value(s, at);
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{') {
			Row m = new Row();
			at[0]++;
			skip(s, at);
			while (s.charAt(at[0]) != '}') {
				String k = (String) value(s, at);
				skip(s, at);
				at[0]++;
				m.put(k, value(s, at));
				skip(s, at);
				if (s.charAt(at[0]) == ',')
					at[0]++;
				skip(s, at);
			}
			at[0]++;
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			at[0]++;
			skip(s, at);
			while (s.charAt(at[0]) != ']') {
				l.add(value(s, at));
				skip(s, at);
				if (s.charAt(at[0]) == ',')
					at[0]++;
				skip(s, at);
			}
			at[0]++;
			return l;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char ch = s.charAt(at[0]);
				if (ch == '\\') {
					char e = s.charAt(++at[0]);
					if (e == 'u') {
						sb.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16));
						at[0] += 4;
					} else
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				} else
					sb.append(ch);
			}
			at[0]++;
			return sb.toString();
		}
		int st = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		String tok = s.substring(st, at[0]);
		if (tok.equals("null"))
			return null;
		if (tok.equals("true") || tok.equals("false"))
			return Boolean.valueOf(tok);
		return Double.valueOf(tok);
	}

	private static void skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
	}
}
