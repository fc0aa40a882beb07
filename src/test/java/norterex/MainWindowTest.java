package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.CommercialLicenseNag;
import com.miratra.norterex.NorteRexHost;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppPropertiesLoader;
import com.miratra.sc.application.BugReporter;

/** The main window (LogView2): the registrar its log is built with holds the repository actions; its Clone wizard. */
class MainWindowTest {

	@TempDir
	Path dir;

	@Test
	void theWindowsRegistrarHoldsTheRepositoryActions() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			NorteRexHost host = host(display);

			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			window.openRepository(RepositoryInfo2.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			// the location loads in the background; selected, it shows the repository's log in the window
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> window.getShownLog() != null, end);
			assertNotNull(window.getShownLog(), "the repository's log is shown in the window");
			ActionMap registered = window.getShownLog().actions.getPanelMap();
			for (Action id : new Action[] { CommandIds.repositoryAdd, CommandIds.repositorySettings, CommandIds.repositoryEditConfig, CommandIds.repositoryClone,
					CommandIds.repositoryClose, CommandIds.repositoryOpen, CommandIds.repositoryRemove, CommandIds.repositoryRename, CommandIds.repositoryFavorite,
					CommandIds.repositoryAddGroup, CommandIds.rebaseInteractive }) {
				assertNotNull(registered.getAction(id), id.toString());
			}
			// the Files view's context menu names the actions as the menu bar does
			assertEquals("Discard...", registered.getAction(CommandIds.discard).getText());
			// Remote > Submodule > Add is offered for the repository itself, which has no submodule
			ActionBase addSubmodule = registered.getAction(CommandIds.submoduleRegister);
			dispatchUntil(display, addSubmodule::isEnabled, end);
			assertTrue(addSubmodule.isEnabled(), "Submodule > Add");
			// the log has loaded (its title is the window's) before the window closes
			dispatchUntil(display, () -> window.getShell().getText().contains("Log for"), end);
			// Add or Create: a repository added to the list a moment before opens in the window
			GitFixture added = new GitFixture(Files.createDirectories(dir.resolve("added")));
			window.addRepositories(Collections.singleton(RemoteStateUpdater.createForPath(added.dir, host.getHgService(), FileFilters.DEFAULT, true, null)), false, false);
			assertTrue(window.containsRepository(RepositoryInfo2.of(new ClientConfig(added.dir))));
			dispatchUntil(display, () -> window.getShell().getText().contains("[added] - Log for"), end);
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Repository > Clone with no URL: Next stays on the wizard's repository page. */
	@Test
	void cloneWithoutAUrlStaysOnTheRepositoryPage() throws Exception {
		final Display display = display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			// as a start that found Git
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			// what the window's Clone action runs
			host.getActionRegistry().getTaskRunner().openRepo(null, window, null);
			Shell wizard = window.getShell().getShells()[0];
			PreferencesTest.find(wizard, Button.class, "Next >").notifyListeners(SWT.Selection, null);
			while (display.readAndDispatch()) {
			}
			assertEquals("Repository", ((Label) wizard.getChildren()[0]).getText());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The host as the start builds it behind the licence check, with fresh settings under user.home. */
	/** The test thread's display, which other tests may share; the test is skipped without one. */
	static Display display() {
		try {
			return Display.getDefault();
		} catch (SWTError | UnsatisfiedLinkError e) {
			Assumptions.abort("no display");
			return null;
		}
	}

	static NorteRexHost host(Display display) throws Exception {
		ImageCache.setProvider(SwtImageProvider.create(display));
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
		AppDirectories app = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir());
		Files.createDirectories(app.getSettingsDir());
		DistributedReviewLicense license = DistributedReviewLicense.create(app.getDefaultsDir(), Environment.get());
		license.setDirectory(app.getSettingsDir());
		ActionExecutor actions = new DefaultActionExecutor();
		CommercialLicenseNag updateCheck = CommercialLicenseNag.create();
		ApplicationSettings settings = new ApplicationSettings(new HashSet<>(), app, license);
		AdviceList advices = AdviceFactory.create(settings.getToolSettings());
		// the licence is read as the start reads it: nothing is licensed, so the server is never asked;
		// the test begins behind the start's check
		license.checkLicense(settings.getMainSettings().licenseSettings(), true);
		LicenseService validationService = new LicenseService("http://localhost:1/licenses", license, settings.getMainSettings().licenseSettings(), settings.getMainSettings().getSettingsHolder(), actions,
				new SecretPrompt(settings.getMainSettings().getSecrets(), null), new LicenseUpdateInfo(license, updateCheck), Environment.get(), new PurchaseUrlBuilder(license, updateCheck));
		// file monitoring leaves nothing out here (the start's filter reads the ignore rules)
		TriggerFactory triggers = TriggerFactory.create(app.getRuntimeDir(), ProcessLauncher.getInstance(), new ExclusionCheckerFactory() {
			@Override
			public DirectoryExclusionFilter createExclusionChecker(Path path) {
				return NO_EXCLUSION;
			}

			@Override
			public boolean isConfigFile(Path file) {
				return false;
			}
		}, "norterex-trigger-", actions);
		BugReporter reports = BugReporter.create(Environment.get().getProductId(), Environment.get().getVersion(), Environment.get().getBuildNumber(), LogFactory.getRepository(), null, null, actions, false);
		return new NorteRexHost(app, license, validationService, new PurchaseUrlBuilder(license, updateCheck), new AppPropertiesLoader(app, "norterex.properties", "norterex.vmoptions"),
				settings, advices, -1, Collections.emptyMap(), actions, triggers, updateCheck, reports, display);
	}

	static void dispatchUntil(Display display, BooleanSupplier condition, long end) throws InterruptedException {
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
