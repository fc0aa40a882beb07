/*
 * Verifies the Git and Hg executables in the background and turns the outcome into a deferred
 * action. Every path through execute returns a lambda that is later given a handler. That lambda
 * either shows one validation error or runs the success callback. The Git check creates the
 * executable, can require Git-Flow support, and asks the user whether to continue with an
 * unsupported version. The Hg check follows only if the Git part ended without an error or
 * refusal. All fields are fixed at construction by the owning settings page, which also supplies
 * the path chooser that error messages point at.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ExecutableVerifyTask extends AbstractContextOperation {

  /**
   * Supplies the background context for running the executables and the path chooser whose widgets
   * the errors are attached to.
   */
  final GitExecutableSettings owner;

  final boolean checkGit;
  final Path gitPath;

  /**
   * Gates the Git-Flow presence check inside the Git verification.
   */
  final boolean checkHg;
  /**
   * Gates the Hg executable check that runs after the Git part.
   */
  final boolean checkHgFlag;

  final Path hgPath;

  final Runnable onSuccess;

  ExecutableVerifyTask(final GitExecutableSettings owner,
                       final RepoSettings repo,
                       final boolean checkGit,
                       final Path gitPath,
                       final boolean checkHg,
                       final boolean checkHgFlag,
                       final Path hgPath,
                       final Runnable onSuccess) {
    super(repo);
    this.owner = owner;

    this.checkGit = checkGit;
    this.gitPath = gitPath;

    this.checkHg = checkHg;
    this.checkHgFlag = checkHgFlag;

    this.hgPath = hgPath;

    this.onSuccess = onSuccess;
  }

  @Override
  protected Result execute(@NotNull final ProgressDisplay context,
                           @NotNull final ProgressMonitor monitor,
                           @NotNull final DialogParent dialogParent) {

    if (checkGit) {
      try {
        final CgGitExecutable git =
          GitExecutableFactory.createExecutable(gitPath, owner.context, dialogParent);
        // A null flow version means the executable has no Git-Flow. Returning here skips both the
        // version check and the Hg check.
        if (checkHg) {
          if (GitFlowCommands.getFlowVersion(git) == null) {
            return handler -> {
              final AgreementEditor w = Assertions.notNull(owner.pathChooser.getAgreement());
              final ValidationException v = new ValidationException(w,
                "sgExecutablesGitFlowNotPresent",
                "Git-Flow is not present.",
                "The specified Git executable does not support Git-Flow. " +
                  "If you don't have Git-Flow installed, you should switch to NorteRex's built-in Git-Flow support.");
              ErrorDisplay.show(v, handler);
            };
          }
        }
        // A null version string skips the version test rather than failing it.
        final String versionString = git.getVersion();
        if (versionString != null && !GitExecutableFactory.isSupportedVersion(versionString)) {
          if (!Dialogs.confirm("sgExecutablesGitVersionOutdated",
            "Git version is outdated",
            "Do you want to proceed anyway?",
            "The specified Git executable is quite old and not recommended anymore as there are some known problems " +
              "with this version.\n\n" +
              "Please update your Git installation to at least version " + GitExecutableFactory.minimumVersion + ".",
            "Proceed", true, dialogParent)) {
            // The user declined to continue with the old version. No result is returned, so this
            // task runs neither an error display nor onSuccess.
            return null;
          }
        }
      } catch (final OperationFailedException ex) {
        // Any failure while creating or querying the Git executable ends the task here, before the
        // Hg check. A null message is replaced by a generic text, and the error icon is attached
        // only for recoverable failures.
        return handler -> {
          String message = ex.getMessage();
          if (message == null) {
            message = "Failed to verify the Git executable.";
          }
          final ValidationException e = new ValidationException(owner.pathChooser.getOwner(),
            "sgExecutablesVerifyingGitExecutableFailed",
            message,
            StringHelpers.nullToEmpty(ex.getDetails()),
            ex.isRecoverable() ? Icons.ERROR : null);

          ErrorDisplay.show(e, handler);
        };
      }
    }

    if (checkHgFlag) {
      try {
        // Only reached when the Git part was skipped or passed. Its failure is reported against
        // the Hg field of the chooser.
        HgVersionCheckCommand.checkExecutable(hgPath, owner.context);
      } catch (final OperationFailedException ex) {
        return handler -> {
          String message = ex.getMessage();
          if (message == null) {
            message = "Failed to verify the Hg executable.";
          }

          final ValidationException e =
            new ValidationException(owner.pathChooser.getHgOwner(),
              "sgExecutablesVerifyingHgExecutableFailed",
              message,
              StringHelpers.nullToEmpty(ex.getDetails()));

          ErrorDisplay.show(e, handler);
        };
      }
    }

    // Reached only when no check failed or was declined. onSuccess runs once the handler invokes
    // the result.
    return handler -> onSuccess.run();
  }

}
