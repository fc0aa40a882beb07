package norterex;

/**
 * Internal builds check the assertions of all classes loaded from now on.
 */
public final class InternalSupport {

    private InternalSupport() {
    }

    public static void init() {
        ClassLoader classLoader = InternalSupport.class.getClassLoader();
        if (classLoader != null) {
            classLoader.setDefaultAssertionStatus(true);
        }
        LogFactory.get("norterex.debug").info("internal build: assertions enabled");
    }
}
