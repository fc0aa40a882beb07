package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save As of the log window writes a file as of the chosen commit where the user says, not as
 * the working tree or a later commit has it.
 */
class SaveAsTest {

    @Test
    void writesTheFileAsOfTheCommit(@TempDir Path dir, @TempDir Path out) throws Exception {
        final GitFixture fixture = new GitFixture(dir);
        final CommitId first = CommitId.fromNonNullId(ObjectId.fromString(fixture.git("rev-parse", "HEAD")));
        fixture.commit("a.txt", "a\nb\n", "second");
        Files.writeString(dir.resolve("a.txt"), "changed\n");

        final Path target = out.resolve("saved.txt");
        assertTrue(SaveAsAction.save(dir, RepoPath.fromRelative("a.txt"), first, target));
        assertEquals("a\n", Files.readString(target));

        // a file the commit does not have is not written
        final Path missing = out.resolve("missing.txt");
        assertFalse(SaveAsAction.save(dir, RepoPath.fromRelative("b.txt"), first, missing));
        assertFalse(Files.exists(missing));
    }
}
