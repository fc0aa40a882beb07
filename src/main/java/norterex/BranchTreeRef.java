/*
 * Paintable ref in the branches tree that has a label, a local flag and a timestamp.
 */
package norterex;

public interface BranchTreeRef extends Paintable {
    String getLabel();

    boolean isLocal();

    long getTimestamp();
}
