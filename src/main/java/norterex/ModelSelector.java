/*
 * Supplies refresh sessions for the view, and captures the current tree selection as their
 * context. For a set of working-tree paths, it picks every model of every registered location
 * whose repository root is one of those paths or an ancestor of one. It also picks any model for
 * which PathFormatter.toRepoPath gives a non-null result for one of the paths. The chosen models'
 * keys are registered with the view's change tracker and passed, together with the models, to a
 * PostCommandRefresh.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ModelSelector implements RefreshSessionFactory {
    final LogView2 context;

    ModelSelector(LogView2 context) {
        this.context = context;
    }

    @Override
    public SetDescriptor getContext() {
        return AbstractCommitLogView.captureSelection(context.treeModelHolder.get());
    }

    @Override
    public RefreshSession openSession(Set p_wtPaths) {
        final Set resPaths = new HashSet();
        for (Iterator iter = p_wtPaths.iterator(); iter.hasNext(); ) {
            Path curPath = (Path) iter.next();
            // Collects each path and all of its ancestors, stopping early at an ancestor that is
            // already present, because its parents were then added too. For example, /a/b and /a/c
            // give /a/b, /a, / and /a/c.
            while (curPath != null && resPaths.add(curPath)) {
                curPath = curPath.getParent();
            }
        }

        final Set models = new HashSet();
        for (Iterator locations = context.locationRegistry.getLocations().iterator(); locations
                .hasNext(); ) {
            LocationItem loc = (LocationItem) locations.next();
            Set newModels = loc.getModels();
            for (Iterator it = newModels.iterator(); it.hasNext(); ) {
                LocationModel model = (LocationModel) it.next();

                Path repoPath = model.getRepository().getPath();
                if (resPaths.contains(repoPath)) {
                    models.add(model);
                } else {
                    for (Iterator p = p_wtPaths.iterator(); p.hasNext(); ) {
                        Path p_wtPath = (Path) p.next();
                        if (PathFormatter.toRepoPath(p_wtPath, repoPath) != null) {
                            models.add(model);
                        }
                    }
                }
            }
        }

        final Set modelKeys = new HashSet();
        for (Iterator modelsIter = models.iterator(); modelsIter.hasNext(); ) {
            LocationModel m = (LocationModel) modelsIter.next();
            ModelKey key = m.getKey();
            modelKeys.add(key);
            // Each key is tracked as soon as the session is opened.
            context.changeTracker.track(key);
        }

        final Set trackedModelKeys = modelKeys;
        return new PostCommandRefresh(this, trackedModelKeys, models);
    }
}
