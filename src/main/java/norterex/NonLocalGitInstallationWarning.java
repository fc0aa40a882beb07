/*
 * Builds a reminder that the Git executable is not on a local disk and may slow refreshes. execute
 * writes the message and the path into the renderer, then the remind-later and never-again actions
 * with a separator between them. Both remindLater and clearState end in notifyState(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Warns that Git is installed on a network drive, which slows down every refresh.
 */
class NonLocalGitInstallationWarning extends ReminderAction
{

    final Path installPath;
    final RefreshPerformanceChecker checker;

    NonLocalGitInstallationWarning(
            final RefreshPerformanceChecker checker,
            final String persistId,
            final String pasId,
            final String title,
            final Icon icon,
            final NoticePlace onOk,
            final boolean defaultPreset,
            final NodeListener environment,
            final Path installPath
    )
    {
        super(persistId, pasId, title, icon, onOk, defaultPreset, environment);

        this.checker = checker;
        this.installPath = installPath;
    }

    @Override
    public void execute(final @NotNull Renderer writer)
    {
        writer.append("Your Git installation is located at ");
        // The path is written through the checker's static helper rather than appended as plain
        // text.
        RefreshPerformanceChecker.appendPathTo(this.installPath, writer);
        writer.append(" which is not stored on local disk. This ");
        writer.appendBold("may");
        writer.append(" result in refresh performance problems.");

        // Two line breaks set the advice apart from the message; the second pair sets the actions
        // apart from the advice.
        writer.appendLineBreaks(2);

        writer.append("It's recommended to install Git to a local directory and to configure that executable in the Preferences.");

        writer.appendLineBreaks(2);

        addRemindLaterAction(writer);
        addSeparator(writer);
        addNeverAgainAction(writer);
    }

    @Override
    protected void remindLater()
    {
        notifyState(1);
    }

    @Override
    public void clearState()
    {
        // Clearing the state takes the same path as a remind-later choice.
        remindLater();
    }
}
