/*
 * Reads and writes yes/no answers by key in the owning UiStateSettings' confirmations node,
 * rejecting a null key with IllegalArgumentException before it reaches the store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConfirmationAccess
implements BranchStore {
    final UiStateSettings owner;

    ConfirmationAccess(UiStateSettings uiStateSettings) {
        this.owner = uiStateSettings;
    }

    @Override
    public boolean getConfirmation(@NotNull String string, boolean defaultValue) {
        if (string == null) {
            ConfirmationAccess.reportNull(0);
        }
        // A key that was never stored gives defaultValue, and so does every key again after
        // resetConfirmations clears the node.
        return this.owner.confirmations.getBoolean(string, defaultValue);
    }

    @Override
    public void setConfirmation(@NotNull String string, boolean value) {
        if (string == null) {
            ConfirmationAccess.reportNull(1);
        }
        this.owner.confirmations.putBoolean(string, value);
    }

    private static void reportNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
