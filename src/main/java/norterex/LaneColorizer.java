/*
 * Colors commit-graph edges by branch lane. assignColors builds a lane for each ref, falling back
 * to one shared canonical lane when more than five numbered lanes arise. It maps each ref-bearing
 * commit to the merged lane of its refs and clears every edge's lane. It then passes each commit's
 * lane to its first parent and stores it on edges running from a commit to that first parent.
 * paintGraph reads those stored lanes, choosing the lowest-priority lane among matching edges, and
 * turns it into a color and a layer. The last assignment is kept so getRefColor can color ref
 * labels.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class LaneColorizer extends ColorSchemeImpl {
  /**
   * Four fixed lanes with index -1 and priorities 0 to 3, below numbered lanes, which start at
   * priority 8; colorOf and mergeLane tell them apart by identity.
   */
  private final static LaneInfo headLane = new LaneInfo("head", false, -1, 0);
  private final static LaneInfo headTrackedLane = new LaneInfo("head-tracked", false, -1, 1);
  private final static LaneInfo multipleLane = new LaneInfo("multiple", false, -1, 2);
  private final static LaneInfo canonicalLane = new LaneInfo("canonical", false, -1, 3);

  private final LaneColorSet colors2;
  /**
   * Latest lane layout; while it is null, getRefColor returns null.
   */
  private LaneAssignment assignment;

  public LaneColorizer(@NotNull ColorTheme theme, @NotNull ColorSettings colors) {
    super(theme, colors);
    colors2 = new LaneColorSet(colors);
  }

  public void assignColors(FileRevision revision) {
    List<LogCommit> rows = revision.getNodes();
    assignment = buildLaneAssignment(revision, false);
    // With too many lanes, all non-head refs share the canonical lane
    if (assignment.laneCount > 5) {
      assignment = buildLaneAssignment(revision, true);
    }

    // Commit-to-lane map, first filled from refs, then extended down first-parent links.
    Map<LogCommit, LaneInfo> map = new HashMap<>();
    fillLaneMap(assignment, map);

    // A set because the same draw context can be reached from several rows; every lane is reset so
    // lanes from an earlier run do not survive.
    Set<DrawContext> draws = new HashSet<>();
    for (LogCommit row : rows) {
      draws.addAll(row.getCell().getDrawContexts());
    }

    for (DrawContext draw : draws) {
      draw.getLaneState().setLane(null);
    }

    for (LogCommit row : rows) {
      LaneInfo act = map.get(row);
      // Commits with no lane pass nothing on, and root commits have no parent to receive one.
      if (act == null) {
        continue;
      }
      List<LogCommit> parents = row.getParents();
      if (parents.isEmpty()) {
        continue;
      }
      LogCommit parent = parents.get(0);
      // Rows are visited in list order, so a parent listed after its child passes the merged lane
      // further down. Example: a child on a numbered lane whose parent already holds headLane
      // leaves the parent on headLane.
      map.put(parent, mergeLane(act, map.get(parent)));
    }

    for (DrawContext draw : draws) {
      LogCommit start = (LogCommit) draw.getCell().getCommit();
      LogCommit last = (LogCommit) draw.getHighlight().getCommit();
      List<LogCommit> parents2 = start.getParents();
      // Only the edge to the first parent gets a lane; other edges stay null unless findLane picks
      // one up from a partner.
      if (parents2.size() > 0 && parents2.get(0) == last) {
        Assertions.check(draw.getLaneState()).setLane(map.get(start));
      }
    }
  }

  @Override
  public void paintGraph(DrawContext draw, List<GraphCell> cells, boolean flag, DrawOptions attr) {
    // Unlaned edges get the largest int layer, and laned ones get their priority, so head lanes
    // have the smallest layer values.
    LaneInfo lane = findLane(draw, cells);
    if (lane == null) {
      attr.setColor(colors2.getNoLaneColor());
      attr.setLayer(Integer.MAX_VALUE);
    } else {
      attr.setColor(colorOf(lane));
      Assertions.assertTrue(((LogCommit) draw.getCell().getCommit()).getParents().size() > 0);
      attr.setLayer(lane.priority);
    }
  }

  @Override
  @NotNull
  public Color getNodeColor(@NotNull GraphCell cell) {
    return colors2.getDefaultColor();
  }

  @Nullable
  public Color getRefColor(GitRef ref) {
    if (assignment == null) {
      return null;
    }
    LaneInfo lane = assignment.laneMap.get(ref);
    if (lane == null || colors2 == null) {
      return null;
    }
    return colorOf(lane);
  }

  @Override
  public void onRefChanged(GraphModel model) {
    assignColors((FileRevision) model);
  }

  /**
   * Both head lanes share the head color; a numbered lane's index selects from the lane color
   * list, so it must be below that list's size.
   */
  private Color colorOf(LaneInfo lane) {
    Color color;
    if (lane == headLane) {
      color = colors2.getHeadColor();
    } else if (lane == headTrackedLane) {
      color = colors2.getHeadColor();
    } else if (lane == canonicalLane) {
      color = colors2.getCanonicalColor();
    } else if (lane == multipleLane) {
      color = colors2.getMultipleColor();
    } else {
      color = colors2.getLaneColors().get(lane.index);
    }
    return color;
  }

  @NotNull
  private static LaneInfo mergeLane(@Nullable LaneInfo left, @Nullable LaneInfo right) {
    LaneInfo res;
    if (left == null) {
      res = Assertions.check(right);
      return res;
    } else if (right == null) {
      return left;
    }
    if (left == right) {
      return left;
    } else if (left == headLane || right == headLane) {
      res = headLane;
      return res;
    } else if (left == headTrackedLane || right == headTrackedLane) {
      res = headTrackedLane;
      return res;
    } else if (left == multipleLane || right == multipleLane) {
      res = multipleLane;
      return res;
    } else if (left == canonicalLane || right == canonicalLane) {
      res = canonicalLane;
      return res;
    } else if (left.index == right.index) {
      if (!left.isPrimary && right.isPrimary) {
        return left;
      } else if (left.isPrimary && !right.isPrimary) {
        return right;
      }
    }
    res = multipleLane;
    return res;
  }

  /**
   * A commit whose refs all lack a lane maps to null; a commit repeated in entries gets the same
   * result again.
   */
  private static void fillLaneMap(LaneAssignment assignment, Map<LogCommit, LaneInfo> laneMap) {
    for (LogCommit commit : assignment.entries) {
      LaneInfo lane = null;
      for (CommitRowRef ref : commit.getRefs()) {
        GitRef name = ref.getRef();
        LaneInfo curr = assignment.laneMap.get(name);
        if (curr == null) {
          continue;
        }
        lane = mergeLane(lane, curr);
      }
      laneMap.put(commit, lane);
    }
  }

  private static LaneAssignment buildLaneAssignment(FileRevision revision, boolean flag1) {
    CommitRefLookup lookup = buildLookup(revision);
    Map<GitRef, LaneInfo> laneMap = new HashMap<>();
    List<LogCommit> entries = new ArrayList<>();
    int laneCount = 0;
    List<GitRef> refs = new ArrayList<>();
    for (LogCommit commit : revision.getNodes()) {
      for (CommitRowRef ref : commit.getRefs()) {
        GitRef name = ref.getRef();
        // Keeps refs the revision contains, plus local refs when it contains HEAD; each kept ref
        // adds its commit to entries, so a commit with two kept refs appears twice.
        if (!(revision.containsRef(name) || (ref.isLocal() && revision.containsRef(GitRef.HEAD)))) {
          continue;
        }
        entries.add(commit);
        refs.add(name);
      }
    }
    // Refs the revision names but no row shows are appended after the others, sorted by
    // RefComparator, so they get lanes too.
    Set<GitRef> tmp = new HashSet<>(revision.getRefNames());
    tmp.removeAll(new HashSet<>(refs));
    refs.addAll(CollectionUtils.sortedCopy(tmp, RefComparator.INSTANCE));
    for (GitRef name : refs) {
      // Head and tracked refs take their fixed lanes even in canonical mode.
      if (lookup.isRemoteOrHead(name)) {
        laneMap.put(name, headLane);
        continue;
      } else if (lookup.isTracked(name)) {
        laneMap.put(name, headTrackedLane);
        continue;
      } else if (flag1) {
        laneMap.put(name, canonicalLane);
      }
      // Also skips refs already given a lane as an earlier ref's parent, and names repeated in
      // refs.
      if (laneMap.get(name) != null) {
        continue;
      }
      GitRef parent = lookup.getParent(name);
      if (parent == null) {
        // Example: the first parentless ref gets index 0 and priority 8, and the next gets index 1
        // and priority 10.
        laneMap.put(name, new LaneInfo(name.getNameWithoutRemote(), false, laneCount, 2 * (4 + laneCount)));
        laneCount++;
      } else {
        LaneInfo lane = laneMap.get(parent);
        if (lane == null) {
          lane = new LaneInfo(parent.getNameWithoutRemote(), false, laneCount, 2 * (4 + laneCount));
          laneCount++;
          laneMap.put(parent, lane);
        }
        // A child shares its parent's index, marked primary, with priority one above, e.g. 9 under
        // a parent at 8.
        laneMap.put(name, new LaneInfo(name.getNameWithoutRemote(), true, lane.index, lane.priority + 1));
      }
    }
    return new LaneAssignment(laneCount, laneMap, entries);
  }

  private static CommitRefLookup buildLookup(FileRevision revision) {
    RefResolver resolver = revision.getRepository().getRefResolver();
    Map<GitRef, GitRef> parents = new HashMap<>();
    for (GitRef ref : revision.getRefNames()) {
      GitRef name = resolver.resolve(ref);
      // Maps resolved target to the first ref resolving to it, keyed by target, so later refs with
      // the same target are skipped.
      if (name == null || parents.get(name) != null) {
        continue;
      }
      parents.put(name, ref);
    }

    GitRef head = resolver.getHead();
    // The tracked ref is whatever the head resolves to.
    GitRef tracked = resolver.resolve(head);
    return new CommitRefLookup(head, tracked, parents);
  }

  @Nullable
  private static LaneInfo findLane(DrawContext draw, List<GraphCell> cells) {
    Highlight partner = draw.getHighlight();
    LaneInfo lane = (LaneInfo) draw.getLaneState().getLane();
    for (GraphCell cell : cells) {
      if (cell == draw.getCell()) {
        continue;
      }
      for (DrawContext input : cell.getDrawContexts()) {
        // Only contexts in other cells that share this highlight and name this draw as their
        // partner count.
        if (!(input.getCell() == cell && input.getHighlight() == partner && input.getPartner() == draw)) {
          continue;
        }

        LaneInfo current = (LaneInfo) input.getLaneState().getLane();
        // The lowest priority wins, so a head lane beats any numbered lane.
        if (current != null && (lane == null || current.priority < lane.priority)) {
          lane = current;
        }
      }
    }
    return lane;
  }
}
