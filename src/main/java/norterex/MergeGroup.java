/*
 * A union-find style group for one commit. Each group points to a leader, which starts as itself,
 * and holds a raw list of members. The root group has no commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class MergeGroup {
	final TopoNode commit;
	public static MergeGroup createRoot() {
		MergeGroup g = new MergeGroup(null);
		g.leader = g;
		g.members = new ArrayList<>();
		return g;
	}
	List members = new ArrayList<>();
	MergeGroup leader;

	public MergeGroup(TopoNode commit) {
		this.commit = commit;
		this.leader = this;
	}

	@Override
	public String toString() {
		// Shows "id --> leaderId" when the leader's commit differs from this one; otherwise shows
		// only the leader's id, or "<null>" for the root group.
		TopoNode leader = this.leader.commit;
		return (!Objects.equals(leader, this.commit) ?
				this.commit.commitId + " --> "
				: "") + (leader != null ? leader.commitId : "<null>");
	}
}
