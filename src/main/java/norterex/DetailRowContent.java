package norterex;

/**
 * A command on a detail row of a view; such commands get a detail environment.
 */
public interface DetailRowContent extends Command {
}
