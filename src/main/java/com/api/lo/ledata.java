/*
 * Loads SSO settings from JNDI entries under java:comp/env into one shared instance and keeps
 * PasswdbasedSNI objects, built by their init calls, for later use by callers. init first runs
 * loadJni as a test, then looks the entries up in a fixed order and registers an object for each
 * comma-separated ID in legc_id. ledata_state records the outcome, and err_msg turns it into text.
 * getPasswdbased then hands the objects out: by app ID from the init table, or, for a server other
 * than sso_url, from a second table it fills on first request. Caught exceptions are printed and
 * recorded in ledata_state rather than rethrown.
 */
package com.api.lo;

import com.api.util.webUtil;
import com.lanmeVo.PasswdbasedSNI;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

/**
 * Holds the SSO settings read from JNDI and the PasswdbasedSNI objects keyed by application ID
 * (by SSO server and application ID for the other SSO servers).
 */
public class ledata {
  private String sso_url = "";
  private String sso_host = "";
  private String sso_port = "";
  private String ltnr_url = "";
  private String legc_id = "";
  private String link_page = "";
  private String ses_name1 = "";
  private String ses_name2 = "";
  private String ses_name3 = "";
  private String ses_name4 = "";
  private String ses_name5 = "";
  private int ledata_state = -1; // -1:None Init , 0:Normal,Ok !! , 1~12: error codes (see err_msg)
  /**
   * Keyed by application ID string; filled only by setPasswdbased during init.
   */
  private Hashtable passwdbased = null;
  /**
   * Keyed by a two-element List of svr_ip and app_id; List equality compares elements, so a fresh
   * Arrays.asList with the same two strings finds the stored entry.
   */
  private Hashtable multiPasswdbased = null;

  private static ledata ledatains = null;

  /**
   * Both tables are created together, so they are non-null for every instance before init runs.
   */
  public ledata() {
    if (passwdbased == null) {
      passwdbased = new Hashtable();
      multiPasswdbased = new Hashtable();
    }
  }
  
  /**
   * Synchronized so that concurrent first calls still create and share a single instance.
   */
  public static synchronized ledata getInstance() {
    if (ledatains == null) {
        ledatains = new ledata();
    }

    return ledatains;
  }

