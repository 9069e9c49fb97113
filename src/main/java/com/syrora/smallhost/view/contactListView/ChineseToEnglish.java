/*
 * Turns Chinese text into a pinyin string used to sort names. toPinyin walks the characters, gets
 * each one's GB2312 value from getGb2312Code, and maps that value to a syllable through
 * getInitial, which scans the static pinyinTable. The table is built once in the static
 * initializer. It maps each syllable to the lowest GB2312 value of its range, in ascending
 * insertion order, so a character belongs to the last syllable whose start value is not above its
 * own. The first character yields a whole syllable and each later one only the syllable's first
 * letter; characters that cannot be looked up pass through unchanged.
 */
package com.syrora.smallhost.view.contactListView;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Set;

public class ChineseToEnglish {

	// 姓名排序使用

	private static LinkedHashMap pinyinTable;

	static {
		if (pinyinTable == null) {
			// The map must be a LinkedHashMap, because getInitial depends on iterating in
			// insertion order, which a plain HashMap does not keep.
			pinyinTable = new LinkedHashMap(500);
		}
		// Runs once when the class loads, before any static method can be called, so every lookup
		// sees the full table.
		initTable();
	}

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private ChineseToEnglish() {

	}

	/**
	 * 获取一个字符的GB2312码的int表示（双字节汉字的结果为负数）
	 * 
	 * @param ch
	 *            一个字符，一般是一个汉字字符
	 * @return 该字符的GB2312码的int表示，出错时返回0
	 */
	public static int getGb2312Code(char ch) {
		try {
			// For a character that GB2312 cannot encode, getBytes puts in the charset's
			// replacement byte instead of throwing, which the single-byte branch below has to
			// recognise.
			byte[] bytes = String.valueOf(ch).getBytes("gb2312");
			// Any length other than 1 or 2 is reported as 0, the value callers treat as "not
			// convertible".
			if (bytes == null || bytes.length > 2 || bytes.length <= 0) {
				// 错误
				return 0;
			}
			// A single byte is returned as its own value, so ASCII text keeps its char code. A
			// lone '?' for any character other than '?' itself is taken as an unmappable character
			// and gives 0.
			if (bytes.length == 1) {
				// 英文或数字
				return (bytes[0] == '?' && ch != '?') ? 0 : bytes[0];
			}
			// Both bytes of a two-byte code have the high bit set, so as Java bytes they are
			// negative and adding 256 restores 128..255. The pair 0xB0,0xA1 gives 176*256 + 161 -
			// 65536 = -20319, the lowest value in the table, so every two-byte code comes out
			// negative.
			if (bytes.length == 2) {
				// 中文
				return (bytes[0] + 256) * 256 + (bytes[1] + 256) - 65536;
			}
		} catch (UnsupportedEncodingException e) {
			// After the stack trace, control falls through to the final return 0.
			e.printStackTrace();
		}
		// Only reached after the exception, because each accepted byte length returns above.
		return 0;
	}

	/**
	 * 获取一个GB2312编码对应的拼音
	 * 
	 * @param gb2312Code
	 *            一个汉字字符的GB2312编码（由getGb2312Code()返回的一个int值）
	 * @return 对应的拼音；编码在1到159之间时返回该字符自身，查不到时返回null
	 */
	public static String getInitial(int gb2312Code) {
		// Positive codes below 160 come from single-byte characters, and the character is returned
		// as its own "syllable". For example, 'b' (98) comes back as "b".
		if (gb2312Code > 0 && gb2312Code < 160) {
			return String.valueOf((char) gb2312Code);
		}
		// -20319 is the first table entry. -10247 is the upper limit, a few values above the last
		// entry "zuo" at -10254.
		if (gb2312Code < -20319 || gb2312Code > -10247) {
			// 不在查询表中的汉字
			return null;
		}
		
		// previous holds the syllable whose range is being tested, and initialGb2312Code holds
		// that range's start. The range ends just before the next entry's value.
		String previous = null;
		int initialGb2312Code = -20319;
		// The cast is unchecked because the map is raw. Every key that putEntry inserts is a
		// String.
		for (String key : (Set<String>) pinyinTable.keySet()) {
			Object obj = pinyinTable.get(key);
			// putEntry stores only Integer values, and any other value would be skipped here.
			if (obj instanceof Integer) {
				int initialNextGb2312Code = ((Integer) obj).intValue();
				// Example with -20300: the entries "a" and "ai" fail the test, and at "ang"
				// (-20295) the range that started at "an" (-20304) contains it, so "an" is
				// returned.
				if (gb2312Code >= initialGb2312Code
						&& gb2312Code < initialNextGb2312Code) {
					return (previous == null ? key : previous);
				}
				// Moves the window forward. The current entry's syllable and start value become
				// the range tested against the next entry.
				previous = key;
				initialGb2312Code = initialNextGb2312Code;
			}
		}
		// The last entry has no following entry to close its range, so codes from -10254 to -10247
		// end up here and get "zuo".
		if (previous != null && gb2312Code >= initialGb2312Code) {
			return previous;
		}
		return null;
	}

