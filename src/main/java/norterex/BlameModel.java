package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The model of a blame window: the revisions of the blamed file with their lines, and what the
 * window shows of them (perspective, detail level, focused revision, selected position). Changes
 * are announced to the listeners of the notifier: "model-data-changed" when the data or the
 * position changed, "model-view-changed" when only the way it is shown changed.
 */
public final class BlameModel {

    public static final String DATA_CHANGED = "model-data-changed";
    public static final String VIEW_CHANGED = "model-view-changed";
    public static final String POSITION_CHANGED = "blame-position-changed";
    public static final String SELECTION_CHANGED = "blame-selection-changed";

    /**
     * Tells listeners about the events they were added for.
     */
    public static final class Notifier {
        private final List<Map.Entry<IEventListener, Set<String>>> listeners = new CopyOnWriteArrayList<>();

        public void addListener(@NotNull IEventListener listener, @NotNull String... eventIds) {
            listeners.add(new java.util.AbstractMap.SimpleImmutableEntry<>(listener, new HashSet<>(Arrays.asList(eventIds))));
        }

        public void fireEvent(@NotNull String... eventIds) {
            final Set<String> fired = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(eventIds)));
            for (Map.Entry<IEventListener, Set<String>> entry : listeners) {
                if (!Collections.disjoint(entry.getValue(), fired)) {
                    entry.getKey().onEvent(fired);
                }
            }
        }
    }

    /**
     * A line of the blamed file with the revisions it is attributed to.
     */
    public static final class BlameLine {
        private final String content;
        private final BlameModel model;
        private final java.nio.charset.Charset charset;
        private final int index;
        @Nullable
        private BlameRevision revision;
        @Nullable
        private BlameRevision currentRevision;
        @Nullable
        private BlameRevision originalRevision;
        @Nullable
        private int[] range;
        @Nullable
        private BlameLine moveTarget;
        @Nullable
        private BlameLine next;

        public BlameLine(@NotNull String content, @NotNull BlameModel model, @NotNull java.nio.charset.Charset charset) {
            this.content = content;
            this.model = model;
            this.charset = charset;
            this.index = model.lineCount++;
        }

        public int getIndex() {
            return index;
        }

        @NotNull
        public String getContent() {
            return content;
        }

        @NotNull
        public java.nio.charset.Charset getCharset() {
            return charset;
        }

        /**
         * The revision the line is attributed to.
         */
        @Nullable
        public BlameRevision getRevision() {
            return revision;
        }

        public void setRevision(@Nullable BlameRevision revision) {
            this.revision = revision;
        }

        /**
         * The revision of the file the line was found in.
         */
        @Nullable
        public BlameRevision getCurrentRevision() {
            return currentRevision;
        }

        public void setCurrentRevision(@Nullable BlameRevision currentRevision) {
            this.currentRevision = currentRevision;
        }

        /**
         * For a moved or copied line: the revision that wrote it at its new place.
         */
        @Nullable
        public BlameRevision getOriginalRevision() {
            return originalRevision;
        }

        public void setOriginalRevision(@Nullable BlameRevision originalRevision) {
            this.originalRevision = originalRevision;
        }

        public void setRange(@Nullable int[] range) {
            this.range = range;
        }

        @Nullable
        public BlameLine getMoveTarget() {
            return moveTarget;
        }

        public void setMoveTarget(@Nullable BlameLine moveTarget) {
            this.moveTarget = moveTarget;
        }

        /**
         * The line this one follows in the history, the one to go to when going deeper.
         */
        @Nullable
        public BlameLine getNext() {
            return next;
        }

        public void setNext(@Nullable BlameLine next) {
            this.next = next;
        }

        /**
         * The line is set up; the model counts it as modified.
         */
        public void complete() {
            model.modified = true;
        }
    }

    private final Notifier notifier = new Notifier();
    private final Map<BlameRevision, RevisionLines> lines = new LinkedHashMap<>();
    private final SessionCache sessionCache = new SessionCache();
    private boolean modified;
    private int lineCount;

    private Perspective perspective = Perspective.blame;
    private boolean blamePreferred = true;
    private boolean alternateView;
    private boolean logVisible;
    private DetailLevel detailLevel = DetailLevel.medium;
    @Nullable
    private Control control;
    @Nullable
    private BlameRevision focusedRevision;
    @Nullable
    private BlameState currentState;
    @Nullable
    private LocationState currentLocation;
    @Nullable
    private AnchoredPoint anchor;
    @Nullable
    private AnchoredPoint pendingAnchor;
    @Nullable
    private Integer pendingLine;
    private int version;
    private int loadedVersion;
    private int revisionId;

    /** The repository of the annotated file; set once a window shows the model. */
    @Nullable
    private CommitRepository repository;

    public BlameModel() {
        this(false);
    }

    public BlameModel(boolean modified) {
        this.modified = modified;
    }

    /**
     * The repository of the annotated file, whose commits the blame shows and in whose directory
     * its compare jobs run.
     */
    @NotNull
    public CommitRepository getRepository() {
        return Assertions.notNull(repository);
    }

    public void setRepository(@NotNull CommitRepository repository) {
        this.repository = repository;
    }

    // ---- the annotation ----------------------------------------------------------------------

    /**
     * Adds the revision, the next one in walk order, with no lines yet.
     */
    @NotNull
    public RevisionLines createLines(@NotNull BlameRevision revision) {
        final RevisionLines result = new RevisionLines(revision, lines.size());
        lines.put(revision, result);
        modified = true;
        revisionId++;
        return result;
    }

    @NotNull
    public List<BlameRevision> getRevisions() {
        return new ArrayList<>(lines.keySet());
    }

    @Nullable
    public RevisionLines getLines(@NotNull BlameRevision revision) {
        return lines.get(revision);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Increases with every change of the set of revisions.
     */
    public int getRevisionId() {
        return revisionId;
    }

    /**
     * The title of the window: the blamed file's name.
     */
    @NotNull
    public String getDisplayName() {
        if (lines.isEmpty()) {
            return "";
        }
        final RepoPath path = lines.keySet().iterator().next().getPath();
        return path.getName();
    }

    /**
     * Shows a line item unless its revision was dropped from the model.
     */
    @NotNull
    public TreeFilterSource getSource() {
        return item -> !(item instanceof BlameRevision) || lines.containsKey(item);
    }

    // ---- what is shown -----------------------------------------------------------------------

    /**
     * The control showing the model, null while no view shows it.
     */
    @Nullable
    public Control getControl() {
        return control;
    }

    public void setControl(@Nullable Control control) {
        this.control = control;
    }

    @NotNull
    public Notifier getNotifier() {
        return notifier;
    }

    @NotNull
    public Notifier getEventHub() {
        return notifier;
    }

    @NotNull
    public Perspective getPerspective() {
        return perspective;
    }

    public void setPerspective(@NotNull Perspective perspective) {
        if (this.perspective != perspective) {
            this.perspective = perspective;
            notifier.fireEvent(VIEW_CHANGED);
        }
    }

    @NotNull
    public ViewMode getViewMode() {
        return ViewMode.valueOf(perspective.name());
    }

    /**
     * Why the window cannot switch to the perspective (first: the message, second: whether the
     * user may still ask to switch), or null when it can.
     */
    @Nullable
    public ControlPair getSwitchIssue(@NotNull Perspective target) {
        if (target == perspective) {
            return null;
        }
        if (lines.isEmpty()) {
            return new ControlPair("No file has been blamed yet.", Boolean.FALSE);
        }
        if (target == Perspective.blameOrigin && lines.size() < 2) {
            return new ControlPair("The file has only one revision, so all lines originate from it.", Boolean.TRUE);
        }
        return null;
    }

    public boolean isBlamePreferred() {
        return blamePreferred;
    }

    public void setBlamePreferred(boolean blamePreferred) {
        this.blamePreferred = blamePreferred;
    }

    public boolean isAlternateView() {
        return alternateView;
    }

    public void setAlternateView(boolean alternateView) {
        if (this.alternateView != alternateView) {
            this.alternateView = alternateView;
            notifier.fireEvent(VIEW_CHANGED);
        }
    }

    public boolean isLogVisible() {
        return logVisible;
    }

    @NotNull
    public DetailLevel getDetailLevel() {
        return detailLevel;
    }

    @Nullable
    public BlameRevision getFocusedRevision() {
        return focusedRevision;
    }

    @Nullable
    public BlameState getCurrentState() {
        return currentState;
    }

    /**
     * Focuses the revision of the commit, at the line if given; keepPosition leaves the selected
     * lines as they are.
     */
    public void navigateTo(@NotNull CommitId commit, @Nullable Integer line, boolean keepPosition) {
        for (BlameRevision revision : lines.keySet()) {
            if (revision.getCommitId().getValue().equals(commit.getValue())) {
                focusedRevision = revision;
                final LineSelection selection = line != null ? new LineSelection(line, line)
                        : keepPosition && currentState != null ? currentState.getSelection() : null;
                currentState = new BlameState(revision, selection);
                notifier.fireEvent(DATA_CHANGED, POSITION_CHANGED);
                return;
            }
        }
    }

    // ---- position and loading ----------------------------------------------------------------

    /**
     * Asks to blame the file at the point, optionally at a line; the request stays pending until
     * the model's data for it is loaded.
     */
    public void select(@NotNull AnchoredPoint point, @Nullable Integer line, boolean focus, boolean keepHistory) {
        pendingAnchor = point;
        pendingLine = line;
        if (!keepHistory) {
            anchor = point;
        }
        version++;
        notifier.fireEvent(POSITION_CHANGED);
    }

    @Nullable
    public AnchoredPoint getAnchor() {
        return anchor;
    }

    @Nullable
    public AnchoredPoint getPendingAnchor() {
        return pendingAnchor;
    }

    /**
     * Increases with every selection request.
     */
    public int getVersion() {
        return version;
    }

    /**
     * The request version whose data is loaded.
     */
    public int getLoadedVersion() {
        return loadedVersion;
    }

    @Nullable
    public LocationState getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Called when the data of a selection request was loaded.
     */
    public void setLoaded(int version, @NotNull LocationState location) {
        this.loadedVersion = version;
        this.currentLocation = location;
        this.anchor = pendingAnchor;
        notifier.fireEvent(DATA_CHANGED, POSITION_CHANGED);
    }

    @NotNull
    public SessionCache getSessionCache() {
        return sessionCache;
    }

    /**
     * Tells the listeners that a commit was selected in the window.
     */
    public void fire(@NotNull SelectionEvent event) {
        notifier.fireEvent(SELECTION_CHANGED);
    }
}
