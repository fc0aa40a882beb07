package norterex;

/**
 * Sets SWT's system properties before the display is created; a value set on the command line
 * (-D) is kept.
 */
public final class SwtDefaults {
    private SwtDefaults() {
    }

    /**
     * @param autoScale whether SWT scales images and sizes to the monitor's zoom in quarter steps;
     *                  otherwise it draws at 100%
     */
    public static void configureSwt(boolean autoScale) {
        setIfMissing("swt.autoScale", autoScale ? "quarter" : "100");
    }

    /**
     * @param useSystemTheme whether widgets follow the system's light or dark theme
     */
    public static void configureWidgets(boolean useSystemTheme) {
        setIfMissing("org.eclipse.swt.display.useSystemTheme", String.valueOf(useSystemTheme));
    }

    private static void setIfMissing(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
