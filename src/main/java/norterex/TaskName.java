package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Task2 with fixed name and prefix filters; setters return this for chaining.
 */
public class TaskName implements Task2 {
    private final String name;
    private final Set ignoredPrefixes;
    private String successMessage;
    private OutputMatcher matcher;
    private boolean hidden;
    private DialogParent action;
    private boolean repeatable;
    private String detail;
    private TaskGroup group;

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
}
