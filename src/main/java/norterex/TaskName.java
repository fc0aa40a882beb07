package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OutputTask with fixed name and prefix filters; setters return this for chaining.
 */
public class TaskName implements RefreshOptions {
    private final String name;
    private final Set ignoredPrefixes;
    private String successMessage;
    private OutputMatcher matcher;
    private boolean hidden;
    private DialogParent action;
    private boolean repeatable;
    private String detail;
    private TaskGroup group;
    private Image icon;
    private TaskOptions options;
    private boolean interruptible;

    /**
     * Exclusions become the ignored prefixes, and duplicates collapse. The default success message
     * is "<name> succeeded.", for example "Fetch succeeded.".
     */
    public TaskName(String identity, String... exclusions) {
        this.name = identity;
        this.ignoredPrefixes = new HashSet(Arrays.asList(exclusions));
        this.successMessage = identity + " succeeded.";
    }

    /**
     * Rejects a line that starts with any ignored prefix; with no exclusions every line is
     * accepted.
     */
    @Override
    public boolean accepts(String line) {
        for (String prefix : (Set<String>) this.ignoredPrefixes) {
            if (line.startsWith(prefix)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getSuccessMessage() {
        return this.successMessage;
    }

    @Override
    @Nullable
    public OutputMatcher getMatcher() {
        return this.matcher;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    @Nullable
    public DialogParent getAction() {
        return this.action;
    }

    @Override
    public boolean isRepeatable() {
        return this.repeatable;
    }

    public TaskName setSuccessMessage(@Nullable String message) {
        this.successMessage = message;
        return this;
    }

    public TaskName setMatcher(@Nullable OutputMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public TaskName setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public TaskName setAction(DialogParent action) {
        this.action = action;
        return this;
    }

    public TaskName setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
        return this;
    }

    /**
     * A text shown with the name, e.g. the branch the task works on.
     */
    public TaskName withDetail(@Nullable String detail) {
        this.detail = detail;
        return this;
    }

    @Nullable
    public String getDetail() {
        return this.detail;
    }

    /**
     * The group of tasks that must not run side by side, e.g. the same work on one repository.
     */
    public TaskName withGroup(@Nullable TaskGroup group) {
        this.group = group;
        return this;
    }

    @Nullable
    public TaskGroup getGroup() {
        return this.group;
    }

    public TaskName withIcon(@Nullable Image icon) {
        this.icon = icon;
        return this;
    }

    @Nullable
    public Image getIcon() {
        return this.icon;
    }

    /**
     * Queues the refresh under the options' key instead of the name.
     */
    public TaskName setOptions(@Nullable TaskOptions options) {
        this.options = options;
        return this;
    }

    @Override
    @NotNull
    public Object getKey() {
        return this.options != null ? this.options.getKey() : this.name;
    }

    /**
     * A task of the given name whose options are remembered under the key (e.g. "git.sync") for the
     * branch store; interruptible tells whether the user may cancel it.
     */
    @NotNull
    public static TaskName create(@NotNull String name, @NotNull String optionsKey, @NotNull BranchStore branches, boolean interruptible) {
        return new TaskName(name).setOptions(TaskOptions.forKey(optionsKey, branches)).setInterruptible(interruptible);
    }

    /**
     * Whether the user may cancel the running task.
     */
    public TaskName setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
        return this;
    }

    public boolean isInterruptible() {
        return this.interruptible;
    }
}
