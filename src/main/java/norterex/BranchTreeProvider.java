/*
 * Builds the Branches tree from a BranchSnapshot. buildTree sorts every ref into a group (a remote
 * node, a category, a flow node or the root) inside a RefGroupMap, and populate turns those groups
 * into PaintableTreeNode children, splitting groups into PathItem sections by tag pattern and ref
 * path. Category, remote and flow nodes are created lazily and kept in fields across calls, so
 * later builds reuse the same objects and identity checks such as branch==tagsNode keep working.
 * The section flags stay false until load reads them from preferences, so load should run before
 * populate.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchTreeProvider implements TreeDataHandler<BranchSnapshot> {
    /**
     * Same token list as the default passed to getValue below; the static block compares the
     * configured list against it as a set, and indexOfCategory falls back to offsets within it.
     */
    private static final String DEFAULT_CATEGORY_ORDER =
            "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, lostHeads";

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.branches");

    // must match the order in BranchCategoryOrderDesc !
    private static final String CATEGORY_ORDER_DESC = new BranchCategoryOrderDesc()
            .getValue(
                    "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, lostHeads");
    /**
     * The configured value is split on the exact separator comma plus space, and a category's
     * order is its position here, so the default puts commits at 0 and lostHeads at 12.
     */
    private static final List<String> CATEGORY_ORDER_LIST =
            StringHelpers.split(CATEGORY_ORDER_DESC, ", ", false);
    /**
     * Static fields initialize in declaration order, so these lookups run after the list above is
     * built; keys missing from it get a fallback from indexOfCategory.
     */
    private static final int COMMITS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "commits");
    public static final int PLUGINS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "plugins");
    private static final int FLOW_FEATURES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "flowFeatures");
    private static final int FLOW_HOTFIXES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "flowHotfixes");
    private static final int FLOW_RELEASES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "flowReleases");
    private static final int FLOW_SUPPORTS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "flowSupports");
    private static final int LOCAL_BRANCHES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "localBranches");
    static final int REMOTES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "remotes");
    private static final int TAGS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "tags");
    private static final int STASHES_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "stashes");
    private static final int META_REFS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "metaRefs");
    private static final int OTHER_REFS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "otherRefs");
    private static final int LOST_HEADS_ORDER = indexOfCategory(CATEGORY_ORDER_LIST, "lostHeads");

    static {
        // This runs after the order fields are already set, so a mismatch only logs a warning, and
        // each category keeps the index indexOfCategory gave it; comparing as sets ignores order,
        // which may be chosen freely.
        List<String> expectedList = StringHelpers.split(DEFAULT_CATEGORY_ORDER, ", ", false);
        if (!new HashSet<>(CATEGORY_ORDER_LIST).equals(new HashSet<>(expectedList))) {
            LOG.warn("Invalid custom order String '" + CATEGORY_ORDER_DESC + "', " + "because not exactly following set " +
                    "of tokens has been used '" + DEFAULT_CATEGORY_ORDER + "'");
        }
    }

    /**
     * Raw map from GitRemoteName to LocalBranchNode, kept for the provider's lifetime so each
     * remote keeps the same node object from one build to the next.
     */
    private final Map branchNodes;
    private final boolean showStashes;
    private final boolean showRecyclableCommits;
    private final RefDecorator refDecorator;
    /**
     * Passed to RefCategory.classify to decide the category of each ref.
     */
    @NotNull
    final GitFlowSettings refTypeResolver;

    /**
     * Section flags are false until load reads them (defaulting to true there); the toggle actions
     * flip them directly and then ask for a refresh.
     */
    boolean sectionize;
    boolean sectionizeCompact;
    boolean sectionBeforeRefs;
    boolean lastSlash;

    /**
     * Category and flow nodes are created on first need and never reset, so grouping code can test
     * a group by identity; a category that has never received a ref stays null.
     */
    private BranchTreeGroup commitsNode;
    private BranchGroupNode featuresNode;
    private BranchGroupNode hotfixesNode;
    private BranchGroupNode releasesNode;
    private BranchGroupNode supportsNode;
    private BranchTreeGroup localBranchesNode;
    private BranchTreeGroup stashesNode;
    private BranchTreeGroup tagsNode;
    private BranchTreeGroup metaRefsNode;
    private BranchTreeGroup otherRefsNode;
    private BranchTreeGroup recyclableNode;

    /**
     * Set by each buildTree call from whether the snapshot has an upstream BranchState, and read
     * whenever the context menu is built.
     */
    private boolean hasGitFlow;

    public BranchTreeProvider(boolean showStashes, boolean showRecyclableCommits, @NotNull RefDecorator refDecorator, @NotNull GitFlowSettings refTypeResolver) {
        branchNodes=new HashMap();
        this.showStashes = showStashes;
        this.showRecyclableCommits = showRecyclableCommits;
        this.refDecorator = refDecorator;
        this.refTypeResolver = refTypeResolver;
    }

    /**
     * Fills root in passes: root-level refs and group nodes become root's children, each group
     * node then gets its own children with sectioning applied, the tags node gets its load-all
     * item, and finally every ref node's children are reset. refNodes is an output set that
     * collects every BranchTreeRef node placed in the tree.
     */
    @Override
    public void populate(@NotNull BranchSnapshot snapshot, @NotNull PaintableTreeNode root, @NotNull SortOrder sortOrder, @NotNull Set refNodes) {
        RefGroupMap refGroupMap=buildTree(snapshot,sortOrder);

        // merge top level nodes into children of root
        List localBranches=new ArrayList();
        List topLevelNodes=new ArrayList();
        // The null key holds refs placed at root level, such as HEAD; every non-null key is a
        // group that becomes a root child.
        for(BranchTreeGroup b:refGroupMap.keys()) {
            if (b==null)
                topLevelNodes.addAll(refGroupMap.getSorted(null,sortOrder));
            else
                localBranches.add(b);
        }
        // Two remote nodes are first ordered by whether either one is named origin; after that,
        // all groups are ordered by index and then by name.
        List<BranchTreeGroup> localRoots=CollectionUtils.sorted(localBranches, (Comparator<BranchTreeGroup>) (o1, o2) -> {
            if ((o1 instanceof LocalBranchNode) && (o2 instanceof LocalBranchNode)) {
                int t1 = Comparators.compare("origin".equals(o1.getName()), "origin".equals(o2.getName()));
                if (t1 != 0) return t1;
            }
            int t2=Comparators.compare(o1.getIndex(),o2.getIndex());
            if (t2!=0) return t2;
            return Comparators.compare(o1.getName(),o2.getName());
        });
        // Root-level refs come before every group node.
        root.setChildren(CollectionUtils.concat(topLevelNodes, localRoots));

        refNodes.addAll(PaintableTreeNode.findDescendants(root, BranchTreeRef.class));

        TagGroupConfig groupConfig=snapshot.getOptions();
        // For each group node, its refs from the map and any fixed children carried by a
        // BranchCategory are merged, checked for repeats and then laid out by addChildNodes.
        for(PaintableTreeNode branchNode:(List<PaintableTreeNode>)PaintableTreeNode.findDescendants(root,BranchTreeGroup.class)) {
            BranchTreeGroup branch=(BranchTreeGroup)branchNode.getContent();
            List nodes=refGroupMap.getSorted(branch,sortOrder);
            List children=(branch instanceof BranchCategory) ? ((BranchCategory)branch).getChildren() : Collections.emptyList();

            List allChildren = CollectionUtils.concat(nodes, children);
            // A node that repeats, whether within the map list, within the category children or
            // across both, aborts the build with a DetailedException recording which of the two
            // lists contain it.
            Set seen=new HashSet(allChildren.size());
            for(Object o:allChildren) {
                if (seen.contains(o)) {
                    boolean contains1 = nodes.contains(o);
                    boolean contains2 = children.contains(o);
                    if (o == null) {
                        throw new DetailedException("Contains duplicate null node "+contains1+" "+contains2+" "+branch.getClass().getName());
                    }
                    throw new DetailedException("Contains duplicate node "+contains1+" "+contains2+" "+o.getClass().getName()+" "+getClass().getName()+" "+branch.getClass().getName());
                }
                seen.add(o);
            }
            addChildNodes(branchNode,allChildren,sortOrder,refNodes,groupConfig);
            // The index is set to the full child count, counted before tags or paths are split
            // into sections.
            branch.setIndex(allChildren.size());
        }

        for(PaintableTreeNode n:(List<PaintableTreeNode>)PaintableTreeNode.findDescendants(root,BranchTreeGroup.class)) {
            // Only the tags category gets the load-all item, which carries the snapshot's onDone
            // callback; without a callback the call is made with null instead.
            if (n.getContent()==tagsNode) {
                Runnable onDone = snapshot.getOnDone();
                if (onDone!=null) {
                    n.replaceFirstChild(new LoadAllTagsItem(onDone),LoadAllTagsItem.class);
                }
                else
                    n.replaceFirstChild(null,LoadAllTagsItem.class);
            }
        }

        // Stash source refs get their own child list and every other ref gets an empty one, so
        // children from an earlier build do not carry over.
        for(PaintableTreeNode n:(Set<PaintableTreeNode>)refNodes) {
            BranchTreeRef ref=(BranchTreeRef)n.getContent();
            n.setChildren((ref instanceof StashSourceNode) ? ((StashSourceNode)ref).getChildren() :Collections.emptyList());
        }
    }

    /**
     * Only the local branches category answers true; every other group, including remote nodes,
     * answers false.
     */
    @Override
    public boolean isVisible(@NotNull BranchTreeGroup branch) {
        return branch==localBranchesNode;
    }

    @NotNull
    @Override
    public Set mergeRefs(@NotNull List selectedBranchesToMerge, @NotNull List branchesGroups, @NotNull Set refNodes, @NotNull Set stashNode) {
        // A result is possible only for a single selected GitBranchNode whose ref passes
        // isRemoteOrBranch(true); anything else yields an empty set.
        if ((selectedBranchesToMerge.size() != 1)) {
            return Collections.emptySet();
        }
        Paintable content=((PaintableTreeNode)selectedBranchesToMerge.get(0)).getContent();
        if (!(content instanceof GitBranchNode)) {
            return Collections.emptySet();
        }

        GitRef selectedRef=((GitBranchNode)content).getRef();
        if (!selectedRef.isRemoteOrBranch(true)) {
            return Collections.emptySet();
        }
        // Returns the first ref node, in refNodes' iteration order, whose tracked ref equals the
        // selected ref.
        for(PaintableTreeNode refNode:(Set<PaintableTreeNode>)refNodes) {
            Paintable content2=refNode.getContent();
            if (!(content2 instanceof GitBranchNode))
                continue;
            GitBranchNode branchNode2=(GitBranchNode)content2;
            if (!Objects.equals(branchNode2.getTrackedRef(),selectedRef))
                continue;
            return Collections.singleton(refNode);
        }
        return Collections.emptySet();
    }

    /**
     * Always the local branches node, whatever is selected; it is null until some build has placed
     * a local branch.
     */
    @Override
    public BranchTreeGroup pickBranch(@NotNull Set selectedRefs) {
        return localBranchesNode;
    }

    @Nullable
    @Override
    public Comparator getComparator() {
        return null;
    }

    @Override
    public void load(@NotNull Preferences settings, @NotNull ViewRefresher refresher, @NotNull BiConsumer registrator) {
        // Each setting defaults to true when it is absent.
        sectionize=settings.getBoolean("branches.git.sectionize",true);
        sectionizeCompact=settings.getBoolean("branches.git.sectionize.compact",true);
        sectionBeforeRefs=settings.getBoolean("branches.git.sectionize.sectionBeforeRefs",true);
        lastSlash=settings.getBoolean("branches.git.sectionize.lastSlash",true);

        // Shared list: LastSlashAction and SectionBeforeRefsAction add themselves to it in their
        // constructors, and SectionizeAction updates each entry after it toggles.
        List actions = new ArrayList();

        registrator.accept(CommandIds.branchesGitFlowRemoteOnly,new ShowRemoteOnlyToggle(this, refresher));
        registrator.accept(CommandIds.branchesSectionize,new SectionizeAction(this, settings,refresher,actions));
        registrator.accept(CommandIds.branchesSectionizeCompact,new SectionizeCompactToggle(this, actions,settings,refresher));
        registrator.accept(CommandIds.branchesSectionsBeforeRefs,new SectionBeforeRefsAction(this, actions,settings,refresher));
        registrator.accept(CommandIds.branchesSectionizeAfterLastSlash,new LastSlashAction(this, actions,settings,refresher));
    }

    @Override
    public ContextMenuBuilder findTarget(@NotNull ActionMap actionContext) {
        // The builder reads hasGitFlow each time the menu is opened, so the remote-only toggle
        // shows only after a build that found an upstream.
        return popupMenuBuilder -> {
            popupMenuBuilder.refreshEmptyState();
            if (hasGitFlow) {
                popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesGitFlowRemoteOnly));
            }
            popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesSectionize));
            popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesSectionizeCompact));
            popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesSectionsBeforeRefs));
            popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesSectionizeAfterLastSlash));
            popupMenuBuilder.refreshEmptyState();
            popupMenuBuilder.add(actionContext.getAction(CommandIds.branchesSelectObsolete));
        };
    }

    /**
     * Replaces branchNode's children. Tag-pattern groups are taken out first and the rest is split
     * into path sections; unsectioned items sit directly under the node, and each section becomes
     * a PathItem holding its items. Keys in groupToItem are "" for direct children, "path/" for
     * path sections and "group 'prefix'" for tag patterns, and a PathItem's path equals its key.
     */
    private void addChildNodes(PaintableTreeNode branchNode,List children, SortOrder sortOrder, Set refNodes, @NotNull TagGroupConfig groupConfig) {
        BranchTreeGroup branch=(BranchTreeGroup)branchNode.getContent();

        // Works on a copy because groupTagsByGroup removes grouped tags from the list it is given.
        List remaining=new ArrayList(children);
        Map<String /*group*/, List /*item*/> groupToItem=new HashMap<>();
        groupTagsByGroup(branch,remaining,groupConfig,groupToItem);
        groupNodesByPath(branch,remaining,groupToItem);

        List newChildren=new ArrayList();

        List groupChildren=groupToItem.get("");
        if (groupChildren!=null) {
            newChildren.addAll(groupChildren);
        }

        // add an item for each named group, reusing the existing ones
        List<PaintableTreeNode> oldChildren=PaintableTreeNode.findDescendants(branchNode,PathItem.class);
        // Existing PathItems are looked up by path, so a section that survives a rebuild keeps the
        // same object.
        Map /*path -> path item*/ oldGroups=new HashMap(oldChildren.size());
        for(PaintableTreeNode oldChild:oldChildren) {
            PathItem groupItem=(PathItem)oldChild.getContent();
            oldGroups.put(groupItem.getPath(),groupItem);
        }

        boolean hasGroups=false;
        // Sections are appended in HashMap key order after all direct items; only the sort below
        // gives them a defined order.
        for(String group: groupToItem.keySet()) {
            if (group.length()==0)
                continue;
            PathItem groupItem=(PathItem)oldGroups.get(group);
            if (groupItem==null)
                groupItem=new PathItem(group);
            newChildren.add(groupItem);
            hasGroups=true;
        }

        // With no named section, the direct items keep the order they arrived in (map refs first,
        // then category children) and are not sorted again.
        if (hasGroups) {
            Comparator sortComparator=createComparator(sortOrder, groupToItem);

            if (sectionBeforeRefs) {
                // With sectionBeforeRefs, PathItems compare lower than refs as true sorts before
                // false. This comparator is chained ahead of the normal sort.
                Comparator articicialSortComparator=(o1,o2) -> {
                    return Comparators.compare(o1 instanceof PathItem,o2 instanceof PathItem);
                };
                // When only the section test applies (sort orders other than name or date),
                // List.sort is stable, so refs and sections each keep their existing relative
                // order.
                sortComparator= sortComparator !=null ? new ChainedComparator(articicialSortComparator, sortComparator) : articicialSortComparator;
            }

            if (sortComparator !=null)
                newChildren.sort(sortComparator);
        }

        branchNode.setChildren(newChildren);

        // Refs inside sections are collected again below once the sections are filled; refNodes is
        // a set, so a ref seen twice is recorded once.
        refNodes.addAll(PaintableTreeNode.findDescendants(branchNode, BranchTreeRef.class));

        // now add children to groups
        List<PaintableTreeNode> pathChildren=PaintableTreeNode.findDescendants(branchNode, PathItem.class);
        // Each PathItem descendant gets the items stored under its path; a PathItem with no entry
        // keeps its current children.
        for(PaintableTreeNode pathChild:pathChildren) {
            PathItem pathItem=(PathItem)pathChild.getContent();
            List groups=groupToItem.get(pathItem.getPath());
            if (groups==null)
                continue;
            pathChild.setChildren(groups);
            refNodes.addAll(PaintableTreeNode.findDescendants(pathChild, BranchTreeRef.class));
        }
    }

    @Nullable
    private Comparator createComparator(SortOrder sortOrder, Map groupToItem) {
        Comparator sortComparator;
        if (sortOrder==SortOrder.BY_NAME || sortOrder==SortOrder.BY_NAME_NUMBERS_REVERSED) {
            sortComparator=new NameSortComparator(sortOrder==SortOrder.BY_NAME_NUMBERS_REVERSED);
        }
        else if (sortOrder==SortOrder.BY_DATE) {
            sortComparator=new DateSortComparator(groupToItem);
        }
        else
            sortComparator=null;
        return sortComparator;
    }

    @NotNull
    private RefGroupMap buildTree(@NotNull BranchSnapshot snapshot, @NotNull SortOrder sortOrder) {
        RefGroupMap refGroupMap=new RefGroupMap();

        List<LocalBranchData> localBranches=snapshot.getRemoteBranches();
        Map<GitRemoteName,LocalBranchNode> localNodes=new HashMap<>();
        for(LocalBranchData branch:localBranches) {
            // Each remote's node is reused from branchNodes and given the new data, and it is
            // added as a group even if no ref ends up under it.
            GitRemoteName refName=new GitRemoteName(branch.getName());

            LocalBranchNode existing=(LocalBranchNode)branchNodes.get(refName);
            if (existing==null) {
                existing=new LocalBranchNode(branch);
                branchNodes.put(refName,existing);
            }
            existing.setData(branch);

            refGroupMap.addGroup(existing);
            localNodes.put(refName,existing);
        }

        for(CommitData commit: (List<CommitData>)snapshot.getCommits()) {
            // The Commits category is created only when a snapshot has a commit, and it is kept
            // from then on.
            if (commitsNode==null)
                commitsNode=new BranchCategory("Commits",COMMITS_ORDER,null);
            refGroupMap.addRef(commitsNode, commit);
        }

        BranchState upstream=snapshot.getUpstream();
        hasGitFlow=upstream!=null;

        Set<GitBranchNode> featureRefs = new HashSet();
        Set<GitBranchNode> hotfixRefs = new HashSet();
        Set<GitBranchNode> releaseRefs = new HashSet();
        Set<GitBranchNode> supportRefs = new HashSet();

        List<GitBranchNode> branches=snapshot.getBranches();
        RepositoryConfig config=snapshot.getGraph();
        for(GitBranchNode branch:branches) {
            PushDecision pushDecision = RefCategory.classify(branch.getRef(),refTypeResolver,upstream,config);
            // A null decision leaves the ref out of the tree; otherwise first is its category and,
            // for remote refs, second is the remote name used to find its node.
            if (pushDecision==null)
                continue;

            RefCategory refCategory=(RefCategory)pushDecision.first;
            // HEAD goes under the null key, which populate places at root level.
            if (refCategory==RefCategory.HEAD) {
                refGroupMap.addRef(null, branch);
                continue;
            }
            // Flow refs are only collected here; they are placed after the loop, once the flow
            // nodes exist and tracking pairs within each set can be seen.
            if (refCategory==RefCategory.FLOW_FEATURES) {
                featureRefs.add(branch);
                continue;
            }
            if (refCategory==RefCategory.FLOW_HOTFIXES) {
                hotfixRefs.add(branch);
                continue;
            }
            if (refCategory==RefCategory.FLOW_RELEASES) {
                releaseRefs.add(branch);
                continue;
            }
            if (refCategory==RefCategory.FLOW_SUPPORTS) {
                supportRefs.add(branch);
                continue;
            }
            if (refCategory==RefCategory.LOCAL_BRANCHES) {
                refGroupMap.addRef(getLocalBranchesNode(), branch);
                continue;
            }
            if (refCategory==RefCategory.TAGS) {
                refGroupMap.addRef(getTagsNode(), branch);
                continue;
            }
            if (refCategory==RefCategory.META) {
                // Meta refs are dropped unless the feature flag is on.
                if (FeatureFlags.showMetaRefs) {
                    refGroupMap.addRef(getMetaRefsNode(), branch);
                }
                continue;
            }
            if (refCategory==RefCategory.OTHER_REFS) {
                refGroupMap.addRef(getOtherRefsNode(), branch);
                continue;
            }
            // Every other category is handled above, so only REMOTE may reach this point; addRef
            // sends the ref to Other Refs when its remote has no node.
            Assertions.isTrue(refCategory==RefCategory.REMOTE);
            addRef(refGroupMap, localNodes, branch, (GitRemoteName)pushDecision.second);
        }

        // When upstream is null, the flow refs collected above are not placed anywhere.
        if (upstream!=null) {
            // The root-level refs are replaced by their sorted order before the flow nodes are
            // added.
            List rootChildren=new ArrayList(refGroupMap.getSorted(null,sortOrder));
            refGroupMap.remove(null);
            refGroupMap.addAll(null,rootChildren);
            // An existing flow node is returned unchanged, so its label, order and prefix key stay
            // as they were when first created.
            featuresNode=getOrCreateFlowNode("Features",FLOW_FEATURES_ORDER,false,upstream.getFeaturePrefix(),featuresNode);
            addFlowRefs(featureRefs,featuresNode,refGroupMap,localNodes,config);
            hotfixesNode=getOrCreateFlowNode("Hotfixes",FLOW_HOTFIXES_ORDER,false,upstream.getHotfixPrefix(),hotfixesNode);
            addFlowRefs(hotfixRefs,hotfixesNode,refGroupMap,localNodes,config);
            releasesNode=getOrCreateFlowNode("Releases",FLOW_RELEASES_ORDER,false,upstream.getReleasePrefix(),releasesNode);
            addFlowRefs(releaseRefs,releasesNode,refGroupMap,localNodes,config);
            supportsNode=getOrCreateFlowNode("Supports",FLOW_SUPPORTS_ORDER,false,upstream.getSupportPrefix(),supportsNode);
            addFlowRefs(supportRefs,supportsNode,refGroupMap,localNodes,config);
        }

        if (showStashes) {
            // Stash entries come from getTags and are added only when the provider was built with
            // showStashes.
            List<StashData> tags=snapshot.getTags();
            for(StashData stash: tags) {
                refGroupMap.addRef(getStashesNode(),stash);
            }
        }

        // Decoration runs after all groups are filled; the recyclable category is then added as a
        // group, which may hold no refs.
        refDecorator.decorate(snapshot.getRepository(),snapshot.getStashes(),refGroupMap);
        if (showRecyclableCommits) {
            if (recyclableNode==null)
                recyclableNode=new BranchCategory("Recyclable Commits",LOST_HEADS_ORDER,null);
            refGroupMap.addGroup(recyclableNode);
        }
        return refGroupMap;
    }

    /**
     * Puts a remote ref under its remote's node; a null remote name, or one with no node in this
     * snapshot, sends the ref to Other Refs instead.
     */
    private void addRef(RefGroupMap refGroupMap, Map localNodes, GitBranchNode branch, @Nullable GitRemoteName refName) {
        BranchTreeGroup localNode= refName !=null ? (BranchTreeGroup)localNodes.get(refName) : null;
        if (localNode==null)
            localNode=getOtherRefsNode();
        refGroupMap.addRef(localNode,branch);
    }

    /**
     * Splits one flow category's refs. A ref that another ref in the same set tracks is classified
     * again without upstream and placed through addRef, while the rest go under the flow node
     * passed in. Example: if feature/x tracks origin/feature/x and both are in the set,
     * origin/feature/x goes through addRef and feature/x stays under the flow node; if the second
     * classification returns null, the ref also stays under the flow node.
     */
    private void addFlowRefs(Set refs, BranchTreeGroup featuresNode, RefGroupMap refGroupMap, Map localNodes, RepositoryConfig config) {
        Set<GitRef> localRefs=new HashSet();
        for(GitBranchNode b:(Set<GitBranchNode>)refs) {
            GitRef trackedRef=b.getTrackedRef();
            if (trackedRef==null)
                continue;
            localRefs.add(trackedRef);
        }

        for(GitBranchNode b:(Set<GitBranchNode>)refs) {
            GitRef refName3=b.getRef();
            if (localRefs.contains(refName3)) {
                PushDecision pushDecision = RefCategory.classify(refName3,refTypeResolver,null,config);
                if (pushDecision!=null) {
                    addRef(refGroupMap, localNodes, b, (GitRemoteName)pushDecision.second);
                    continue;
                }
            }
            refGroupMap.addRef(featuresNode,b);
        }
    }

    /**
     * The caller stores the result back into its field, which is what keeps a flow node alive
     * across builds.
     */
    private BranchGroupNode getOrCreateFlowNode(String s, int flowFeaturesOrder, boolean flag, String key, BranchGroupNode featuresNode) {
        if (featuresNode==null)
            featuresNode=new BranchGroupNode(s, flowFeaturesOrder, flag,key);
        return featuresNode;
    }

    /**
     * Each category getter creates its node on first use with its configured order and keeps it;
     * Stashes is the only one given its own BY_DATE sort order, and the others pass null.
     */
    private BranchTreeGroup getLocalBranchesNode() {
        if (localBranchesNode==null) {
            localBranchesNode=new BranchCategory("Local Branches",LOCAL_BRANCHES_ORDER,null);
        }
        return localBranchesNode;
    }

    private BranchTreeGroup getTagsNode() {
        if (tagsNode==null) {
            tagsNode=new BranchCategory("Tags",TAGS_ORDER,null);
        }
        return tagsNode;
    }

    private BranchTreeGroup getStashesNode() {
        if (stashesNode==null) {
            stashesNode=new BranchCategory("Stashes",STASHES_ORDER,SortOrder.BY_DATE);
        }
        return stashesNode;
    }

    private BranchTreeGroup getMetaRefsNode() {
        if (metaRefsNode==null) {
            metaRefsNode=new BranchCategory("Meta Refs",META_REFS_ORDER,null);
        }
        return metaRefsNode;
    }

    private BranchTreeGroup getOtherRefsNode() {
        if (otherRefsNode==null) {
            otherRefsNode=new BranchCategory("Other Refs",OTHER_REFS_ORDER,null);
        }
        return otherRefsNode;
    }

    /**
     * Moves tags matched by a group pattern out of children into a "group 'prefix'" entry; for
     * example, a pattern with prefix v1 gives the key "group 'v1'". This applies only to the tags
     * category and only when patterns exist.
     */
    private void groupTagsByGroup(@NotNull BranchTreeGroup branch, @NotNull List children, @NotNull TagGroupConfig groupConfig, @NotNull Map groupToItem) {
        if (branch!=tagsNode || !groupConfig.hasPatterns())
            return;

        // Stops at the first child that is not a tag ref, so only the leading run of tags is
        // examined; tags with no matching pattern or no prefix stay in children.
        for(Iterator<Paintable> branchesIterator=children.iterator();branchesIterator.hasNext();) {
            Paintable b=branchesIterator.next();
            if (!(b instanceof GitBranchNode))
                break;

            GitRef refName=((GitBranchNode)b).getRef();
            if (!refName.isTag())
                break;

            ControlPair groupConf=groupConfig.findGroup(refName);
            if (groupConf==null)
                continue;

            String group=Assertions.notNull((RefPattern)groupConf.first).getPrefix();
            if (group==null)
                continue;

            List groups=(List)groupToItem.computeIfAbsent("group '"+group+"'", (key) -> new ArrayList());
            groups.add(b);

            // Removing through the iterator keeps the loop valid and leaves only ungrouped items
            // for path sectioning.
            branchesIterator.remove();
        }
    }

    private void groupNodesByPath(@NotNull BranchTreeGroup branch, @NotNull List remaining, @NotNull Map groupToItem) {
        // Sectioning applies only when sectionize is on and only to local branches, tags, remote
        // nodes and flow nodes; every other group gets all its items under "".
        if (!sectionize || (branch!=localBranchesNode && branch!=tagsNode && !(branch instanceof LocalBranchNode) && !(branch instanceof BranchGroupNode))) {
            // do not secionize other nodes
            groupToItem.put("",remaining);
            return;
        }

        // Compact mode leaves a one-item section unsectioned. Example: feature/a, feature/b and
        // fix/c give a feature/ section with two items, and fix/c is placed directly under the
        // node.
        if (sectionizeCompact) {
            Set<String> singles = new HashSet();
            Set<String> duplicates = new HashSet();

            // A path seen once is kept in singles; its second sighting moves it to duplicates, and
            // any later sightings are skipped.
            for(Paintable p:(List<Paintable>)remaining) {
                String pg=getPathGroup(p,branch);
                if (duplicates.contains(pg))
                    continue;
                if (!singles.add(pg)) {
                    singles.remove(pg);
                    duplicates.add(pg);
                }
            }

            for(Paintable p:(List<Paintable>)remaining) {
                String pg= getPathGroup(p, branch);
                String group=singles.contains(pg) ? "" : pg;
                addToGroup(p, group, groupToItem);
            }
        }
        else {
            for(Paintable p:(List<Paintable>)remaining) {
                String group= getPathGroup(p, branch);
                addToGroup(p, group, groupToItem);
            }
        }

        // A lone named section is flattened into "", so when every ref sits under feature/ they
        // show without a section; this happens only when there are no direct items and no
        // tag-pattern group, since either would add a second key.
        if (groupToItem.size()==1) {
            String group=(String)groupToItem.keySet().iterator().next();
            if (group.length()>0) {
                List items=(List)groupToItem.get(group);
                groupToItem.remove(group);
                groupToItem.put("",items);
            }
        }
    }

    /**
     * Only GitBranchNode refs get a section. The remote name and the character after it are cut, a
     * flow node's prefix key is cut, and then the text before the last slash (with lastSlash) or
     * the first slash is taken. Example: origin/team/ui/x under origin gives team/ui with
     * lastSlash and team without it; a name with no slash, or one that starts with a slash, gives
     * "".
     */
    private String getPathGroup(Paintable p, BranchTreeGroup branch) {
        String pathGroup="";
        if (p instanceof GitBranchNode) {
            GitRef refName3=((GitBranchNode)p).getRef();

            GitRemoteName remote=refName3.getRemote();

            String name=refName3.getNameWithoutRemote();
            if (remote!=null) {
                String remoteName=remote.getName();
                Assertions.isTrue(name.startsWith(remoteName));
                name=name.substring(remoteName.length()+1);
            }

            if (branch==featuresNode || branch==hotfixesNode || branch==releasesNode || branch==supportsNode) {
                String prefix=((BranchGroupNode)branch).getKey();
                if (name.startsWith(prefix))
                    name=name.substring(prefix.length());
            }

            int s= lastSlash ? name.lastIndexOf('/') :name.indexOf('/');
            if (s>0)
                pathGroup=name.substring(0,s);
        }
        return pathGroup;
    }

    private void addToGroup(@NotNull Paintable p, @NotNull String group, @NotNull Map map) {
        // Named groups get a trailing slash, so team becomes the key team/, which also serves as
        // its PathItem path; the empty group stays "".
        if(group.length()>0) {
            group=group+"/";
        }

        List items=(List)map.computeIfAbsent(group, key -> new ArrayList());
        items.add(p);
    }

    /**
     * A key missing from the configured list gets 100 plus its character offset in the default
     * string, for example commits 100 and plugins 109, which puts it after the listed categories
     * while keeping the default relative order.
     */
    private static int indexOfCategory(List order, String category) {
        int result = order.indexOf(category);
        if (result>=0)
            return result;
        String def = DEFAULT_CATEGORY_ORDER;
        return 100+def.indexOf(category);
    }
}
