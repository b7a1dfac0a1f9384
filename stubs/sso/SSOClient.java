/*
 * Stand-in for the user's browser with its client control (the ActiveX object the MAC check page
 * calls). It is not the real control: it logs in at the SSO server stand-in, encrypts the values
 * with its own key (the master key with read and write halves swapped), posts them to a manager,
 * answers the MAC check page with q in the same session, follows a redirect and prints the page.
 * Run: java -cp target/classes sso.SSOClient <manager URL> <SSO server URL> <app_id> <MAC> <value>...
 */
package sso;

import com.lanmeVo.MasterkeybasedSNI;
import com.lanmeVo.crypt.jni.CPassNiCryptoJNI;
import com.lanmeVo.masterKey;
import com.lanmeVo.reverseKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSOClient {
	/** The MAC address this client reports in q. */
	public String mac;
	private byte[] writeMacKey;
	private String cookie;

	public SSOClient(String mac) {
		this.mac = mac;
	}

	public static void main(String[] args) throws Exception {
		SSOClient client = new SSOClient(args[3]);
		Map<String, String> login = client.login(args[1], args[2]);
		System.out.println(client.send(args[0], client.form(login, args[2], Arrays.copyOfRange(args, 4, args.length))));
	}

	/** Logs in at the SSO server: cltid, masterKey, SSOMasterKey and svr_ip. */
	public Map<String, String> login(String ssoUrl, String app_id) throws IOException {
		String page = request(ssoUrl + "/login?app_id=" + URLEncoder.encode(app_id, "UTF-8") + "&mac=" + URLEncoder.encode(mac, "UTF-8"), null);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		for (String line : page.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				answer.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return answer;
	}

	/** The parameters a manager takes: cltid, argv1..N, app_id, SSOMasterKey and svr_ip. */
	public Map<String, String> form(Map<String, String> login, String app_id, String... values) throws Exception {
		masterKey sso = new masterKey();
		sso.set(login.get("masterKey"));
		masterKey own = new masterKey();
		own.set(new reverseKey(sso).getmasterK());
		writeMacKey = own.getWriteMKey();
		MasterkeybasedSNI sni = new MasterkeybasedSNI();
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("cltid", login.get("cltid"));
		for (int p = 0; p < values.length; p++)
			form.put("argv" + (p + 1), new String(sni.enc(values[p], own)));
		form.put("app_id", app_id);
		form.put("SSOMasterKey", login.get("SSOMasterKey"));
		form.put("svr_ip", login.get("svr_ip"));
		return form;
	}

	/** Posts the form; answers a MAC check page in the same session; returns the final page. */
	public String send(String url, Map<String, String> form) throws IOException {
		String page = request(url, form);
		Matcher time = Pattern.compile("GetMacNTimeHash\\('([^']*)'\\)").matcher(page);
		Matcher action = Pattern.compile("action='([^']*)'").matcher(page);
		if (!time.find() || !action.find())
			return page;
		Map<String, String> check = new LinkedHashMap<String, String>();
		Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
		while (input.find())
			check.put(unescape(input.group(1)), unescape(input.group(2)));
		CPassNiCryptoJNI crypto = new CPassNiCryptoJNI();
		check.put("q", crypto.Base64Encode(crypto.GenHMAC((byte) 0, (mac + time.group(1)).getBytes(), writeMacKey)));
		return request(new URL(new URL(url), unescape(action.group(1))).toString(), check);
	}

	/** One request in this client's session (a POST when form is given); follows a redirect. */
	public String request(String url, Map<String, String> form) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(false);
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		if (form != null) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet())
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			con.setDoOutput(true);
			con.getOutputStream().write(body.toString().getBytes("UTF-8"));
		}
		int status = con.getResponseCode();
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";", 2)[0];
		String location = con.getHeaderField("Location");
		if (status / 100 == 3 && location != null)
			return request(new URL(new URL(url), location).toString(), null);
		String type = String.valueOf(con.getContentType());
		String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; in != null && (n = in.read(chunk)) > 0;)
			buf.write(chunk, 0, n);
		return buf.toString(charset);
	}

	private static String unescape(String s) {
		return s.replace("&#39;", "'").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}
}
