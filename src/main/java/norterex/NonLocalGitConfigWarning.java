/*
 * A reminder notice saying that the Git config home directory is not on a local disk. It names the
 * path and suggests moving the config via HOME or a system property, then offers remind-later and
 * never-again actions. RefreshPerformanceChecker creates and shows it.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NonLocalGitConfigWarning extends ReminderAction
{

    final Path configPath;
    final RefreshPerformanceChecker checker;

    NonLocalGitConfigWarning(
            final RefreshPerformanceChecker checker,
            final String persistId,
            final String pasId,
            final String title,
            final Icon icon,
            final NoticePlace onOk,
            final boolean defaultPreset,
            final NodeListener environment,
            final Path configPath
    )
    {
        super(persistId, pasId, title, icon, onOk, defaultPreset, environment);

        this.checker = checker;
        this.configPath = configPath;
    }

    @Override
    public void execute(final @NotNull Renderer writer)
    {
        writer.append("Your .gitconfig file is located at ");
        // The shared helper renders the path shortened and in bold.
        RefreshPerformanceChecker.appendPathTo(this.configPath, writer);
        writer.append(" which is not stored on local disk. This ");
        writer.appendBold("may");
        writer.append(" result in refresh performance problems.");

        writer.appendLineBreaks(2);

        writer.append("It's recommended to change the config file location to a local directory, either by setting environment variable HOME or -- if not possible -- by specifying" + " a local home-directory using system property 'executable.home' (to be configured in the Preferences).");

        writer.appendLineBreaks(2);

        addRemindLaterAction(writer);
        addSeparator(writer);
        addNeverAgainAction(writer);
    }

    @Override
    protected void remindLater()
    {
        // Reports state 1 through notifyState. clearState delegates here, so clearing the state
        // behaves the same as choosing remind later.
        notifyState(1);
    }

    @Override
    public void clearState()
    {
        remindLater();
    }

}
