package norterex;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A connection of the log graph as it is drawn, from one cell to another, with the lane it is
 * drawn in.
 */
public final class DrawContext {
    @NotNull
    private final GraphCell cell;
    @NotNull
    private final GraphCell target;
    @Nullable
    private DrawContext partner;
    @Nullable
    private Integer laneIndex;
    private final LaneState laneState = new LaneState();

    public DrawContext(@NotNull GraphCell cell, @NotNull GraphCell target) {
        this.cell = cell;
        this.target = target;
    }

    /** The cell the connection starts at. */
    @NotNull
    public GraphCell getCell() {
        return cell;
    }

    /** The cell the connection leads to. */
    @NotNull
    public Highlight getHighlight() {
        return target;
    }

    /** The element the connection starts at. */
    @NotNull
    public Object getNode() {
        return cell;
    }

    /** The element the connection leads to. */
    @NotNull
    public Object getOther() {
        return target;
    }

    /** The same connection seen from the other end. */
    @Nullable
    public DrawContext getPartner() {
        return partner;
    }

    void setPartner(@Nullable DrawContext partner) {
        this.partner = partner;
    }

    /** The index of the lane the connection is drawn in, if it has one. */
    @NotNull
    public Optional<Integer> getLaneIndex() {
        return Optional.ofNullable(laneIndex);
    }

    public void setLaneIndex(@Nullable Integer laneIndex) {
        this.laneIndex = laneIndex;
    }

    @NotNull
    public LaneState getLaneState() {
        return laneState;
    }

    /**
     * The lane a color scheme assigned to the connection.
     */
    public static final class LaneState {
        @Nullable
        private Object lane;

        @Nullable
        public Object getLane() {
            return lane;
        }

        public void setLane(@Nullable Object lane) {
            this.lane = lane;
        }
    }
}
