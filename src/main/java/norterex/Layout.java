package norterex;

/**
 * The arrangement of a repository window's views.
 */
public interface Layout {
}
