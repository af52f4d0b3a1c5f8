/*
 * Integer identifiers held as public static final ints. alpha and nestedScrollViewStyle get their
 * values in the static initializer, and every other field is a constant expression that javac
 * inlines into callers.
 */
package s1;

public final class AttrIds {
	/**
	 * Blank final assigned exactly once in the static block, so it cannot be used as a switch case
	 * label or annotation value, unlike the inline constants.
	 */
	public static final int alpha;
	public static final int fontProviderAuthority = 0x7f0401d0;
	public static final int fontProviderCerts = 0x7f0401d1;
	public static final int fontProviderFetchStrategy = 0x7f0401d2;
	public static final int fontProviderFetchTimeout = 0x7f0401d3;
	public static final int fontProviderPackage = 0x7f0401d4;
	public static final int fontProviderQuery = 0x7f0401d5;
	public static final int fontProviderSystemFontFamily = 0x7f0401d6;
	public static final int nestedScrollViewStyle;

	public static final int font = 0x7f0401ce;
	public static final int fontStyle = 0x7f0401d7;
	public static final int fontVariationSettings = 0x7f0401d8;
	public static final int fontWeight = 0x7f0401d9;
	public static final int queryPatterns = 0x7f04034c;
	public static final int shortcutMatchRequired = 0x7f04037f;
	public static final int ttcIndex = 0x7f040453;

	static {
		alpha = 0x7f040032;
		nestedScrollViewStyle = 0x7f04030e;
	}
}
