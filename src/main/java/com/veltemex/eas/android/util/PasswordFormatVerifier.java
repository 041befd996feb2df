package com.veltemex.eas.android.util;

/**
 * Returns a bit set of the rules a password meets. Only the value with all four bits set is valid.
 */
public class PasswordFormatVerifier {

	public static final int MIN_PWD_LENGTH = 6;
	
	public static final int NOT_OK = 0;
	public static final int LENGTH_OK = 1;
	public static final int LOWER_CASE_OK = 1 << 1;
	public static final int UPPER_CASE_OK = 1 << 2;
	public static final int NUMBER_OR_SYMBOL_OK = 1 << 3;

	/**
	 * Check to see if the format of the password is :
	 *  1. Length >= {@link #MIN_PWD_LENGTH} {@link #LENGTH_OK}
	 *  2. Contains lowercase {@link #LOWER_CASE_OK}
	 *  3. Contains uppercase {@link #UPPER_CASE_OK}
	 *  4. Contains number or symbol {@link #NUMBER_OR_SYMBOL_OK}
	 *  @return Status in int
	 */
	public static int verifyPassword(String str) {
		int result = NOT_OK;

		if (str != null) {
			int len = str.length();
			int flag = 0;
			if (len >= MIN_PWD_LENGTH) {
				flag |= LENGTH_OK;
			}
			// Indexes by char. A supplementary character is read at both of its halves, and both
			// count as number-or-symbol.
			for (int i = 0; i < len; ++i) {
				int codePoint = str.codePointAt(i);
				if (codePoint >= 'a' && codePoint <= 'z') {
					flag |= LOWER_CASE_OK;
				} else  if (codePoint >= 'A' && codePoint <= 'Z') {
					flag |= UPPER_CASE_OK;
				} else {
					flag |= NUMBER_OR_SYMBOL_OK;
				}
			}
			result = flag;
		}
		return result;
	}
	
	/**
	 * For example, "Abcde1" gives 1|2|4|8 = 15, which is valid; "abcdef" gives 1|2 = 3, which is
	 * not.
	 */
	public static boolean isValidPassword(int flag) {
		return (flag == (LENGTH_OK | LOWER_CASE_OK | UPPER_CASE_OK | NUMBER_OR_SYMBOL_OK));
	}

}
