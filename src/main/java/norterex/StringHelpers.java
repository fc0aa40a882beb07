/*
 * Static helpers for common string work: padding, trimming, padded or clamped substrings,
 * splitting into tokens, lines or regex pieces, search and replace, hex and percent encoding,
 * truncation and list formatting. The methods share no state apart from two constants: the
 * lower-case hex digit set used by appendHex and the logger used only by urlEncode. Several entry
 * points delegate to one worker. String padding copies into a StringBuffer and calls the buffer
 * form of padAt. Byte-array and stream hex output go through appendHex. join builds on
 * appendJoined, and percentEncodeUtf8 passes UTF-8 bytes to percentEncode.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringHelpers {
    /**
     * Lower-case digit set that appendHex picks when upperCase is false; index n holds the digit
     * for nibble value n.
     */
    private static final String hexDigitsLower = "0123456789ABCDEF".toLowerCase();
   /**
    * Used only by urlEncode, to report an encoding failure before it falls back to the unencoded
    * text.
    */
   private static final JdkLogger log = LoggerFactory.getLogger("q.core.encoding");



   /**
    * Empty parts count as absent, and the separator appears only when both parts are present, so
    * join("a", "-", "") gives "a" and join("a", null, "b") gives "ab".
    */
   @NotNull
   public static String join(@Nullable String first, @Nullable String separator, @Nullable String second) {
      return appendJoined((StringBuffer)null, first, separator, second).toString();
   }

   /**
    * A text already at the target length is returned as is. A longer text is copied unchanged,
    * because padding only ever adds chars.
    */
   @NotNull
   public static String padRight(@NotNull String text, int length, char padChar) {
      if (text.length() == length) {
         return text;
      } else {
         StringBuffer buffer = new StringBuffer(length);
         buffer.append(text);
         padRight(buffer, length, padChar);
         return buffer.toString();
      }
   }

   /**
    * Same copy-then-pad path as padRight, but the pad chars go in at position when that index lies
    * inside the text.
    */
   @NotNull
   public static String padAt(@NotNull String text, int length, int position, char padChar) {
      if (text.length() == length) {
         return text;
      } else {
         StringBuffer buffer = new StringBuffer(length);
         buffer.append(text);
         padAt(buffer, length, position, padChar);
         return buffer.toString();
      }
   }

   /**
    * Passing -1 as the position always takes the append branch of padAt.
    */
   @NotNull
   public static StringBuffer padRight(@NotNull StringBuffer buffer, int length, char padChar) {
      return padAt(buffer, length, -1, padChar);
   }

   // Pads at the given position, or at the end if the position is outside the buffer.
   @NotNull
   public static StringBuffer padAt(@NotNull StringBuffer buffer, int length, int position, char padChar) {
      // Reserves room once, so the repeated inserts or appends below need no further growth.
      buffer.ensureCapacity(length);
      if (position >= 0 && position < buffer.length()) {
         // Each insert at the same index pushes earlier pad chars right, so padAt("12", 4, 0, '0')
         // gives "0012". A position equal to the length counts as outside and appends.
         while(buffer.length() < length) {
            buffer.insert(position, padChar);
         }
      } else {
         while(buffer.length() < length) {
            buffer.append(padChar);
         }
      }

      return buffer;
   }

   @Nullable
   public static String trimChars(@Nullable String text, @Nullable String chars, boolean leading, boolean trailing) {
      if (text != null && chars != null) {
         return trimChars(text, leading ? chars : "", trailing ? chars : "");
      } else {
         return text;
      }
   }

   /**
    * Each char set is tested by membership, not as a sequence, so trimChars("--a--", "-", "")
    * gives "a--". An empty set disables that side.
    */
   @NotNull
   public static String trimChars(@NotNull String text, @NotNull String leadingChars, @NotNull String trailingChars) {
      int length = text.length();

      int start;
      for(start = 0; start < length && leadingChars.length() > 0 && containsChar(leadingChars, text.charAt(start)); ++start) {
      }

      int end;
      // Stopping at start keeps the two scans from crossing, so a text made only of trimmed chars
      // yields "" rather than an invalid range.
      for(end = length - 1; end >= start && trailingChars.length() > 0 && containsChar(trailingChars, text.charAt(end)); --end) {
      }

      return text.substring(start, end + 1);
   }

   /**
    * Returns the first index whose char is in chars, or -1; an empty chars string always gives -1.
    */
   public static int indexOfAny(@NotNull String text, @NotNull String chars) {
      int length = text.length();

      for(int index = 0; index < length; ++index) {
         if (containsChar(chars, text.charAt(index))) {
            return index;
         }
      }

      return -1;
   }

   // Positions outside the string are filled with spaces.
   @NotNull
   public static String substringPadded(@NotNull String text, int start, int end) {
      // A negative start or an end past the text falls through to the fill loop. For example,
      // ("ab", -1, 3) walks indexes -1, 0, 1 and 2 and gives " ab ".
      if (end < start) {
         throw new IllegalArgumentException("endIndex < startIndex (" + end + "<" + start + ")");
      } else if (start == end) {
         return "";
      } else if (start >= 0 && start < text.length() && end < text.length()) {
         return text.substring(start, end);
      } else {
         // The result always has exactly end - start chars, one per index from start up to end -
         // 1.
         int length = end - start;
         char[] chars = new char[length];

         for(int index = 0; index < length; ++index) {
            if (start < 0) {
               chars[index] = ' ';
            } else if (start >= text.length()) {
               chars[index] = ' ';
            } else {
               chars[index] = text.charAt(start);
            }

            ++start;
         }

         return new String(chars);
      }
   }

   /**
    * Clamps the range instead of throwing: ("abc", -2, 10) gives "abc". An end below start, a
    * negative end or a start at or past the length gives "".
    */
   @NotNull
   public static String substringSafe(@NotNull String text, int start, int end) {
      if (end >= start && end >= 0 && start < text.length()) {
         if (start < 0) {
            start = 0;
         }

         if (end >= text.length()) {
            end = text.length();
         }

         return text.substring(start, end);
      } else {
         return "";
      }
   }

   /**
    * String.trim drops leading and trailing chars up to and including the space char. A text with
    * only such chars therefore maps to null here, and to "" in trimToEmpty.
    */
   @Nullable
   public static String trimToNull(@Nullable String text) {
      if (text == null) {
         return null;
      } else {
         text = text.trim();
         text = nullToEmpty(text);
         return text.length() == 0 ? null : text;
      }
   }

   @NotNull
   public static String trimToEmpty(@Nullable String text) {
      if (text == null) {
         return "";
      } else {
         text = text.trim();
         text = nullToEmpty(text);
         if (text.length() == 0) {
            return "";
         } else {
            return text;
         }
      }
   }

   /**
    * Blank means null, empty, or made only of chars that trim removes.
    */
   public static boolean isBlank(@Nullable String text) {
      return trimToNull(text) == null;
   }

   /**
    * The tokenizer is created once, so every iterator returned by this Iterable wraps that single
    * tokenizer instance.
    */
   @NotNull
   public static Iterable tokens(@NotNull String text, @NotNull String delimiters) {
      final StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
      return new Iterable() {
         public Iterator iterator() {
            return new TokenIterator(tokenizer);
         }
      };
   }

   // Empty strings stand for the gaps before, between and after delimiters.
   @NotNull
   public static List<String> split(@NotNull String text, @NotNull String delimiters, boolean keepDelimiters) {
      // Delimiters are returned as tokens so the gaps between them can be seen. Tracing ",a,,b"
      // with "," and keepDelimiters false gives "", "a", "", "b". With keepDelimiters true it
      // gives "", ",", "a", ",", ",", "b", and the gap between adjacent delimiters is then not
      // recorded.
      List result = new ArrayList();
      boolean first = true;
      boolean afterDelimiter = false;
      StringTokenizer tokenizer = new StringTokenizer(text, delimiters, true);

      while(tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         // With returnDelims set, StringTokenizer hands back each delimiter as a one-char token,
         // which this test tells apart from text.
         if (token.length() == 1 && containsChar(delimiters, token.charAt(0))) {
            if (first) {
               result.add("");
            }

            if (keepDelimiters) {
               result.add(token);
            } else if (afterDelimiter) {
               result.add("");
            }

            afterDelimiter = true;
         } else {
            result.add(token);
            afterDelimiter = false;
         }

         first = false;
      }

      // A text ending in a delimiter gets a trailing empty entry for the gap after it.
      if (afterDelimiter) {
         result.add("");
      }

      return result;
   }

   @Nullable
   public static String internOrNull(@Nullable String text) {
      return text != null ? text.intern() : null;
   }

   /**
    * Cuts to at most maxLength chars. A text of exactly maxLength takes the substring path, which
    * returns the whole text.
    */
   @NotNull
   public static String truncate(@NotNull String text, int maxLength) {
      if (text.length() < maxLength) {
         return text;
      } else {
         return text.substring(0, maxLength);
      }
   }

   /**
    * The suffix counts toward maxLength: ("abcdef", 4, "..") gives "ab..". When the suffix is
    * longer than maxLength, the result is the suffix alone, which can exceed maxLength.
    */
   @NotNull
   public static String truncateWithSuffix(@NotNull String text, int maxLength, @NotNull String suffix) {
      if (text.length() <= maxLength) {
         return text;
      } else {
         return text.substring(0, Math.max(0, maxLength - suffix.length())) + suffix;
      }
   }

   /**
    * Cuts the builder in place so that it ends with suffix and is exactly maxLength long, but only
    * once it has reached maxLength. For example, with length 10, maxLength 8 and suffix "..", 6
    * chars are kept and ".." is appended. The check requires room for at least one char before the
    * suffix.
    */
   public static void padLeft(@NotNull StringBuilder builder, int maxLength, @NotNull String suffix) {
      Assertions.check(maxLength > suffix.length());
      if (builder.length() >= maxLength) {
         builder.setLength(maxLength - suffix.length());
         builder.append(suffix);
      }
   }

   @NotNull
   public static String nullToEmpty(@Nullable String text) {
      return text != null ? text : "";
   }

   @Nullable
   public static String emptyToNull(@Nullable String text) {
      return isNullOrEmpty(text) ? null : text;
   }

   /**
    * Replaces non-overlapping matches left to right, so "aaa" with "aa" to "b" gives "ba". The
    * builder starts at a quarter more than the input length.
    */
   @NotNull
   public static String replaceAll(@NotNull String text, @NotNull String search, @NotNull String replacement) {
      if (search.length() == 0 || Objects.equals(search, replacement)) {
         return text;
      } else {
         StringBuilder builder = new StringBuilder(text.length() * 5 / 4);
         int position = 0;

         while(true) {
            int index = text.indexOf(search, position);
            if (index < 0) {
               builder.append(text, position, text.length());
               return builder.toString();
            }

            builder.append(text, position, index);
            builder.append(replacement);
            // Resuming after the match, not inside it, is what keeps matches from overlapping and
            // keeps the scan moving forward.
            position = index + search.length();
         }
      }
   }

   /**
    * Repeats whole passes until one changes nothing. "aaaa" with "aa" to "a" gives "aa" after the
    * first pass and "a" after the second, and the third pass stops.
    */
   @NotNull
   public static String replaceUntilStable(@NotNull String text, @NotNull String search, @NotNull String replacement) {
      do {
         String replaced = replaceAll(text, search, replacement);
         if (Objects.equals(text, replaced)) {
            return text;
         }

         text = replaced;
      } while(true);
   }

   /**
    * An empty text gives false; otherwise the scan runs from the end and fails at the first
    * differing char.
    */
   public static boolean isAllChar(@NotNull String text, char c) {
      if (text.length() == 0) {
         return false;
      } else {
         int index = text.length();

         do {
            if (index-- <= 0) {
               return true;
            }
         } while(text.charAt(index) == c);

         return false;
      }
   }

   /**
    * Same backward scan as isAllChar, but any char from chars is accepted; an empty text gives
    * false.
    */
   public static boolean consistsOfChars(@NotNull String text, String chars) {
      if (text.length() == 0) {
         return false;
      } else {
         int index = text.length();

         do {
            if (index-- <= 0) {
               return true;
            }
         } while(chars.indexOf(text.charAt(index)) >= 0);

         return false;
      }
   }

   public static boolean containsChar(@NotNull String text, char c) {
      return text.indexOf(c) >= 0;
   }

   /**
    * Scans backward from the last char and returns false for an empty builder.
    */
   public static boolean containsChar(@NotNull StringBuilder builder, char c) {
      int index = builder.length();

      do {
         if (index-- <= 0) {
            return false;
         }
      } while(builder.charAt(index) != c);

      return true;
   }

   public static boolean containsString(@NotNull String text, @NotNull String part) {
      return text.indexOf(part) >= 0;
   }

   /**
    * Writes the lowest digits nibbles, most significant first, so toHex(255, 4) gives "00FF" and
    * toHex(0x1234, 2) gives "34".
    */
   @NotNull
   public static String toHex(long value, int digits) {
      StringBuilder builder = new StringBuilder(digits);
      appendHex(value, digits, builder);
      return builder.toString();
   }

   public static void appendHex(long value, int digits, @NotNull StringBuilder builder) {
      appendHex(value, digits, true, builder);
   }

   /**
    * Each digit is inserted at the same index. Higher nibbles, produced later, therefore land in
    * front of lower ones, while text already in the builder stays in front of them all.
    */
   public static void appendHex(long value, int digits, boolean upperCase, @NotNull StringBuilder builder) {
      String digitChars = upperCase ? "0123456789ABCDEF" : hexDigitsLower;
      int insertAt = builder.length();

      for(int i = 0; i < digits; ++i) {
         int nibble = (int)(value & 15L);
         // The shift is arithmetic, so a negative value keeps supplying F digits once its set bits
         // run out.
         value >>= 4;
         builder.insert(insertAt, digitChars.charAt(nibble));
      }

   }

   /**
    * The input goes through the stream path, so output is upper case with a single space between
    * bytes. The IOException from streamToHex is wrapped, because the method signature declares it.
    */
   public static StringBuilder bytesToHex(byte[] bytes, StringBuilder builder) {
      try {
         return streamToHex(new ByteArrayInputStream(bytes), builder);
      } catch (IOException e) {
         throw new WrappedException(e);
      }
   }

   /**
    * For example, {1, -1} in upper case with spacing gives "01 FF". A negative byte is
    * sign-extended, but only its low two nibbles are written.
    */
   public static String toHexString(byte[] bytes, boolean upperCase, boolean spaced) {
      StringBuilder builder = new StringBuilder(bytes.length * 2);
      boolean notFirst = false;
      byte[] values = bytes;
      int count = bytes.length;

      for(int index = 0; index < count; ++index) {
         byte value = values[index];
         if (!spaced) {
            notFirst = false;
         } else {
            if (notFirst) {
               builder.append(" ");
            }

            notFirst = true;
         }
         appendHex(value, 2, upperCase, builder);
      }

      return builder.toString();
   }

   /**
    * read() yields values 0 to 255, so two digits always cover a byte. Spaces go only between
    * bytes read in this call, not before the first one, even when the builder already holds text.
    */
   public static StringBuilder streamToHex(InputStream stream, StringBuilder builder) throws IOException {
      boolean notFirst = false;
      int read = stream.read();

      while(read != -1) {
         if (notFirst) {
            builder.append(" ");
         }

         appendHex((long)read, 2, builder);
         notFirst = true;
         read = stream.read();
      }

      return builder;
   }

   public static int countChar(@NotNull CharSequence sequence, char c) {
      int count = 0;
      int index = sequence.length();

      while(index-- > 0) {
         if (sequence.charAt(index) == c) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Requires a non-empty text, since charAt(0) throws on "".
    */
   @NotNull
   public static String capitalize(@NotNull String text) {
      return Character.toUpperCase(text.charAt(0)) + text.substring(1);
   }

   @Nullable
   public static String lowerCaseOrNull(@Nullable String text) {
      return text != null ? text.toLowerCase() : null;
   }

   /**
    * The default stringifier casts each item to String, so non-String items throw
    * ClassCastException.
    */
   public static void appendList(@NotNull Collection items, @NotNull StringBuilder builder) {
      appendList(items, builder, (item) -> {
      return (String)item;
   });
   }

   // Writes the items as "a, b and c".
   public static void appendList(@NotNull Collection items, @NotNull StringBuilder builder, @NotNull Stringifier stringifier) {
      // Comparing against the last index chooses the joiner. Three items give "a, b and c", two
      // give "a and b", one gives just "a", and an empty collection writes nothing.
      int lastIndex = items.size() - 1;
      int index = 0;
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         if (index > 0) {
            if (index == lastIndex) {
               builder.append(" and ");
            } else {
               builder.append(", ");
            }
         }

         builder.append(stringifier.toString(item));
         ++index;
      }

   }

   public static boolean isNullOrEmpty(@Nullable String text) {
      return text == null || text.length() == 0;
   }

   /**
    * Encodes the text as UTF-8 bytes and percent-encodes those bytes, so each non-ASCII char
    * becomes several %XX groups.
    */
   @NotNull
   public static String percentEncodeUtf8(@NotNull String text) {
      byte[] bytes;
      try {
         bytes = text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new WrappedException(e);
      }

      return percentEncode(bytes);
   }

   @NotNull
   public static String percentEncode(byte[] bytes) {
      StringBuilder builder = new StringBuilder(bytes.length * 3);
      byte[] values = bytes;
      int count = bytes.length;

      for(int index = 0; index < count; ++index) {
         byte value = values[index];
         if (isSafeUrlByte(value)) {
            builder.append((char)value);
         } else {
            builder.append('%');
            // appendHex keeps only the low byte, so the negative byte -61 (0xC3) is written as
            // "%C3".
            appendHex((long)value, 2, builder);
         }
      }

      return builder.toString();
   }

   // Printable ASCII bytes that are written without percent-encoding.
   private static boolean isSafeUrlByte(byte value) {
      // Accepts bytes in 38 to 58, the five single values listed, 64 to 90 and 97 to 122. Every
      // other byte, including all negative ones, is encoded.
      if (value > 32 && value < 127) {
         if (value >= 38 && value <= 58) {
            return true;
         } else if (value != 33 && value != 36 && value != 61 && value != 95 && value != 126) {
            return value >= 64 && value <= 90 ? true : value >= 97 && value <= 122;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * A count of 1 returns the same text instance without copying.
    */
   @NotNull
   public static String repeat(@NotNull String text, int count) {
      Assertions.check(count >= 0, "Negative repeats argument: " + count);
      if (count == 0) {
         return "";
      } else if (count == 1) {
         return text;
      } else {
         StringBuilder builder = new StringBuilder();

         for(int i = 0; i < count; ++i) {
            builder.append(text);
         }

         return builder.toString();
      }
   }

   // Splits at \r, \n and \r\n; with keepSeparators each separator follows its line as an own entry.
   public static List splitLines(String text, boolean keepSeparators) {
      // Tracing "a\r\rb" gives "a", "", "b", or with separators "a", "\r", "", "\r", "b". "a\r\nb"
      // gives "a", "b", or "a", "\r\n", "b". An empty text gives one "" entry.
      ArrayList lines = new ArrayList();
      int lineStart = 0;
      boolean afterCarriageReturn = false;

      for(int index = 0; index < text.length(); ++index) {
         char c = text.charAt(index);
         // The current line is closed at the CR. Whether the CR stands alone or starts CRLF is
         // decided by the next char, through afterCarriageReturn.
         if (c == '\r') {
            if (afterCarriageReturn) {
               if (keepSeparators) {
                  lines.add("\r");
               }

               // A second CR in a row closes an empty line. afterCarriageReturn stays true,
               // because this CR may still start a CRLF.
               lines.add("");
               lineStart = index + 1;
            } else {
               lines.add(text.substring(lineStart, index));
               lineStart = index + 1;
               afterCarriageReturn = true;
            }
         } else if (c == '\n') {
            if (afterCarriageReturn) {
               if (keepSeparators) {
                  lines.add("\r\n");
               }

               lineStart = index + 1;
               afterCarriageReturn = false;
            } else {
               lines.add(text.substring(lineStart, index));
               if (keepSeparators) {
                  lines.add("\n");
               }

               lineStart = index + 1;
            }
         } else if (afterCarriageReturn) {
            if (keepSeparators) {
               lines.add("\r");
            }

            lineStart = index;
            afterCarriageReturn = false;
         }
      }

      if (afterCarriageReturn && keepSeparators) {
         lines.add("\r");
      }

      // The text after the last separator is always added, even when it is empty.
      lines.add(text.substring(lineStart));
      return lines;
   }

   public static String normalizeNewlines(@NotNull String text) {
      return text.replace("\r\n", "\n").replace("\r", "\n");
   }

   /**
    * Lowercases with a fixed locale so the result does not depend on the default locale. If
    * lowercasing changes either length, the compare stays case-sensitive, so that positions cannot
    * shift.
    */
   public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
      if (ignoreCase) {
         String lowerText = text.toLowerCase(Locale.US);
         String lowerPrefix = prefix.toLowerCase(Locale.US);
         if (lowerText.length() == text.length() && lowerPrefix.length() == prefix.length()) {
            prefix = lowerPrefix;
            text = lowerText;
         }
      }

      return text.startsWith(prefix);
   }

   // Shifts each char back by an offset that cycles from -5 to 4.
   public static String decodeShifted(String text) {
      StringBuilder builder = new StringBuilder();

      for(int index = 0; index < text.length(); ++index) {
         // The offset is index % 10 - 5, so index 0 has its char raised by 5 and index 7 has its
         // char lowered by 2. The char cast wraps values outside the char range.
         builder.append((char)(text.charAt(index) - (index % 10 - 5)));
      }

      return builder.toString();
   }

   public static String abbreviate(String text, int maxLength) {
      return abbreviate(text, maxLength, "...");
   }

   /**
    * The suffix is added after maxLength kept chars, so the result is longer than maxLength;
    * ("abcdef", 3) gives "abc...".
    */
   public static String abbreviate(String text, int maxLength, String suffix) {
      if (text.length() > maxLength) {
         text = text.substring(0, maxLength) + suffix;
      }

      return text;
   }

   public static void abbreviate(StringBuilder builder, int maxLength) {
      if (builder.length() > maxLength) {
         builder.setLength(maxLength);
         builder.append("...");
      }

   }

   // Upper-case pattern chars must match exactly, lower-case ones match either case.
   public static boolean matchesCasePattern(String pattern, String text) {
      // Only the first pattern.length() chars of text are compared, so a longer text can still
      // match. Pattern "aB" matches "ABc", and non-letter pattern chars are compared with the
      // lower-cased text char.
      int length = pattern.length();
      if (text.length() < length) {
         return false;
      } else {
         for(int index = 0; index < length; ++index) {
            char patternChar = pattern.charAt(index);
            char textChar = text.charAt(index);
            if (Character.isUpperCase(patternChar)) {
               if (textChar != patternChar) {
                  return false;
               }
            } else if (patternChar != Character.toLowerCase(textChar)) {
               return false;
            }
         }

         return true;
      }
   }

   public static String detectLineSeparator(String text) {
      // Only the end of the text is checked. CRLF is tested before bare LF so it is not taken for
      // LF, and a text with no trailing separator gives "".
      return text.endsWith("\n") ? (text.endsWith("\r\n") ? "\r\n" : "\n") : (text.endsWith("\r") ? "\r" : "");
   }

   public static String removeChar(String text, char c) {
      // The builder is created only at the first match, so a text without c is returned as the
      // same instance.
      StringBuilder builder = null;
      int length = text.length();

      for(int index = 0; index < length; ++index) {
         char current = text.charAt(index);
         if (current == c) {
            if (builder == null) {
               builder = new StringBuilder(length - 1);
               builder.append(text.substring(0, index));
            }
         } else if (builder != null) {
            builder.append(current);
         }
      }

      return builder != null ? builder.toString() : text;
   }

   /**
    * The result alternates between the text before a match and the match itself, and ends with the
    * tail. "a1b" split on a digit pattern gives "a", "1", "b", so the list always has an odd
    * count.
    */
   public static List splitKeepingMatches(String text, Pattern pattern) {
      Matcher matcher = pattern.matcher(text);
      List parts = new ArrayList();
      int position = 0;

      while(matcher.find()) {
         int start = matcher.start();
         int end = matcher.end();
         parts.add(text.substring(position, start));
         parts.add(text.substring(start, end));
         position = end;
      }

      parts.add(text.substring(position));
      return parts;
   }

   // Returns -1 if the char is missing or occurs more than once.
   public static int indexOfUnique(String text, char c) {
      int found = -1;
      int length = text.length();

      for(int index = 0; index < length; ++index) {
         if (text.charAt(index) == c) {
            // A second occurrence ends the scan at once, without reading the rest of the text.
            if (found != -1) {
               return -1;
            }

            found = index;
         }
      }

      return found;
   }

   /**
    * The index must lie inside the text, since charAt throws otherwise.
    */
   public static boolean isHighSurrogateAt(String text, int index) {
      return Character.isHighSurrogate(text.charAt(index));
   }

   @NotNull
   public static String urlEncode(@NotNull String text) {
      String encoded;
      try {
         // URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
         encoded = URLEncoder.encode(text, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         log.error(e.getMessage());
         return text;
      }

      return encoded;
   }

   public static String stripAnsiColors(String text) {
      StringBuilder builder = null;
      int position = 0;

      while(true) {
         // Each removed span runs from ESC followed by "[" up to and including the next "m". A
         // start with no later "m" ends the scan and leaves the rest as it is.
         int start = text.indexOf("\u001B[", position);
         if (start < 0) {
            break;
         }

         int end = text.indexOf("m", start);
         if (end < 0) {
            break;
         }

         if (builder == null) {
            builder = new StringBuilder(text.length());
         }

         builder.append(text, position, start);
         position = end + 1;
      }

      // position moves past zero only after a removal, and a removal always creates the builder
      // first, so the builder is set here.
      if (position > 0) {
         builder.append(text.substring(position));
      }

      return builder != null ? builder.toString() : text;
   }

   @NotNull
   private static StringBuffer appendJoined(@Nullable StringBuffer buffer, @Nullable String first, @Nullable String separator, @Nullable String second) {
      // join always passes null, so each call builds a fresh buffer.
      if (buffer == null) {
         buffer = new StringBuffer();
      }

      if (first != null && first.length() == 0) {
         first = null;
      }

      if (second != null && second.length() == 0) {
         second = null;
      }

      if (first != null) {
         buffer.append(first);
         if (second != null && separator != null) {
            buffer.append(separator);
         }
      }

      if (second != null) {
         buffer.append(second);
      }

      return buffer;
   }
}
