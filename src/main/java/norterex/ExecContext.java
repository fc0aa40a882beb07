package norterex;

/**
 * What a command on the repository tree runs with: where its output goes.
 */
public interface ExecContext extends OutputSinkFactory {
}
