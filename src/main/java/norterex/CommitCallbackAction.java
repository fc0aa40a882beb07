/*
 * A history action that is applicable to every view state and, when performed, only calls
 * onChanged on the stored listener; the generic overrides cast their argument to ViewState and
 * delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitCallbackAction extends HistoryAction {
  private final WatchListener callback;

  CommitCallbackAction(@NotNull ViewState state, @NotNull WatchListener callback) {
    super(state);
    this.callback = callback;
    updateState();
  }

  protected boolean isApplicable(@NotNull ViewState node) {
    return true;
  }

  protected void execute(@NotNull ViewState node) {
    callback.onChanged();
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode genericNode) {
    return isApplicable((ViewState) genericNode);
  }

  @Override
  protected void perform(@NotNull Object object) {
    execute((ViewState) object);
  }
}
