/*
 * Presents a masterKey with its read and write roles swapped, so its write set is the original's
 * read set and its read set the original's write set. It stores references, not copies, so later
 * changes to the masterKey's arrays show through.
 */
package com.lanmeVo;

/*
	이 클래스는 어플리케이션과 클라이언트와의 통신이 원활할수있도록 읽기/쓰기 키를 반대로 설정하는 클래스
*/
public class reverseKey {

	byte[] rkey;
	byte[] riv;
	byte[] rmkey;

	byte[] wkey;
	byte[] wiv;
	byte[] wmkey;

	byte[] masterK;

	public reverseKey(masterKey mKey){
		wkey = mKey.getReadKey();
		wiv = mKey.getReadIV();
		wmkey = mKey.getReadMKey();

		rkey = mKey.getWriteKey();
		riv = mKey.getWriteIV();
		rmkey = mKey.getWriteMKey();
	}

	public byte[] getReadKey(){
		return rkey;
	}

	public byte[] getReadIV(){
		return riv;
	}

	public byte[] getReadMKey(){
		return rmkey;
	}

	public byte[] getWriteKey(){
		return wkey;
	}

	public byte[] getWriteIV(){
		return wiv;
	}

	public byte[] getWriteMKey(){
		return wmkey;
	}

	public String getmasterK(){

		String rVal = "";

		// Output runs write then read, so the text equals the masterKey's with its two 68-value
		// halves swapped, and passing it to masterKey.set(String) yields the reversed key set.
		for(int p = 0; p < wkey.length; p++)rVal = rVal+wkey[p]+",";
		for(int p = 0; p < wiv.length; p++)rVal = rVal+wiv[p]+",";
		for(int p = 0; p < wmkey.length; p++)rVal = rVal+wmkey[p]+",";
		for(int p = 0; p < rkey.length; p++)rVal = rVal+rkey[p]+",";
		for(int p = 0; p < riv.length; p++)rVal = rVal+riv[p]+",";
		for(int p = 0; p < rmkey.length; p++)rVal = rVal+rmkey[p]+",";

		return rVal;
	}
}