	/**
	 * 汉字转拼音：第一个字取完整拼音，其余的字只取首字母
	 */
	public static String toPinyin(String chineseLanguage) {
		// Null, empty or blank input is returned as it was, without being converted.
		if (chineseLanguage == null ||"".equals(chineseLanguage.trim())) {
			return chineseLanguage;
		}
		char[] cl_chars = chineseLanguage.toCharArray();
		// Collects the output, one syllable, letter or original character for each input char.
		StringBuffer hex = new StringBuffer();
		int gb2312Code;
		String initial;
		String result;
		for (int i = 0, size = cl_chars.length; i < size; i++) {
			// Each char is converted on its own. A character outside the Basic Multilingual Plane
			// arrives as two surrogate chars, and each of them is handled separately.
			gb2312Code = getGb2312Code(cl_chars[i]);

			// Characters that GB2312 cannot encode are copied unchanged.
			if (gb2312Code == 0) {
				hex.append(cl_chars[i]);
				continue;
			}
			// Null here means a negative code outside the table range.
			initial = getInitial(gb2312Code);
			if (initial != null) {
				// Only index 0 keeps the full syllable. If the codes are -20300 then -20283, the
				// result is "an" + "b" = "anb".
				result = ((i == 0) ? initial : initial.substring(0, 1));
			} else {
				// Characters that the table does not cover are kept as they are.
				result = cl_chars[i] + "";
			}
			hex.append(result);
		}
		return hex.toString();
	}

