/*
 * Runs a two-request single sign-on hand-off. On the first request it checks and stores the
 * request's cltid, SSOMasterKey, app_id, link_page, svr_ip, char_set and argv1..argv5 in the
 * session. It then answers with a page whose script fills a value "q" and posts it back to the
 * same URL. On the second request it reads the stored values back, invalidates the session and
 * decrypts the master key. It then compares q with an HMAC over the MAC address taken from cltid
 * plus the stored time stamp. On a match the decrypted argv values go, under configured names,
 * into an SSORequest forwarded to link_page; any failure writes an alert page instead.
 */
package com.api;

import com.api.lo.ledata;
import com.api.util.webUtil;
import com.lanmeVo.MasterkeybasedSNI;
import com.lanmeVo.PasswdbasedSNI;
import com.lanmeVo.crypt.jni.CPassNiCryptoJNI;
import com.lanmeVo.masterKey;
import com.lanmeVo.lanmeVoException;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SSOOutLegacyManager extends HttpServlet {
	
	/**
	 * Names under which argv1..argv5 are forwarded. setLegacySSOInfo refills this from ledata on
	 * each second-phase request. As an instance field it is shared by every request this servlet
	 * instance handles.
	 */
	private String[] sess_name = {"", "", "", "", ""};
	
	/**
	 * Source of configuration, fallback values and decryptors; doPost treats ledata_state() of 0
	 * as ready.
	 */
	private ledata ledatains = ledata.getInstance();
	
    /**
     * Delegates, so GET and POST follow the same two-phase flow.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {
    	doPost(request, response);
    }
    
    @SuppressWarnings({ "deprecation", "rawtypes" })
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/html; charset=EUC-KR");
        PrintWriter out = response.getWriter();
        
        // getSession() creates a session when none exists. The first phase is chosen when
        // LOGINSTATE is absent or empty; only sendCheckMacAddress sets LOGINSTATE.
        HttpSession SSOsession = request.getSession();
        boolean isfirst = false;
        
        if (SSOsession == null || SSOsession.getAttribute("LOGINSTATE") == null || SSOsession.getAttribute("LOGINSTATE").equals("")) {
            isfirst = true;
        } else {
            isfirst = false;
        }
        
        System.out.println("ledatains.ledata_state()........." + ledatains.ledata_state());
        // A nonzero state triggers one init() retry. If the state is still nonzero, the error
        // message from ledata is shown.
        if (ledatains.ledata_state() != 0) {
        	ledatains.init();
        }
        
        if (ledatains.ledata_state() != 0) {
            sendMsgNclose(out, ledatains.err_msg(), isfirst, SSOsession);
            return;
        }
        
        if (isfirst) {
            /* capture the argv1..argv5 parameters */
            String[] argv = new String[5];
            // Index p reads parameter "argv" + (p+1), so p=0 reads argv1 and p=4 reads argv5.
            for (int p=0; p<argv.length; p++)
            	argv[p] = webUtil.NVL(request.getParameter("argv" + Integer.toString(p+1)));
            SSOsession.setAttribute("argv", argv);

            String cltid = webUtil.NVL(request.getParameter("cltid"));
            if( cltid.equals("") ) {
            	sendMsgNclose(out, "cltid is null!!", isfirst, SSOsession);
                return;
            }
            SSOsession.setAttribute("cltid", cltid);

            String mkMsg = webUtil.NVL(request.getParameter("SSOMasterKey"));	/* master key */
            if (mkMsg.equals("")) {
                sendMsgNclose(out, "SSOMasterKey is null!!", isfirst, SSOsession);
                return;
            }
            SSOsession.setAttribute("mkMsg", mkMsg);
            
            String app_id = webUtil.NVL(request.getParameter("app_id"));
            // A missing app_id falls back to ledata's legc_id. link_page and svr_ip below fall
            // back the same way, to link_page() and sso_url(). link_page also falls back when
            // webUtil.isForwardPage rejects the requested page.
            if (app_id == null || app_id.equals("")) {
            	app_id = webUtil.NVL(ledatains.legc_id());
            	if (app_id.equals("")) {
            		sendMsgNclose(out, "app_id is null!!", isfirst, SSOsession);
            		return;
            	}
            }
            SSOsession.setAttribute("app_id", app_id);

            String link_page = webUtil.NVL(request.getParameter("link_page"));
            if (link_page == null || link_page.equals("") || !webUtil.isForwardPage(link_page)) {
            	link_page = webUtil.NVL(ledatains.link_page());
	            if (link_page.equals("")) {
	                sendMsgNclose(out, "link_page is null!!", isfirst, SSOsession);
	                return;
	            }
            }
            SSOsession.setAttribute("link_page", link_page);

            String svr_ip = webUtil.NVL(request.getParameter("svr_ip"));
            if (svr_ip == null || svr_ip.equals("")) {
            	svr_ip = webUtil.NVL(ledatains.sso_url());
	            if (svr_ip.equals("")) {
	                sendMsgNclose(out, "svr_ip is null!!", isfirst, SSOsession);
	                return;
	            }
            }
            SSOsession.setAttribute("svr_ip", svr_ip);
            
            String char_set = webUtil.NVL(request.getParameter("char_set"));
            // char_set defaults to EUC-KR and is used in the second phase to reinterpret decrypted
            // argv bytes.
            if(char_set == null || char_set.equals("")) {
            	char_set = "EUC-KR";
            }
            SSOsession.setAttribute("char_set", char_set);

            // Also sets LOGINSTATE, so the browser's post-back takes the second-phase branch.
            sendCheckMacAddress(request, out);
            return;
        } else{
            // Refreshes sess_name before the argv loop below uses it.
            setLegacySSOInfo();

            String[] argv = (String[]) SSOsession.getAttribute("argv");
            String cltid = (String) SSOsession.getAttribute("cltid");
            String mkMsg = (String) SSOsession.getAttribute("mkMsg");
            String app_id = (String) SSOsession.getAttribute("app_id");
            String link_page = (String) SSOsession.getAttribute("link_page");
            String char_set = (String) SSOsession.getAttribute("char_set");
            String time_stamp = (String) SSOsession.getAttribute("time_stamp");
            String svr_ip = (String) SSOsession.getAttribute("svr_ip");

            String client_macaddress = webUtil.NVL(request.getParameter("q"));
            
            // The session is dropped before any check, so this request leaves no stored state
            // whatever its outcome, and the next request starts again at the first phase. The
            // later sendMsgNclose calls pass isfirst false, so they do not invalidate it a second
            // time.
            SSOsession.invalidate();	// destroy the previous session
            
            String strMkey = "";
            PasswdbasedSNI passwdbasedsni = null;

            try {
            	System.out.println("app_id = " + app_id);
            	// svr_ip and app_id select the decryptor for the master-key message. An empty
            	// result or a lanmeVoException ends the request with an alert.
            	passwdbasedsni = ledatains.getPasswdbased(svr_ip, app_id);
                strMkey = passwdbasedsni.dec(mkMsg.getBytes());
                if (strMkey.equals("")) {
                	sendMsgNclose(out, "failed to read master key data!!", isfirst, SSOsession);
                	return;
                }
           	} catch (lanmeVoException me) {
        		sendMsgNclose(out, "failed to read master key data!!", isfirst, SSOsession);
        		return;
            }

            try {
            	
	            masterKey mKey = new masterKey();
	            mKey.set(strMkey);
	            byte[] bMac_key = mKey.getReadMKey();
	        	
	        	if (client_macaddress.equals("")) {
	        		sendMsgNclose(out, "q value is null!!", isfirst, SSOsession);
		            return;
	            }
	        	
                // Returns "" when cltid cannot be decrypted or is too short.
                String mac_address = getMacAddress(cltid, app_id, svr_ip);
                    
                if (!checkMacAddress(client_macaddress, mac_address, time_stamp, bMac_key)) {
                	sendMsgNclose(out, "invalid q value !!", isfirst, SSOsession);
                    return;
                }

                /* Master Key Decryption */
                MasterkeybasedSNI mSNI = new MasterkeybasedSNI();
                SSORequest sreq = new SSORequest(request, true);
      			// Each non-empty argv is decrypted with mKey and stored under sess_name[p]. Empty
      			// entries are skipped and only logged for argv1 and argv2.
      			for (int p=0; p<argv.length; p++) {
	      			if(!(argv[p].equals(""))) {
	    				strMkey = mSNI.dec(argv[p].getBytes(), mKey);

	    				if (sess_name[p].equals("")&& p<2) {
	    		            System.out.println("argv" + (p+1) + " is null!");
	    				} else {
	    					System.out.println("setting argv" + (p+1));
	    				}
	    				// The decrypted text is encoded as EUC-KR and the bytes are read back as
	    				// char_set. With char_set EUC-KR the string is unchanged.
	    				byte[] btr = strMkey.getBytes("EUC-KR");
	    				String strval = new String(btr, char_set);
	    				sreq.addParameter(sess_name[p], strval);
	    			} else{
	    				if (p<2) {
	    					System.out.println("argv" + (p+1) + " is null!!");
	    				}
	    			}
      			}
                
                // Forwarding sreq lets link_page see the original parameters plus the added argv
                // values.
                RequestDispatcher orgUrl = request.getRequestDispatcher(link_page);
                orgUrl.forward(sreq, response);
                return;
                
            } catch (NullPointerException e) {
            	sendMsgNclose(out, " NullPointerException know nothing of problem\\n ask to administrator!", isfirst, SSOsession);
            	return;
            } catch (lanmeVoException e) {
            	sendMsgNclose(out, " know nothing of problem\\n ask to administrator!", isfirst, SSOsession);
            	return;
            }
        }  
    }

	
	/* For occur error to alert  */
	public void sendMsgNclose(PrintWriter out, String msg, boolean isfirst, HttpSession SSOsession) {
        // Only the first phase still has a live session to invalidate; the second phase has
        // already dropped it.
        if (isfirst) {
        	SSOsession.invalidate();
        }
        // The Java literal "\\n" prints a backslash and n, which the JavaScript string literal in
        // alert() turns into a line break.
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
        // The page calls closeme() 1000 ms after the alert, which blurs and closes the window.
        out.println("setTimeout('closeme()', 1000);");
        out.println("}");
        out.println("function closeme(){");
        out.println("self.blur();");
        out.println("self.close();");
        out.println("}");
        out.println("</script>");
        out.println("<body onload='init();'>");
        out.println("</body>");
        return;
    }


    public void sendCheckMacAddress(HttpServletRequest request, PrintWriter out) {
    	// Stores a fresh time stamp for the second phase's HMAC check and sets LOGINSTATE.
    	HttpSession SSOsession = request.getSession();
    	
    	String time_stamp = getTimeStamp();
        SSOsession.setAttribute("time_stamp", time_stamp);
        SSOsession.setAttribute("LOGINSTATE", "Y");

        String RequestUrl = request.getRequestURI();
        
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
        // On load, the script asks the embedded object named PassNi for a hash of the time stamp,
        // puts it in q and submits the form.
        out.println(" checkMacForm.q.value = PassNi.GetMacNTimeHash('" + time_stamp + "'); ");
        out.println(" checkMacForm.submit(); ");
        out.println("}");
        out.println("</script>");
        out.println("<body onload='init();'>");
        out.println("<object classid= 'clsid:B400F1B0-A785-486D-A8DC-FB186E4B289C' id='PassNiv25m' name='PassNi'  style='width:0;height:0'></object>");
        // Posts back to this same URI so the second phase runs.
        out.println("<form name='checkMacForm' method='post' action='" + escapeHtml(RequestUrl) + "' >");
        out.println("<input type='hidden' name='q'>");
        
        @SuppressWarnings("unchecked")
		Enumeration<String> enums = request.getParameterNames();
        String name = null;
        String value = null;
        // Re-posts only the parameters isCheckParam lets through, HTML-escaped as hidden fields.
        while (enums.hasMoreElements()) {
        	name = enums.nextElement();
        	value = request.getParameter(name);
        	
        	if (isCheckParam(name)) {
        		out.println("<input type=\"hidden\" name=\""+escapeHtml(name)+"\" value=\""+escapeHtml(value)+"\">\n");
        	}
        }
        out.println("</form>");
        out.println("</body>");
        out.println("</html>");
    }

    /* escape text for use inside an HTML attribute */
    private String escapeHtml(String s) {
        // A null string gives the text "null", as string concatenation would.
        if (s == null) {
            return "null";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    
	/**
	 * Matches exact names. Names not in the list, such as svr_ip or SSOMasterKey, return true and
	 * are echoed into the post-back form.
	 */
	public boolean isCheckParam(String s) {
		if(s==null || s.equals("")) {
			return false;
		}
		else if(s.equals("argv1") || s.equals("argv2") || s.equals("argv3") || s.equals("argv4") || s.equals("argv5")) {
			return false;
		}
		else if(s.equals("cltid")) {
			return false;
		}
		else if(s.equals("mkMsg")) {
			return false;
		}
		else if(s.equals("app_id")) {
			return false;
		}
		else if(s.equals("link_page")) {
			return false;
		}
		else if(s.equals("char_set")) {
			return false;
		}
		else {
			return true;
		}
	}

    public String getTimeStamp() {
    	// The single S prints milliseconds unpadded, so 5 ms ends the stamp with "5" and 123 ms
    	// with "123". A new formatter is made on each call.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
        return sdf.format(new Date());
    }

    /* check the client mac address by JNI */
    public boolean checkMacAddress(String clientmac, String macaddress, String time_stamp, byte[] bMac_key) {
        
        // Both the MAC address and the time stamp must match exactly; the time stamp is the one
        // stored in the first phase.
        String checkString = macaddress + time_stamp;
        CPassNiCryptoJNI cpassnicryptojni = new CPassNiCryptoJNI();
        // The Base64 text of the HMAC, keyed with bMac_key, must equal the client's q string
        // exactly.
        String enc_checkString = cpassnicryptojni.Base64Encode(cpassnicryptojni.GenHMAC((byte) 0x00, checkString.getBytes(), bMac_key));
        
        if (clientmac.equals(enc_checkString)) {
        	return true;
        }
        else {
        	return false;
        }
    }

    public String getMacAddress(String cltid, String app_id, String svr_ip) {
    	
        String dec_cltid = "";
        String mac_address = "";
        PasswdbasedSNI passwdbasedsni = ledatains.getPasswdbased(svr_ip, app_id);

        try {
        	// Decrypts cltid with the same decryptor as the master key and keeps its first 17
        	// characters. A shorter result makes substring throw, which is caught to return "".
        	dec_cltid = passwdbasedsni.dec(cltid.getBytes());
        	mac_address = dec_cltid.substring(0,17);
        }
        catch (Exception e) {
        	mac_address = "";
        }
        return mac_address;
    }

    public void setLegacySSOInfo() {
        // The five names come from ledata in fixed order, one per argv index.
        sess_name[0]=ledatains.ses_name1();
        sess_name[1]=ledatains.ses_name2();
        sess_name[2]=ledatains.ses_name3();
        sess_name[3]=ledatains.ses_name4();
        sess_name[4]=ledatains.ses_name5();
        
        return;
    }
}
