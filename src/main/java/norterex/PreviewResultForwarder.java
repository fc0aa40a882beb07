/*
 * Passes a packet's root path to the PreviewContext through ResourceManager.runAsync; a null path
 * is passed on unchanged.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class PreviewResultForwarder implements PreviewResultListener {

    private final  PreviewContext context;

    public PreviewResultForwarder(PreviewContext context) {
        this.context = context;
    }

    @Override
    public void onResult(@Nullable RepoPath scanner) {
        ResourceManager.runAsync(() -> context.setPath(scanner));
    }

}
