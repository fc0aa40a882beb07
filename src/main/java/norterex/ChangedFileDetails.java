package norterex;

/**
 * A changed file shown with its details, e.g. the diff markers of its lines.
 */
public interface ChangedFileDetails extends ChangedFile {
}
