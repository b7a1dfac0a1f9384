/*
 * Reads a text file whose path comes from the JNDI environment entry java:comp/env/sso_pas_svr and
 * returns its content as one string without the final newline. Any failure, such as a missing
 * entry or an unreadable file, is printed, and the method returns "nothing!!!" instead of
 * throwing.
 */
package com.api.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.naming.Context;
import javax.naming.InitialContext;

public class FileUtil {
	static public String fileToString(){

		try{
			/*get file name from JNDI*/
			Context initCtx = new InitialContext();
			String fileName = (String)initCtx.lookup("java:comp/env/sso_pas_svr");
			String line = null;
			
			/*read file*/
			FileInputStream fis = new FileInputStream(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			StringBuffer sb = new StringBuffer("");
			
			// readLine strips line terminators, so each line is rejoined with "\n"; a file holding
			// "a\r\nb" comes back as "a\nb".
			while((line = br.readLine()) != null){
				line = line+"\n";
				sb.append(line);
				}
			fis.close();

			byte[] passStr = sb.toString().getBytes();
			
			byte[] realPass = null;
			
			/*drop the trailing newline*/
			if(passStr[passStr.length-1] == 10){
				realPass = new byte[passStr.length-1];
				System.arraycopy(passStr, 0, realPass, 0, realPass.length);
			}else{
				realPass = new byte[passStr.length];
				System.arraycopy(passStr, 0, realPass, 0, realPass.length);
			}
			
			return new String(realPass);
		}catch(Exception e){
			System.out.println(e);
		}
		return "nothing!!!";
	}
}
