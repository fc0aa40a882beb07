/*
 * Throttled refresher for a revision list panel: each time it fires, it copies the panel's current
 * detail text into the panel's clone label.
 */
package norterex;

class CountRefresher extends ThrottledRefresher {
    final RevisionListPanel owner;

    CountRefresher(RevisionListPanel owner, int limit, boolean flag, ViewBase view) {
        super(limit, flag, view);
        this.owner = owner;
    }

    @Override
    protected void onRefresh() {
        owner.cloneLabel.setDetailText(owner.detailText);
    }
}
