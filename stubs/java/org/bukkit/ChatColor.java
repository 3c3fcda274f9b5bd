// Stand-in for the Bukkit API, which no reachable registry serves: only what NameMe calls.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), GREEN('a'), RED('c'), BOLD('l');

	private static final String CODES = "0123456789abcdefklmnor";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	// Turns altColorChar followed by a colour or format code into the section sign form
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = '\u00a7';
				chars[++i] = Character.toLowerCase(chars[i]);
			}
		}
		return new String(chars);
	}
}
