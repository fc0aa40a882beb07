/*
 * Base for the "Changes" preview view. It is built on the UI thread, tracks the selected file path
 * and builds FilePreviewContent diff providers from a preview source that a subclass supplies. It
 * refreshes its text view when repositories change. Selection events and focus-group changes each
 * update a flag, and refreshVisibility moves the view to the front or back only when the auto-hide
 * preference is on and the view's focus group is selected. initFactories must run before
 * createDiffProvider, because the providers receive the fields that initFactories sets.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractChangesView extends AbstractPreviewView implements RepositorySetListener
{
  /**
   * Read on each refreshVisibility call, so a changed value takes effect at the next selection or
   * focus change without a restart.
   */
  private static final com.miratra.q.core.prop.BooleanProperty autoHideProperty =
      new @QPropDescB(
          key = "changesView.autoHide",
          def = false,
          needsRestart = false,
          desc = "If the Changes view is at the same tab group as another view, and this option is set to `true`, the Changes view tries to bring itself into the background if no file is selected, and to front, if one is selected."
      ) AutoHidePreference();

  @NotNull
  private final PreviewSettings settingsModel;

  private ClientEnvironmentFactory environmentFactory;
  private TextFormatResolver streamProvider;
  private ActionBase stateHandler;

  /**
   * Last path seen by the selection listener; a repeated event for the same path is ignored, so
   * usage is recorded once per distinct file.
   */
  private RepoPath currentFile;

  /**
   * Both flags change only on transitions, and refreshVisibility runs only then, so repeated
   * events in the same state never move the view again.
   */
  private boolean hasSelection;
  private boolean autoHideActive;

  @NotNull
  public abstract ChangesSelectionState getSelectionState();

  @NotNull
  protected abstract PreviewSource createPreviewSource(@NotNull Object element);

  protected AbstractChangesView(@NotNull ViewContext settings, @NotNull ViewModel repoViewModel, @NotNull PreviewSettings settingsModel, @NotNull UsageStats usageStats) {
    super("Changes", settings, repoViewModel);
    this.settingsModel = settingsModel;

    ResourceManager.assertUiThread();

    // The work is deferred to the UI thread; only DiffLocation and FileSelection events carry a
    // path, and any other event is dropped.
    addSelectionListener(new ObjectChangeListener() {
      @Override
      public void notifyChanged(final Object event) {
        ResourceManager.invokeLater(new Runnable() {
          @Override
          public void run() {
            ResourceManager.assertUiThread();

            final RepoPath newFilePath;
            if (event instanceof DiffLocation)
              newFilePath = ((DiffLocation) event).getPath();
            else if (event instanceof FileSelection)
              newFilePath = ((FileSelection) event).getPath();
            else
              return;

            if (Objects.equals(newFilePath, currentFile)) {
              return;
            }
            currentFile = newFilePath;

            // Example: a language named "Java" records "changesview.syntax.java"; with no language
            // the key ends in "<unknown>", and a language whose name is null records nothing.
            final Language language = getTextView().getLanguage();
            final String name = language != null ? language.getName() : "<unknown>";
            if (name == null) {
              return;
            }
            usageStats.recordInvocation("changesview.syntax." + name.toLowerCase());
          }
        }, AbstractChangesView.this);
      }
    });
  }

  @Override
  public final void event(@NotNull Set<RootedRepository> repositories) {
    getTextView().refresh();
  }

  @NotNull
  @Override
  protected final DiffProvider createDiffProvider(@NotNull Object element) {
    return new FilePreviewContent(createPreviewSource(element), environmentFactory, streamProvider, settingsModel);
  }

  @Override
  public void notifyChanged(Object event) {
    super.notifyChanged(event);

    // Any non-null event counts as a selection and null as none; the superclass handles the event
    // first.
    final boolean newHasSelection = event != null;
    if (hasSelection == newHasSelection) {
      return;
    }
    hasSelection = newHasSelection;

    refreshVisibility();
  }

  /**
   * Each call adds another listener; focusGroup must be non-null because equals is called on it,
   * and autoHideActive is true only while the tracker's selected key equals it.
   */
  public void updateAutoHide(final String focusGroup, FocusGroupTracker focusGroupTracker) {
    focusGroupTracker.addListener(() -> {
      final boolean newAutoHideActive = focusGroup.equals(focusGroupTracker.getSelectedKey());
      if (autoHideActive == newAutoHideActive) {
        return;
      }
      autoHideActive = newAutoHideActive;

      refreshVisibility();
    });
  }

  protected void attachListener(@NotNull ActionMenuBuilder builder) {
    builder.addItem(stateHandler);
  }

  /**
   * Each factory may be set only once; a second call fails the assertion checks.
   */
  protected final void initFactories(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull TextFormatResolver streamProvider) {
    Assertions.check(this.environmentFactory == null);
    Assertions.check(this.streamProvider == null);
    this.environmentFactory = environmentFactory;
    this.streamProvider = streamProvider;
  }

  public void setStateHandler(@NotNull ActionBase stateHandler) {
    this.stateHandler = stateHandler;
  }

  /**
   * Example: with the preference on and the group selected, a selection that just became non-null
   * calls bringToFront(false) and a cleared one calls sendToBack; if either guard is false,
   * nothing moves.
   */
  private void refreshVisibility() {
    if (!autoHideProperty.getValue()) {
      return;
    }

    if (!autoHideActive) {
      return;
    }

    if (hasSelection) {
      getViewContainer().bringToFront(false);
    } else {
      getViewContainer().sendToBack();
    }
  }
}
