/*
 * Holds a write set and a read set, each made of a 32-byte key, a 16-byte IV and a 20-byte MAC
 * key, filled from 136 values given as raw bytes or as comma-separated decimals. getmasterK emits
 * the text form that set(String) parses. The getters return the internal arrays, so callers and
 * reverseKey see later set calls.
 */
package com.lanmeVo;

import java.util.StringTokenizer;

/*
	이 클래스는 어플리케이션에서 만들어진 키를 각각 멤버변수에 할당한다.
	키는 (skey+IV+macKey)가 한 묶음씩 두개로 구성된 136byte로 구성되어 있다.
*/
public class masterKey { 

	byte[] rkey = new byte[32];
	byte[] riv = new byte[16];
	byte[] rmkey = new byte[20];

	byte[] wkey = new byte[32];
	byte[] wiv = new byte[16];
	byte[] wmkey = new byte[20];

	byte[] masterK;

	/**
	 * Layout: write key 0-31, write IV 32-47, write MAC 48-67, read key 68-99, read IV 100-115,
	 * read MAC 116-135. Bytes past 135 are ignored, and shorter input is printed and returns 0
	 * instead of throwing.
	 */
	public int set(byte[] source)throws lanmeVoException{
		try{
			if(source.length < 136){
				throw new lanmeVoException("Invalid string length ("+source.length+"). MUST great then 136."); }

			System.arraycopy(source,0,wkey,0,32);
			System.arraycopy(source,32,wiv,0,16);
			System.arraycopy(source,48,wmkey,0,20);

			System.arraycopy(source,68,rkey,0,32);
			System.arraycopy(source,100,riv,0,16);
			System.arraycopy(source,116,rmkey,0,20);

			return 1;
		}catch(lanmeVoException e){
			e.print();
			return 0;
		}
	}

	/**
	 * The length check counts characters, not numbers. Fewer than 136 tokens make an arraycopy
	 * throw IndexOutOfBoundsException, and a non-numeric token throws NumberFormatException;
	 * neither is caught here.
	 */
	public int set(String source)throws lanmeVoException{
		try{

			if(source.length() < 136){
				throw new lanmeVoException("Invalid string length ("+source.length()+"). MUST great then 68."); }

			StringTokenizer sr = new StringTokenizer(source,",");

			byte[] intra_sr = new byte[sr.countTokens()];
			int count = 0;
			
			while(sr.hasMoreTokens()){
				// The cast keeps the low 8 bits, so "200" and "-56" both become -56.
				intra_sr[count++] = (byte)Long.parseLong(sr.nextToken());
			}

			System.arraycopy(intra_sr,0,wkey,0,32);
			System.arraycopy(intra_sr,32,wiv,0,16);
			System.arraycopy(intra_sr,48,wmkey,0, 20);
			System.arraycopy(intra_sr,68,rkey,0, 32);
			System.arraycopy(intra_sr,100,riv,0, 16);
			System.arraycopy(intra_sr,116,rmkey,0, 20);

			return 1;
		}catch(lanmeVoException e){
			e.print();
			return 0;
		}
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

		// Each value is followed by a comma, as in "12,-3,...,"; StringTokenizer skips the empty
		// token after the last comma, so the text round-trips.
		for(int p = 0; p < wkey.length; p++)rVal = rVal+wkey[p]+",";
		for(int p = 0; p < wiv.length; p++)rVal = rVal+wiv[p]+",";
		for(int p = 0; p < wmkey.length; p++)rVal = rVal+wmkey[p]+",";
		for(int p = 0; p < rkey.length; p++)rVal = rVal+rkey[p]+",";
		for(int p = 0; p < riv.length; p++)rVal = rVal+riv[p]+",";
		for(int p = 0; p < rmkey.length; p++)rVal = rVal+rmkey[p]+",";

		return rVal;
	}
}
