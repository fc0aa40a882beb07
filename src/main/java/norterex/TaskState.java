package norterex;

/**
 * The state of the tasks running for one repository, as kept in its repository settings.
 */
public interface TaskState {
}
