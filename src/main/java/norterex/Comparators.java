package norterex;

import java.nio.file.Path;
import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Null-safe comparison helpers shared by sorters and table columns; null sorts before any value.
 */
public final class Comparators {
    /**
     * Natural order of mutually comparable values.
     */
    public static final Comparator NATURAL = (o1, o2) -> compare((Comparable) o1, (Comparable) o2);

    public static final Comparator<String> STRING_ORDER = Comparators::compare;

    public static final Comparator<Path> PATH_ORDER = Comparators::comparePaths;

    private Comparators() {
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    /**
     * True sorts before false.
     */
    public static int compare(boolean a, boolean b) {
        return Boolean.compare(b, a);
    }

    /**
     * Compares only whether the values are null: null first, two nulls or two non-nulls are equal.
     */
    public static int compare(@Nullable Object a, @Nullable Object b) {
        return Boolean.compare(a != null, b != null);
    }

    public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
        if (a == null || b == null) {
            return compare((Object) a, (Object) b);
        }
        return a.compareTo(b);
    }

    public static int compare(@Nullable String a, @Nullable String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return compare((Object) a, (Object) b);
        }
        return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    /**
     * Name order for labels: digit runs compare by their numeric value, other characters without
     * regard to case; with numbersReversed the numeric runs sort high to low, e.g. "v10" before
     * "v9". Labels that only differ in case are ordered case-sensitively.
     */
    public static int compareNames(@Nullable String a, @Nullable String b, boolean numbersReversed) {
        if (a == null || b == null) {
            return compare((Object) a, (Object) b);
        }

        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            final char c1 = a.charAt(i);
            final char c2 = b.charAt(j);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                final int end1 = digitsEnd(a, i);
                final int end2 = digitsEnd(b, j);
                final int result = compareDigits(a.substring(i, end1), b.substring(j, end2));
                if (result != 0) {
                    return numbersReversed ? -result : result;
                }
                i = end1;
                j = end2;
            } else {
                final int result = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }

        final int result = compare(a.length() - i, b.length() - j);
        return result != 0 ? result : a.compareTo(b);
    }

    public static int comparePaths(@Nullable Path a, @Nullable Path b) {
        if (a == null || b == null) {
            return compare((Object) a, (Object) b);
        }
        return a.compareTo(b);
    }

    /**
     * Applies the sort direction to a comparison result: unchanged when ascending, negated
     * otherwise.
     */
    public static int applyOrder(int result, boolean ascending) {
        return ascending ? result : -result;
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    // Leading zeros are skipped, so the longer remaining run is the larger number.
    private static int compareDigits(String digits1, String digits2) {
        final String d1 = stripZeros(digits1);
        final String d2 = stripZeros(digits2);
        if (d1.length() != d2.length()) {
            return compare(d1.length(), d2.length());
        }
        return d1.compareTo(d2);
    }

    private static String stripZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }
}
