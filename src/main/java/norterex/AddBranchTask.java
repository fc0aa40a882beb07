/*
 * Operation factory that opens AddBranchDialog over the existing names and, through
 * SubmitBranchCallback, schedules the chosen creation on the stored executor. The repository and
 * executor fields are package-visible because that callback reads them from this task.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AddBranchTask extends AbstractTagOperationFactory {

  final RootedRepository repository;
  final OperationHost executor;
  private final DialogParent dialogParent;

  public AddBranchTask(RootedRepository repository, OperationHost executor, DialogParent dialogParent) {
    super(repository);
    this.repository = repository;
    this.executor = executor;
    this.dialogParent = dialogParent;
  }

  @Override
  protected void execute(@NotNull BranchNameValidator branchSource, @NotNull TagNameChecker options, @NotNull List items, @NotNull List names) {
    if (branchSource == null) { reject(0); }
    if (options == null) { reject(1); }
    if (items == null) { reject(2); }
    if (names == null) { reject(3); }
    AddBranchDialog dialog = new AddBranchDialog(branchSource, names, dialogParent);
    // Confirming the dialog runs SubmitBranchCallback, which reads the dialog's result and
    // schedules AddBranchOrBookmarkTask.
    dialog.open(new SubmitBranchCallback(this, dialog));
  }

  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 1:
        args[0] = "1";
        break;
      case 2:
        args[0] = "2";
        break;
      case 3:
        args[0] = "3";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
