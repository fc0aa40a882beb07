package norterex;

/**
 * The pull options of a repository.
 */
public interface PullSettingsBase {
}
