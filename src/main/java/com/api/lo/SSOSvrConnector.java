package com.api.lo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SSO 서버와 통신하여 해당 콤포넌트 실행을 위한 키 값을 가져온다.
 */
public class SSOSvrConnector {

  /** Constructor */
  public SSOSvrConnector() {
  }

  /**
   * Holds the last line read by the latest call; "" when that call read no line or failed.
   */
  public String UserMasterKey = "";

  public String getSvrConnection(String ssoserver_url) {
    URL url                   = null;
    HttpURLConnection huc     = null;
    InputStream in            = null;
    PrintWriter out           = null;
    BufferedReader br         = null;
    String inputLine          = "";
    int cntR                  = 0;
    UserMasterKey             = "";

    try {
      url = new URL(ssoserver_url);
      huc = (HttpURLConnection)url.openConnection();

      //Set URL Connection Control properties
      huc.setDoInput(true);
      huc.setDoOutput(true);
      huc.setRequestMethod("POST");

      //Opening OutputStream
      out = new PrintWriter(huc.getOutputStream());
      // The request body is the target URL string itself, followed by a line separator.
      out.println(ssoserver_url);
      // Closing flushes the PrintWriter buffer so the body is actually written before the response
      // is read.
      out.close();

      //Opening InputStream
      in = huc.getInputStream();
      br = new BufferedReader(new InputStreamReader(in));

      //Start Loop
      while((inputLine = br.readLine()) != null){
        // Each line overwrites the previous one, so the result is the last line read.
        UserMasterKey = inputLine;

        //Read Limit Condition
        cntR++;
        // At most 10 lines are read; for a 12-line response, line 10 is returned.
        if(cntR == 10)
          break;
      }

      //Close Stream
      in.close();
    } catch(IOException iex) {
      System.out.println("SSOSvrConnector: IOException  =" +
                         iex.getMessage());

    } catch(Exception ex) {
      System.out.println("SSOSvrConnector: Exception  =" +
                         ex.getMessage());
    }

    return UserMasterKey;

  }

}
