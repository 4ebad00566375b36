/*
 * Returns length characters, each drawn at random from A to Z and 0 to 9; a length of zero or less
 * gives an empty string.
 */
package com.jaldalin.other;

import java.util.Random;

public class RandomStringUtil {
	public static String randomString(int length) { // length表示生成字符串的长度
		String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.substring(number, number + 1));
		}
		return sb.toString();
	}
}
