package norterex;

/**
 * Application service that runs compare and diff work.
 */
public interface DiffService {
}
