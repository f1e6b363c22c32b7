/*
 * Builds a login ticket as the MD5 digest of the server code bytes followed by the password bytes.
 * Empty input or an unsupported type gives null instead of a ticket.
 */
package com.pridavan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TicketGenerator {
	public static final String AU_TYPE_MD5 = "MD5";
	public static byte[] getTicket(byte[] serverCode,String password,String auType){
		byte[] bs = null;
		if (serverCode == null || serverCode.length == 0 || 
				password == null || password.length() == 0) return bs;
		// Any auType other than "MD5" returns null.
		if (!auType.equals(AU_TYPE_MD5))return bs;
		
		MessageDigest mdInst ;
		try {
			mdInst = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return bs;
		}
		// getBytes uses the platform default charset, so a non-ASCII password can give different
		// bytes, and so a different ticket, on different platforms.
		byte[] pw = password.getBytes();
		// Example: a 13-byte server code and "123456" give a 19-byte buffer, with the server code
		// at 0..12 and the password at 13..18. The digest is always 16 bytes.
		byte[] source = new byte[serverCode.length + pw.length];
		for(int i = 0;i<serverCode.length;i++){
			source[i] = serverCode[i];
		}
		for(int i =0;i<pw.length;i++){
			source[serverCode.length+i] = pw[i];
		}
		mdInst.update(source);
		bs = mdInst.digest();
		return bs;
	}
	
	public static void main(String[] args){
		String temp = "dfsesf dfs df";
	    String pw = "123456";
		byte[] ticket = getTicket(temp.getBytes(),pw,"MD5");
		// Prints the array's default toString, not its bytes.
		System.out.println(ticket);
	}
	
	
}
