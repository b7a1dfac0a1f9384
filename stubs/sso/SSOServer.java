/*
 * Stand-in for the SSO server, a sign-in service outside this app. It is not the real server:
 * a plain JDK HTTP server on loopback that lets the web app's login paths run.
 *   /login?app_id=..&mac=..  (used by the client stand-in) makes a master key for the client and
 *                            answers cltid, masterKey, SSOMasterKey and svr_ip, one per line.
 *   /listener?secID=..&legID=..&conIP=..  (the web app's ltnr_url) answers one line: the client's
 *                            master key text encrypted for legID, or "fail".
 * Start: java -cp target/classes sso.SSOServer <port> [name the web app knows it by]
 */
package sso;

import com.lanmeVo.MasterkeybasedSNI;
import com.lanmeVo.PasswdbasedSNI;
import com.lanmeVo.masterKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SSOServer {
	private final String name;
	private final Map<String, masterKey> keys = new ConcurrentHashMap<String, masterKey>();
	private final SecureRandom random = new SecureRandom();

	public SSOServer(String name) {
		this.name = name;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String name = args.length > 1 ? args[1] : "localhost";
		start(port, name);
		System.out.println("SSO server stand-in [" + name + "] on port " + port);
	}

	public static HttpServer start(int port, String name) throws IOException {
		final SSOServer sso = new SSOServer(name);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", ex -> sso.answer(ex, true));
		server.createContext("/listener", ex -> sso.answer(ex, false));
		server.start();
		return server;
	}

	private void answer(HttpExchange ex, boolean login) throws IOException {
		int status = 200;
		String text;
		try {
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			text = login ? login(query.get("app_id"), query.get("mac")) : listen(query.get("secID"), query.get("legID"));
		} catch (Exception e) {
			status = 400;
			text = e.toString();
		}
		System.out.println("[SSOServer " + name + "] " + ex.getRequestURI().getPath() + " -> " + status);
		byte[] body = (text + "\n").getBytes("UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String login(String app_id, String mac) throws Exception {
		if (app_id == null || mac == null || mac.length() != 17)
			throw new IllegalArgumentException("app_id and a 17 character MAC address are needed");
		byte[] svrDT = new byte[32];
		byte[] cliDT = new byte[32];
		random.nextBytes(svrDT);
		random.nextBytes(cliDT);
		masterKey mKey = new MasterkeybasedSNI().getMKey(svrDT, cliDT);
		String client = mac + Long.toHexString(random.nextLong());
		keys.put(client, mKey);
		PasswdbasedSNI sni = sni(app_id);
		return "cltid=" + new String(sni.enc(client)) + "\nmasterKey=" + mKey.getmasterK()
				+ "\nSSOMasterKey=" + new String(sni.enc(mKey.getmasterK())) + "\nsvr_ip=" + name;
	}

	private String listen(String secID, String legID) throws Exception {
		PasswdbasedSNI sni = sni(legID);
		masterKey mKey = keys.get(sni.dec(secID.getBytes()));
		if (mKey == null)
			return "fail";
		return new String(sni.enc(mKey.getmasterK()));
	}

	private PasswdbasedSNI sni(String app_id) throws Exception {
		PasswdbasedSNI sni = new PasswdbasedSNI();
		sni.init(name, app_id);
		return sni;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
