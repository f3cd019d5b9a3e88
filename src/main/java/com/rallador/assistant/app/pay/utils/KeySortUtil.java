/*
 * Builds a signature from a string map: it sorts the keys, joins their values in that order,
 * appends a fixed secret, trims the text and returns its MD5 hash from MD5Utils.
 */
package com.rallador.assistant.app.pay.utils;

import com.rallador.assistant.app.util.MD5Utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeySortUtil {
	public static String sort(Map<String, String> map) {
		// 得到key值排序后数组
		String[] charList = new String[map.size()];

		Set<String> keySet = map.keySet(); // 得到所有key的set集合
		Iterator<String> iterator = keySet.iterator();// 得到所有key的迭代

		int ik = 0;
		while (iterator.hasNext()) {
			System.out.println("-------i------->" + ik);
			charList[ik] = iterator.next().toString();
			ik++;
		}

		System.out.println("-----------排序前--charList---->"
				+ charList.toString());

		// Sorting uses natural String order, so {b=2, a=1} gives keys [a, b] and the joined text
		// "12" before the secret.
		Arrays.sort(charList); // 排序

		System.out.println("-----------排序后--charList---->"
				+ charList.toString());
		
		 String secret = "YOUR_SIGN_SECRET";//secret:key值末尾拼接的字符串
		String newData = "";

		for (int i = 0; i < charList.length; i++) {
			System.out.println("--------map--charList[j]------------->" 
					+ (String) map.get(charList[i]));
			// Only the values are joined, not the keys, so the key sort sets just the order. An
			// empty map hashes the secret alone.
			newData = newData + (String) map.get(charList[i]);// 做为参数进行MD5加密的时候制作拼串...
		}

		newData = newData + secret; // 加上接口上拼接的字符串secret.

		// 对拼接后的字符串做MD5
		String md5Data =  MD5Utils.getInstance().getStringHash(newData.trim());
		
		System.out.println("-------------加密后----newData------->" + md5Data);

		return md5Data;

	}
}
