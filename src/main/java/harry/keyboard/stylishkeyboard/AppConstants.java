/*
 * Holds app-wide values as public static String fields: a package name, folder names, contact
 * details and an array of sample lines written with Unicode escapes. None of the fields is final,
 * so any class can reassign them at run time, and every reader then sees the new value.
 */
package harry.keyboard.stylishkeyboard;

public class AppConstants {
	/**
	 * A literal; it is not read from Context.getPackageName(), so the two can differ.
	 */
	public static String packageName = "harry.keyboard.stylishkeyboard";
	/**
	 * These are bare folder names, with no separators and no base path.
	 */
	public static String onlineThemesFolder = "OnlineThemes";
	public static String fontsFolder = "Fonts";
	public static String fancyFontsFolder = "FancyFonts";
	public static String gifDataFolder = "GifData";
	public static String contactEmail = "contact@app-support.example";
	public static String contactPassword = "YOUR_PASSWORD";


	public static String[] sampleTexts = new String[] {
		"\u04aa\u042f\u0414\u046f\u04b0\u04b0 \u0492\u04e9\u048bt.",
		"j\u0446ll\u0457\u0451\u0438 f\u043e\u0438\u0442.",
		"\u10e5\u10aei\u10d4\u10c4f\u10e2\u10b6\u10a0.",
		"t\u03c3\u03c3\u03b7 \u0192\u03c3\u03b7t.",
		"\ud83c\udde7 \ud83c\uddee \ud83c\uddec \ud83c\uddeb \ud83c\uddf4 \ud83c\uddf3 \ud83c\uddf9.",
		"\u2669\u1e73\u2135! \u1e1f\u273a\u2135\u0442.",
		"\u2128\u03b5\u044f\u00f8 \u1e1f\u00f8\u03b7\u22a5.",
		"\u054f\u03f2\u027e\u0251\u0539 \u0192\u0585\u0572\u0535.",
		"\u03c2\u042f\u2211\u2206\u3115\u311a\uff93\u25ca\u0438\u026c.",
		"d\u0308o\u0308t\u0308t\u0308e\u0308d\u0308 f\u0308o\u0308n\u0308t\u0308.",
		"b\u0305\u0332a\u0305\u0332r\u0305\u0332s\u0305\u0332 f\u0305\u0332o\u0305\u0332n\u0305\u0332t\u0305\u0332.",
		"\u029f\u0131\u1e6d\u1e6d\u029f\u0454 \u0262\u044f\u0467\u1e45\u0500 \u0493\u020f\u1e45\u1e6d.",
		"m\u032bu\u032bs\u032bt\u032ba\u032bc\u032bh\u032be\u032b f\u032bo\u032bn\u032bt\u032b.",
		"p\u0303\u0330s\u0303\u0330k\u0303\u0330i\u0303\u0330  f\u0303\u0330o\u0303\u0330n\u0303\u0330t\u0303\u0330.",
		"|b\u0305\u0332||o\u0305\u0332||x\u0305\u0332||e\u0305\u0332||d\u0305\u0332| |f\u0305\u0332||o\u0305\u0332||n\u0305\u0332||t\u0305\u0332|.",
		"w\u0302\u032co\u0302\u032co\u0302\u032cp\u0302\u032cp\u0302\u032cp\u0302\u032c f\u0302\u032co\u0302\u032cn\u0302\u032ct\u0302\u032c.",
		"s\u031et\u031ea\u031en\u031ed\u031ey\u031e f\u031eo\u031en\u031et\u031e.",
		"c\u033d\u0353r\u033d\u0353o\u033d\u0353s\u033d\u0353s\u033d\u0353e\u033d\u0353d\u033d\u0353 f\u033d\u0353o\u033d\u0353n\u033d\u0353t\u033d\u0353.",
		"p\u0306o\u0306\u032fp\u0306 s\u0306\u032ft\u0306\u032fa\u0306\u032fn\u0306\u032fd\u0306\u032f f\u0306\u032fo\u0306\u032fn\u0306\u032ft\u0306\u032f.",
		"t\u03b1tt\u03c3\u03c3 \u0192\u03c3\u03b7t.",
		"f\u028a\u03b7\u043a\u0457\u212e\u212e f\u25ce\u03b7\u2020.",
		"\u03c9\u053b!\u2135\u043a\u1e67 \u1e1f\u273a\u2135\u0442.",
		"\u044a\u0433\ufee8\u09e8\u09e8\u10e7 \u0562\u0585\u057c\u0567."
	};

}
