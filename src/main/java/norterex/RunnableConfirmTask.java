/*
 * Task that runs a given Runnable, so a confirm dialog can carry plain code.
 */
package norterex;

class RunnableConfirmTask extends Task {
    final Runnable action;

    RunnableConfirmTask(Runnable runnable) {
        super();
        this.action = runnable;
    }

    @Override protected void run() {
        this.action.run();
    }
}