  /**
   * Lookups run one at a time, and checkName is set before each one, so the NameNotFoundException
   * handler can tell which entry was missing. If loadJni fails, state becomes 12 and no entry is
   * read, so the fields keep their earlier values.
   */
  public void init() {
    String checkName = "";

    if(!loadJni()){
        ledata_state = 12;
        return;
    }
    
    try {
      // a state left by an earlier failed init must not stand; setPasswdbased may set 12 again
      ledata_state = -1;

      //Let's get LE Parameters. First Create A Context.
        Context initCtx = new InitialContext();

        //Ok, Important !!! Enter A Correct Interface Name.

        //sso_url
        checkName = "sso_url";
        System.out.println("checkName.................." + checkName);
        // The cast fails for a non-String entry; that ClassCastException lands in the general
        // handler as state 11.
        sso_url = (String)initCtx.lookup("java:comp/env/sso_url");
        sso_url = webUtil.NVL(sso_url);
        System.out.println("sso_url............." + sso_url);
        if(sso_url.equals("")){
        }
        
        //sso_port
        checkName = "sso_port";
        sso_port = (String)initCtx.lookup("java:comp/env/sso_port");
        sso_port = webUtil.NVL(sso_port);
        System.out.println("sso_port............." + sso_port);

      //ltnr_url
      checkName = "ltnr_url";
      ltnr_url = (String)initCtx.lookup("java:comp/env/ltnr_url");
      ltnr_url = webUtil.NVL(ltnr_url);
        System.out.println("ltnr_url............." + ltnr_url);
        
      //legc_id
      checkName = "legc_id";
      legc_id = (String)initCtx.lookup("java:comp/env/legc_id");
      legc_id = webUtil.NVL(legc_id);
      System.out.println("legc_id............." + legc_id);
      // Runs before link_page and the ses_name lookups, so the objects stay registered even if a
      // later lookup fails.
      setPasswdbased(legc_id);
        
      //link_page
      checkName = "link_page";
      link_page = (String)initCtx.lookup("java:comp/env/link_page");
      link_page = webUtil.NVL(link_page);
      System.out.println("link_page............." + link_page);

      //ses_name1
      checkName = "ses_name1";
      ses_name1 = (String)initCtx.lookup("java:comp/env/ses_name1");
      ses_name1 = webUtil.NVL(ses_name1);
      System.out.println("ses_name1............." + ses_name1);

      //ses_name2
      checkName = "ses_name2";
      ses_name2 = (String)initCtx.lookup("java:comp/env/ses_name2");
      ses_name2 = webUtil.NVL(ses_name2);
      System.out.println("ses_name2............." + ses_name2);

      //ses_name3
      checkName = "ses_name3";
      ses_name3 = (String)initCtx.lookup("java:comp/env/ses_name3");
      ses_name3 = webUtil.NVL(ses_name3);
      System.out.println("ses_name3............." + ses_name3);

      //ses_name4
      checkName = "ses_name4";
      ses_name4 = (String)initCtx.lookup("java:comp/env/ses_name4");
      ses_name4 = webUtil.NVL(ses_name4);
      System.out.println("ses_name4............." + ses_name4);

      //ses_name5
      checkName = "ses_name5";
      ses_name5 = (String)initCtx.lookup("java:comp/env/ses_name5");
      ses_name5 = webUtil.NVL(ses_name5);
      System.out.println("ses_name5............." + ses_name5);

      //init Process Ending ... (12 stays when setPasswdbased failed)
       if (ledata_state != 12) ledata_state = 0;
    } catch(NameNotFoundException ne) {

      // Maps the entry being looked up to states 1 to 10 in lookup order. This replaces a 12 set
      // earlier by setPasswdbased, e.g. a missing link_page after a failed object gives state 5.
      if(checkName.equals("sso_url")) {
        System.out.println("sso_url 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 1;
      }
      else if(checkName.equals("sso_port")) {
        System.out.println("sso_port 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 2;
      }
      else if(checkName.equals("ltnr_url")) {
        System.out.println("ltnr_url 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 3;
      }
      else if(checkName.equals("legc_id")) {
        System.out.println("legc_id 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 4;
      }
      else if(checkName.equals("link_page")) {
        System.out.println("link_page 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 5;
      }
      else if(checkName.equals("ses_name1")) {
        System.out.println("ses_name1 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 6;
      }
      else if(checkName.equals("ses_name2")) {
        System.out.println("ses_name2 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 7;
      }
      else if(checkName.equals("ses_name3")) {
        System.out.println("ses_name3 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 8;
      }
      else if(checkName.equals("ses_name4")) {
        System.out.println("ses_name4 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 9;
      }
      else if(checkName.equals("ses_name5")) {
        System.out.println("ses_name5 항목이 없습니다.");
        System.out.println(checkName +
                           "명을 검색하는데 실패했습니다.");
        System.out.println("web.xml의 SSO 셋팅상태를 확인해주세요.");
        ledata_state = 10;
      }
    } catch(Exception e) {
      // Covers other naming failures, such as an InitialContext that cannot be created, as well as
      // the cast failures.
      ledata_state = 11;
      System.out.println(e.toString());
    }

  }

  private void setPasswdbased(String app_ids){
    try {
        String[] token = null;

        // Empty tokens are skipped and spaces are kept: "A,,B" gives "A" and "B", while "A, B"
        // gives "A" and " B". An empty legc_id gives zero tokens, so nothing is registered and the
        // state is unchanged.
        StringTokenizer st = new StringTokenizer(app_ids, ",");

        int  cntToken = st.countTokens();
        token = new String[cntToken];
        int cnt = 0;
        
        while(st.hasMoreTokens()){

            token[cnt] = st.nextToken();
            System.out.println(token[cnt]);
            PasswdbasedSNI passwdbasedsni = new PasswdbasedSNI();
            // If init throws for one ID, the IDs before it stay in the table and the ones after it
            // are never processed.
            passwdbasedsni.init(token[cnt]);
            // A duplicate ID replaces the object stored for it earlier.
            passwdbased.put(token[cnt],passwdbasedsni);
            // legc_id ends holding the last token, e.g. "A,B" leaves legc_id as "B" while both A
            // and B are registered.
            legc_id = token[cnt];
            cnt++;
        }
      
    } catch (Exception e) {
        ledata_state = 12;
      System.out.println(e);
    }
  }
  
  private void setMultiPasswdbased(String svr_ip, String app_id){
      try {

          // The table is keyed by the pair of svr_ip and app_id, so each SSO server has its own
          // object for an application.
          PasswdbasedSNI passwdbasedsni = new PasswdbasedSNI();
          
          //응용프로그램 ID와 서버ip 셋팅 함수
          passwdbasedsni.init(svr_ip, app_id);
          
          //서버ip, 응용프로그램 ID와 해당 객체 테이블에 put
          multiPasswdbased.put(Arrays.asList(svr_ip, app_id),passwdbasedsni);

          System.out.println("[setMultiPasswdbased][" + svr_ip + "][" + app_id + "]");
          
      } catch (Exception e) 
      {
          // This can run long after init succeeded, through getPasswdbased, and it turns the
          // shared state from 0 to 12.
          ledata_state = 12;
          System.out.println(e);
      }
  }
  
  /**
   * Hashtable.get returns null for an ID not registered by init and throws for a null app_id.
   */
  public synchronized PasswdbasedSNI getPasswdbased(String app_id){
      return (PasswdbasedSNI)passwdbased.get(app_id);
  }
  
  /**
   * svr_ip must be non-null. Synchronized so that a missing svr_ip and app_id pair is created and
   * stored only once.
   */
  public synchronized PasswdbasedSNI getPasswdbased(String svr_ip, String app_id){

      // 입력값 svr_ip가 sso_url과 일치하는 경우는 init 시 등록된 객체 사용
      if (svr_ip.equals(this.sso_url) )
      {
          // Only an exact string match with sso_url uses the init table, and svr_ip is then
          // ignored. Before init, sso_url is "", so only an empty svr_ip takes this path.
          return (PasswdbasedSNI)passwdbased.get(app_id);
      }
      else
      {
          // 서버ip와 응용프로그램 ID가 존재하면 해당 객체 반환
          if (multiPasswdbased.containsKey(Arrays.asList(svr_ip, app_id)))
          {
              return (PasswdbasedSNI)multiPasswdbased.get(Arrays.asList(svr_ip, app_id));
          }
          else
          {
              // 서버ip와 응용프로그램 ID가 존재하지 않을 때
              setMultiPasswdbased(svr_ip, app_id);
              // If setMultiPasswdbased failed, nothing was stored, so this returns null and the
              // state is now 12.
              return (PasswdbasedSNI)multiPasswdbased.get(Arrays.asList(svr_ip, app_id));
          }
      }
  }
  
  /**
   * Returns true once enc and dec both return without throwing. The decrypted text is printed
   * rather than compared with the input.
   */
  public boolean loadJni(){
      boolean isResulte = false;
      //Check that the native encryption module works
      
      try {
          System.out.println("JNI Load test Start .........");
          
          String testOrgData = "1234567890";
          String testEncData = "";
          String testDecData = "";
          
          PasswdbasedSNI passwdbasedsni = new PasswdbasedSNI();
          
          //2개의 파라메터를 init 함수에 전달
          passwdbasedsni.init("test1","test2");        
          
          System.out.println("JNI init Start .........");
          
          System.out.println("input value is " + testOrgData);
          // Both this conversion and getBytes below use the platform default charset.
          testEncData = new String(passwdbasedsni.enc(testOrgData));
          System.out.println("ENC value is " + testEncData);
          testDecData = passwdbasedsni.dec(testEncData.getBytes());
          System.out.println("DEC value is " + testDecData);
          
          System.out.println("JNI Load test END .........");
          
          isResulte = true;
      }catch(UnsatisfiedLinkError ex) {
          System.out.println("loadJni() " + ex.toString());
      }catch(Exception e) {
          System.out.println("loadJni() " + e.toString());
      }
      
      return isResulte;
  }

  /**
   * The setters below change only the fields, not ledata_state or the tables. For example, setting
   * sso_url changes which svr_ip getPasswdbased routes to the init table.
   */
  public String sso_url() {
    return sso_url;
  }

  public String sso_port() {
    return sso_port;
  }

  public String ltnr_url() {
    return ltnr_url;
  }

  public String legc_id() {
    return legc_id;
  }

  public String link_page() {
    return link_page;
  }

  public String ses_name1() {
    return ses_name1;
  }

  public String ses_name2() {
    return ses_name2;
  }

  public String ses_name3() {
    return ses_name3;
  }

  public String ses_name4() {
    return ses_name4;
  }


  public String ses_name5() {
    return ses_name5;
  }

  public int ledata_state() {
    return ledata_state;
  }


  public void sso_url(String value) {
    this.sso_url = value;
  }

  public void sso_port(String value) {
    this.sso_port = value;
  }

  public void ltnr_url(String value) {
    this.ltnr_url = value;
  }

  public void legc_id(String value) {
    this.legc_id = value;
  }

  public void link_page(String value) {
    this.link_page = value;
  }

  public void ses_name1(String value) {
    this.ses_name1 = value;
  }

  public void ses_name2(String value) {
    this.ses_name2 = value;
  }

  public void ses_name3(String value) {
    this.ses_name3 = value;
  }

  public void ses_name4(String value) {
    this.ses_name4 = value;
  }

  public void ses_name5(String value) {
    this.ses_name5 = value;
  }

  /**
   * State 0 and any value not listed give "".
   */
  public String err_msg(){
    int state = ledata_state;
    String msg = "";
    if (state == -1){
      msg = "init 함수가 수행되지 않았습니다.";
    }else if(state == 1){
      msg = "web.xml 파일에서 sso_url 명을 검색하는데 실패 하였습니다.";
    }else if(state == 2){
      msg = "web.xml 파일에서 sso_port 명을 검색하는데 실패 하였습니다.";
    }else if(state == 3){
      msg = "web.xml 파일에서 ltnr_url 명을 검색하는데 실패 하였습니다.";
    }else if(state == 4){
      msg = "web.xml 파일에서 legc_id 명을 검색하는데 실패 하였습니다.";
    }else if(state == 5){
      msg = "web.xml 파일에서 link_page 명을 검색하는데 실패 하였습니다.";
    }else if(state == 6){
      msg = "web.xml 파일에서 ses_name1 명을 검색하는데 실패 하였습니다.";
    }else if(state == 7){
      msg = "web.xml 파일에서 ses_name2 명을 검색하는데 실패 하였습니다.";
    }else if(state == 8){
      msg = "web.xml 파일에서 ses_name3 명을 검색하는데 실패 하였습니다.";
    }else if(state == 9){
      msg = "web.xml 파일에서 ses_name4 명을 검색하는데 실패 하였습니다.";
    }else if(state == 10){
      msg = "web.xml 파일에서 ses_name5 명을 검색하는데 실패 하였습니다.";
    }else if(state == 11){
      msg = "init 함수 수행에 실패 하였습니다.";
    }else if(state == 12){
      msg = "암복화화 모듈 생성에 실패 하였습니다.";
    }

    return msg;
  }


}
