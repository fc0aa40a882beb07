/*
 * Shows one file's diff in a container that switches between a diff viewer and a status label
 * panel. Callers set currentKey first; setContent and showError then drop any result delivered for
 * a different key. setContent either builds a PreviewSync that applies the content using the
 * collapsed flag, or calls showContent directly; setCollapsed reapplies that same sync later.
 * createControl must run before content arrives because it creates the viewer, container and
 * panel. If a ChunkActionListener was set beforehand, stage and unstage handlers forward the
 * selected chunks to it.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public abstract class ChangesPreview implements ViewBase {
    private static final JdkLogger log;
    final PreviewViewFactory panelHost;
    private final ViewModel settings;
    private final CompareSettings diffProvider;
    final AbstractComparePreview contentStore;
    private final MessagePopup messageBar;
    private ChunkActionListener listener;
    private FileViewBase viewer;
    private ContainerPanel container;
    private Composite panel;
    private CLabel statusLabel;
    private boolean hasContent;
    @Nullable
    private DiffContent contentData;
    @Nullable
    private Object currentKey;
    @Nullable
    Object lastKey;
    @Nullable
    private LinePreviewOverlay leftOverlay;
    @Nullable
    private LinePreviewOverlay rightOverlay;
    @Nullable
    private DiffProvider currentFile;
    @Nullable
    private PreviewStateListener stateListener;
    boolean collapsed;
    @Nullable
    private PreviewSync currentSync;
    ChangesFileToggle toggle;

    protected abstract void updateContent(@Nullable final Object p0);

    protected ChangesPreview(@NotNull final PreviewViewFactory panelHost, @NotNull final ViewModel settings, final CompareSettings diffProvider, @NotNull final AbstractComparePreview contentStore) {
        this.messageBar = new MessagePopup();
        this.panelHost = panelHost;
        this.settings = settings;
        this.diffProvider = diffProvider;
        this.contentStore = contentStore;
    }

    @Override
    public boolean isDisposed() {
        // Returns false before createControl has run, because the container is still null.
        return this.container != null && this.container.isDisposed();
    }

    public void setListener(@NotNull final ChunkActionListener listener) {
        this.listener = listener;
    }

    public boolean isContentShown() {
        return this.hasContent;
    }

    public void showError(@Nullable final Object currentKey, @NotNull final Throwable t) {
        ResourceManager.checkThread();
        // Keys are compared by reference, so an error from any request other than the current one
        // is ignored.
        if (this.currentKey != currentKey) {
            return;
        }
        this.viewer.setEncoding(null);
        // Empties both sides of the viewer so the previous file's lines are not kept behind the
        // error panel.
        this.viewer.setLines(Collections.emptyList(), Collections.emptyList(), false, BlockMode.NONE, BlockMode.NONE, null, null, Mode.DEFAULT, false, null, null, null);
        this.hasContent = false;
        if (this.stateListener != null) {
            this.stateListener.onChanged(false);
        }
        // The container stacks the viewer and the status panel; this brings the panel forward, and
        // setContent brings the viewer back.
        this.container.setTopControl(this.panel);
        this.statusLabel.setText("Error: " + t.getMessage());
        this.statusLabel.setImage(PreviewImages.getFailureImage());
    }

    /**
     * A null content means there is nothing to show: hasContent becomes false and the empty
     * DiffContent is rendered instead. Results for a key other than the current one are logged and
     * dropped.
     */
    public void setContent(@Nullable final Object currentKey, @Nullable final DiffProvider currentFile, @Nullable DiffContent empty, @NotNull final Mode mode) {
        ResourceManager.checkThread();
        if (this.currentKey != currentKey) {
            ChangesPreview.log.trace("ignoring " + ((currentFile != null) ? currentFile.getRoot() : "<null>"));
            return;
        }
        if (this.container.isDisposed()) {
            return;
        }
        this.container.setTopControl(this.viewer.getControl());
        // The same item needs both keys to be non-null and the content store to match them; two
        // null keys never count as the same item.
        final boolean sameItem = currentKey != null && this.lastKey != null && this.contentStore.isSameItem(currentKey, this.lastKey);
        this.currentFile = currentFile;
        // The field equals the argument here because of the key check above; the next call
        // compares against it to compute sameItem.
        this.lastKey = this.currentKey;
        // Receiving the same DiffContent instance for the same item only refreshes updateContent
        // and skips rebuilding the viewer, which keeps its current state.
        if (this.contentData == empty && sameItem) {
            this.updateContent(currentKey);
            return;
        }
        if (this.stateListener != null) {
            // The listener gets true only for content that is binary or truncated, and false for
            // null content.
            this.stateListener.onChanged(empty != null && (empty.isBinary() || empty.isTruncated()));
        }
        this.hasContent = (empty != null);
        this.contentData = empty;
        // From here on a null result is replaced by EMPTY, whose lists are null and whose block
        // modes are NONE, so the getters below need no null check on the object.
        empty = ((empty != null) ? empty : DiffContent.EMPTY);
        this.updateContent(currentKey);
        if (currentFile != null) {
            ChangesPreview.log.trace("setting file content " + currentFile.getRoot() + " (scrolling: " + mode + ")");
        }
        final Language language = this.settings.getLanguages().findSharedLanguage(empty.getLeftPath(), empty.getRightPath());
        this.viewer.setEncoding(empty.getEncoding());
        final List extraItems = empty.getExtraItems();
        LinePreviewOverlay left;
        // A side overlay is passed on only when there is a key, overlay callbacks were set, and
        // setItems accepted the key; otherwise null means no overlay rows for that side.
        if (currentKey != null && this.leftOverlay != null && this.leftOverlay.setItems(currentKey, DiffSide.LEFT)) {
            left = this.leftOverlay;
        } else {
            left = null;
        }
        LinePreviewOverlay right;
        if (currentKey != null && this.rightOverlay != null && this.rightOverlay.setItems(currentKey, DiffSide.RIGHT)) {
            right = this.rightOverlay;
        } else {
            right = null;
        }
        // PreviewSync.create may return null. In that case the content is shown directly through
        // showContent, with no anchors, and the collapsed flag is not applied.
        this.currentSync = PreviewSync.create(empty.getHunks(), empty.getRightItems(), empty.getLeftState(), empty.getRightState(), extraItems, empty.getConflictInfo(), mode, language, left, right, this);
        if (this.currentSync != null) {
            this.currentSync.apply(this.viewer, this.collapsed);
        } else {
            this.showContent(empty.getHunks(), empty.getRightItems(), empty.getLeftState(), empty.getRightState(), null, null, empty.getConflictInfo(), empty.getExtraItems(), language, mode, left, right);
        }
    }

    final void showContent(@Nullable final List list, @Nullable final List list2, final BlockMode leftState, final BlockMode rightState, @Nullable final DiffAnchor leftAnchor, @Nullable final DiffAnchor rightAnchor, @Nullable final DiffAlignment conflictInfo, @Nullable final List list3, @Nullable final Language language, @NotNull final Mode mode, @Nullable final LinePreviewOverlay linePreviewOverlay, @Nullable final LinePreviewOverlay linePreviewOverlay2) {
        // A null extra-items list is replaced by an empty list before it reaches the viewer.
        this.viewer.setDiff(list, list2, true, leftAnchor, rightAnchor, leftState, rightState, (list3 != null) ? list3 : Collections.emptyList(), conflictInfo, mode, false, linePreviewOverlay, linePreviewOverlay2, language);
    }

    public void showMessage(final int direction, final String message) {
        // Zero hides the message bar. A positive direction shows the message in the bottom half
        // and a negative one in the top half. While a message is visible, new messages are
        // ignored.
        if (direction == 0) {
            this.messageBar.hide();
            return;
        }
        if (this.messageBar.isVisible()) {
            return;
        }
        final Alignment alignment = (direction > 0) ? Alignment.BOTTOM_HALF : Alignment.TOP_HALF;
        this.messageBar.show(message, alignment, false, (Control) Assertions.notNull(this.viewer.getEditorControl()), NoOp.INSTANCE);
    }

    public Composite createControl(final Composite parent, final boolean fullView, @Nullable final PreviewStateListener stateListener) {
        this.stateListener = stateListener;
        this.container = new ContainerPanel(parent);
        (this.viewer = new SyntaxPanelBase(this, this.container, true, true, this.listener != null, fullView, fullView, true, this.settings, () -> FocusReason.FOCUS_CHANGED_EDITOR, this.diffProvider)).setHeaderVisible(false);
        if (this.listener != null) {
            this.viewer.setStageHandler(state -> {
                // A state that is already handled is skipped; otherwise the viewer is prepared
                // before its left selection is read, and that selection goes to the listener
                // together with the current file.
                if (state.isHandled()) {
                    return;
                }
                this.viewer.prepareStage();
                this.listener.onStage(this.currentFile, ChangeChunk.of(this.viewer.getLeftSelection()));
            });
            this.viewer.setUnstageHandler(state2 -> {
                if (state2.isHandled()) {
                    return;
                }
                this.viewer.prepareUnstage();
                this.listener.onUnstage(this.currentFile, ChangeChunk.of(this.viewer.getRightSelection()));
            });
        }
        // The viewer is kept at least 350 by 100 pixels.
        this.viewer.setMinimumSize(new Point(350, 100));
        this.buildPanel(this.container);
        return this.container;
    }

    public void setHighlights(final Set<Integer> set) {
        this.viewer.setHighlightedLines(set);
    }

    @NotNull
    public FileViewBase getViewer() {
        return this.viewer;
    }

    @Nullable
    public Object getCurrentKey() {
        return this.currentKey;
    }

    void setCurrentKey(@Nullable final Object currentKey) {
        this.currentKey = currentKey;
    }

    @Nullable
    public Object getLastKey() {
        return this.lastKey;
    }

    public boolean isTextSelectable() {
        return this.viewer.getTextPane().isSelectable();
    }

    public void setOverlayCallbacks(@Nullable final LinePreviewCallbacks callbacks) {
        // Null callbacks remove both overlays. Otherwise the left overlay is built with true and
        // the right one with false, sharing the same callbacks.
        this.leftOverlay = ((callbacks != null) ? new LinePreviewOverlay(callbacks, true) : null);
        this.rightOverlay = ((callbacks != null) ? new LinePreviewOverlay(callbacks, false) : null);
    }

    public void refreshOverlays() {
        // Does nothing until content has been shown. The overlays are keyed by the content's
        // payload rather than by the current key as in setContent.
        if (this.contentData == null) {
            return;
        }
        final Object payload = this.contentData.getPayload();
        LinePreviewOverlay left;
        if (payload != null && this.leftOverlay != null && this.leftOverlay.setItems(payload, DiffSide.LEFT)) {
            left = this.leftOverlay;
        } else {
            left = null;
        }
        LinePreviewOverlay right;
        if (payload != null && this.rightOverlay != null && this.rightOverlay.setItems(payload, DiffSide.RIGHT)) {
            right = this.rightOverlay;
        } else {
            right = null;
        }
        this.viewer.setOverlays(left, right);
    }

    public void setContextLines(final int c) {
        this.viewer.setContextLines(c);
    }

    @Nullable
    public DiffProvider getCurrentFile() {
        return this.currentFile;
    }

    public Control getControl() {
        return this.container;
    }

    public void setCollapsed(final boolean collapsed) {
        // Setting the same value again does nothing. A new value is stored even when no sync
        // exists yet, so the next setContent applies it.
        if (collapsed == this.collapsed) {
            return;
        }
        this.collapsed = collapsed;
        if (this.currentSync != null) {
            this.currentSync.apply(this.viewer, collapsed);
        }
    }

    public void setToggleAction(final ChangesFileToggle toggle) {
        // Only one toggle may ever be linked; a second call fails the check.
        Assertions.check(this.toggle == null);
        this.toggle = toggle;
    }

    private void buildPanel(final Composite parent) {
        // The error panel holds a single status label in a grid with a 3 pixel margin that grabs
        // the free space both ways.
        this.panel = Widgets.createComposite(parent);
        this.statusLabel = new CLabel(this.panel, SWT.NONE);
        final GridBuilder layout = GridBuilder.of(this.panel);
        layout.setMargin(3);
        layout.grabHorizontal();
        layout.grabVertical();
        layout.add(this.statusLabel, 0, 1);
    }

    static {
        log = LoggerFactory.getLogger("sc.changesPreview");
    }
}
