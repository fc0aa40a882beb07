package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Compares dotted version strings number by number, so "3.9" is older than "3.20". Text after the
 * numbers of a part ("2-rc1") is ignored and missing parts count as 0; null is older than any
 * version.
 */
public final class VersionComparator {

    private VersionComparator() {
    }

    public static int compare(@Nullable String version1, @Nullable String version2) {
        if (version1 == null || version2 == null) {
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long number1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long number2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (number1 != number2) {
                return number1 < number2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        long result = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && i < 18; i++) {
            result = result * 10 + (part.charAt(i) - '0');
        }
        return result;
    }
}
