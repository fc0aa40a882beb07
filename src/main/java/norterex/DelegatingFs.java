/*
 * A JGit FS that forwards execute bits, case sensitivity, shell launching and lock-file retry to a
 * wrapped FS. It also reports that atomic file creation is supported and that there is no git
 * executable. newInstance returns this same object, so any copy JGit asks for keeps the same
 * delegate.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

class DelegatingFs extends FS {
    private final FS delegate;

    public DelegatingFs(FS delegate) {
        this.delegate = delegate;
    }

    protected File discoverGitExe() {
        // No git executable is reported, whatever the delegate would find.
        return null;
    }

    public FS newInstance() {
        return this;
    }

    @Override
    public boolean supportsExecute() {
        return delegate.supportsExecute();
    }

    @Override
    public boolean isCaseSensitive() {
        return delegate.isCaseSensitive();
    }

    @Override
    public boolean canExecute(File f) {
        return delegate.canExecute(f);
    }

    @Override
    public boolean setExecute(File f, boolean canExec) {
        return delegate.setExecute(f, canExec);
    }

    @Override
    public ProcessBuilder runInShell(String cmd, String[] args) {
        return delegate.runInShell(cmd, args);
    }

    @Override
    public boolean retryFailedLockFileCommit() {
        return delegate.retryFailedLockFileCommit();
    }

    /**
     * Always true, independent of what the delegate supports.
     */
    public boolean supportsAtomicCreateNewFile() {
        return true;
    }
}
