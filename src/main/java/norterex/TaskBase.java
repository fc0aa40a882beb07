package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action whose body gets the ids it runs for; the id given at construction is passed on each
 * time the action runs.
 */
public abstract class TaskBase extends ActionBase {

    private final int id;

    protected TaskBase(int id) {
        this.id = id;
    }

    @Override
    protected void execute() {
        execute(new int[]{id});
    }

    /** The body of the action. */
    protected abstract void execute(@NotNull int[] ids);
}
