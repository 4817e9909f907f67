/*
 * Computes MD5 digests of a string or a byte array and renders them as 32-character lowercase hex.
 */
package com.veltetor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String string) {

		MessageDigest md;
		String md5 = null;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text hashes according to
			// that encoding; a null string throws here because only NoSuchAlgorithmException is
			// caught.
			md.update(string.getBytes());
			byte[] result = md.digest();

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int val = result[i];
				if (val < 0)
					val += 256;
				if (val < 16)
					sb.append("0");// 如果结果是0~0x0f,就在它的前面补上一个0
				sb.append(Integer.toHexString(val));
			}
			md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5;
	}

	/**
	 * 计算字节数组的MD5
	 *
	 * @param input
	 * @return
	 */
	public static String md5Bytes(byte[] input) {
		String ret = "";
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.update(input);
			byte[] result = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int val = result[i];
				if (val < 0) {
					val += 256;
				}
				if (val < 16) {
					sb.append("0");// 如果结果是0~0x0f,就在它的前面补上一个0
				}
				sb.append(Integer.toHexString(val));
			}
			ret = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure leaves the empty string, unlike md5, which returns null.
		return ret;
	}
}
