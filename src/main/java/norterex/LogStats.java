package norterex;

/**
 * The statistics request of a log graph build, handed on to the lazily computed log result.
 */
public interface LogStats extends LogRequest {
}
