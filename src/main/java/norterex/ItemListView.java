/*
 * Resolves refs against the roots listed by the owning tab's file table controller. They are read
 * afresh on each getRoots call, and the refresher and repository context go to the base class
 * unchanged.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.RepoContext;

class ItemListView extends AbstractRefResolver {
    ItemListView(RepositoryTab owner, RepositoryRefresher refresher, RepoContext repoContext) {
        super(refresher, repoContext);
        this.owner = owner;
    }

    @Override
    protected List<RepoModel> getRoots() {
        return owner.fileTableController.getChildren();
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final RepositoryTab owner;
}
