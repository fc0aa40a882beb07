package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blaming a file: each line is attributed to the commit that added it, with that commit's author; the blame window's Go To > Next Commit selects the next lines of another commit. */
class BlameTest {

	@TempDir
	Path dir;

	@Test
	void attributesEachLineToItsCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		String first = repo.git("rev-parse", "HEAD");
		repo.git("config", "user.name", "Other");
		repo.commit("a.txt", "a\nb\n", "second");
		String second = repo.git("rev-parse", "HEAD");
		List<String> authors = new ArrayList<>();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BlameModel model = new Annotator(new ClientConfig(dir), environment.getRepositoryHandle().getGitRepo(), PathWalkBuilder.DEFAULTS.getFlags())
				.generate(RepoPath.fromRelative("a.txt"), null, CommitOptions2.NONE, ProgressMonitor.NONE);
			RevisionLines head = model.getLines(model.getRevisions().get(0));
			for (int i = 0; i < head.getLineCount(); i++) {
				BlameRevision revision = head.getLine(i).getRevision();
				authors.add(head.getLine(i).getContent().trim() + "@" + revision.getCommitId().getValue() + " " + revision.getCommit().getAuthorName());
			}
		}
		assertEquals(List.of("a@" + first + " Tester", "b@" + second + " Other"), authors);
	}

	@Test
	void nextCommitSelectsTheNextLinesOfAnotherCommit() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("b.txt", "1\n2\n", "second");
		repo.commit("b.txt", "1\n2\n3\n", "third");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			BlameWindow window = Annotator.annotate(new DataSourceImpl(repo.repository, RepoPath.fromRelative("b.txt")), null,
					MainWindowTest.host(display).getActionRegistry().createBlameServices(repo.repository), CommitOptions2.NONE, ProgressMonitor.NONE, () -> null);
			window.goToLine(0);
			MenuItem goTo = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().equals("Go To")).findFirst().orElseThrow();
			Arrays.stream(goTo.getMenu().getItems()).filter(item -> item.getText().startsWith("Go to Next Commit")).findFirst().orElseThrow()
					.notifyListeners(SWT.Selection, new Event());
			assertEquals("3", MainWindowTest.widgets(window.getShell(), StyledText.class).get(0).getSelectionText());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
