package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/** Cloning a Subversion repository with the standard layout into a Git repository, as the clone dialog does. */
class SvnCloneTest {

	@TempDir
	Path dir;

	@Test
	void clonesTheTrunk() throws Exception {
		FSRepositoryFactory.setup();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(dir.resolve("svn").toFile(), true, false);
		SVNRepository svn = SVNRepositoryFactory.create(url);
		ISVNEditor editor = svn.getCommitEditor("first", null);
		editor.openRoot(-1);
		for (String name : new String[] {"trunk", "branches", "tags"}) {
			editor.addDir(name, null, -1);
			if (name.equals("trunk")) {
				editor.addFile("trunk/a.txt", null, -1);
				editor.applyTextDelta("trunk/a.txt", null);
				editor.closeFile("trunk/a.txt", new SVNDeltaGenerator().sendDelta("trunk/a.txt", new ByteArrayInputStream("a\n".getBytes()), editor, true));
			}
			editor.closeDir();
		}
		editor.closeDir();
		editor.closeEdit();
		svn.closeSession();

		Path target = dir.resolve("clone");
		LogRange range = LogRange.of(RepositoryUrl.of(url));
		new RepositoryCloner(GitFixture.environments()).cloneRepository(range, range, null, SvnBranchLayout.STANDARD, target, false, CommandListener.NONE, CommitOptions2.NONE, ProgressMonitor.NONE);
		assertEquals("a\n", Files.readString(target.resolve("a.txt")));
		Process log = new ProcessBuilder("git", "-C", target.toString(), "log", "-1", "--format=%s").start();
		assertEquals("first", new String(log.getInputStream().readAllBytes()).trim());
	}
}
