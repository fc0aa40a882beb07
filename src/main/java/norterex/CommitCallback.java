package norterex;

/**
 * Told when the commits a view shows have changed.
 */
public interface CommitCallback {

    void onChanged();
}