	/**
	 * Each entry is a syllable paired with the lowest GB2312 value of its range, written in
	 * ascending value order; getInitial gives wrong syllables if that order is broken. Putting a
	 * key a second time keeps its first position in the map but replaces its value.
	 */
	private static void initTable() {
		/* a */
		putEntry("a", -20319);
		putEntry("ai", -20317);
		putEntry("an", -20304);
		putEntry("ang", -20295);
		putEntry("ao", -20292);

		/* b */
		putEntry("ba", -20283);
		putEntry("bai", -20265);
		putEntry("ban", -20257);
		putEntry("bang", -20242);
		putEntry("bao", -20230);
		putEntry("bei", -20051);
		putEntry("ben", -20036);
		putEntry("beng", -20032);
		putEntry("bi", -20026);
		putEntry("bian", -20002);
		putEntry("biao", -19990);
		putEntry("bie", -19986);
		putEntry("bin", -19982);
		putEntry("bing", -19976);
		putEntry("bo", -19805);
		putEntry("bu", -19784);

		/* c */
		putEntry("ca", -19775);
		putEntry("cai", -19774);
		putEntry("can", -19763);
		putEntry("cang", -19756);
		putEntry("cao", -19751);
		putEntry("ce", -19746);
		putEntry("ceng", -19741);
		putEntry("cha", -19739);
		putEntry("chai", -19728);
		putEntry("chan", -19725);
		putEntry("chang", -19715);
		putEntry("chao", -19540);
		putEntry("che", -19531);
		putEntry("chen", -19525);
		putEntry("cheng", -19515);
		putEntry("chi", -19500);
		putEntry("chong", -19484);
		putEntry("chou", -19479);
		putEntry("chu", -19467);
		putEntry("chuai", -19289);
		putEntry("chuan", -19288);
		putEntry("chuang", -19281);
		putEntry("chui", -19275);
		putEntry("chun", -19270);
		putEntry("chuo", -19263);
		putEntry("ci", -19261);
		putEntry("cong", -19249);
		putEntry("cou", -19243);
		putEntry("cu", -19242);
		putEntry("cuan", -19238);
		putEntry("cui", -19235);
		putEntry("cun", -19227);
		putEntry("cuo", -19224);

		/* d */
		putEntry("da", -19218);
		putEntry("dai", -19212);
		putEntry("dan", -19038);
		putEntry("dang", -19023);
		putEntry("dao", -19018);
		putEntry("de", -19006);
		putEntry("deng", -19003);
		putEntry("di", -18996);

		putEntry("dian", -18977);
		putEntry("diao", -18961);
		putEntry("die", -18952);
		putEntry("ding", -18783);
		putEntry("diu", -18774);
		putEntry("dong", -18773);
		putEntry("dou", -18763);
		putEntry("du", -18756);
		putEntry("duan", -18741);
		putEntry("dui", -18735);
		putEntry("dun", -18731);
		putEntry("duo", -18722);

		/* e */
		putEntry("e", -18710);
		putEntry("en", -18697);
		putEntry("er", -18696);

		/* f */
		putEntry("fa", -18526);
		putEntry("fan", -18518);
		putEntry("fang", -18501);
		putEntry("fei", -18490);
		putEntry("fen", -18478);
		putEntry("feng", -18463);
		putEntry("fo", -18448);
		putEntry("fou", -18447);
		putEntry("fu", -18446);

		/* g */
		putEntry("ga", -18239);
		putEntry("gai", -18237);
		putEntry("gan", -18231);
		putEntry("gang", -18220);
		putEntry("gao", -18211);
		putEntry("ge", -18201);
		putEntry("gei", -18184);
		putEntry("gen", -18183);
		putEntry("geng", -18181);
		putEntry("gong", -18012);
		putEntry("gou", -17997);
		putEntry("gu", -17988);
		putEntry("gua", -17970);
		putEntry("guai", -17964);
		putEntry("guan", -17961);
		putEntry("guang", -17950);
		putEntry("gui", -17947);
		putEntry("gun", -17931);
		putEntry("guo", -17928);

		/* h */
		putEntry("ha", -17922);
		putEntry("hai", -17759);
		putEntry("han", -17752);
		putEntry("hang", -17733);
		putEntry("hao", -17730);
		putEntry("he", -17721);
		putEntry("hei", -17703);
		putEntry("hen", -17701);
		putEntry("heng", -17697);
		putEntry("hong", -17692);
		putEntry("hou", -17683);
		putEntry("hu", -17676);
		putEntry("hua", -17496);
		putEntry("huai", -17487);
		putEntry("huan", -17482);
		putEntry("huang", -17468);
		putEntry("hui", -17454);
		putEntry("hun", -17433);
		putEntry("huo", -17427);

		/* j */
		putEntry("ji", -17417);
		putEntry("jia", -17202);
		putEntry("jian", -17185);
		putEntry("jiang", -16983);
		putEntry("jiao", -16970);
		putEntry("jie", -16942);
		putEntry("jin", -16915);
		putEntry("jing", -16733);
		putEntry("jiong", -16708);
		putEntry("jiu", -16706);
		putEntry("ju", -16689);
		putEntry("juan", -16664);
		putEntry("jue", -16657);
		putEntry("jun", -16647);

		/* k */
		putEntry("ka", -16474);
		putEntry("kai", -16470);
		putEntry("kan", -16465);
		putEntry("kang", -16459);
		putEntry("kao", -16452);
		putEntry("ke", -16448);
		putEntry("ken", -16433);
		putEntry("keng", -16429);
		putEntry("kong", -16427);
		putEntry("kou", -16423);
		putEntry("ku", -16419);
		putEntry("kua", -16412);
		putEntry("kuai", -16407);
		putEntry("kuan", -16403);
		putEntry("kuang", -16401);
		putEntry("kui", -16393);
		putEntry("kun", -16220);
		putEntry("kuo", -16216);

		/* l */
		putEntry("la", -16212);
		putEntry("lai", -16205);
		putEntry("lan", -16202);
		putEntry("lang", -16187);
		putEntry("lao", -16180);
		putEntry("le", -16171);
		putEntry("lei", -16169);
		putEntry("leng", -16158);
		putEntry("li", -16155);
		putEntry("lia", -15959);
		putEntry("lian", -15958);
		putEntry("liang", -15944);
		putEntry("liao", -15933);
		putEntry("lie", -15920);
		putEntry("lin", -15915);
		putEntry("ling", -15903);
		putEntry("liu", -15889);
		putEntry("long", -15878);
		putEntry("lou", -15707);
		putEntry("lu", -15701);
		putEntry("lv", -15681);
		putEntry("luan", -15667);
		putEntry("lue", -15661);
		putEntry("lun", -15659);
		putEntry("luo", -15652);

		/* m */
		putEntry("ma", -15640);
		putEntry("mai", -15631);
		putEntry("man", -15625);
		putEntry("mang", -15454);
		putEntry("mao", -15448);
		putEntry("me", -15436);
		putEntry("mei", -15435);
		putEntry("men", -15419);
		putEntry("meng", -15416);
		putEntry("mi", -15408);
		putEntry("mian", -15394);
		putEntry("miao", -15385);
		putEntry("mie", -15377);
		putEntry("min", -15375);
		putEntry("ming", -15369);
		putEntry("miu", -15363);
		putEntry("mo", -15362);
		putEntry("mou", -15183);
		putEntry("mu", -15180);

		/* n */
		putEntry("na", -15165);
		putEntry("nai", -15158);
		putEntry("nan", -15153);
		putEntry("nang", -15150);
		putEntry("nao", -15149);
		putEntry("ne", -15144);
		putEntry("nei", -15143);
		putEntry("nen", -15141);
		putEntry("neng", -15140);
		putEntry("ni", -15139);
		putEntry("nian", -15128);
		putEntry("niang", -15121);
		putEntry("niao", -15119);
		putEntry("nie", -15117);
		putEntry("nin", -15110);
		putEntry("ning", -15109);
		putEntry("niu", -14941);
		putEntry("nong", -14937);
		putEntry("nu", -14933);
		putEntry("nv", -14930);
		putEntry("nuan", -14929);
		putEntry("nue", -14928);
		putEntry("nuo", -14926);

		/* o */
		putEntry("o", -14922);
		putEntry("ou", -14921);

		/* p */
		putEntry("pa", -14914);
		putEntry("pai", -14908);
		putEntry("pan", -14902);
		putEntry("pang", -14894);
		putEntry("pao", -14889);
		putEntry("pei", -14882);
		putEntry("pen", -14873);
		putEntry("peng", -14871);
		putEntry("pi", -14857);
		putEntry("pian", -14678);
		putEntry("piao", -14674);
		putEntry("pie", -14670);
		putEntry("pin", -14668);
		putEntry("ping", -14663);
		putEntry("po", -14654);
		putEntry("pu", -14645);

		/* q */
		putEntry("qi", -14630);
		putEntry("qia", -14594);
		putEntry("qian", -14429);
		putEntry("qiang", -14407);
		putEntry("qiao", -14399);
		putEntry("qie", -14384);
		putEntry("qin", -14379);
		putEntry("qing", -14368);
		putEntry("qiong", -14355);
		putEntry("qiu", -14353);
		putEntry("qu", -14345);
		putEntry("quan", -14170);
		putEntry("que", -14159);
		putEntry("qun", -14151);

		/* r */
		putEntry("ran", -14149);
		putEntry("rang", -14145);
		putEntry("rao", -14140);
		putEntry("re", -14137);
		putEntry("ren", -14135);
		putEntry("reng", -14125);
		putEntry("ri", -14123);
		putEntry("rong", -14122);
		putEntry("rou", -14112);
		putEntry("ru", -14109);
		putEntry("ruan", -14099);
		putEntry("rui", -14097);
		putEntry("run", -14094);
		putEntry("ruo", -14092);
		
		/* s */
		putEntry("sa", -14090);
		putEntry("sai", -14087);
		putEntry("san", -14083);
		putEntry("sang", -13917);
		putEntry("sao", -13914);
		putEntry("se", -13910);
		putEntry("sen", -13907);
		putEntry("seng", -13906);
		putEntry("sha", -13905);
		putEntry("shai", -13896);
		putEntry("shan", -13894);
		putEntry("shang", -13878);
		putEntry("shao", -13870);
		putEntry("she", -13859);
		putEntry("shen", -13847);
		putEntry("sheng", -13831);
		putEntry("shi", -13658);
		putEntry("shou", -13611);
		putEntry("shu", -13601);
		putEntry("shua", -13406);
		putEntry("shuai", -13404);
		putEntry("shuan", -13400);
		putEntry("shuang", -13398);
		putEntry("shui", -13395);
		putEntry("shun", -13391);
		putEntry("shuo", -13387);
		putEntry("si", -13383);
		putEntry("song", -13367);
		putEntry("sou", -13359);
		putEntry("su", -13356);
		putEntry("suan", -13343);
		putEntry("sui", -13340);
		putEntry("sun", -13329);
		putEntry("suo", -13326);

		/* t */
		putEntry("ta", -13318);
		putEntry("tai", -13147);
		putEntry("tan", -13138);
		putEntry("tang", -13120);
		putEntry("tao", -13107);
		putEntry("te", -13096);
		putEntry("teng", -13095);
		putEntry("ti", -13091);
		putEntry("tian", -13076);
		putEntry("tiao", -13068);
		putEntry("tie", -13063);
		putEntry("ting", -13060);
		putEntry("tong", -12888);
		putEntry("tou", -12875);
		putEntry("tu", -12871);
		putEntry("tuan", -12860);
		putEntry("tui", -12858);
		putEntry("tun", -12852);
		putEntry("tuo", -12849);

		/* w */
		putEntry("wa", -12838);
		putEntry("wai", -12831);
		putEntry("wan", -12829);
		putEntry("wang", -12812);
		putEntry("wei", -12802);
		putEntry("wen", -12607);
		putEntry("weng", -12597);
		putEntry("wo", -12594);
		putEntry("wu", -12585);

		/* x */
		putEntry("xi", -12556);
		putEntry("xia", -12359);
		putEntry("xian", -12346);
		putEntry("xiang", -12320);
		putEntry("xiao", -12300);
		putEntry("xie", -12120);
		putEntry("xin", -12099);
		putEntry("xing", -12089);
		putEntry("xiong", -12074);
		putEntry("xiu", -12067);
		putEntry("xu", -12058);
		putEntry("xuan", -12039);
		putEntry("xue", -11867);
		putEntry("xun", -11861);

		/* y */
		putEntry("ya", -11847);
		putEntry("yan", -11831);
		putEntry("yang", -11798);
		putEntry("yao", -11781);
		putEntry("ye", -11604);
		putEntry("yi", -11589);
		putEntry("yin", -11536);
		putEntry("ying", -11358);
		putEntry("yo", -11340);
		putEntry("yong", -11339);
		putEntry("you", -11324);
		putEntry("yu", -11303);
		putEntry("yuan", -11097);
		putEntry("yue", -11077);
		putEntry("yun", -11067);

		/* z */
		putEntry("za", -11055);
		putEntry("zai", -11052);
		putEntry("zan", -11045);
		putEntry("zang", -11041);
		putEntry("zao", -11038);
		putEntry("ze", -11024);
		putEntry("zei", -11020);
		putEntry("zen", -11019);
		putEntry("zeng", -11018);
		putEntry("zha", -11014);
		putEntry("zhai", -10838);
		putEntry("zhan", -10832);
		putEntry("zhang", -10815);
		putEntry("zhao", -10800);
		putEntry("zhe", -10790);
		putEntry("zhen", -10780);
		putEntry("zheng", -10764);
		putEntry("zhi", -10587);
		putEntry("zhong", -10544);
		putEntry("zhou", -10533);
		putEntry("zhu", -10519);
		putEntry("zhua", -10331);
		putEntry("zhuai", -10329);
		putEntry("zhuan", -10328);
		putEntry("zhuang", -10322);
		putEntry("zhui", -10315);
		putEntry("zhun", -10309);
		putEntry("zhuo", -10307);
		putEntry("zi", -10296);
		putEntry("zong", -10281);
		putEntry("zou", -10274);
		putEntry("zu", -10270);
		putEntry("zuan", -10262);
		putEntry("zui", -10260);
		putEntry("zun", -10256);
		// The last entry; its range runs up to the -10247 limit that getInitial checks.
		putEntry("zuo", -10254);
	}

	/**
	 * The value is boxed as an Integer, the only value type that getInitial reads.
	 */
	private static void putEntry(String chrs, int fstc) {
		pinyinTable.put(chrs, new Integer(fstc));
	}

}
