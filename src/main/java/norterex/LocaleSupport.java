package norterex;

import java.util.Locale;

/**
 * Facts about the user's locale.
 */
public class LocaleSupport {
    /**
     * True when the default locale's language is Chinese.
     */
    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
