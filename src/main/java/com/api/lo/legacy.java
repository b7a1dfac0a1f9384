/*
 * Servlet whose constructor runs init on the shared ledata instance. It logs a completion message
 * when the state is 0, and otherwise the text err_msg gives for that state.
 */
package com.api.lo;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;

public class legacy extends HttpServlet {

  public legacy() {
    System.out.println("[" + getnT() + "]" + " PassNiApi Version 070116_m");
    System.out.println("[" + getnT() + "]" + " PassNiApi Massage: Starting PassNiApi ....");

    ledata ledatains = ledata.getInstance();

    if (ledatains != null){
      //초기화 메서드를 호출 합니다.
      ledatains.init();
      if (ledatains.ledata_state() == 0) {
        System.out.println("[" + getnT() + "]" + " PassNiApi Massage: Start Complete!!");
      }else{
        System.out.println(ledatains.err_msg());
      }
    }
    
  }

  /**
   * 날짜를 가져온다.
   * @return String
   */
  public String getnT(){
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
    return sdf.format(new Date());
  }

}
