package com.rallador.assistant.app.widget.sortlistview;

/**
 * Initial letters of a text: each hanzi gives the upper-case first letter of its pinyin (from
 * CharacterParser), other characters are kept, so "张三丰" gives "ZSF".
 */
public class GB2Alpha {

	private static GB2Alpha instance = new GB2Alpha();

	public static GB2Alpha getInstance() {
		return instance;
	}

	public String String2Alpha(String source) {
		StringBuilder alpha = new StringBuilder();
		for (int i = 0; i < source.length(); i++) {
			String pinyin = CharacterParser.getInstance().convert(source.charAt(i));
			alpha.append(pinyin != null ? Character.toUpperCase(pinyin.charAt(0)) : source.charAt(i));
		}
		return alpha.toString();
	}
}
