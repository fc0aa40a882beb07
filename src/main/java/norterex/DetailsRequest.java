package norterex;

/**
 * A request for the details a log view shows besides its commits.
 */
public interface DetailsRequest {
}
