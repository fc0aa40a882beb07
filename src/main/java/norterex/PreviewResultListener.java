/*
 * Receives the root path of a running preview load, and then null when the load ends.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface PreviewResultListener {

    void onResult(@Nullable RepoPath scanner);

}
