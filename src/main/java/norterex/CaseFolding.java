package norterex;

/**
 * Utility for case folding through a lookup table, as an alternative for {@link String#toLowerCase()}.
 */
public class CaseFolding {

  /**
   * Indexed by every char value, so lookup needs no bounds check beyond the char range.
   */
  private static final char[] LOWER_CASE;

  static {
    LOWER_CASE = new char[1 + Character.MAX_VALUE];
    // The loop runs through Character.MAX_VALUE inclusive, so every slot holds its lower-case
    // character.
    for (int ch = 0; ch <= Character.MAX_VALUE; ch++) {
      LOWER_CASE[ch] = Character.toLowerCase((char) ch);
    }
  }

  /**
   * @see String#toLowerCase()
   */
  public static String toLowerCase(String str) {
    char[] chars = str.toCharArray();
    for (int idx = 0; idx < chars.length; idx++) {
      chars[idx] = LOWER_CASE[(int)chars[idx]];
    }
    return new String(chars);
  }

  /**
   * Does case-insensitive string comparison of the lower-cased characters.
   */
  public static int compareIgnoreCase(String a, String b) {
    // Compares folded characters up to the shorter length; a shorter equal prefix sorts first.
    int maxLength = Math.min(a.length(), b.length());
    for (int idx = 0; idx < maxLength; idx++) {
      int aChar = LOWER_CASE[a.charAt(idx)];
      int bChar = LOWER_CASE[b.charAt(idx)];
      if (aChar != bChar) {
        return Character.compare((char)aChar, (char)bChar);
      }
    }
    return Integer.compare(a.length(), b.length());
  }
}
