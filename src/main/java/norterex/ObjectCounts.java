/*
 * Holds the seven numbers read from git count-objects -v, one final int field and one getter for
 * each. Nothing here parses, checks or recomputes them.
 */
package norterex;

/**
 * Object statistics of a repository as reported by "git count-objects -v"; sizes are in KiB.
 */
public final class ObjectCounts {
    private final int looseCount;
    /**
     * Held as int, so a size above Integer.MAX_VALUE KiB cannot be stored.
     */
    private final int looseSize;
    private final int packedCount;
    private final int packSize;
    private final int packCount;
    private final int prunablePacks;
    private final int garbageCount;

    /**
     * All seven arguments are int and positional, so swapping a count with its size compiles
     * unnoticed.
     */
    public ObjectCounts(int looseCount, int looseSize, int packedCount, int packSize, int packCount, int prunablePacks, int garbageCount) {
        this.looseCount = looseCount;
        this.looseSize = looseSize;
        this.packedCount = packedCount;
        this.packSize = packSize;
        this.packCount = packCount;
        this.prunablePacks = prunablePacks;
        this.garbageCount = garbageCount;
    }

    public int getLooseCount() {
        return looseCount;
    }

    public int getLooseSize() {
        return looseSize;
    }

    public int getPackedCount() {
        return packedCount;
    }

    public int getPackSize() {
        return packSize;
    }

    public int getPackCount() {
        return packCount;
    }

    public int getPrunablePacks() {
        return prunablePacks;
    }

    public int getGarbageCount() {
        return garbageCount;
    }
}
