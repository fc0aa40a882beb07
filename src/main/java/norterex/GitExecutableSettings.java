/*
 * Backs the executables page of the configuration dialog. load snapshots the stored Git path, its
 * flag and the Hg path, and feeds them into the path chooser. validate copies the chooser's values
 * back into the configuration objects. verifyAndRun then compares the stored values with the
 * snapshot to decide whether a background ExecutableVerifyTask is needed. The calls must come in
 * that order, because validate and verifyAndRun dereference the configuration objects that load
 * sets. The chooser and the context are package-visible so that the verify task can reach them
 * through its owner.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class GitExecutableSettings implements ConfigurationPage {

  /**
   * Used both as the page title and as the chooser label, so Hg-enabled builds show the wider
   * title in both places.
   */
  public static final String LABEL = ToolVersion.hgSupport ? "Executables" : "Git Executable";

  final PathChooser pathChooser = new PathChooser(true);
  final BackgroundContext context;

  private final int helpTextId;
  private final DialogParent preferences;

  private ExecutableConfig executables;
  private ExecutableState secondaryExecutables;

  /**
   * Snapshot taken by load. verifyAndRun treats the stored values as unchanged while they still
   * match it.
   */
  private Path gitPath;
  private boolean wasFlagSet;

  private Path hgPath;

  public GitExecutableSettings(final BackgroundContext context,
                               final int helpTextId,
                               final DialogParent preferences) {
    this.context = context;
    this.helpTextId = helpTextId;
    this.preferences = preferences;
  }

  @Override
  public String getTitle() {
    return LABEL;
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite parent) {
    final Composite top = Widgets.createComposite(parent);

    final GridBuilder gitExecutableGridBuilder =
      pathChooser.createGrid(LABEL, preferences, null, top);

    GridBuilder grid = GridBuilder.create(top);
    grid.beginSection();
    grid.addSpace();
    grid.endSection();
    grid.addSpace();
    grid.addControl(FieldFactory.create(
      "In order to use all " + RepositoryLabels.getLabelB() + " functionality, you need to have " +
        "command line Git installed on your system. Provide here the full path to the installed 'git' executable.",
      ResourceManager.getBundle().getText(),
      helpTextId,
      top),
      0, 0);
    grid.addGrid(gitExecutableGridBuilder, 2, 0);
    return top;
  }

  @Override
  public void setFocusGroup(@NotNull final TabOrderGroup g) {
    pathChooser.addChangeListener(g);
  }

  public void load(final ExecutableConfig executables,
                   final ExecutableState secondaryExecutables) {
    this.executables = executables;
    this.secondaryExecutables = secondaryExecutables;

    gitPath = executables.getPath();
    wasFlagSet = executables.isFlagSet();

    hgPath = secondaryExecutables.getPath();

    // The allow-empty setting comes from the configuration together with the path.
    pathChooser.setPath(gitPath, executables.isAllowEmpty());
    pathChooser.setFlag(wasFlagSet);

    if (ToolVersion.hgSupport) {
      pathChooser.setHgPath(hgPath, secondaryExecutables.isAllowEmpty());
    }
  }

  public boolean validate() throws ValidationException {
    // A missing Git path is rejected before anything is written, so this error leaves the
    // configuration untouched.
    final Path gitPath = pathChooser.getPath();
    if (gitPath == null) {
      throw new ValidationException(pathChooser.getOwner(),
        "sgExecutablesSpecifyGit",
        "Please specify the 'git' executable.",
        "You need to install the Git command line tools on your system " +
          "to be able to use " + RepositoryLabels.getLabelB() + ".");
    }
    executables.setPath(gitPath);

    final boolean status = pathChooser.isValid();
    // The stored flag is whether the chooser currently considers its input valid.
    executables.setFlag(status);

    if (ToolVersion.hgSupport) {
      secondaryExecutables.setPath(pathChooser.getHgPath());
    }

    // Reports only a change of the flag against the loaded value, not a change of path. For
    // example, a loaded flag of false with a now-valid chooser gives true.
    return status != wasFlagSet;
  }

  public void verifyAndRun(final Runnable onSuccess,
                           final RepoSettings repo) {
    final Path path = executables.getPath();
    final boolean flag = executables.isFlagSet();

    final Path hgPath = ToolVersion.hgSupport ? secondaryExecutables.getPath() : null;

    // only executables that changed since loading need to be verified
    final boolean checkGit = path != null && (!Objects.equals(path, gitPath) || flag != wasFlagSet);
    // Hg is checked only with Hg support and a non-null path that differs from the loaded one.
    // Clearing the Hg path therefore never triggers a check.
    final boolean checkHg = ToolVersion.hgSupport && hgPath != null && !Objects.equals(hgPath, this.hgPath);

    // With nothing changed, onSuccess runs synchronously within this call and no job is started.
    if (!checkGit && !checkHg) {
      onSuccess.run();
      return;
    }

    // The flag goes into the slot that gates the Git-Flow check, and checkHg goes into the slot
    // that gates the Hg executable check.
    final ExecutableVerifyTask task = new ExecutableVerifyTask(
      this,
      repo,
      checkGit,
      path,
      flag,
      checkHg,
      hgPath,
      onSuccess
    );

    JobRunner.run(task, context, "Verifying executables", false, true, preferences);
  }

}
