/*
 * Holds one lane layout: the number of numbered lanes, each ref's lane, and the commits carrying
 * refs.
 */
package norterex;

import java.util.List;
import java.util.Map;

class LaneAssignment {
  final int laneCount;
  final Map<GitRef, LaneInfo> laneMap;
  final List<LogCommit> entries;

  protected LaneAssignment(int laneCount, Map<GitRef, LaneInfo> laneMap, List<LogCommit> entries) {
    this.laneCount = laneCount;
    this.laneMap = laneMap;
    this.entries = entries;
  }
}
