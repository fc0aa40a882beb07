/*
 * Immutable holder of one diff result handed to ChangesPreview: hunks, right-side items, extra
 * items, alignment data, block modes for each side, paths, binary and truncated flags, and the
 * encoding. EMPTY stands for no content, with every nullable field null and both modes NONE.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffContent {
    public static final DiffContent EMPTY;
    private final Object payload;
    private final List hunks;
    private final List rightItems;
    private final List extraItems;
    private final DiffAlignment conflictInfo;
    private final BlockMode leftState;
    private final BlockMode rightState;
    private final String leftPath;
    private final String rightPath;
    private final boolean binary;
    private final boolean truncated;
    private final String encoding;

    public DiffContent(@Nullable Object payload, @Nullable List hunks, @Nullable List rightItems, @Nullable List extraItems, @Nullable DiffAlignment conflictInfo, @NotNull BlockMode leftState, @NotNull BlockMode rightState, @Nullable String leftPath, @Nullable String rightPath, boolean binary, boolean truncated, @Nullable String encoding) {
        this.payload = payload;
        this.hunks = hunks;
        this.rightItems = rightItems;
        this.extraItems = extraItems;
        this.conflictInfo = conflictInfo;
        this.leftState = leftState;
        this.rightState = rightState;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.binary = binary;
        this.truncated = truncated;
        this.encoding = encoding;
    }

    @Nullable
    public Object getPayload() {
        return this.payload;
    }

    @Nullable
    public List getHunks() {
        // Returns a read-only view, so callers cannot add or remove entries, although changes made
        // through the list given to the constructor still show. Null stays null.
        return (this.hunks != null) ? Collections.unmodifiableList(this.hunks) : null;
    }

    @Nullable
    public List getRightItems() {
        return (this.rightItems != null) ? Collections.unmodifiableList(this.rightItems) : null;
    }

    @Nullable
    public List getExtraItems() {
        // Unlike hunks and right items, this list is returned as stored, without a read-only
        // wrapper.
        return this.extraItems;
    }

    @Nullable
    public DiffAlignment getConflictInfo() {
        return this.conflictInfo;
    }

    public BlockMode getLeftState() {
        return this.leftState;
    }

    public BlockMode getRightState() {
        return this.rightState;
    }

    @Nullable
    public String getLeftPath() {
        return this.leftPath;
    }

    @Nullable
    public String getRightPath() {
        return this.rightPath;
    }

    public boolean isBinary() {
        // Either this flag or truncated makes ChangesPreview report true to its state listener.
        return this.binary;
    }

    public boolean isTruncated() {
        return this.truncated;
    }

    @Nullable
    public String getEncoding() {
        return this.encoding;
    }

    static {
        // ChangesPreview renders this object when null content arrives, so the getters can be
        // called without first checking the content object for null.
        EMPTY = new DiffContent(null, null, null, null, null, BlockMode.NONE, BlockMode.NONE, null, null, false, false, null);
    }
}
