/*
 * A combo box whose items are LanguageOption objects, each shown by its name. getLabel is the
 * untyped entry point: it casts and delegates to labelOf, which checks both its argument and the
 * name it returns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class LanguageCombo
extends ComboBase {
    final UserInterfaceOptionsPage page;

    LanguageCombo(UserInterfaceOptionsPage userInterfaceOptionsPage, String string, Composite composite) {
        super(string, composite);
        this.page = userInterfaceOptionsPage;
    }

    @NotNull
    protected String labelOf(@NotNull LanguageOption languageOption) {
        if (languageOption == null) {
            LanguageCombo.reportNull(0);
        }
        String string = languageOption.name;
        if (string == null) {
            LanguageCombo.reportNull(1);
        }
        return string;
    }

    @Override
    @NotNull
    protected String getLabel(@NotNull Object object) {
        // Any item that is not a LanguageOption makes this cast throw ClassCastException, so only
        // LanguageOption items may be set on this combo.
        return this.labelOf((LanguageOption)object);
    }

    /**
     * Index 0 is a null argument to labelOf and becomes an IllegalArgumentException naming
     * argument "0"; index 1 is a null name, a broken return promise, and becomes an
     * IllegalStateException.
     */
    private static void reportNull(int n) {
        String string;
        int argCount;
        switch (n) {
            default: {
                argCount = 1;
                break;
            }
            case 1: {
                argCount = 0;
            }
        }
        // One slot for the argument number in the argument message, none for the return message,
        // which has no %s.
        Object[] objectArray = new Object[argCount];
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 1: {
                string = "@NotNull method must not return null";
            }
        }
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                break;
            }
        }
        String string2 = String.format(string, objectArray);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 1: 
        }
        throw new IllegalStateException(string2);
    }
}
