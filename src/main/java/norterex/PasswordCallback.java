package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the remembered start-up steps on the UI thread once the master password was entered.
 */
final class PasswordCallback implements Runnable {
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final Runnable action;

    PasswordCallback(@NotNull MainFrameController controller, @NotNull Runnable action) {
        this.controller = controller;
        this.action = action;
    }

    @Override
    public void run() {
        ResourceManager.runAsync(action);
    }
}
