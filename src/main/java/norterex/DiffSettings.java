package norterex;

/**
 * How contents are loaded for a diff.
 */
public interface DiffSettings {

    /**
     * The size in bytes up to which a content is shown as text; larger ones are shown as too
     * large.
     */
    long getMaxTextSize();
}
