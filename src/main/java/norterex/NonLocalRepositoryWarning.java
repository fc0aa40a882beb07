/*
 * A reminder notice saying that a repository is not on a local disk. It names the repository path,
 * strongly recommends moving repositories, and offers remind-later and never-again actions.
 * RefreshPerformanceChecker shows it for the first non-local repository it meets.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NonLocalRepositoryWarning extends ReminderAction
{

    final Path repositoryPath;
    final RefreshPerformanceChecker checker;

    NonLocalRepositoryWarning(
            final RefreshPerformanceChecker checker,
            final String persistId,
            final String pasId,
            final String title,
            final Icon icon,
            final NoticePlace onOk,
            final boolean defaultPreset,
            final NodeListener environment,
            final Path repositoryPath
    )
    {
        super(persistId, pasId, title, icon, onOk, defaultPreset, environment);

        this.checker = checker;
        this.repositoryPath = repositoryPath;
    }

    @Override
    public void execute(final @NotNull Renderer writer)
    {
        writer.append("At least one of your repositories (");
        // The shared helper renders the path shortened and in bold.
        RefreshPerformanceChecker.appendPathTo(this.repositoryPath, writer);
        writer.append(") is not located on a local disk. This ");
        writer.appendBold("usually");
        writer.append(" results in refresh performance problems.");

        writer.appendLineBreaks(2);

        writer.append("It's ");
        writer.appendBold("strongly");
        writer.append(" recommended to move all your repositories to a local disk.");

        writer.appendLineBreaks(2);

        addRemindLaterAction(writer);
        addSeparator(writer);
        addNeverAgainAction(writer);
    }

    @Override
    protected void remindLater()
    {
        // Reports state 1 through notifyState. clearState delegates here, so both paths end the
        // same way.
        notifyState(1);
    }

    @Override
    public void clearState()
    {
        remindLater();
    }

}
