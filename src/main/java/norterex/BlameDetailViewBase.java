/*
 * Sets up a blame detail view. The constructor installs blame support, builds a visibility filter
 * over the model's source, and configures merging with that filter for the view's main and
 * annotation controls. It then registers actions and commit panel parts under blame setting keys.
 * Afterwards applyFilter passes filters to the blame settings, and createBlameRenderer builds
 * title suppliers from a model's control display.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameDetailViewBase extends BlameViewBase {

  private final BlameSettings blameSettings;

  protected BlameDetailViewBase(@NotNull final BlameContext blameContext,
                       @NotNull final RepositoryServices services,
                       @NotNull final BlameSettings blameSettings,
                       @NotNull final BlameFileAction fileAction,
                       @NotNull final BlameModel model,
                       @Nullable final BlameFilterOptions renameOptions,
                       @NotNull final Configuration configuration,
                       @NotNull final DialogParent repositoryDialogParent,
                       @NotNull final ViewFilter panelContext,
                       @NotNull final CommitDocumentPanel commitPanel) {
    super(blameSettings.getId(), services.remotes());
    this.blameSettings = blameSettings;
    BlameSupport.install(blameContext, services.hooks(), this, model.getSource(), repositoryDialogParent);
    // When rename options are given, their filter source is combined with the model's source, so
    // the visibility filter also covers the file's earlier names.
    final TreeFilterSource visibilityFilter = FilterFactory.create(renameOptions != null? new CompositeSource(model.getSource(), renameOptions.getFilterSource()): model.getSource(), configuration, repositoryDialogParent);
    MergeExecutor.configure(model.getSource(), configuration, false, repositoryDialogParent, visibilityFilter, getMainControl(), getAnnotationControl());

    // The six show actions are registered only for views with rename options; the three commit
    // panel parts below are registered in every case.
    if (renameOptions != null) {
      put(BlameSettings.SHOW_COMMIT, new ShowCommitAction(fileAction));
      put(BlameSettings.SHOW_DIFF, new ShowDiffAction(fileAction));
      put(BlameSettings.SHOW_LOG, new ShowLogAction(fileAction));
      put(BlameSettings.SHOW_ANNOTATION, new ShowAnnotationAction(fileAction));
      put(BlameSettings.SHOW_FILE, new ShowFileAction(fileAction, blameContext));
      put(BlameSettings.SHOW_HISTORY, new ShowHistoryAction(fileAction));
    }
    put(BlameSettings.DOCUMENT, commitPanel.getDocumentPart());
    put(BlameSettings.LINE_HISTORY, commitPanel.getPart("line-history"));
    put(BlameSettings.SHOW_CHANGES, commitPanel.getChangesPart());
  }

  public void applyFilter(final BlameFilter filter) {
    // The filter goes to this view's document model through the settings object the view was built
    // with.
    blameSettings.setFilter(getDocumentModel(), filter);
  }

  public TitleSupplier createBlameRenderer(BlameModel model) {
    return new BlameTitleSupplier(this, model.getControl().getDisplay(), model);
  }

}
