/*
 * Placeholder tree entry for a side where nothing exists: it has no object id, has MISSING mode,
 * does not exist, is marked skipped and has empty attribute and property maps. Every setter is
 * ignored, so the placeholder stays empty whatever is written to it, and resolve returns the same
 * instance.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class EmptyTreeEntry implements GitTreeEntry {

    @Override
    public String getPath() {
        // A placeholder has no path of its own, so asking it for one throws rather than returning
        // a value.
        throw new UnsupportedOperationException();
    }

    @Override
    public GitObjectId getObjectId() {
        return null;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    @NotNull
    public EntryType getFileMode() {
        return EntryType.MISSING;
    }

    @Override
    public boolean isSkipped() {
        // Counting as skipped means filters such as RemovedEntryFilter still descend when this
        // placeholder is the first entry of a pair.
        return true;
    }

    @Override
    @NotNull
    public Map getAttributes() {
        return EmptyTreeEntry.EMPTY_MAP;
    }

    @Override
    @NotNull
    public Map getProperties() {
        return EmptyTreeEntry.EMPTY_MAP;
    }

    @Override
    public void setChildren(@NotNull List children) {
    }

    @Override
    public void setPath(String newPath) {
    }

    @Override
    public void setExists(boolean exists) {
    }

    @Override
    public void setFileMode(EntryType fileMode) {
    }

    @Override
    public void setObjectId(GitObjectId rev) {
    }

    @Override
    public GitTreeEntry resolve() {
        return this;
    }
}
