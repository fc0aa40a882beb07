/*
 * English labels and names for submodule commands: initialize, register, add, unregister,
 * synchronize, reset and deinit. Action labels come from Messages.toActionLabel, dialog and task
 * names are plain literals, and the short getters at the end reuse the action labels.
 */
package norterex;

public class SubmoduleTexts {
    /**
     * Uses its own "Initialize" literal, separate from getInitializeName.
     */
    public static String getInitializeLabel() {
        return Messages.toActionLabel("Initialize");
    }

    public static String getInitializeSubmoduleName() {
        return "Initialize Submodule";
    }

    public static String getInitializeName() {
        return "Initialize";
    }

    public static String getInitializeAndPullName() {
        return "Initialize & Pull";
    }

    public static String getRegisterSubmoduleName() {
        return "Register Submodule";
    }

    public static String getAddLabel() {
        return Messages.toActionLabel("Add");
    }

    public static String getUnregisterSubmoduleName() {
        return "Unregister Submodule";
    }

    /**
     * The button text is the plain name, without the action-label conversion that
     * getUnregisterLabel applies.
     */
    public static String getUnregisterButton() {
        return getUnregisterName();
    }

    public static String getUnregisterLabel() {
        return Messages.toActionLabel(getUnregisterName());
    }

    public static String getUnregisterName() {
        return "Unregister";
    }

    public static String getAddSubmoduleName() {
        return "Add Submodule";
    }

    public static String getLocalPathLabel() {
        return "Local Path";
    }

    public static String getSynchronizeSubmodulesName() {
        return "Synchronize Submodules";
    }

    public static String getSynchronizeLabelShort() {
        return Messages.toActionLabel("Synchronize");
    }

    public static String getResetSubmoduleName() {
        return "Reset Submodule";
    }

    public static String getResetName() {
        return "Reset";
    }

    /**
     * Returns the converted "Reset", while getResetName returns it plain.
     */
    public static String getResetLabel() {
        return Messages.toActionLabel("Reset");
    }

    public static String getDeinitLabel() {
        return Messages.toActionLabel("Deinit");
    }

    public static String getDeinitSubmoduleName() {
        return "Deinit Submodule";
    }

    public static String getDeinitName() {
        return "Deinit";
    }

    // Short names of the menu items (the menu adds "Submodule " before them).

    public static String getInit() {
        // Each short getter returns an action label. getReset and getResetResetLabel give the same
        // text, and only getRegister builds its label here instead of delegating.
        return getInitializeLabel();
    }

    public static String getSync() {
        return getSynchronizeLabelShort();
    }

    public static String getReset() {
        return getResetLabel();
    }

    public static String getResetResetLabel() {
        return getResetLabel();
    }

    public static String getRegister() {
        return Messages.toActionLabel("Register");
    }

    public static String getDeinit() {
        return getDeinitLabel();
    }

    public static String getUnregister() {
        return getUnregisterLabel();
    }
}
