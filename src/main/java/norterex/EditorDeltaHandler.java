/*
 * Each callback of SVNKit's ISVNEditor is passed, with its arguments unchanged, to the one wrapped
 * SvnEditor, and any result or exception comes straight back to the caller. The class keeps no
 * state besides that reference and adds no checks, so the order of calls, root first, then
 * directories and files with their deltas, and closeEdit or abortEdit last, is kept only by
 * whoever drives it.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Lets SVNKit drive an {@link SvnEditor}: an update, or the text deltas of a delta generator,
 * are handed on call by call.
 */
public class EditorDeltaHandler implements ISVNEditor {

    /**
     * The single target of every call; fixed at construction, so one handler serves one edit
     * target for its whole life.
     */
    @NotNull
    private final SvnEditor editor;

    public EditorDeltaHandler(@NotNull SvnEditor editor) {
        this.editor = editor;
    }

    @Override
    public void targetRevision(long revision) {
        editor.targetRevision(revision);
    }

    @Override
    public void openRoot(long revision) {
        editor.openRoot(revision);
    }

    @Override
    public void deleteEntry(String path, long revision) {
        editor.deleteEntry(path, revision);
    }

    @Override
    public void absentDir(String path) {
        editor.absentDir(path);
    }

    @Override
    public void absentFile(String path) {
        editor.absentFile(path);
    }

    @Override
    public void addDir(String path, String copyFromPath, long copyFromRevision) {
        editor.addDir(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openDir(String path, long revision) {
        editor.openDir(path, revision);
    }

    @Override
    public void changeDirProperty(String name, SVNPropertyValue value) {
        editor.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() {
        editor.closeDir();
    }

    @Override
    public void addFile(String path, String copyFromPath, long copyFromRevision) {
        editor.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(String path, long revision) {
        editor.openFile(path, revision);
    }

    @Override
    public void changeFileProperty(String path, String name, SVNPropertyValue value) {
        editor.changeFileProperty(path, name, value);
    }

    @Override
    public void closeFile(String path, String textChecksum) {
        editor.closeFile(path, textChecksum);
    }

    /**
     * The commit info is whatever the wrapped editor returns; nothing is built or checked here.
     */
    @Override
    public SVNCommitInfo closeEdit() {
        return editor.closeEdit();
    }

    /**
     * SVNKit calls this instead of closeEdit when the edit fails; the wrapped editor must undo or
     * drop its partial work itself.
     */
    @Override
    public void abortEdit() {
        editor.abortEdit();
    }

    @Override
    public void applyTextDelta(String path, String baseChecksum) {
        editor.applyTextDelta(path, baseChecksum);
    }

    /**
     * The stream returned is the one SVNKit writes the window's new data into, so it must come
     * from the wrapped editor unchanged.
     */
    @Override
    public OutputStream textDeltaChunk(String path, SVNDiffWindow diffWindow) {
        return editor.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(String path) {
        editor.textDeltaEnd(path);
    }
}
