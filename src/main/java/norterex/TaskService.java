package norterex;

/**
 * Application service that resolves and runs remote tasks.
 */
public interface TaskService {
}
