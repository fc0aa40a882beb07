/*
 * Opens the tag-adding dialog with the checker and sorted tag names prepared by the base class,
 * then hands the dialog an AddTagTask. The package-visible fields are read by that task to build
 * and schedule the tag operation.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AddTagFactory extends AbstractTagOperationFactory {
  final RepositoryHandle repository;
  private final String tagName;
  private final ActionServices options;
  final OperationHost commandRunner;
  final CommitId settings;

  public AddTagFactory(@NotNull RepositoryHandle repository, @NotNull String tagName, @NotNull ActionServices options, @NotNull OperationHost commandRunner, @NotNull CommitId settings)
  {
    super(repository);
    this.repository = repository;
    this.tagName = tagName;
    this.options = options;
    this.commandRunner = commandRunner;
    this.settings = settings;
  }

  @Override
  protected void execute(@NotNull BranchNameValidator branchValidator, @NotNull TagNameChecker tagChecker, @NotNull List tagNames, @NotNull List branchNames)
  {
    // tagName is passed in the dialog's title position.
    AddTagDialog dialog = new AddTagDialog(this.tagName, tagChecker, tagNames, this.options.getDialogParent());
    dialog.show(new AddTagTask(this, dialog));
  }
}
