package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Result that, when run with a DialogParent, calls EditorUtils.apply with the stored target, the
 * stored item and the owner's dialog field; the parent is only null-checked, not passed on.
 */
class EdtRunnableAdapter implements Result
{
    final ProgressTarget target;
    final Item item;
    final EditorLauncher owner;
    
    EdtRunnableAdapter(final EditorLauncher owner, final ProgressTarget target, final Item item) {
        super();
        this.owner = owner;
        this.target = target;
        this.item = item;
    }
    
    @Override
    public void runInEdt(@NotNull final DialogParent parent) {
        if (parent == null) {
            throwNullArgument(0);
        }
        EditorUtils.apply(this.target, this.item, this.owner.dialog);
    }
    
    // Reports a violated @NotNull contract.
    private static void throwNullArgument(final int i) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
