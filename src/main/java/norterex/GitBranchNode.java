package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitBranchNode extends TreeNode implements GitRefNode {

    private static final int MAX_MESSAGE_LENGTH = Settings.getInt("branches.tag.maxMessageLength", 0, 1000, 100);

    private final @NotNull CommitRefPair ref;
    final @Nullable BranchDetails tracking;
    private final @Nullable GitRef configuredRef;
    private final boolean head;
    private final boolean showRemote;
    private final boolean showTracked;
    private final @Nullable RefState statusInfo;
    private final @Nullable Comparison basis;
    private final @NotNull BranchStatus options;
    private @Nullable BranchDetailProvider extension;
    private @Nullable Integer aheadCount;
    private @Nullable Integer behindCount;

    private NameSource upstreamInfo;
    @Nullable
    private TagInfo tag;

    public static boolean areEquivalent(@Nullable GitBranchNode thisNode, @Nullable GitBranchNode thatNode) {
        if (Comparators.compare(thisNode, thatNode) != 0) {
            return false;
        }
        if (thisNode == null || thatNode == null) {
            return true;
        }
        if (!Objects.equals(thisNode.ref.getCommitId(), thatNode.ref.getCommitId())) {
            return false;
        }
        if (!Objects.equals(thisNode.ref.getCommitRef(), thatNode.ref.getCommitRef())) {
            return false;
        }
        if (!Objects.equals(thisNode.tracking, thatNode.tracking)) {
            return false;
        }
        if (!Objects.equals(thisNode.configuredRef, thatNode.configuredRef)) {
            return false;
        }
        if (thisNode.head != thatNode.head) {
            return false;
        }
        if (thisNode.showRemote != thatNode.showRemote) {
            return false;
        }
        if (thisNode.showTracked != thatNode.showTracked) {
            return false;
        }
        if (!RefState.isSameAs(thisNode.statusInfo, thatNode.statusInfo)) {
            return false;
        }
        if (!Objects.equals(thisNode.basis, thatNode.basis)) {
            return false;
        }
        return true;
    }

    public static void appendLocalBranch(@NotNull GitRef ref, @NotNull Renderer text) {
        if (!ref.isLocalBranch()) {
            return;
        }
        text.ensureLineBreaks(1);
        DetailLabels.appendLabel("Local Branch", text);
        text.append(ref.getNameWithoutRemote());
    }

    public static void appendTrackedBranch(@NotNull GitRef ref, @Nullable GitRef trackedRef, @Nullable GitRef configuredRef, @NotNull Renderer text) {
        text.ensureLineBreaks(1);
        if (trackedRef != null) {
            DetailLabels.appendLabel("Tracked Branch", text);
            appendPushTargetName(ref.getNameWithoutRemote(), trackedRef.getNameWithoutRemote(), text);
        } else if (configuredRef != null) {
            DetailLabels.appendLabel("Tracked Branch", text);
            text.setStrikeout(true);
            appendPushTargetName(ref.getNameWithoutRemote(), configuredRef.getNameWithoutRemote(), text);
            text.setStrikeout(false);
            Style backup = text.getStyle();
            text.setStyle(ThemeColors.error);
            text.append(" (just configured)");
            text.ensureLineBreaks(1);
            DetailLabels.appendIndent(text);
            text.append("Tracking is configured in .git/config but the tracked branch is not present (any more).\n");
            DetailLabels.appendIndent(text);
            text.append("You may consider to invoke Stop Tracking to fix the configuration.");
            text.setStyle(backup);
        }
    }

    public static void appendPushTarget(@NotNull GitRef ref, @Nullable GitRef trackedRef, @Nullable GitRef pushRef, @NotNull Renderer text) {
        if (pushRef == null || Objects.equals(pushRef, trackedRef)) {
            return;
        }
        text.ensureLineBreaks(1);
        DetailLabels.appendLabel("Push Target", text);
        appendPushTargetName(ref.getNameWithoutRemote(), pushRef.getNameWithoutRemote(), text);
    }

    public static void appendTrackingState(@Nullable GitRef trackedRef, @Nullable GitRef pushRef, @Nullable Integer aheadCount, @Nullable Integer behindCount, @Nullable RefState statusInfo, @NotNull Renderer text) {
        if (trackedRef == null && pushRef == null) {
            return;
        }
        text.ensureLineBreaks(1);
        String commitLabel = trackedRef != null && trackedRef.isRemoteBranch(true) || pushRef != null
                ? "pushable"
                : "ahead";
        if (aheadCount == null) {
            if (statusInfo != null && !statusInfo.isTracking()) {
                DetailLabels.appendLabel("Tracking State", text);
                text.append("(local commit, not pushable)");
            }
            return;
        }
        DetailLabels.appendLabel("Tracking State", text);
        if (behindCount == null) {
            return;
        }
        final int ahead = aheadCount;
        final int behind = behindCount;
        if (ahead > 0) {
            text.append(String.valueOf(ahead));
            text.append(" commit");
            if (ahead > 1) {
                text.append("s");
            }
            text.append(" ");
            text.append(commitLabel);
        }
        if (behind > 0) {
            if (ahead > 0) {
                text.append(", ");
            }
            text.append(String.valueOf(behind));
            text.append(" commit");
            if (behind > 1) {
                text.append("s");
            }
            text.append(" behind");
        }
        if (ahead == 0 && behind == 0) {
            text.append("identical");
        }
    }

    public static List collectRefs(Collection collection) {
        List list = new ArrayList<>();
        for (GitBranchNode node : (Collection<GitBranchNode>) collection) {
            list.add(node.getRef());
        }
        return list;
    }

    public static List toRows(List list) {
        List rows = new ArrayList<>();
        for (GitBranchNode node : (List<GitBranchNode>) list) {
            rows.add(toRow(node));
        }
        return rows;
    }

    @Nullable
    public static GitRef findTrackedBranch(@NotNull GitBranchNode node, @NotNull FileNode fileNode) {
        GitRef result = node.getRef();
        if (result.isRemoteBranch(true)) {
            return result;
        }
        if (!result.isLocalBranch()) {
            return null;
        }
        @Nullable RefInfo refInfo = fileNode.getRepositoryConfig().findEntry(node.getRef());
        return refInfo != null ? refInfo.getSymbolicRef() : null;
    }

    public GitBranchNode(@NotNull CommitRefPair ref, @NotNull GitCommitInfo commitInfo, @Nullable GitRef configuredRef, @Nullable BranchDetails trackingInfo,
                       @Nullable RefState statusInfo, boolean head, boolean showRemote, boolean weiter, @NotNull BranchStatus options,
                       @Nullable Comparison basis) {
        super(commitInfo);
        this.ref = ref;
        this.statusInfo = statusInfo;
        this.options = options;
        this.basis = basis;
        this.configuredRef = configuredRef;
        tracking = trackingInfo;
        this.head = head;
        this.showRemote = showRemote;
        showTracked = weiter && !head;
    }

    @Override
    public String getNodeKey() {
        GitRef ref = this.ref.getCommitRef();
        if (ref.isHead()) {
            return "ref\u0000";
        }
        return "ref\u0000" + ref.getName();
    }

    @Override
    public boolean isHead() {
        return head;
    }

    @Override
    public String toString() {
        return ref.toString();
    }

    @Override
    public EventHandler getHandler(@NotNull CompositeEventHandler builder) {
        GitRef ref = getRef();
        if (head) {
            builder.setFirstEnabled(true);
        }
        if (!ref.isHead()) {
            builder.setSecondEnabled(showTracked);
            if (ref.isTag()) {
                builder.setThirdEnabled(TagInfo.hasPgpSignature(tag));
            } else if (ref.isRemoteBranch(true) || ref.isLocalBranch()) {
                builder.setFourthEnabled(!options.isLocked());
            }
        }
        return builder.getActive();
    }

    @Override
    public synchronized void render(@NotNull RenderContext context, @NotNull Renderer text, @NotNull LastChangedProvider lastChanged) {
        GitRef ref = this.ref.getCommitRef();
        if (ref.isHead()) {
            appendHead(this.ref, text);
        } else {
            PathItem path = (PathItem) context.getItem(PathItem.class);
            String filter = path != null ? path.getPath() : null;
            if (ref.isRemoteBranch(true)) {
                BranchGroupNode groupNode = (BranchGroupNode) context.getItem(BranchGroupNode.class);
                String groupString = null;
                if (groupNode != null) {
                    groupString = groupNode.getKey();
                }
                appendRemoteBranch(ref, showRemote || groupString != null, groupString, filter, text);
            } else if (ref.isTag()) {
                appendTagRef(ref, filter, this, text);
            } else if (ref.isLocalBranch()) {
                BranchGroupNode groupNode = (BranchGroupNode) context.getItem(BranchGroupNode.class);
                String groupString = null;
                if (groupNode != null) {
                    groupString = groupNode.getKey();
                }
                appendTrackingDetails(ref, this, groupString, filter, text);
            } else if (ref.isOther()) {
                appendRefName(ref, text);
            }
        }
        GitRef baseRef = basis != null ? basis.getBaseRef() : null;
        if (baseRef != null) {
            text.appendStyled(" (based on " + baseRef.getNameWithoutRemote() + ")", ThemeColors.info);
        }
        if (extension != null) {
            extension.appendText(text);
        }
    }

    @Override
    protected void addDetails(@NotNull List rows, @NotNull LastChangedProvider lastChangedProvider) {
        rows.add(new BranchNameRow(this));
        rows.add(new TrackedBranchRow(this));
        rows.add(new PushTargetRow(this));
        rows.add(new TrackingStateRow(this));
        super.addDetails(rows, lastChangedProvider);
        if (tag != null) {
            rows.add(createDetail("Tag Message", StringHelpers.trimToNull(CommitMessageShortener.toShortMessage(StringHelpers.trimToEmpty(tag.getMessage())))));
            PersonInfo tagger = tag.getTagger();
            if (tagger != null) {
                rows.add(createDateRow("Tag Date", tagger.getWhen(), lastChangedProvider));
                rows.add(createDetail("Tagger", formatPerson(tagger.getName(), tagger.getEmail())));
            }
        }
        rows.add(new NodeInfoRow(this));
        rows.add(new SvnRepositoryRow(this));
        if (extension != null) {
            extension.addRows(rows, lastChangedProvider);
        }
    }

    /**
     * A detail row with the date in the user's date format.
     */
    @NotNull
    private NodeDetailRow createDateRow(@NotNull String label, @NotNull Date date, @NotNull LastChangedProvider lastChanged) {
        return createDetail(label, lastChanged.getDateFormat().format(date));
    }

    /**
     * "Name <email>", or whichever of the two is known; null when neither is.
     */
    @Nullable
    private static String formatPerson(@Nullable String name, @Nullable String email) {
        if (email == null) {
            return name;
        }
        return name != null ? name + " <" + email + ">" : "<" + email + ">";
    }

    @Override
    @NotNull
    public synchronized String getUniqueId() {
        GitRef ref = this.ref.getCommitRef();
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(ref.getNameWithoutRemote());
        if (tag != null) {
            resultBuilder.append('\u0000');
            resultBuilder.append(tag.getMessage());
        }
        return resultBuilder.toString();
    }

    @Override
    @NotNull
    public GitRef getRef() {
        return ref.getCommitRef();
    }

    @Override
    @NotNull
    public CommitId getRefName() {
        return ref.getCommitId();
    }

    @Override
    @NotNull
    public BranchStatus getOptions() {
        return options;
    }

    final boolean isShowRemote() {
        return showRemote;
    }

    public String getShortName() {
        return ref.getCommitRef().getShortName();
    }

    @Nullable
    public synchronized BranchDetailProvider getExtension() {
        return extension;
    }

    public synchronized void setExtension(@Nullable BranchDetailProvider extension) {
        this.extension = extension;
    }

    @NotNull
    public CommitRefPair getRefHolder() {
        return ref;
    }

    @Nullable
    public synchronized Integer getAheadCount() {
        return aheadCount;
    }

    @Nullable
    public synchronized Integer getBehindCount() {
        return behindCount;
    }

    synchronized void setCounts(@Nullable Integer ahead, @Nullable Integer behind) {
        aheadCount = ahead;
        behindCount = behind;
    }

    @Nullable
    public GitRef getTrackedRef() {
        return tracking != null ? tracking.getTrackedRef() : null;
    }

    @Nullable
    public GitRef getConfiguredRef() {
        return configuredRef;
    }

    @Nullable
    public CommitId getTrackedRefName() {
        return tracking != null ? tracking.getTrackedCommitId() : null;
    }

    @Nullable
    final RefState getStatusInfo() {
        return statusInfo;
    }

    @Nullable
    public Comparison getBasis() {
        return basis;
    }

    public synchronized NameSource getUpstreamInfo() {
        return upstreamInfo;
    }

    synchronized void setUpstreamInfo(NameSource upstreamInfo) {
        this.upstreamInfo = upstreamInfo;
    }

    @Nullable
    public synchronized String getTagName() {
        return tag != null ? tag.getMessage() : null;
    }

    @Nullable
    public synchronized TagInfo getTag() {
        return tag;
    }

    synchronized void setTag(@Nullable TagInfo tag) {
        this.tag = tag;
    }

    public boolean isTrackingMissing() {
        if (configuredRef == null) {
            return false;
        }
        if (!ref.getCommitRef().isLocalBranch()) {
            return false;
        }
        synchronized (this) {
            return tracking == null || tracking.getTrackedRef() == null;
        }
    }

    private static ItemSelection toRow(@NotNull GitBranchNode branch) {
        return new ItemSelection(branch.getRef(), branch.getTrackedRef(), branch.head, hasAheadOrUnknown(branch), branch.statusInfo != null);
    }

    private static boolean hasAheadOrUnknown(GitBranchNode branch) {
        if (branch.tracking == null || branch.tracking.getTrackedRef() == null) {
            return true;
        }
        synchronized (branch) {
            if (branch.aheadCount == null) {
                return true;
            }
            if (branch.behindCount == null) {
                return true;
            }
            return branch.aheadCount > 0;
        }
    }

    private static void appendHead(CommitRefPair ref, Renderer text) {
        text.append("HEAD");
        final String commitName = CommitIdFormat.shorten(ref.getCommitId().getHash());
        text.appendStyled(" (" + commitName + ")", ThemeColors.info);
    }

    private static void appendRemoteBranch(GitRef ref, boolean remoteBranch, @Nullable String groupName, @Nullable String path, Renderer text) {
        String branchName = ref.getNameWithoutRemote();
        GitRemoteName remote = ref.getRemote();
        if (remote != null) {
            String remoteName = Assertions.assertNotNull(remote.getName());
            if (branchName.startsWith(remoteName + "/")) {
                branchName = branchName.substring(remoteName.length() + 1);
            }
            branchName = stripPrefix(stripPrefix(branchName, groupName), path);
        }
        int index = branchName.lastIndexOf('/');
        if (index > 0) {
            text.appendStyled(branchName.substring(0, index + 1), ThemeColors.info);
            branchName = branchName.substring(index + 1);
        }
        if (remoteBranch) {
            text.appendStyled(branchName, ThemeColors.info);
        } else {
            text.append(branchName);
        }
    }

    private static void appendTagRef(GitRef ref, @Nullable String path, GitBranchNode node, Renderer text) {
        String tagName = ref.getNameWithoutRemote();
        tagName = stripPrefix(tagName, path);
        int indexInfo = tagName.lastIndexOf('/');
        if (indexInfo > 0) {
            String leftName = tagName.substring(0, indexInfo + 1);
            String tagRightName = tagName.substring(indexInfo + 1);
            text.appendStyled(leftName, ThemeColors.info);
            text.append(tagRightName);
        } else {
            text.append(tagName);
        }
        String tagMessage = node.tag != null ? node.tag.getMessage() : null;
        tagMessage = StringHelpers.trimToNull(tagMessage);
        if (MAX_MESSAGE_LENGTH > 0 && tagMessage != null) {
            String shortMessage = StringHelpers.abbreviate(tagMessage.replace('\n', ' ').replace('\t', ' ').replace('\r', ' '), MAX_MESSAGE_LENGTH);
            text.appendStyled(" - " + shortMessage, ThemeColors.info);
        }
    }

    private static void appendTrackingDetails(@NotNull GitRef ref, @NotNull GitBranchNode node, @Nullable String groupKey, @Nullable String path, @NotNull Renderer text) {
        if (node.head) {
            text.setBold(true);
        }
        String branchName = stripPrefix(ref.getNameWithoutRemote(), groupKey);
        branchName = stripPrefix(branchName, path);
        int i = branchName.lastIndexOf('/') + 1;
        if (i == 0) {
            text.append(branchName);
        } else {
            text.appendStyled(branchName.substring(0, i), ThemeColors.info);
            text.append(branchName.substring(i));
        }
        text.setBold(false);
        final Integer ahead;
        final Integer behind;
        final GitRef trackedRef;
        final GitRef pushTarget;
        synchronized (node) {
            ahead = node.aheadCount;
            behind = node.behindCount;
            trackedRef = node.tracking != null ? node.tracking.getTrackedRef() : null;
            pushTarget = node.tracking != null ? node.tracking.getPushRef() : null;
        }
        CommitId trackedCommitId = node.tracking != null ? node.tracking.getTrackedCommitId() : null;
        if (trackedCommitId != null && ahead != null && behind != null) {
            final boolean pushDiffers = pushTarget != null && !Objects.equals(trackedRef, pushTarget);
            if (pushDiffers) {
                // special coloring to mark that there is a push target present
                if (trackedRef != null) {
                    text.append(" ");
                    if (behind == 0) {
                        text.appendStyled("=", ThemeColors.info);
                    } else if (behind > 0) {
                        text.appendStyled("<" + behind, new Style(ColorSetting.trackedBehind));
                    }
                }
            } else {
                text.append(" ");
                if (ahead == 0 && behind == 0) {
                    text.appendStyled("=", ThemeColors.info);
                } else {
                    if (ahead > 0) {
                        text.appendStyled(ahead + ">", ThemeColors.ahead);
                    }
                    if (behind > 0) {
                        if (ahead > 0) {
                            text.append(" ");
                        }
                        text.appendStyled("<" + behind, ThemeColors.behind);
                    }
                }
            }
            if (trackedRef != null) {
                String tracking = stripTrailingRef(ref, trackedRef);
                text.appendStyled(" " + tracking, ThemeColors.info);
            }

            if (pushDiffers) {
                if (ahead != 0) {
                    text.appendStyled(" [", ThemeColors.info);
                    text.appendStyled(ahead + ">", ThemeColors.ahead);
                    text.appendStyled(" " + pushTarget.getNameWithoutRemote() + "]", ThemeColors.info);
                }
            }
        } else {
            GitRef rmtCfg = node.configuredRef;
            if (rmtCfg == null) {
                return;
            }
            String text2 = stripTrailingRef(ref, rmtCfg);
            text.appendStyled(" ? " + text2, trackedRef == null ? ThemeColors.error : ThemeColors.info);
        }
    }

    private static String stripPrefix(String stripRef, @Nullable String prefix) {
        if (prefix != null && stripRef.startsWith(prefix)) {
            stripRef = stripRef.substring(prefix.length());
            if (stripRef.startsWith("/")) {
                stripRef = stripRef.substring(1);
            }
        }
        return stripRef;
    }

    private static void appendRefName(GitRef ref, Renderer text) {
        String refName = ref.getNameWithoutRemote();
        int index = refName.lastIndexOf('/');
        if (index > 0) {
            String leftRef = refName.substring(0, index + 1);
            String rightRef = refName.substring(index + 1);
            text.appendStyled(leftRef, ThemeColors.info);
            text.append(rightRef);
        } else {
            text.append(refName);
        }
    }

    private static String stripTrailingRef(@NotNull GitRef ref, @NotNull GitRef anchorRef) {
        String name = anchorRef.getNameWithoutRemote();
        if (name.endsWith("/" + ref.getNameWithoutRemote())) {
            name = name.substring(0, name.length() - ref.getNameWithoutRemote().length() - 1);
        }
        return name;
    }

    private static void appendPushTargetName(String ref, String target, Renderer out) {
        int slashIndex = target.indexOf('/');
        if (slashIndex > 0 && Objects.equals(ref, target.substring(slashIndex + 1))) {
            out.append(target.substring(0, slashIndex));
            out.appendStyled("/" + ref, ThemeColors.info);
        } else {
            out.append(target);
        }
    }

}
