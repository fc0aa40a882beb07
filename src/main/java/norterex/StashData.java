package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashData extends TreeNode {
    private final StashEntry stash;

    public StashData(@NotNull final StashEntry stash) {
        super(stash.getCommitInfo());
        this.stash = stash;
    }

    @Override
    public String getNodeKey() {
        return "stash\u0000" + getMessage() + "@" + this.stash.getName();
    }

    @Override
    public String toString() {
        return this.stash.getName();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public synchronized void render(@NotNull final RenderContext action, @NotNull final Renderer renderer, @NotNull final LastChangedProvider label) {
        final Date date;
        if (action == null) {
            throwNullArgument(1);
        }
        if (renderer == null) {
            throwNullArgument(2);
        }
        if (label == null) {
            throwNullArgument(3);
        }
        final GitCommitInfo info = this.getCommitInfo();
        if ((date = info.getDate()) != null) {
            renderer.write(label.getDateFormat().format(date) + ": ", ThemeColors.info);
        }
        renderer.write(this.getMessage());
    }

    @Override
    @Nullable
    public synchronized String getStateKey() {
        return this.getMessage();
    }

    @Override
    protected void addDetails(@NotNull final List list, @NotNull final LastChangedProvider label) {
        if (list == null) {
            throwNullArgument(4);
        }
        if (label == null) {
            throwNullArgument(5);
        }
        final GitCommitInfo info = this.getCommitInfo();
        final String format = this.getMessage();
        list.add(this.createDetail("Stash", this.stash.getName()));
        list.add(this.createDetail("Comment", format));
        final String shortMessage = CommitMessageShortener.toShortMessage(info.getFullMessage());
        if (!Objects.equals(format, shortMessage)) {
            list.add(this.createDetail("Commit Message", shortMessage));
        }
        final Date date = info.getDate();
        if (date != null) {
            list.add(this.createDetail(DetailNames.getDateLabel(), label.getDateFormat().format(date)));
        }
    }

    public String getDescription() {
        return this.getMessage();
    }

    public CommitId getCommitId() {
        return this.stash.getCommitId();
    }

    @NotNull
    public String getMessage() {
        final String message = this.stash.getMessage();
        if (message == null) {
            throwNullArgument(6);
        }
        return message;
    }

    @NotNull
    public StashEntry getStash() {
        final StashEntry stash = this.stash;
        if (stash == null) {
            throwNullArgument(7);
        }
        return stash;
    }

    // Reports a violated @NotNull contract: 6 and 7 are return values, the rest are parameters.
    private static void throwNullArgument(int i) {
        String s;
        switch (i) {
            case 6:
            case 7:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (i) {
            case 6:
            case 7:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] array = new Object[argCount];
        switch (i) {
            case 2:
            case 5:
                array[0] = "1";
                break;
            case 3:
                array[0] = "2";
                break;
            case 6:
            case 7:
                break;
            default:
                array[0] = "0";
                break;
        }
        String format = String.format(s, array);
        RuntimeException ex;
        switch (i) {
            case 6:
            case 7:
                ex = new IllegalStateException(format);
                break;
            default:
                ex = new IllegalArgumentException(format);
                break;
        }
        throw ex;
    }
}
