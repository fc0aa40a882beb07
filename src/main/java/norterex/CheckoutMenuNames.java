/*
 * Checkout labels. getCheckoutLabel forwards to getCheckoutName, and getLocalizedCheckoutLabel
 * translates that result, so changing the name changes both.
 */
package norterex;

public class CheckoutMenuNames {
    public static String getCheckoutLabel() {
        return getCheckoutName();
    }

    public static String getLocalizedCheckoutLabel() {
        return Messages.translate(getCheckoutLabel());
    }

    public static String getCheckoutDescription() {
        return "Check out an existing commit.";
    }

    public static String getCheckoutName() {
        return "Check Out";
    }

    public static String getCheckoutShortLabel() {
        return "Check Out";
    }
}
