/*
 * Keeps the controller given at construction for subclasses, which implement writeLicense to store
 * the bytes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes license bytes that a license controller has accepted.
 */
abstract class LicenseWriterBase {

    private final LicenseController controller;

    protected LicenseWriterBase(@NotNull LicenseController controller) {
        this.controller = controller;
    }

    @NotNull
    protected final LicenseController getController() {
        return controller;
    }

    /**
     * Only writing is left to subclasses; they reach the controller through getController.
     */
    public abstract void writeLicense(@NotNull byte[] bytes);
}
