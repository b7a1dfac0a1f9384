/*
 * Derives a password from an application id plus either the SSO URL from ledata or a given server
 * IP, and turns it into key material through the native genPBKDF2MasterKey. That material goes to
 * p5, and enc and dec read p5's key, IV and MAC. init must therefore run before enc or dec. fini
 * releases the native API and nulls the fields, so the instance cannot be reused afterwards.
 */
package com.lanmeVo;

import com.api.lo.ledata;
import com.lanmeVo.crypt.jni.CPassNiCryptoJNI;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
	app_id와 서버 정보로 만든 비밀번호에서 PBKDF2 키를 생성하여 암복호화한다.
*/
public class PasswdbasedSNI{
	private pkcs_5 p5 = new pkcs_5();

	private CPassNiCryptoJNI cpassnicryptojni = new CPassNiCryptoJNI();
	private String passwd;
	private ledata ledatains = ledata.getInstance();

    public PasswdbasedSNI() throws Exception,UnsatisfiedLinkError {
    }

	/**
	 * The password is derived first, then the native API is initialized, then a second derivation
	 * is passed to p5. Because || short-circuits, an empty password skips that derivation. An
	 * empty password, a nonzero result from p5 or any exception all become lanmeVoException.
	 */
	public void init(String app_id) throws lanmeVoException{
		try{
			passwd = getPwd(app_id);
			cpassnicryptojni.InitializeAPI();
			if(passwd.equals("") || p5.PNA_genPBKDF2MasterKey(cpassnicryptojni.genPBKDF2MasterKey(passwd,15)) != 0){
				System.out.println("pkcs #5 암호화키 생성 실패 in PasswdbasedSNI ");
				throw new lanmeVoException("pkcs #5 암호화키 생성 실패");
			}
		}catch(Exception e){
			System.out.println(e.toString());
			throw new lanmeVoException(e.toString());
		}
	
	}

	/**
	 * Follows the same sequence as init(String), but the password comes from svr_ip instead of the
	 * SSO URL.
	 */
	public void init(String svr_ip, String app_id) throws lanmeVoException{
		try{
			passwd = getPwd(svr_ip, app_id);
			cpassnicryptojni.InitializeAPI();
			if(passwd.equals("") || p5.PNA_genPBKDF2MasterKey(cpassnicryptojni.genPBKDF2MasterKey(passwd,15)) != 0){
				System.out.println("pkcs #5 암호화키 생성 실패 in PasswdbasedSNI ");
				throw new lanmeVoException("pkcs #5 암호화키 생성 실패");
			}
		}catch(Exception e){
			System.out.println(e.toString());
			throw new lanmeVoException(e.toString());
		}
	
	}
		

	/**
	 * Formats bytes as bracketed signed decimals, so {1,-2} becomes "[1][-2]".
	 */
	private String setPrt(byte[] bts){
		String temp = "";
		for(int p = 0; p < bts.length; p++){
			temp += "["+bts[p]+"]";
		}
		return temp;
	}

	public void fini(){
		p5 = null;
		cpassnicryptojni.FinalizeAPI();
		cpassnicryptojni = null;
		passwd = null;
	}

	/**
	 * Returns "" when app_id or the SSO URL is empty or when any step throws, and init treats ""
	 * as failure.
	 */
	private String getPwd(String app_id){

		try{

			if(app_id.equals("") || ledatains.sso_url().equals("")){
				System.out.println("["+getnT()+"] PassNiApi Massage: cat't read imfomation from web.xml!!!");
				System.out.println("["+getnT()+"] PassNiApi Massage: fail to initialize PassNiApi!!");
				return "";
			}

			byte[] passByte = cpassnicryptojni.genPBKDF2MasterKey(app_id+ledatains.sso_url(),10);
			byte[] tempByte = new byte[passByte.length];

			// 0 바이트를 제외하고 앞으로 모은다
			int q = 0;
			for(int p = 0; p < passByte.length; p++){
				if(passByte[p] == 0) continue;
				tempByte[q] = passByte[p];
				q++;
			}
			
			return cpassnicryptojni.Base64Encode(tempByte);
		}catch(Exception e){
			System.out.println("["+getnT()+"] PassNiApi Massage: fail to initialize PassNiApi!!");
			return "";
		}
	}

	/**
	 * Concatenates app_id before svr_ip, the same order the URL variant uses; empty input or any
	 * exception gives "".
	 */
	private String getPwd(String svr_ip, String app_id){

		try{

			if(app_id.equals("") || svr_ip.equals("")){
				System.out.println("["+getnT()+"] PassNiApi Massage: cat't read imfomation from web.xml!!!");
				System.out.println("["+getnT()+"] PassNiApi Massage: fail to initialize PassNiApi!!");
				return "";
			}

			byte[] passByte = cpassnicryptojni.genPBKDF2MasterKey(app_id+svr_ip,10);
			byte[] tempByte = new byte[passByte.length];

			// 0 바이트를 제외하고 앞으로 모은다
			int q = 0;
			for(int p = 0; p < passByte.length; p++){
				if(passByte[p] == 0) continue;
				tempByte[q] = passByte[p];
				q++;
			}

			return cpassnicryptojni.Base64Encode(tempByte);
		}catch(Exception e){
			System.out.println("["+getnT()+"] PassNiApi Massage: fail to initialize PassNiApi!!");
			return "";
		}
	}

	/**
	 * A new formatter is built on each call, producing timestamps such as "2024.01.31. 13:05:09"
	 * for the log lines.
	 */
	public String getnT(){SimpleDateFormat sdf =new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss"); return sdf.format(new Date()); } 

	public byte[] enc(String strCrypt)throws lanmeVoException {

		// Encryption reads the key, IV and MAC that init stored in p5.
		byte[] envDT = cpassnicryptojni.encAESbyMasterKey(strCrypt.getBytes(), p5.key(), p5.iv(), p5.mac());
		byte[] realName = null;
	
		// 마지막 0 바이트를 제거
		if(envDT[envDT.length-1] == 0){
			realName = new byte[envDT.length-1];
			System.arraycopy(envDT,0,realName,0,realName.length);
		}else{
			realName = new byte[envDT.length];
			System.arraycopy(envDT,0,realName,0,realName.length);
		}
		return realName;
	}

	/**
	 * Every failure returns "" instead of throwing, unlike MasterkeybasedSNI.dec, so "" covers
	 * both an empty message and a failed decryption.
	 */
	public String dec(byte[] buff)throws lanmeVoException {
		byte[] origin = null;
		try{
			origin = cpassnicryptojni.decAESbyMasterKey(buff, p5.key(), p5.iv(), p5.mac());
			if(origin == null || origin.length == 0) return "";
			return new String(origin);
		}catch(NullPointerException e){
			System.out.println("<in PasswdbasedSNI> NullPointerException!!");
			System.out.println("encrypt data=["+new String(buff)+"]");
			String temp = "";
			for(int p = 0; p < buff.length; p++){
				temp += "["+buff[p]+"]";
			}
			System.out.println("encrypto value="+temp);
			System.out.println("key length="+p5.key().length);
			System.out.println("iv length="+p5.iv().length);
			System.out.println("mac length="+p5.mac().length);
			System.out.println("");
			System.out.println(e);
			return "";
		}catch(Exception e){
			System.out.println("<in PasswdbasedSNI> nothing return value!!");
			return "";
		}
	}
}
