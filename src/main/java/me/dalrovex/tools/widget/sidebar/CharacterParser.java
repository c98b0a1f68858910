package me.dalrovex.tools.widget.sidebar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns Chinese characters into lower-case pinyin without tones; other characters stay as they are.
 */
public class CharacterParser {
	/**
	 * There is one parser for the whole process. getInstance is synchronized so that two threads
	 * never build two.
	 */
	private static CharacterParser instance;
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	/**
	 * Place-name readings of characters whose first pinyin4j reading is another one (重庆, 长沙, 厦门).
	 */
	private Map<Character, String> places = new HashMap<Character, String>();

	private CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v. For example, 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		places.put('重', "chong");
		places.put('长', "chang");
		places.put('厦', "xia");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * For example "北京" gives "beijing" and "重庆" gives "chongqing".
	 */
	public String getSelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		// An empty string gives "". A null string throws.
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// When the lookup fails, pinyins stays null and the character is appended
				// unchanged.
				e.printStackTrace();
			}
			// A place-name reading wins over whatever pinyin4j lists first.
			if (places.containsKey(c)) {
				sb.append(places.get(c));
			} else if (pinyins != null && pinyins.length > 0) {
				// For a character with several readings, only the first is used.
				sb.append(pinyins[0]);
			} else {
				// pinyin4j has no reading for letters, digits or punctuation, so they are kept as
				// they are.
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
