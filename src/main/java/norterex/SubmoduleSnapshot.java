/*
 * Pairs an external's status with the LogRange recorded for it during scan; both fields are read
 * directly or through the getters.
 */
package norterex;

final class SubmoduleSnapshot {

    final StatusInfo status;
    final LogRange revision;

    SubmoduleSnapshot(StatusInfo status, LogRange revision) {
        this.status = status;
        this.revision = revision;
    }

    protected StatusInfo getStatus() {
        return this.status;
    }

    protected LogRange getRevision() {
        return this.revision;
    }
}
