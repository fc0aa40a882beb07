package norterex;

/**
 * The settings of a preview view that loading a comparison is given; a fast preview is loaded
 * without them. No member of it is read yet.
 */
public interface PreviewSettings {
}
