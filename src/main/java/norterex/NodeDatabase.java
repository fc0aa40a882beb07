/*
 * Keeps a file-backed cache of commit nodes in two ordered lists: sortedNodes holds every node
 * ordered by id, and topoNodes holds only nodes with a topological index, ordered by that index.
 * Nodes with index -1 are missing commits; they are also kept in missingNodes. load reads the
 * entry table that save writes, links parents by their positions in the id-sorted list, and may
 * return a task that rewrites the cache to nodes2. addNodes checks new nodes against the batch and
 * the stored nodes, inserts them into both lists, marks the cache changed and calls verify, whose
 * checks run only in debug mode.
 */
package norterex;

import com.miratra.q.io.BinaryInput;
import com.miratra.q.io.IoRunnable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeDatabase extends FileCache {
  /**
   * When this is false, verify returns at once and the consistency checks are skipped.
   */
  static final boolean enabled = Environment.isDebugMode();
  private static final ObjectIdComparator idComparator = new ObjectIdComparator();

  private static final JdkLogger log = LoggerFactory.getLogger("git.nodecache");

  @Nullable
  public static ShaObjectId readObjectId(BinaryInput input) throws IOException {
    // Builds the id from five ints read in order; as annotated, the result may be null, which
    // readNonNullObjectId turns into an IOException.
    return ShaUtils.fromInts(input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());
  }

  @NotNull
  public static ShaObjectId readNonNullObjectId(BinaryInput input) throws IOException {
    ShaObjectId id = readObjectId(input);
    if (id == null) {
      throw new IOException("Invalid object ID '" + id + "'");
    }
    return id;
  }

  private final Path cacheDir;
  /**
   * Holds the nodes whose index is -1; save checks each node's isMissing flag against this set.
   */
  private final Set missingNodes = new HashSet();

  /**
   * The position of a node in this list is what the file stores as a parent reference, so the list
   * must hold every node before parents are linked.
   */
  private NodeSet sortedNodes = createSortedList(1000);
  private TopoNodeList topoNodes = createTopoList(1000);
  /**
   * One bit per topological index in use; verify checks each indexed node against it.
   */
  private BitSet indexedIds = new BitSet();
  /**
   * Starts at 0 and only grows through Math.max, so missing nodes (index -1) never change it, and
   * an empty cache reports 0.
   */
  private int maxId;

  public NodeDatabase(Path cacheDir) {
    super(cacheDir, "norterex-node-cache", 3, "nodes2", "nodes");
    this.cacheDir = cacheDir;
  }

  @Override
  protected CacheLoadResult load(int version, BinaryInput input, Path cacheFile) throws IOException {
    // readNodes gives the id-sorted nodes, then the first and second parent positions (-1 for
    // none), then a bit per entry with more parents and a map from entry position to those further
    // positions.
    LoadedNodes r = readNodes(input);
    sortedNodes = r.first;

    int[] parent1Ids = r.second;
    int[] parent2Ids = r.third;
    BitSet hasMoreParents = r.fourth;
    Map moreParentIds = (Map) r.fifth;

    // Versions 1 and 2 store no index list, so it is rebuilt here by adding each indexed node and
    // sorting once; later versions read it after the entries.
    boolean legacyNodeOrder = version == 1 || version == 2;

    if (legacyNodeOrder) {
      topoNodes = createTopoList(sortedNodes.getCapacity());
      for (int i = 0, n = sortedNodes.size(); i < n; i++) {
        CacheNode node = sortedNodes.get(i);
        if (node.getIndex() >= 0) {
          topoNodes.addUnsorted(node);
        }
      }

      topoNodes.sort();
    }

    else {
      topoNodes = readTopoNodes(sortedNodes, input);
    }

    // Parents can only be linked now, because a parent position may point at an entry read after
    // its child; for example, an entry whose parent positions are 0 and 7 gets sortedNodes.get(0)
    // and sortedNodes.get(7).
    indexedIds = new BitSet(sortedNodes.size());
    for (int i = 0, n = sortedNodes.size(); i < n; i++) {
      CacheNode node = sortedNodes.get(i);
      int idPos = node.getIndex();
      if (idPos >= 0) {
        indexedIds.set(idPos);
      } else {
        missingNodes.add(node);
      }

      maxId = Math.max(idPos, maxId);

      CacheNode parent1 = parent1Ids[i] >= 0 ? sortedNodes.get(parent1Ids[i]) : null;
      CacheNode parent2 = parent2Ids[i] >= 0 ? sortedNodes.get(parent2Ids[i]) : null;
      int[] extraParentIds = hasMoreParents.get(i) ? (int[]) moreParentIds.get(i) : null;
      CacheNode[] extraParents = extraParentIds != null ? Arrays.stream(extraParentIds)
          .mapToObj(pos -> sortedNodes.get(pos)).toArray(CacheNode[]::new) : null;
      node.setParents(parent1, parent2, extraParents);
    }

    // The rewrite is not run here; it is handed back in the load result, writes nodes2 and logs
    // how long it took.
    IoRunnable finisher = null;
    Path newCacheFile = cacheDir.resolve("nodes2");
    // Rewrite the cache in the current format when it came from a legacy layout or the new file is absent
    if (legacyNodeOrder || !cacheFile.equals(newCacheFile) && !Files.isRegularFile(newCacheFile)) {
      // Because && binds before ||, a legacy file is always rewritten, while a current-version
      // file other than nodes2 is rewritten only when nodes2 does not exist yet.
      IoRunnable r2 = () -> {
        long t1 = System.currentTimeMillis();
        writeCache(newCacheFile);
        long t2 = System.currentTimeMillis();

        log.info("Converting node cache '" + cacheFile + "' with " + sortedNodes.size() + " entries took " +
            (t2 - t1) + "ms");
      };
      
      finisher = r2;
    }

    return new CacheLoadResult(sortedNodes.size() + " entries", false, finisher);
  }

  @Override
  protected String save(DataOutputStream stream, Path cacheFile) throws IOException {
    int entryCount = sortedNodes.size();
    // Scratch buffer reused for every node; copyParents returns how many of its slots it filled.
    CacheNode[] parentNodes = new CacheNode[1024];

    // Layout: entry count, then per entry its id, index, a parent count byte and parent positions,
    // then the index list as positions into the entries, which is what readNodes and readTopoNodes
    // read back.
    stream.writeInt(entryCount);

    ObjectIdWriter idWriter = new ObjectIdWriter();

    int[] indices = new int[topoNodes.size()];
    int count = entryCount;
    for (int i = 0; i < count; i++) {
      CacheNode node = sortedNodes.get(i);
      int idPos = node.getIndex();
      Assertions.check(idPos < Integer.MAX_VALUE);
      Assertions.check(node.isMissing() == (missingNodes.size() > 0 && missingNodes.contains(node)));

      idWriter.writeId(node.getId(), stream);
      stream.writeInt(idPos);

      int parentCount = CacheNode.copyParents(node, parentNodes);
      // readNodes reads this back as a signed byte and rejects negative counts.
      stream.writeByte(parentCount);

      for (int j = 0; j < parentCount; j++) {
        CacheNode parent = parentNodes[j];

        // Parent must be present
        int parentPosition = sortedNodes.indexOf(parent.getId());
        Assertions.check(parentPosition >= 0);
        stream.writeInt(parentPosition);
      }

      if (node.getIndex() >= 0) {
        // Slot k gets the id-order position of the node at place k in topoNodes; for example, if
        // the node with the lowest index sits at id position 5, indices[0] is 5.
        indices[topoNodes.indexOf(idPos)] = i;
      }
    }

    stream.writeInt(indices.length);
    for (int index : indices) {
      stream.writeInt(index);
    }

    return entryCount + " entries";
  }

  @Override
  protected final void verify() {
    if (!enabled) {
      return;
    }

    // Every node is either indexed or missing, so the two lists together account for all entries.
    Assertions.check(sortedNodes.size() == topoNodes.size() + missingNodes.size());
    Assertions.check(sortedNodes.isSorted());

    Assertions.check(topoNodes.isSorted());

    Set allNodes = new HashSet(Arrays.asList(sortedNodes.toArray(CacheNode[].class)));

    int count = sortedNodes.size();
    for (int i = 0; i < count; i++) {
      CacheNode node = sortedNodes.get(i);
      int idPos = node.getIndex();
      Assertions.check(idPos == -1 || indexedIds.get(idPos));

      node.forEachParent((target, parent1, parent2) -> {
        Assertions.check(allNodes.contains(Assertions.notNull(findNode(target.getId()))));
        return true;
      });

      // Ids must strictly increase, which also rules out two entries with the same id.
      if (i >= 1) {
        Assertions.check(sortedNodes.get(i - 1).getId().compareTo(node.getId()) < 0);
      }
    }

    // Indexes must strictly increase along topoNodes, so no two nodes share one.
    int minIdPos = -1;
    int topoCount = topoNodes.size();
    for (int i = 0; i < topoCount; i++) {
      CacheNode node = topoNodes.get(i);
      int idPos = node.getIndex();
      Assertions.check(idPos > minIdPos);

      minIdPos = idPos;
    }

    Assertions.check(allNodes.containsAll(missingNodes));
  }

  public int getMaxId() {
    return maxId;
  }

  @Nullable
  public CacheNode findNode(ShaObjectId idOf) {
    // A negative position means the id is not stored.
    int position = sortedNodes.indexOf(idOf);
    return position >= 0 ? sortedNodes.get(position) : null;
  }

  @Nullable
  public CacheNode findByIndex(int index) {
    // Missing nodes have no index and cannot be found this way.
    Assertions.check(index >= 0);
    int topoPosition = topoNodes.indexOf(index);
    return topoPosition >= 0 ? topoNodes.get(topoPosition) : null;
  }

  public Set<CacheNode> getMissingNodes() {
    // A read-only view, so later additions show through it.
    return Collections.unmodifiableSet(missingNodes);
  }

  public boolean addNodes(List nodesToAdd) {
    // First pass: a duplicate id in the batch must be equivalent to the node seen before, else the
    // call fails; dedupList keeps the first node of each id, while dedupSet ends up holding the
    // last.
    Map dedupSet = new HashMap();
    List dedupList = new ArrayList(nodesToAdd.size());
    for (CacheNode node : (List<CacheNode>) nodesToAdd) {
      CacheNode existingNode = (CacheNode) dedupSet.put(node.getId(), node);
      if (existingNode != null) {
        // Assert equality
        if (!CacheNode.isEquivalent(node, existingNode)) {
          throw new WrappedException(node.getId() + "\n" +
              Arrays.toString(CacheNode.getParents(node)) + " " + node.getIndex() + "\n" +
              Arrays.toString(CacheNode.getParents(existingNode)) + " " + existingNode.getIndex());
        }
      } else {
        dedupList.add(node);
      }
    }

    CacheNode[] addedSorted = new CacheNode[dedupList.size()];
    CacheNode[] addedTopo = new CacheNode[dedupList.size()];
    int addedCount = 0;
    int topoCount = 0;

    Set ids = new HashSet();
    for (CacheNode node : (List<CacheNode>) dedupList) {
      int idPosition = node.getIndex();
      Assertions.check(idPosition < Integer.MAX_VALUE);
      // Within one batch, no two indexed nodes may share an index.
      Assertions.check(idPosition < 0 || ids.add(idPosition));

      ShaObjectId id = node.getId();
      int position = sortedNodes.indexOf(id);
      int topoPosition = idPosition >= 0 ? topoNodes.indexOf(idPosition) : -1;

      // Test consistency of position
      if (idPosition >= 0 && (position < 0) != (topoPosition < 0)) {
        throw new DetailedException("idPosition < 0 != topoPosition < 0: " +
            (position < 0) + "," + (topoPosition < 0), "idPosition=" + position + ";topoPosition=" + topoPosition + ";id=" + id);
      }

      // A node already stored must match the stored one; it is then skipped, not added again.
      if (position >= 0) {
        CacheNode existingNode = sortedNodes.get(position);
        if (!CacheNode.isEquivalent(node, existingNode)) {
          throw new WrappedException(node.getId() + "\n" +
              Arrays.toString(CacheNode.getParents(node)) + " " + node.getIndex() + "\n" +
              Arrays.toString(CacheNode.getParents(existingNode)) + " " + existingNode.getIndex());
        }

        continue;
      }

      addedSorted[addedCount++] = node;
      if (idPosition >= 0) {
        addedTopo[topoCount++] = node;
        maxId = Math.max(idPosition, maxId);
      } else {
        // Add missing node
        missingNodes.add(node);
      }

      // Each parent must be the stored node for its id or the batch's node for that id.
      node.forEachParent((target, parent1, parent2) -> {
        Assertions.check(findNode(target.getId()) == target ||
            dedupSet.get(target.getId()) == target);
        return true;
      });
    }

    // Nothing new: the cache is not marked changed and false is returned.
    if (addedCount == 0) {
      return false;
    }

    sortedNodes.ensureCapacity(Math.max(sortedNodes.size() + addedCount, 1000));

    topoNodes.ensureCapacity(Math.max(topoNodes.size() + topoCount, 1000));

    // Under 100 new nodes each is inserted at its place and must succeed; for more, all are
    // appended and each list is sorted once.
    if (addedCount < 100) {
      for (int i = 0; i < addedCount; i++) {
        Assertions.check(sortedNodes.insert(addedSorted[i]));
      }

      for (int i = 0; i < topoCount; i++) {
        Assertions.check(topoNodes.insert(addedTopo[i]));
      }

    } else {
      for (int i = 0; i < addedCount; i++) {
        sortedNodes.addUnsorted(addedSorted[i]);
      }

      sortedNodes.sort();

      for (int i = 0; i < topoCount; i++) {
        topoNodes.addUnsorted(addedTopo[i]);
      }

      topoNodes.sort();
    }

    // The bits are set only after both lists hold the new nodes.
    for (int i = 0; i < topoCount; i++) {
      indexedIds.set(addedTopo[i].getIndex());
    }

    markDirty();

    verify();

    return true;
  }

  public void walk(@NotNull NodeConsumer w) throws OperationFailedException {
    // Indexed nodes go from the highest index down, then missing nodes in id order; false from the
    // consumer ends the walk at once.
    for (int i = topoNodes.size() - 1; i >= 0; i--) {
      final CacheNode node = topoNodes.get(i);
      if (!w.consume(node)) {
        return;
      }
    }

    for (final CacheNode node : (List<CacheNode>) CollectionUtils.sorted(missingNodes,
        Comparator.comparing(CacheNode::getId))) {
      if (!w.consume(node)) {
        return;
      }
    }
  }

  /**
   * The consumer is used as a NodeConsumer; an OperationFailedException is rethrown inside a
   * WrappedException.
   */
  public void walk(@NotNull UncheckedNodeConsumer v) {
    try {
      walk((NodeConsumer) v);
    } catch (OperationFailedException m) {
      throw new WrappedException(m);
    }
  }

  public void walkWhile(Predicate<CacheNode> predicate) {
    // Goes in id order over all nodes, missing ones included, and stops at the first false.
    for (int i = 0, n = sortedNodes.size(); i < n; i++) {
      CacheNode node = sortedNodes.get(i);
      if (!predicate.test(node)) {
        return;
      }
    }
  }

  private TopoNodeList readTopoNodes(NodeSet nodes, BinaryInput input) throws IOException {
    int count = input.readInt();
    TopoNodeList topoList = createTopoList(Math.max(count, 1000));

    // Entries are added as read and not sorted here, so the file must list them by ascending
    // index, as save writes them; verify checks this in debug mode.
    for (int i = 0; i < count; i++) {
      topoList.addUnsorted(nodes.get(input.readInt()));
    }

    return topoList;
  }

  private static LoadedNodes readNodes(BinaryInput input) throws IOException {
    int count = input.readInt();
    NodeSet nodes = createSortedList(Math.max(count, 1000));

    int[] nodes1 = new int[count];
    Arrays.fill(nodes1, -1);

    int[] nodes2 = new int[count];
    Arrays.fill(nodes2, -1);

    BitSet hasMore = new BitSet(count);
    Map map = new HashMap();

    // Each entry must have an id above the previous one, an index of at least -1 and a
    // non-negative parent count, and a missing entry may have no parents.
    for (int i = 0; i < count; i++) {
      ShaObjectId id = readNonNullObjectId(input);
      if (i > 0 && idComparator.compareIds(nodes.get(i - 1).getId(), id) >= 0) {
        throw new IOException("Invalid sort order at '" + id + "'");
      }

      int topoIndex = input.readInt();
      if (topoIndex < -1) {
        throw new IOException("Invalid topoIndex " + topoIndex + " for " + id);
      }

      byte parentCount = input.readByte();
      if (parentCount < 0) {
        throw new IOException("Invalid parent count '" + parentCount + "' for " + id);
      }

      if (topoIndex == -1 && parentCount > 0) {
        throw new IOException("Invalid parent count '" + parentCount + "' for missing node " + id);
      }

      int[] moreParents = null;
      for (int j = 0; j < parentCount; j++) {
        if (j == 0) {
          nodes1[i] = input.readInt();
        } else if (j == 1) {
          nodes2[i] = input.readInt();
        } else {
          // Parents past the second go into an array of parentCount - 2; with four parents,
          // positions for j = 2 and 3 land in slots 0 and 1.
          if (moreParents == null) {
            hasMore.set(i);
            moreParents = new int[parentCount - 2];
            map.put(i, moreParents);
          }

          moreParents[j - 2] = input.readInt();
        }
      }

      // An index of -1 creates the node as missing.
      nodes.addUnsorted(CacheNode.create(id, topoIndex, topoIndex == -1));
    }

    return new LoadedNodes(nodes, nodes1, nodes2, hasMore, map);
  }

  @NotNull
  private static NodeSet createSortedList(int capacity) {
    return new NodeSet(capacity, false, (Function<CacheNode, ShaObjectId>) node -> node.getId(), Comparator.naturalOrder());
  }

  @NotNull
  private static TopoNodeList createTopoList(int capacity) {
    return new TopoNodeList(capacity, true, false, (ToIntFunction<CacheNode>) node -> node.getIndex());
  }
}
