/*
 * Wraps the native crypto object to build a masterKey from server and client data, then encrypts
 * and decrypts with it. The constructor initializes the native API and fini finalizes it, so calls
 * run in this order: constructor, getMKey, then enc or dec, then fini. enc uses the key's write
 * key, IV and MAC key, and dec uses its read set, so a peer can read what enc writes only if its
 * read set equals this write set.
 */
package com.lanmeVo;

import com.lanmeVo.crypt.jni.CPassNiCryptoJNI;

/*
	이 클래스는 어플리케이션이 lanmeVo 제품을 이용할 수 있도록 인터페이스를 제공한다.
*/
public class MasterkeybasedSNI {
	int size;
	private byte[] masterKey;

	private CPassNiCryptoJNI aes = new CPassNiCryptoJNI();

	public static final int TYPE_ENC = 1;
	public static final int TYPE_DEC = 0;

	public MasterkeybasedSNI(){
		aes.InitializeAPI();
	}

	public void fini(){
		aes.FinalizeAPI();
	}

	public masterKey getMKey(byte[] svrDT, byte[] cliDT)throws lanmeVoException{
		masterKey mKey = new masterKey();
		mKey.set(aes.genMasterKey(svrDT, cliDT));
		return mKey;
	}

	public byte[] enc(String strCrypt, masterKey mK)throws lanmeVoException{
		// The three write arrays are copied into fresh buffers, so the native call never receives
		// the masterKey's own arrays.
		byte[] tempMKey = new byte[mK.getWriteMKey().length];
		byte[] tempIV = new byte[mK.getWriteIV().length];
		byte[] temp = new byte[mK.getWriteKey().length];
		System.arraycopy(mK.getWriteKey(),0,temp,0,mK.getWriteKey().length);
		System.arraycopy(mK.getWriteIV(),0,tempIV,0,mK.getWriteIV().length);
		System.arraycopy(mK.getWriteMKey(),0,tempMKey,0,mK.getWriteMKey().length);

		// The input string is turned into bytes with the platform default charset, the same
		// charset dec uses to rebuild text.
		return aes.encAESbyMasterKey(strCrypt.getBytes(), temp, tempIV, tempMKey);
	}

	public String dec(byte[] buff, masterKey mK)throws lanmeVoException{

		byte[] tempMKey = new byte[mK.getReadMKey().length];
		byte[] tempIV = new byte[mK.getReadIV().length];
		byte[] temp = new byte[mK.getReadKey().length];
		System.arraycopy(mK.getReadKey(),0,temp,0,mK.getReadKey().length);
		System.arraycopy(mK.getReadIV(),0,tempIV,0,mK.getReadIV().length);
		System.arraycopy(mK.getReadMKey(),0,tempMKey,0,mK.getReadMKey().length);

		byte[] origin = null;
		try{
			origin = aes.decAESbyMasterKey(buff, temp, tempIV, tempMKey);

		}catch(NullPointerException e){
			System.out.println("<in MasterkeybasedSNI> NullPointerException!!");
			System.out.println("encrypt data=["+new String(buff)+"]");
			String tempStr = "";
			for(int p = 0; p < buff.length; p++){
				tempStr += "["+buff[p]+"]";
			}
			System.out.println("encrypto value="+tempStr);
			System.out.println("key length="+temp.length);
			System.out.println("iv length="+tempIV.length);
			System.out.println("mac length="+tempMKey.length);
			System.out.println("");
			System.out.println(e);
			throw new lanmeVoException(e.toString());
		}catch(Exception e){
			System.out.println("<in presharedSNI> nothing return value!!");
			throw new lanmeVoException(e.toString());
		}
		
		// A null or empty plaintext gives "" rather than an exception.
		if(origin == null || origin.length == 0) return "";
		else return new String(origin);
	}
}
