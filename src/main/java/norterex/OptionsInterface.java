package norterex;

/**
 * Whether committing is offered.
 */
public interface OptionsInterface {

    boolean isCommitEnabled();
}
