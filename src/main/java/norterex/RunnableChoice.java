/*
 * Adapts a two-way choice callback to runnables: the first choice runs onConfirm and the second
 * choice runs onCancel.
 */
package norterex;

class RunnableChoice extends ChoiceCallback {
    final Runnable onConfirm;
    final Runnable onCancel;

    RunnableChoice(Runnable onConfirm, Runnable onCancel) {
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    protected void onFirstChoice() {
        onConfirm.run();
    }

    @Override
    protected void onSecondChoice() {
        onCancel.run();
    }
}
