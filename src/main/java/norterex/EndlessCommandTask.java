package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that starts a command which loops until it is cancelled; it begins in FilterMode.off.
 */
class EndlessCommandTask extends ActionBase {
  @NotNull private final OperationHost window;

  public EndlessCommandTask(@NotNull OperationHost window) {
    if (window == null) throwNotNull(0);
    this.window = window;
    setMode(FilterMode.off);
  }

  @Override
  protected void runCommand() {
    // The same flag goes to the work and to the descriptor, so cancelling through the descriptor
    // stops the loop.
    CancelFlag f = CancelFlag.create(true);
    window.run(new EndlessLoopWork(this, f), new CommandDescriptor("Endless Command", f));
  }

  private static void throwNotNull(int i) {
    // Always reports argument "0", whatever index is passed.
    String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(s);
  }
}
