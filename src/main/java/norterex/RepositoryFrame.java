/*
 * Abstract window for repositories, with static helpers that build the title and ask before
 * removing missing repositories or closing. Each confirmation opens a ConfirmDialog whose task
 * does the actual work. For removal that task is a RemoveMissingTask. For closing it is a runnable
 * that stores the open repositories and then closes the window or exits. Subclasses provide the
 * selection, closing, removal and content.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryFrame extends BaseFrame {
    /**
     * Read once when the class loads, with true as the given default.
     */
    private static final boolean showVersionInTitle = Settings.getBoolean("debug.frameTitleDisplayVersion", true);
    private final RepositoryViewKind frameListener;

    public abstract boolean canClose();

    @NotNull
    public abstract Set getSelectedRepositories();

    public abstract void closeRepositories(@NotNull Set set, boolean flag, boolean flag1);

    public abstract void removeRepositories(@NotNull Set set);

    public abstract boolean isActive();

    public abstract ContentPanel createContent();

    public abstract RepositoryModel getRepositoryModel();

    /** The application's windows, of which this frame is one. */
    @NotNull
    public WindowRegistry getWorkspace() {
        return WindowRegistry.getInstance();
    }

    /**
     * Appends the label and, when showVersionInTitle is set, a space and the displayed version.
     */
    protected static void appendTitle(@NotNull StringBuilder sb) {
        if (sb == null) {
            throwNullViolation(0);
        }
        sb.append(RepositoryLabels.getLabelB());
        if (showVersionInTitle) {
            sb.append(" ");
            sb.append(BetaInfo.getInstance().getDisplayedVersion());
        }
    }

    public static void confirmRemoveMissing(Set set, RepositoryGrouping repositorygroup, RepositoryFrame repositoryframe) {

        // A single repository gets the singular wording; several get the plural wording with the
        // set size.
        StoredRepository repository = set.size() == 1 ? (StoredRepository) CollectionUtils.firstOrNull(set) : null;
        String s;
        String s1;
        if (repository != null) {
            s = "Do you want to remove the missing repository '" + repository.getName() + "'?";
            s1 = "If it is relocated, remove it and add its new location.";
        } else {
            s = "Do you want to remove " + set.size() + " missing repositories.";
            s1 = "If they are relocated, remove it and add its new location.";
        }
        // The dialog's task is a RemoveMissingTask, which receives this same set and edits it in
        // place.
        ConfirmDialog confirmdialog = new ConfirmDialog("sgRepositoryOpen", "Repository Opening", s, s1, "Remove", false, repositoryframe.getDialogParent());
        confirmdialog.open(new RemoveMissingTask(repositorygroup, set, repositoryframe));
    }

    public static void confirmClose(Set set, boolean flag, boolean flag1, boolean flag2, RepositoryGrouping repositorygroup, DialogOptions dialogoptions, DialogParent dialogparent, WindowCloser windowcloser) {

        // Every closing path ends here: the set is stored as the open repositories before
        // closeOrExit is given the third flag.
        Runnable runnable = () -> {
            repositorygroup.setOpenRepositories(set);
            windowcloser.closeOrExit(flag2);
        };

        // An empty set skips every confirmation, whatever the flags say.
        if (set.isEmpty()) {
            runnable.run();
        } else {
            String s = UiStrings.closeOrExitLabel(flag2);
            // The flags are checked in order and the first match wins; for example, a non-empty
            // set with the first flag false and the second and third true asks only about unpushed
            // commits.
            if (flag) {
                // The forced close runs the runnable through a RunnableConfirmTask.
                new ConfirmDialog("sgRepositoryClose", s, "Do you really want to close now?", "Note that currently running Git processes might not be interrupted.", "Force " + s, true, dialogparent).open(new RunnableConfirmTask(runnable));
            } else if (flag1) {
                ConfirmDialog.confirmWithOptions("sgRepositoryFrameCloseWithoutPush", s, "Do you want to close without having pushed commits?", "You have pushable commits. Maybe you want to push them before closing this window.", s + " Now", dialogoptions, "close.unpushedCommits", dialogparent, runnable);
            } else if (flag2) {
                ConfirmDialog.confirmWithOptions("sgExitConfirmation", s, "Do you want to exit " + RepositoryLabels.getLabelB() + " now?", "By closing the last window you will exit " + RepositoryLabels.getLabelB() + ".", s + " Now", dialogoptions, "exit.showConfirmation", dialogparent, runnable);
            } else {
                runnable.run();
            }
        }
    }

    protected RepositoryFrame(@NotNull FrameContext framecontext, @NotNull String s, @Nullable RepositoryViewKind repositoryviewkind) {
        super(framecontext, s);

        // These checks come after super because the superclass constructor call must come first,
        // so BaseFrame has already received both arguments by then.
        if (framecontext == null) {
            throwNullViolation(1);
        }
        if (s == null) {
            throwNullViolation(2);
        }

        this.frameListener = repositoryviewkind;
    }

    @Nullable
    public final RepositoryViewKind getKind() {
        return this.frameListener;
    }

    /**
     * Code 2 reports argument 1, the String; every other code reports argument 0.
     */
    private static void throwNullViolation(int i) {
        Object[] os = new Object[1];
        switch (i) {
            case 2:
                os[0] = "1";
                break;
            default:
                os[0] = "0";
                break;
        }
        String s = String.format("Argument %s for @NotNull parameter must not be null", os);
        throw new IllegalArgumentException(s);
    }
}
