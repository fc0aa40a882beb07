package norterex;

/**
 * How contents are loaded for a diff, and the formats the compared files are named with.
 */
public interface DiffSettings extends PathFactory {

    /**
     * The size in bytes up to which a content is shown as text; larger ones are shown as too
     * large.
     */
    long getMaxTextSize();
}
