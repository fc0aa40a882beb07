/*
 * Receives status-scan events for its owning task and adds each event that lies strictly under the
 * request's path to the task's builder; branch-load events are ignored.
 */
package norterex;

class ModifiedFileListener implements LogEventListener {

    final RootedRepository repository;
    final FileSystemScanTask owner;

    ModifiedFileListener(FileSystemScanTask owner, RootedRepository repository) {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    public void onLogRequest(LogRequestEvent event) {
        // A strict prefix excludes the request path itself, so an event for exactly that path is
        // dropped.
        if (!this.owner.request.getPath().isStrictPrefixOf(event.getPath())) {
            return;
        }

        this.owner.scanner.addEntry(event, this.repository);
    }

    @Override
    public void onBranchLoad(BranchLoadEvent event) {
    }
}
