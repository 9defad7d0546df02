// Stand-in for the vendor's tracking server: HTTP on port 80 and HTTPS on port 443 (self-signed
// certificate in server.p12) at backend.host. It answers the app's SOAP calls to
// /Service/MobileAPI.asmx (see MobileApi), the same operations as plain .asmx/Method GET or POST,
// the register, forgotten-password and rules pages, the download that updateInfo.xml names,
// updateInfo.xml, the driving chart page (WebChart/DriverChart.aspx), and the map vendor's weather
// call, all from the store (Store) loaded from backend.data. Every host name in stubs/hosts resolves
// here. Plain web pages of the portal (the home pages) are the store's "pages".
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Backend {
	/** The password of server.p12 and of the clients' trust.p12. */
	static final String PASSWORD = "changeit";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static Store store;
	private static boolean started;

	private Backend() {
	}

	/** Loads the store and starts both listeners, once per JVM. */
	public static synchronized void start() {
		if (started)
			return;
		reset();
		String host = System.getProperty("backend.host", "127.0.0.1");
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", Backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
			}
			// the servers' dispatcher threads take the daemon flag of the thread that starts them,
			// so the back end never keeps a JVM alive
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("backend cannot listen on " + host + ":80/443", e);
		}
		started = true;
	}

	/** Reloads the data file, dropping every change the calls made. */
	public static synchronized void reset() {
		try {
			store = new Store(System.getProperty("backend.data", "stubs/backend/data.json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The live store (lists of records by name), e.g. to read the code GetYzm "sent" by SMS or the commands sent to terminals. */
	public static synchronized JsonObject store() {
		return store.root;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend: http://" + System.getProperty("backend.host", "127.0.0.1") + ":80 and https :443");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] reply;
		try {
			String path = ex.getRequestURI().getPath(), lower = path.toLowerCase();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (Backend.class) {
				if (lower.endsWith(".asmx") && ex.getRequestMethod().equals("POST"))
					reply = soap(body, host);
				else if (lower.contains(".asmx/"))
					reply = plainCall(path.substring(lower.indexOf(".asmx/") + 6), ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8), host);
				else if (store.first("pages", "path", path) != null)
					reply = page(store.first("pages", "path", path));
				else if (lower.endsWith("/webchart/driverchart.aspx"))
					reply = driverChart(form(ex.getRequestURI().getRawQuery()).getOrDefault("Tid", ""));
				else if (lower.endsWith("/updateinfo.xml"))
					reply = updateInfo();
				else if (lower.endsWith("/registerweb.aspx") || lower.endsWith("/forgetpwd.aspx"))
					reply = accountPage(lower.endsWith("/registerweb.aspx"));
				else if (lower.endsWith("/obd/pointsrulor.aspx"))
					reply = pointRules();
				else if (lower.endsWith("/cj/regular.aspx"))
					reply = lotteryRules(form(ex.getRequestURI().getRawQuery()).getOrDefault("cjType", ""));
				else if (path.equals(URI.create(Store.s(store.root.getAsJsonObject("update"), "url")).getPath()))
					reply = download(path.substring(path.lastIndexOf('/') + 1));
				else if (lower.endsWith("/telematics/v3/weather"))
					reply = weather(form(ex.getRequestURI().getRawQuery()).getOrDefault("location", ""));
				else
					reply = new String[] { "404", "text/plain; charset=utf-8", "no such page: " + path };
			}
			if (Boolean.getBoolean("backend.log"))
				System.out.println("backend " + ex.getRequestMethod() + " " + host + path + " -> " + reply[0] + " " + reply[2]);
		} catch (Exception e) {
			reply = new String[] { "500", "text/xml; charset=utf-8", fault("soap:Client", String.valueOf(e)) };
		}
		byte[] out = reply[2].getBytes(reply[1].endsWith("utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", reply[1]);
		ex.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** SOAP 1.1 (or 1.0): the Body's first element names the operation, its child elements are the parameters. */
	private static String[] soap(byte[] body, String host) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element call = firstChild(firstChild(envelope, "Body"), null);
		if (call == null)
			return new String[] { "500", "text/xml; charset=utf-8", fault("soap:Client", "empty Body") };
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element p = (Element) n;
				boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
						|| "true".equals(p.getAttributeNS("http://www.w3.org/1999/XMLSchema-instance", "null"));
				params.put(p.getLocalName(), nil ? "" : p.getTextContent());
			}
		String op = call.getLocalName(), ns = call.getNamespaceURI();
		String result = new MobileApi(store, params, host).call(op);
		if (result == null)
			return new String[] { "500", "text/xml; charset=utf-8", fault("soap:Client", "Server did not recognize the operation " + op) };
		return new String[] { "200", "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + op
				+ "Response" + (ns == null ? "" : " xmlns=\"" + esc(ns) + "\"") + "><" + op + "Result>" + esc(result) + "</" + op + "Result></" + op
				+ "Response></soap:Body></soap:Envelope>" };
	}

	/** The .asmx/Method form: parameters from the query and a form body; the result in a <string> element. */
	private static String[] plainCall(String op, String query, String body, String host) {
		LinkedHashMap<String, String> params = form(query);
		params.putAll(form(body));
		String result = new MobileApi(store, params, host).call(op);
		if (result == null)
			return new String[] { "500", "text/plain; charset=utf-8", "no such operation: " + op };
		return new String[] { "200", "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + esc(result) + "</string>" };
	}

	/** A page of the store: its title and text. */
	private static String[] page(JsonObject p) {
		return new String[] { "200", "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(Store.s(p, "title"))
				+ "</title></head><body><h1>" + esc(Store.s(p, "title")) + "</h1><p>" + esc(Store.s(p, "text")) + "</p></body></html>" };
	}

	/** The driving chart page: distance and fuel per day of the terminal's trips, with the page's calls to the app's "Chart" bridge. */
	private static String[] driverChart(String tid) {
		TreeMap<String, double[]> days = new TreeMap<>();
		for (JsonObject t : store.all("trips"))
			if (Store.s(t, "Tid").equals(tid)) {
				double[] d = days.computeIfAbsent(Store.s(t, "StartTime").substring(0, 10), k -> new double[2]);
				d[0] += Store.d(t, "CurMileage");
				d[1] += Store.d(t, "FuelCon");
			}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>驾驶统计</title></head><body><table>");
		html.append("<tr><th>日期</th><th>里程(公里)</th><th>油耗(升)</th></tr>");
		days.forEach((day, d) -> html.append(String.format("<tr><td>%s</td><td>%.1f</td><td>%.2f</td></tr>", day, d[0], d[1])));
		html.append("</table><button onclick=\"Chart.MoreClick()\">更多</button><button onclick=\"Chart.ShareClick()\">分享</button></body></html>");
		return new String[] { "200", "text/html; charset=utf-8", html.toString() };
	}

	private static String[] updateInfo() {
		JsonObject u = store.root.getAsJsonObject("update");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
		for (String tag : new String[] { "version", "versionCode", "url", "description" })
			xml.append('<').append(tag).append('>').append(esc(Store.s(u, tag))).append("</").append(tag).append('>');
		return new String[] { "200", "text/xml; charset=utf-8", xml.append("</update>").toString() };
	}

	/** The register and forgotten-password pages: plain forms posting to the operations of the Register and ResetPassword screens. */
	private static String[] accountPage(boolean register) {
		String[][] forms = register ? new String[][] { { "Register", "注册", "UserName", "登录名称", "LoginPwd", "登录密码", "Tid", "终端号码", "TPassword", "终端密码",
				"CarNo", "车牌号", "AlarmMobile", "手机号码" } }
				: new String[][] { { "GetYzm", "获取验证码", "AlarmMobile", "报警号码" }, { "UpdatePwd", "重置密码", "AlarmMobile", "报警号码", "NewPwd", "新密码", "Yzm", "验证码" } };
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(register ? "注册" : "忘记密码").append("</title></head><body>");
		for (String[] f : forms) {
			html.append("<form method=\"post\" action=\"/Service/MobileAPI.asmx/").append(f[0]).append("\">");
			for (int i = 2; i < f.length; i += 2)
				html.append("<p>").append(f[i + 1]).append(" <input name=\"").append(f[i]).append("\"></p>");
			html.append("<button type=\"submit\">").append(f[1]).append("</button></form>");
		}
		return new String[] { "200", "text/html; charset=utf-8", html.append("</body></html>").toString() };
	}

	/** The points rules page: the store's pointRules. */
	private static String[] pointRules() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分规则</title></head><body><table>");
		html.append("<tr><th>项目</th><th>积分</th><th>规则</th></tr>");
		for (JsonObject r : store.all("pointRules"))
			html.append(String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>", esc(Store.s(r, "ItemName")), esc(Store.s(r, "Points")), esc(Store.s(r, "Rule"))));
		return new String[] { "200", "text/html; charset=utf-8", html.append("</table></body></html>").toString() };
	}

	/** A lottery's rules page: its name, dates and regulation from the store's lotteries. */
	private static String[] lotteryRules(String id) {
		JsonObject l = store.first("lotteries", "id", id);
		if (l == null)
			return new String[] { "404", "text/plain; charset=utf-8", "no such lottery: " + id };
		return new String[] { "200", "text/html; charset=utf-8", String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%1$s</title></head>"
				+ "<body><h1>%1$s</h1><p>活动时间：%2$s 至 %3$s</p><p>%4$s</p></body></html>", esc(Store.s(l, "name")), esc(Store.s(l, "min_date")),
				esc(Store.s(l, "max_date")), esc(Store.s(l, "regulation"))) };
	}

	/** The update record's download: the file of that name beside the data file. */
	private static String[] download(String name) throws IOException {
		byte[] file = Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).resolveSibling(name));
		return new String[] { "200", "application/vnd.android.package-archive", new String(file, StandardCharsets.ISO_8859_1) };
	}

	/** The map vendor's weather reply (error, status, date, results) for a stored city; error -3 for an unknown one. */
	private static String[] weather(String location) {
		JsonObject r = new JsonObject();
		JsonObject city = null;
		for (JsonObject w : store.all("weather"))
			if (!location.isEmpty() && (location.contains(Store.s(w, "currentCity")) || Store.s(w, "currentCity").contains(location)))
				city = w;
		r.addProperty("error", city == null ? -3 : 0);
		r.addProperty("status", city == null ? "No result available" : "success");
		r.addProperty("date", Store.now().substring(0, 10));
		if (city != null) {
			JsonArray results = new JsonArray();
			results.add(city.deepCopy());
			r.add("results", results);
		}
		return new String[] { "200", "application/json; charset=utf-8", r.toString() };
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore", "stubs/backend/server.p12")))) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** The first child element with the local name (any name when null). */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/** name=value pairs of a query or form body (UTF-8). */
	private static LinkedHashMap<String, String> form(String text) {
		LinkedHashMap<String, String> out = new LinkedHashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
		return out;
	}

	private static String fault(String code, String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault><faultcode>" + code
				+ "</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}
}
