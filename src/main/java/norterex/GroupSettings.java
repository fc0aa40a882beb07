package norterex;

/**
 * How the commits of a built log graph are grouped.
 */
public interface GroupSettings {
}
