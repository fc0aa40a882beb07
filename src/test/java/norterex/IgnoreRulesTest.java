/*
 * Tests that IgnoreRules.loadFromFiles reads patterns from an exclude file and an optional global
 * file, and that isIgnored judges repo-relative paths against the result, covering negation,
 * precedence, case folding and absent files.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which working-tree files the status leaves out, from .git/info/exclude and core.excludesFile. */
class IgnoreRulesTest {

	/**
	 * JUnit gives each test a fresh temporary directory, so the files written below never clash.
	 */
	@TempDir
	Path dir;

	@Test
	void excludeFileRulesAndNegation() throws Exception {
		// keep.log matches both *.log and the later !keep.log, and the negation wins; build/
		// covers files beneath that directory.
		Path exclude = Files.writeString(dir.resolve("exclude"), "*.log\n!keep.log\nbuild/\n");
		IgnoreRules rules = IgnoreRules.loadFromFiles(exclude, null, false);
		assertTrue(IgnoreRules.isIgnored(RepoPath.fromRelative("a.log"), false, rules));
		assertFalse(IgnoreRules.isIgnored(RepoPath.fromRelative("keep.log"), false, rules));
		assertTrue(IgnoreRules.isIgnored(RepoPath.fromRelative("build/x.txt"), false, rules));
		assertFalse(IgnoreRules.isIgnored(RepoPath.fromRelative("src/x.txt"), false, rules));
	}

	@Test
	void excludeFileIsAskedBeforeTheGlobalFile() throws Exception {
		Path global = Files.writeString(dir.resolve("global"), "*.tmp\n");
		Path exclude = Files.writeString(dir.resolve("exclude"), "!notes.tmp\n");
		// The exclude file's !notes.tmp overrides the global *.tmp for that name only, and
		// getSource reports EXCLUDE here.
		IgnoreRules rules = IgnoreRules.loadFromFiles(exclude, global, false);
		assertEquals(IgnoreSource.EXCLUDE, rules.getSource());
		assertTrue(IgnoreRules.isIgnored(RepoPath.fromRelative("x.tmp"), false, rules));
		assertFalse(IgnoreRules.isIgnored(RepoPath.fromRelative("notes.tmp"), false, rules));
	}

	@Test
	void ignoreCaseFoldsPaths() throws Exception {
		Path exclude = Files.writeString(dir.resolve("exclude"), "*.LOG\n");
		// With the third argument true, *.LOG matches A.log; with false it does not.
		assertTrue(IgnoreRules.isIgnored(RepoPath.fromRelative("A.log"), false, IgnoreRules.loadFromFiles(exclude, null, true)));
		assertFalse(IgnoreRules.isIgnored(RepoPath.fromRelative("A.log"), false, IgnoreRules.loadFromFiles(exclude, null, false)));
	}

	@Test
	void noFilesGiveEmptyLocalRules() throws Exception {
		// A missing exclude file and a null global file give a LOCAL source with no rules, so
		// nothing is ignored.
		IgnoreRules rules = IgnoreRules.loadFromFiles(dir.resolve("missing"), null, false);
		assertEquals(IgnoreSource.LOCAL, rules.getSource());
		assertFalse(IgnoreRules.isIgnored(RepoPath.fromRelative("a.log"), false, rules));
	}
}
