/*
 * Static string helpers: quote and angle-bracket escaping, email, phone and URL checks by regular
 * expression, finding and replacing self-closing img tags, normalizing full-width and whitespace
 * characters in email input, substring search against a word list, hex conversion of byte arrays,
 * and stripping HTML to plain text. Each method compiles its pattern on every call and keeps no
 * state.
 */
package com.melrirel.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStringUtil {
	
	public static String escapeSql(String str) {
		// Doubles each single quote, so O'Brien becomes O''Brien, the form a quoted SQL string
		// literal expects.
		return str== null ?  null: str.replaceAll("'", "''");
	}
	/**
	 * 把字符串中的尖括号转义为HTML实体
	 */
	public static String escapeHtml(String content) {
		// Only < and > are replaced, so "<b>" becomes "&lt;b&gt;". Ampersands and quotes pass
		// through unchanged.
		if(content != null){
			content = content.replaceAll("<", "&lt;");
			content = content.replaceAll(">", "&gt;");
		}
		return content;
	}

	public static boolean isLegalEmail(String email) {		
		if(email == null)
			return false;
		
		// The local part starts with a word character followed by word characters, +, - or dots;
		// the domain is word runs joined by dots or hyphens. The ^ and $ anchors make find test
		// the whole string, so "a.b@x-y.com" passes and "a@b." fails.
		Pattern p = Pattern.compile("^[\\w]+[\\w\\+\\-\\.]*@[\\w]+([\\.\\-][\\w]+)*$");     
        Matcher m = p.matcher(email);
        
        return m.find();
	}

	public static boolean containsImage(String content) {
		// Only self-closing tags with src as the first attribute match, as in <img src="a.png"/>,
		// and group 1 captures the src value; content must be non-null, because Pattern.matcher
		// throws on null.
		final String regexImg = "<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>";
		Pattern p = Pattern.compile(regexImg, Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		Matcher m = p.matcher(content);
        return m.find();
	}
	
	public static String getImageUrl(String content){
		final String regexImg = "<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>";
		Pattern p = Pattern.compile(regexImg, Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		Matcher m = p.matcher(content);
		return m.find() ? m.group(1) : null;
	}
	
	public static String filterOutImageTag(String content) {
		if(content == null)
			return null;
		
		final String regexImg = "<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>";
		Pattern p = Pattern.compile(regexImg, Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		Matcher m = p.matcher(content);
		if(m.find()){
			String url = m.group(1);
			// replaceAll replaces every matching tag, but each with the URL of the first match;
			// quoteReplacement keeps any $ or backslash in that URL literal.
			content = m.replaceAll(Matcher.quoteReplacement(" [图片无法显示，请更新到新版查阅]\n" + url));
		}
		return content;
	}

	public static String replaceIllegalEmailCharacter(String originStr) {
		// Runs whitespace removal first, then maps full-width @ and 。 to ASCII, then applies the
		// general full-width to half-width mapping.
		return MyStringUtil.toSemiangle(MyStringUtil.replaceAtDotCharacter(MyStringUtil.replaceSpaceTabEnter(originStr)));
	}
	
    /**
     * 全角转换为半角
     * @param src 字符串
     * @return 半角字符串
     */
    public static String toSemiangle(String src){
    	// 65248 is the offset between the full-width forms U+FF01 to U+FF5E and ASCII 0x21 to
    	// 0x7E, so full-width A, 65313, becomes 65, 'A'; the ideographic space 12288 is handled on
    	// its own and becomes an ordinary space.
    	final char SBC_DBC_CASE = 65248;
    	char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            } 
            if (c[i] > 65280&& c[i] < 65375) {
                c[i] = (char) (c[i] - SBC_DBC_CASE);
            }
        }
        return String.valueOf(c);
    }
	
	public static String replaceAtDotCharacter(String originStr) {
		if(originStr == null)
			return null;
		
		originStr = originStr.replaceAll("＠", "@");
		return originStr.replaceAll("。", ".");
	}

	public static String replaceSpaceTabEnter(String originStr) {
		if(originStr == null)
			return null;
		
		// \s already covers tab, CR and LF, so every whitespace character, ordinary spaces
		// included, is removed.
		Pattern p = Pattern.compile("\\s|\\t|\\r|\\n");
		return p.matcher(originStr).replaceAll("");
	}
	
	public static String replaceTabEnter(String originStr) {
		if(originStr == null)
			return null;
		
		// Unlike replaceSpaceTabEnter, ordinary spaces are kept.
		Pattern p = Pattern.compile("\t|\r|\n|\f");
		return p.matcher(originStr).replaceAll("");
	}
	
	public static boolean isLegalPhone(String snsId) {
		// Accepts exactly 11 digits starting with 13x, with 15x other than 154, or with 180 or 185
		// to 189; "13812345678" passes and "15412345678" fails.
		Pattern p = Pattern.compile("^((13\\d)|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");     
        Matcher m = p.matcher(snsId);
        
        return m.matches();
	}
	
	public static boolean contains(String targetWord, String[] reservedWords){
		if(isNullOrEmpty(targetWord) || reservedWords == null)
			return false;
		
		for(int i = 0; i < reservedWords.length; i++){
			if(targetWord.contains(reservedWords[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isNullOrEmpty(String s){
		return s == null || s.length() == 0;
	}
	
	public static String bytes2hex(byte[] octets) {
		if (octets == null)
			return null;
		StringBuffer sb = new StringBuffer(octets.length * 2);
		for (int i = 0; i < octets.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 gives "FF";
			// single-digit values get a leading 0, so 10 becomes "0A".
			int value = octets[i] & 0xFF;
			String hex = Integer.toHexString(value).toUpperCase();
			if (hex.length() == 1)
				sb.append("0");
			sb.append(hex);
		}
		return sb.toString();
	}

	public static byte[] hex2bytes(String hex) {
		if (hex == null)
			return null;
		// An odd-length input gets a trailing 0, so "ABC" becomes the bytes 0xAB and 0xC0.
		if (hex.length() % 2 == 1)
			hex += "0";
		byte[] octets = new byte[hex.length() / 2];
		for (int i = 0; i < octets.length; i++)
			octets[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return octets;
	}

	public static boolean isValidUrl(String url) {
		if(isNullOrEmpty(url))
			return false;
		
	        final String regEx = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";  
	        Pattern p = Pattern.compile(regEx);  
	        Matcher matcher = p.matcher(url);  
	        return matcher.matches();  
  
	    }  

	public static String Html2Text(String inputString) {
	     String htmlStr = inputString; // 含html标签的字符串
	     String textStr ="";
	     java.util.regex.Pattern p_script;
	     java.util.regex.Matcher m_script;
	     java.util.regex.Pattern p_style;
	     java.util.regex.Matcher m_style;
	     java.util.regex.Pattern p_html;
	     java.util.regex.Matcher m_html;
	     try {
	      // Script and style blocks are removed with their contents before the generic tag pattern
	      // runs, since stripping tags first would leave their bodies as text; any exception,
	      // including one from a null input, is printed and an empty string is returned.
	      String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式
	      String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式
	      String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
	      p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
	      m_script = p_script.matcher(htmlStr);
	      htmlStr = m_script.replaceAll(""); //过滤script标签
	      p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
	      m_style = p_style.matcher(htmlStr);
	      htmlStr = m_style.replaceAll(""); //过滤style标签
	      p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
	      m_html = p_html.matcher(htmlStr);
	      htmlStr = m_html.replaceAll(""); //过滤html标签
	      textStr = htmlStr;
	     }catch(Exception e) {
	      System.err.println("Html2Text: " + e.getMessage());
	     }
	    return textStr;//返回文本字符串
	 }
}
