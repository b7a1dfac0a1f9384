/*
 * Single-pass variant of the legacy SSO handoff. It takes argv1-argv5, cltid, app_id and link_page
 * from the request and decrypts cltid with the password-based key for app_id. It fetches and
 * decrypts the user's master key from the SSO server, then decrypts each argv with it. Each result
 * is stored in the HTTP session under the configured names before a redirect to link_page. Unlike
 * the forwarding variant, it performs no client hash check and no charset conversion.
 */
package com.api;

import com.api.lo.SSOSvrConnector;
import com.api.lo.ledata;
import com.api.util.webUtil;
import com.lanmeVo.MasterkeybasedSNI;
import com.lanmeVo.PasswdbasedSNI;
import com.lanmeVo.masterKey;
import com.lanmeVo.lanmeVoException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SSOLegacyManager extends HttpServlet {
	private String[] sess_name = { "", "", "", "", "" };
	private ledata ledatains = ledata.getInstance();

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html; charset=EUC-KR");
		PrintWriter out = response.getWriter();
		// Only state -1 triggers init here; any other non-zero state fails straight away with the
		// configured error message.
		if (ledatains.ledata_state() == -1) {
			ledatains.init();
		}
		if (ledatains.ledata_state() != 0) {
			sendMsgNclose(out, ledatains.err_msg());
			return;
		}
		String tempDR = "";
		String[] argv = new String[5];
		for (int p = 0; p < argv.length; p++) {
			argv[p] = webUtil.NVL(request.getParameter("argv" + (p + 1)));
		}

		String cltid = webUtil.NVL(request.getParameter("cltid"));
		if (cltid.equals("")) {
			sendMsgNclose(out, "cltid is null!!");
			return;
		}
		String user_ip = webUtil.NVL(request.getRemoteAddr());
		String app_id = webUtil.NVL(request.getParameter("app_id"));
		if ((app_id == null) || app_id.equals("")) {
			app_id = ledatains.legc_id();
		}
		String link_page = webUtil.NVL(request.getParameter("link_page"));
		// Links that isLocalPage rejects fall back to the configured default page.
		if ((link_page == null) || link_page.equals("")
				|| !isLocalPage(request, link_page)) {
			link_page = ledatains.link_page();
		}

		setLegacySSOInfo();

		// turn spaces in cltid back into '+'
		byte[] getDT = cltid.getBytes();
		// Form decoding turns an unencoded '+' into a space, so "ab+cd" arrives as "ab cd" and is
		// restored here before decryption.
		for (int p = 0; p < getDT.length; p++) {
			if (getDT[p] == ' ') {
				getDT[p] = '+';
			}

		}

		cltid = webUtil.NVL(new String(getDT));

		PasswdbasedSNI passwdbasedsni = null;
		String strMkey = "";
		try {
			passwdbasedsni = ledatains.getPasswdbased(app_id);
			tempDR = passwdbasedsni.dec(cltid.getBytes());
			if (tempDR.equals("")) {
				sendMsgNclose(out, "failed to read cltid !!["
						+ webUtil.escapeScript(cltid) + "]");
				return;
			}
			// The reply is the master key encrypted under the same password-based key; an empty
			// reply or "fail" counts as failure.
			tempDR = GetUserMasterKey(cltid, app_id, user_ip);
			if (tempDR.equals("") || tempDR.equals("fail")) {
				sendMsgNclose(out,
						"failed to receive master key data from sso server!!");
				return;
			} else {
				strMkey = passwdbasedsni.dec(tempDR.getBytes());
				if (strMkey.equals("")) {
					sendMsgNclose(out, "failed to read master key data!!");
					return;
				}
			}
		} catch (lanmeVoException me) {
			if ((cltid != null) && !cltid.equals("")) {
				sendMsgNclose(out, "failed to read master key data!!");
			} else {
				sendMsgNclose(out, "failed to read cltid !!["
						+ webUtil.escapeScript(cltid) + "]");
			}
			return;
		}

		try {
			masterKey mKey = new masterKey();
			mKey.set(strMkey);
			MasterkeybasedSNI mSNI = new MasterkeybasedSNI();
			// A session is created if none exists, and the decrypted values are stored as plain
			// strings under the configured names.
			HttpSession session = request.getSession(true);
			for (int p = 0; p < argv.length; p++) {
				if (!argv[p].equals("")) {
					strMkey = mSNI.dec(argv[p].getBytes(), mKey);
					if (!(sess_name[p].equals("") && (p < 2))) {
						System.out.println("setting argv" + (p + 1));
					} else {
						System.out.println("argv" + (p + 1) + " is null!");
					}
					session.setAttribute(sess_name[p], strMkey);
				} else if (p < 2) {
					System.out.println("argv" + (p + 1) + " is null!!");
				}
			}
			// The redirect goes to link_page, which is either the checked request value or the
			// configured default.
			response.sendRedirect(link_page);
		} catch (NullPointerException e) {
			sendMsgNclose(out, " know nothing of problem\\n ask to administrator!");
			return;
		} catch (lanmeVoException e) {
			sendMsgNclose(out, " know nothing of problem\\n ask to administrator!");
			return;
		}
	}

	/**
	 * Same alert-and-close page as the forwarding variant, without any session handling.
	 */
	public void sendMsgNclose(PrintWriter out, String msg) {
		msg += "\\nwindow close 1 second later!!";
		out.println("<%@ page contentType='text/html; charset=EUC-KR' %>");
		out.println("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>");
		out.println("<html>");
		out.println("<head>");
		out.println("<meta http-equiv='Content-Type' content='text/html; charset=EUC-KR'>");
		out.println("<meta http-equiv='Cache-Control' content='no-cache'>");
		out.println("<meta http-equiv='Pragma' content='no-cache'>");
		out.println("<title>PassNiApi</title>");
		out.println("</head>");
		out.println("<script>");
		out.println("function init(){");
		out.println("alert('" + msg + "');");
		out.println("setTimeout('closeme()', 1000);");
		out.println("}");
		out.println("function closeme(){");
		out.println("self.blur();");
		out.println("self.close();");
		out.println("}");
		out.println("</script>");
		out.println("<body onload='init();'>");
		out.println("</body>");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * Sends the URL-encoded cltid, legacy id and client IP to the configured SSO listener and
	 * returns its reply unchanged.
	 */
	public String GetUserMasterKey(String p_cltid, String p_ssoID, String p_ip) {
		SSOSvrConnector svrConManager = new SSOSvrConnector();
		String ssoserver_url = "http://" + ledatains.sso_url()
				+ ":"
				+ ledatains.sso_port()
				+ ledatains.ltnr_url()
				+ "?secID="
				+ URLEncoder.encode(p_cltid)
				+ "&legID="
				+ URLEncoder.encode(p_ssoID)
				+ "&conIP=" + URLEncoder.encode(p_ip);
		return svrConManager.getSvrConnection(ssoserver_url);
	}

	// accepts relative links and absolute http(s) links to the host of this request
	private boolean isLocalPage(HttpServletRequest request, String page) {
		try {
			URI uri = new URI(page);
			String scheme = uri.getScheme();
			// "/app/main.jsp" has neither scheme nor authority and is accepted, while "//host/x"
			// has an authority and falls through to the scheme test, which rejects it.
			if (scheme == null && uri.getRawAuthority() == null) {
				return true;
			}
			if (!"http".equalsIgnoreCase(scheme)
					&& !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			return uri.getHost() != null
					&& uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Copies the five configured names into sess_name, and must run before the argv loop uses them
	 * as session keys.
	 */
	public void setLegacySSOInfo() {
		sess_name[0] = ledatains.ses_name1();
		sess_name[1] = ledatains.ses_name2();
		sess_name[2] = ledatains.ses_name3();
		sess_name[3] = ledatains.ses_name4();
		sess_name[4] = ledatains.ses_name5();
	}
}
