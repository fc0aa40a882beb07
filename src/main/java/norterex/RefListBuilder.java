/*
 * Builds lists of ref items for commits. buildRefs turns one result batch into display items and
 * label-cache entries. It merges a lone first/second ref pair into one starting-ref label
 * according to the configured abbreviation level, and adds a placeholder when more refs exist.
 * build walks refs from a commit through RefUpdater and gathers rows and two tracker passes into a
 * RefListResult. That result's RefListBuilder can later resolve and lay out its refs exactly once.
 * Tag items carry a signature state taken from an optional tag-info map.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefListBuilder {
  /**
   * Shared marker item, appended when the batch reports more refs or some summary had two or more
   * second refs.
   */
  public static final StyleKey PLACEHOLDER_REF = new MoreItem();

  /**
   * One shared empty result, returned for every batch with no items and no more-items.
   */
  private static final ControlPair EMPTY_RESULT = new ControlPair(Collections.emptyList(), Collections.emptyList());

  private static final String startingRefFormat = new @QPropDescS(
    key = "tagGrouping.startingRefFormat",
    desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`."
  ) TagGroupingFormatSetting().getValue();

  /**
   * Chosen once at class load: the AbbreviationLevel whose label equals the setting, or FULL when
   * none matches, for example for an unknown string.
   */
  private static final AbbreviationLevel startingRefMode;
  static {
    AbbreviationLevel found = AbbreviationLevel.FULL;
    for (AbbreviationLevel currentValue : AbbreviationLevel.values()) {
      if (currentValue.label.equals(startingRefFormat)) {
        found = currentValue;
        break;
      }
    }
    startingRefMode = found;
  }

  /**
   * Serializes whole resolutions; the object monitor guards only the reading and publishing of
   * resolvedItems.
   */
  private final Object lock = new Object();
  private final Map refsByKey;
  private final List items;
  /**
   * Null until the first resolve finishes; after that, an unmodifiable view of the laid-out rows.
   */
  private List resolvedItems;

  private RefListBuilder(Map refsByKey, List items) {
    this.refsByKey = refsByKey;
    this.items = items;
  }

  public List getItems() {
    return Collections.unmodifiableList(items);
  }

  public synchronized List getResolved() {
    return resolvedItems;
  }

  public void resolve() {
    synchronized (lock) {
      synchronized (this) {
        // Double-check to avoid unnecessary re-resolve
        // if previous call completed the resolution
        if (resolvedItems != null) {
          return;
        }
      }
      // Refs are resolved in ascending sort-key order before layout.
      final List cpy = CollectionSupport.sortedCopy(refsByKey.values(), Comparator.comparingLong(RefRowBase::getSortKey));
      for (ResolvableRefs item : (List<ResolvableRefs>) cpy) {
        item.resolve();
      }
      final List resolved = RefRowLayout.layout(cpy, RefRowSorter.instance(), RefRowFilter.instance(), Collections.emptySet());
      // Publishing and post-processing share getResolved's monitor, so a reader never sees the
      // rows half-processed. The unmodifiable view shows the processor's changes because it wraps
      // the same list.
      synchronized (this) {
        resolvedItems = Collections.unmodifiableList(resolved);
        new RefRowProcessor(new RefExclusions(Collections.emptySet())).apply(resolved);
      }
    }
  }

  public static ControlPair buildRefs(@NotNull CommitId commitId,
                                      @NotNull ResultBatch batch,
                                      @NotNull RefState pages,
                                      @Nullable Map map,
                                      boolean z) {
    if (commitId == null) {
      failNotNull(0);
    }
    if (batch == null) {
      failNotNull(1);
    }
    if (pages == null) {
      failNotNull(2);
    }
    List items = batch.getItems();
    List moreItems = batch.getMoreItems();
    // When both lists are empty, the shared EMPTY_RESULT is returned instead of new lists.
    if (items.isEmpty() && moreItems.isEmpty()) {
      return EMPTY_RESULT;
    }

    final List items2 = new ArrayList<>();
    final List cacheables = new ArrayList<>();

    boolean grouped = false;
    for (ChangeSummary item : (List<ChangeSummary>) items) {
      grouped |= addGroupRefs(commitId, item, items2, cacheables, batch, map, z);
    }

    final List groupedItems = new ArrayList<>();
    final GitRef current = pages.getCurrentRef();
    for (GitRef ref : (List<GitRef>) moreItems) {
      boolean isCurrent = Objects.equals(ref, current);
      // HEAD is listed only when it is the current ref; any other ref is always listed.
      if (isCurrent || !ref.equals(GitRef.HEAD)) {
        boolean matchesBatch = Objects.equals(commitId, batch.findEntry(ref));
        // matchesBatch is true when the batch maps this ref to the same commit id; the last three
        // arguments are left null.
        CommitRowRef item2 = new CommitRowRef(ref, commitId, isCurrent, GitRef.isMetaRef(ref), matchesBatch, signatureOf(ref, map), null, null, null);
        items2.add(item2);
        groupedItems.add(item2);
      }
    }
    // For example, a summary whose second list holds two refs sets grouped, so the placeholder is
    // added even when the batch has no more refs.
    if (batch.isMoreAvailable() || grouped) {
      items2.add(PLACEHOLDER_REF);
      cacheables.add(new LabelEntry(PLACEHOLDER_REF, PLACEHOLDER_REF.getLabel(), true));
    }
    // Label entries for the extra refs are made in one call against the ref state, after the
    // placeholder entry.
    cacheables.addAll(RefLabels.createEntries(groupedItems, pages));
    return new ControlPair(new ArrayList<>(items2), cacheables);
  }

  public static RefListResult build(NodeCache cache,
                                    CommitId commitId,
                                    RefOperations operations,
                                    Map map,
                                    @Nullable Map map2,
                                    @NotNull RepositoryHolderSource context) {
    if (context == null) {
      failNotNull(3);
    }
    // map4 is handed to the collect task and then becomes the returned builder's refsByKey.
    HashMap map4 = new HashMap();

    RepositoryHolder holder = context.getHolder();
    CommentGraph record = CommentGraphs.toGraph(CommentGraphs.collectRoots(holder.getRepository(), true));
    // The node cache is brought up to date for the repository's roots before any refs are read.
    prepareRefs(cache, holder, record);
    RefState pages = RefStates.forRepository(holder.getRepository());
    List items = new ArrayList<>();

    ShallowCommitFilter refTypeSet = ShallowCommitFilter.fromRepository(holder.getRepository());

    ResultAccumulator builder = new ResultAccumulator();
    ResultAccumulator builder2 = new ResultAccumulator();

    TagGroupConfig config = TagGroupConfig.load(holder.getRepository());
    RefUpdater refUpdater = new RefUpdater(cache, refTypeSet);
    // Each callback builds two trackers over the same refs, differing only in the first
    // GroupingOptions flag. It feeds both to the collect task and adds one pass of each to its
    // accumulator.
    refUpdater.process(Collections.singleton(commitId), (generic, nodeTable, nodeCount) -> {
      Tracker firstRefTracker = Tracker.createNode(map.keySet(), record, nodeTable, nodeCount, config, new GroupingOptions(false, false));
      Tracker secondRefTracker = createRefCells(map, record, config, nodeTable, nodeCount);
      generic.perform(new RefCollectTask(map, map4, operations, nodeTable, items, record, pages, map2, firstRefTracker, secondRefTracker));
      builder.add(firstRefTracker.beginPass());
      builder2.add(secondRefTracker.beginPass());
    });

    // Only the first collected row gets CommitRefs.prepare; an empty list skips it.
    if (items.size() > 0) {
      CommitRefs modifiableRows = (CommitRefs) items.get(0);
      CommitRefs.prepare(modifiableRows);
    }

    RefListBuilder refList = new RefListBuilder(map4, items);
    return new RefListResult(refList, (RefColumnData) builder.get(), (RefColumnData) builder2.get(), config, pages);
  }

  /**
   * Looks up the rows for a commit id in map, creating and storing them on first use, so repeated
   * calls share one CommitRefs.
   */
  private static CommitRefs getOrCreate(@NotNull CommitId commitId, Map map, RefOperations operations) {
    if (commitId == null) {
      failNotNull(14);
    }
    CommitRefs commitRefs = (CommitRefs) map.get(commitId);
    if (commitRefs == null) {
      commitRefs = new CommitRefs(commitId, operations);
      map.put(commitId, commitRefs);
    }
    return commitRefs;
  }

  private static void prepareRefs(@NotNull NodeCache cache, RepositoryHolder holder, CommentGraph record) {
    if (cache == null) {
      failNotNull(13);
    }
    GitRepository repo = holder.getRepository();
    cache.update(record.getRoots(), () -> repo, NodeCachePolicy.DEFAULT);
  }

  private static Tracker createRefCells(Map map, CommentGraph record, TagGroupConfig config, ParentWalker table, int count) {
    return Tracker.createNode(map.keySet(), record, table, count, config, new GroupingOptions(true, false));
  }

  private static boolean addGroupRefs(@NotNull CommitId commitId,
                                      @NotNull ChangeSummary changeSummary,
                                      @NotNull List items,
                                      @NotNull List cacheables,
                                      @NotNull ResultBatch batch,
                                      @Nullable Map map,
                                      boolean z) {
    if (commitId == null) {
      failNotNull(4);
    }
    if (changeSummary == null) {
      failNotNull(5);
    }
    if (items == null) {
      failNotNull(6);
    }
    if (cacheables == null) {
      failNotNull(7);
    }
    if (batch == null) {
      failNotNull(8);
    }

    RefPattern scope = batch.getScope().getGroup(changeSummary.getCount());

    List first = changeSummary.getFirst();
    List second = changeSummary.getSecond();
    // The combined starting-ref item is made only when both lists hold exactly one ref, z is true
    // and the mode is not NONE; otherwise each first ref gets its own item.
    if (first.size() == 1 && second.size() == 1 && z && startingRefMode != AbbreviationLevel.NONE) {
      GitRef rv = (GitRef) first.get(0);
      TagSignature signature = signatureOf(rv, map);
      boolean present = Objects.equals(commitId, batch.findEntry(rv));
      GitRef secondRef = (GitRef) second.get(0);
      StartingRefItem item;
      String firstLabel = getDisplayName(rv, scope);
      if (!Objects.equals(rv, secondRef)) {
        String secondLabel = getDisplayName(secondRef, scope);
        String dispName;
        // For example, refs labeled v1 and v2 give "v1 ... v2" in FULL mode and "v1+" in SHORT
        // mode.
        if (startingRefMode == AbbreviationLevel.FULL) {
          dispName = firstLabel + " ... " + secondLabel;
        } else if (startingRefMode == AbbreviationLevel.SHORT) {
          dispName = firstLabel + "+";
        } else {
          throw new WrappedException();
        }
        item = new StartingRefItem(dispName, rv, secondRef, present, signature);
      } else {
        // When both refs are the same, the plain first label is used whatever the mode.
        item = new StartingRefItem(firstLabel, rv, secondRef, present, signature);
      }
      items.add(item);
      cacheables.add(new LabelEntry(item, item.label, false));
    } else {
      for (GitRef ref : (List<GitRef>) first) {
        boolean matchesBatch = Objects.equals(commitId, batch.findEntry(ref));
        TagSignature signature = signatureOf(ref, map);
        String displayName = getDisplayName(ref, scope);
        StartingRefItem startingRef = new StartingRefItem(displayName, ref, null, matchesBatch, signature);
        items.add(startingRef);
        cacheables.add(new LabelEntry(startingRef, startingRef.label, false));
      }
    }

    // True when the second list holds two or more refs, which makes buildRefs add the placeholder.
    return second.size() >= 2;
  }

  @Nullable
  private static TagSignature signatureOf(@NotNull GitRef ref, @Nullable Map map) {
    if (ref == null) {
      failNotNull(9);
    }

    if (!ref.isTag()) {
      return null;
    }

    if (map == null) {
      return TagSignature.plain;
    }

    // A tag counts as signed only when the map has an entry for it whose info carries a PGP
    // signature; a missing entry gives plain.
    return map.get(ref) != null && TagInfo.hasPgpSignature((TagInfo) map.get(ref)) ? TagSignature.signed : TagSignature.plain;
  }

  @NotNull
  private static String getDisplayName(@NotNull GitRef ref, @NotNull RefPattern pattern) {
    if (ref == null) {
      failNotNull(10);
    }
    if (pattern == null) {
      failNotNull(11);
    }

    Matcher matcher = pattern.matcher(ref.getName());
    // The pattern must match the whole ref name, since matches() is used.
    AssertUtil.assertTrue(matcher.matches());
    String name = null;
    try {
      name = matcher.group("name");
    } catch (IllegalArgumentException ignored) {}
    if (name == null) {
      name = ref.getBranchName();
    }
    if (name == null) {
      // When neither source gave a name, code 12 throws IllegalStateException.
      failNotNull(12);
    }
    return name;
  }

  // @formatter:off
  private static void failNotNull(int i) {
    String str;
    switch (i) {
      case 12: {
        str = "@NotNull method must not return null";
        break;
      }
      default: {
        str = "Argument %s for @NotNull parameter must not be null";
        break;
      }
    }

    int size;
    switch (i) {
      case 12: {
        size = 0;
        break;
      }
      default: {
        size = 1;
        break;
      }
    }

    Object[] objArr = new Object[size];
    switch (i) {
      // Codes map to the position of the null parameter in its method; for example, code 3 is
      // build's context, its sixth parameter, reported as 5.
      case 1:
      case 5:
      case 11: {
        objArr[0] = "1";
        break;
      }
      case 2:
      case 6: {
        objArr[0] = "2";
        break;
      }
      case 3: {
        objArr[0] = "5";
        break;
      }
      case 7: {
        objArr[0] = "3";
        break;
      }
      case 8: {
        objArr[0] = "4";
        break;
      }
      // Code 12 takes no arguments because its message has no placeholder.
      case 12: {
        break;
      }
      default: {
        objArr[0] = "0";
        break;
      }
    }

    String format = String.format(str, objArr);
    RuntimeException exception;
    switch (i) {
      case 12: {
        exception = new IllegalStateException(format);
        break;
      }
      default: {
        exception = new IllegalArgumentException(format);
        break;
      }
    }
    throw exception;
  }
}
