/*
 * Tests the built-in SSH client against an Apache SSHD server started for each test on a loopback
 * port the system picks, with a generated host key and a password check that accepts only one user
 * and password. Most tests build credential settings, connect through DefaultSshClientFactory with
 * a known_hosts file given explicitly, and check that the connection is refused or logs in. Tests
 * with dialogs run the connection on its own thread and answer the SSH Login window from display
 * timers. They wait with dispatchUntil until a result or a deadline arrives. asNewUserOfKnownHost
 * swaps user.home and a known_hosts file for one step and restores both afterwards.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.miratra.dvcs.transport.ssh.DefaultSshClientFactory;
import com.miratra.dvcs.transport.ssh.SshClientProvider;
import com.miratra.dvcs.transport.ssh.SshCredential;
import com.miratra.norterex.NorteRexHost;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The built-in SSH client's host key check against an SSH server of the test's own on a free
 * loopback port: an unknown or changed key is refused where no window can ask (and nothing is
 * written), a key in known_hosts lets the stored password log in, a login of the session is
 * not asked for again, Cancel in the SSH Login asked for ends the connection, and the project
 * window's Fetch asks for a login not stored.
 */
class SshHostKeyTest {

    /**
     * A fresh folder for each test, which holds the host key, the password file, known_hosts and
     * any repositories the test makes.
     */
    @TempDir
    Path dir;
    private SshServer server;
    /**
     * The public half of the server's key, which is written into known_hosts entries that should
     * match.
     */
    private PublicKey hostKey;
    /**
     * Holds the stored tester login that start adds; tests that need no stored login build their
     * own settings.
     */
    private CredentialSettings credentials;

    @BeforeEach
    void start() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the system choose a free port, and server.getPort() after start returns the
        // real one, which every connection and known_hosts entry uses.
        server.setPort(0);
        // The provider generates a key pair into host.key and reuses that file on later loads.
        final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(dir.resolve("host.key"));
        server.setKeyPairProvider(keys);
        // Only tester with secret passes, so any other user, such as "other" below, can only log
        // in by being asked.
        server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        server.start();
        // Called after start, so the key pair the server generated is the one loaded here.
        hostKey = keys.loadKeys(null).iterator().next().getPublic();

        // The stored login: it has a password, is marked accepted, and is saved to the password
        // file, unlike the session login in aLoginOfTheSessionIsNotAskedForAgain.
        final PasswordStore passwords = PasswordStore.createEmpty(dir.resolve("passwords"));
        credentials = CredentialSettings.create(dir, null, passwords, new HashSet<>());
        final SshCredential credential = new SshCredential(credentials.getPasswordStore(), "tester", "localhost", null);
        credential.getPassword().setValue("secret");
        credential.setAccepted(true);
        credentials.addSshCredential(credential);
        passwords.save();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop(true);
    }

    private SSHClient connect(Path knownHosts) {
        // The window supplier passed here is null, so a question for a login or a host key cannot
        // be shown and the connection fails instead.
        final SshClientProvider provider = new DefaultSshClientFactory(null).create(credentials, null, null);
        return provider.connectSshj("tester", "localhost", server.getPort(), new SshSettings(new RootSettings()), knownHosts);
    }

    private void writeKnownHost(Path knownHosts, PublicKey key) throws Exception {
        // Non-default ports are written as "[host]:port", for example "[localhost]:40123". The
        // file is overwritten with this single line.
        Files.writeString(knownHosts, new OpenSSHKnownHosts.HostEntry(null, "[localhost]:" + server.getPort(), KeyType.fromKey(key), key).getLine() + "\n");
    }

    @Test
    void unknownHostIsRefusedWithoutWindowAndKnownHostLogsIn() throws Exception {
        final Path knownHosts = dir.resolve("known_hosts");
        // The host key is unknown because no known_hosts file exists yet.
        assertThrows(TransportException.class, () -> connect(knownHosts));
        assertFalse(Files.exists(knownHosts), "nothing is accepted without asking");

        writeKnownHost(knownHosts, hostKey);
        // Once the key is known, the password stored in start logs in without asking.
        final SSHClient client = connect(knownHosts);
        try {
            assertTrue(client.isAuthenticated());
        } finally {
            client.disconnect();
        }
    }

    /** Clone of an ssh:// URL logs in through the built-in client, as Fetch does, and makes the clone with the remote's branches. */
    @Test
    void cloneOverSshUsesTheBuiltInClient() throws Throwable {
        final GitFixture source = new GitFixture(Files.createDirectory(dir.resolve("source")));
        // A second branch, so the clone must list both dev and master as remote branches.
        source.git("branch", "dev");
        // the login stored in the program's settings
        asNewUserOfKnownHost(() -> {
            final NorteRexHost host = MainWindowTest.host(MainWindowTest.display());
            // The login goes into the host's own workspace settings, as the program keeps it, not
            // into the test's credentials field.
            final SshCredential login = new SshCredential(host.getAppContext().getWorkspaceSettings().getPasswordStore(), "tester", "localhost", null);
            login.getPassword().setValue("secret");
            login.setAccepted(true);
            host.getAppContext().getWorkspaceSettings().addSshCredential(login);
            new GitCloner(dir, host.createGitExecutable(true, () -> null)).cloneRepo(RemoteUri.parse("ssh://tester@localhost:" + server.getPort() + source.dir),
                    null, 0, dir.resolve("clone"), CommandListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
        });
        assertEquals("origin/HEAD -> origin/master\n  origin/dev\n  origin/master", source.git("-C", dir.resolve("clone").toString(), "branch", "-r"));
    }

    /** The project window's Remote > Fetch of an ssh:// remote with no login stored asks for it in the window, each label left of its field, and fetches the remote's commit. */
    @Test
    void projectWindowFetchAsksForTheLogin() throws Throwable {
        final GitFixture source = new GitFixture(Files.createDirectory(dir.resolve("source")));
        final GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
        // The work repository first fetches over a local path and tracks origin/master. Only after
        // that is its URL switched to ssh, so the Fetch under test is the only step that goes
        // through the server.
        repo.git("remote", "add", "origin", source.dir.toString());
        repo.git("fetch", "-q", "origin");
        repo.git("reset", "-q", "--hard", "origin/master");
        repo.git("branch", "-q", "-u", "origin/master");
        repo.git("remote", "set-url", "origin", "ssh://tester@localhost:" + server.getPort() + source.dir);
        // One commit the work repository lacks, so a successful fetch shows master one behind
        // origin as "master <1 origin".
        source.commit("b.txt", "b\n", "remote");
        // These are filled in by display callbacks inside the step and are checked after it
        // returns.
        final AtomicBoolean asked = new AtomicBoolean();
        final List<String> placed = new ArrayList<>();
        final AtomicReference<String> error = new AtomicReference<>();
        asNewUserOfKnownHost(() -> {
            final Display display = MainWindowTest.display();
            final Shell shell = PullPushTest.projectWindow(display, repo).getShell();
            // longer than the SSH client's 30 s timeout, so a failed fetch ends in its error
            final long end = System.currentTimeMillis() + 60_000;
            // Fetch waits until the window lists master level with origin, so a later change in
            // the rows comes from the fetch.
            MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("master = origin"), end);
            PreferencesTest.once(display, end, "SSH Login", login -> {
                asked.set(true);
                final Text password = passwordText(login);
                // The siblings of the password field, in layout order, so a label is paired with
                // the control that follows it.
                final Control[] fields = password.getParent().getChildren();
                for (int i = 0; i < fields.length - 1; i++) {
                    final Rectangle label = fields[i].getBounds(), field = fields[i + 1].getBounds();
                    // A label counts as placed when it ends at or before its field's x, its field
                    // starts in the same column as the password field, and their vertical ranges
                    // overlap. For example, a label at x 5 with width 80 next to a field at x 90
                    // passes if 90 is also the password field's x.
                    if (fields[i] instanceof Label && label.width > 0 && label.x + label.width <= field.x && field.x == password.getBounds().x
                            && label.y < field.y + field.height && field.y < label.y + label.height) {
                        placed.add(((Label) fields[i]).getText());
                    }
                }
                password.setText("secret");
                // Pressing Login sends the typed password to the waiting connection.
                PreferencesTest.find(login, Button.class, "Login").notifyListeners(SWT.Selection, new Event());
            });
            // a failed fetch's error is read and closed with any question left open, as all are at the end: the test fails with it
            display.timerExec(200, new Runnable() {
                @Override
                public void run() {
                    // Looks for a visible window titled Error, which is how a failed fetch shows
                    // up.
                    final Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals("Error")).findFirst().orElse(null);
                    if (dialog != null) {
                        error.set(MainWindowTest.widgets(dialog, Text.class).stream().map(Text::getText).toList().toString());
                    }
                    // When the error has been read or the deadline has passed, every child shell
                    // is closed, so a dialog left open cannot block the wait. Otherwise the check
                    // runs again every 200 ms while the project window exists.
                    if (dialog != null || System.currentTimeMillis() > end) {
                        Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
                    } else if (!shell.isDisposed()) {
                        display.timerExec(200, this);
                    }
                }
            });
            // Fetch is started from the menu only after the dialog handler and the error watcher
            // are in place.
            MercurialTest.menuItem(shell.getMenuBar(), "Remote", "Fetch").notifyListeners(SWT.Selection, new Event());
            MainWindowTest.dispatchUntil(display, () -> error.get() != null || PullPushTest.branchRows(shell).contains("master <1 origin"), end);
            // The rows are read before the window is disposed, and the window is disposed before
            // the assertions, so a failing assertion does not leave it open.
            final List<String> rows = PullPushTest.branchRows(shell);
            shell.dispose();
            assertNull(error.get(), "the fetch failed");
            assertTrue(rows.contains("master <1 origin"), rows.toString());
        });
        assertTrue(asked.get(), "the login is asked for");
        // The labels must appear in this order and each must sit left of its field, as the loop
        // above recorded them.
        assertEquals(List.of("Username:", "Private key:", "Password/Passphrase:"), placed);
        assertEquals(source.git("rev-parse", "HEAD"), repo.git("rev-parse", "origin/master"));
    }

    /** Runs the step as a new user (user.home in the test's folder), the server's host key known to the built-in client. */
    private void asNewUserOfKnownHost(Executable step) throws Throwable {
        // Lets the server run the git commands a clone or fetch sends as processes on this
        // machine, so they reach the source repository.
        server.setCommandFactory(new ProcessShellCommandFactory());
        // This path is taken before user.home is changed, and its earlier content is saved so the
        // finally block can put it back or delete the file.
        final Path knownHosts = Settings.USER_HOME.resolve(".ssh").resolve("known_hosts");
        final String before = Files.exists(knownHosts) ? Files.readString(knownHosts) : null;
        final String userHome = System.getProperty("user.home");
        // createDirectory fails if home already exists, so this runs at most once in each test's
        // folder.
        System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
        try {
            Files.createDirectories(knownHosts.getParent());
            writeKnownHost(knownHosts, hostKey);
            step.execute();
        } finally {
            System.setProperty("user.home", userHome);
            if (before != null) {
                Files.writeString(knownHosts, before);
            } else {
                Files.deleteIfExists(knownHosts);
            }
        }
    }

    @Test
    void changedHostKeyIsRefused() throws Exception {
        final Path knownHosts = dir.resolve("known_hosts");
        // A new key of the same algorithm, so the stored entry names the right key type but does
        // not match.
        final KeyPairGenerator generator = KeyPairGenerator.getInstance(hostKey.getAlgorithm());
        writeKnownHost(knownHosts, generator.generateKeyPair().getPublic());
        final String before = Files.readString(knownHosts);
        assertThrows(TransportException.class, () -> connect(knownHosts));
        // The refusal leaves the stored entry untouched instead of replacing it with the server's
        // key.
        assertEquals(before, Files.readString(knownHosts));
    }

    @Test
    void aLoginOfTheSessionIsNotAskedForAgain() throws Exception {
        final Path knownHosts = dir.resolve("known_hosts");
        writeKnownHost(knownHosts, hostKey);
        // as a login entered in this session leaves it: its password not yet written to the file
        final SshCredential entered = new SshCredential(credentials.getPasswordStore(), "tester", "localhost", null);
        entered.getPassword().setValue("secret");
        entered.setAccepted(true);
        credentials.addSshCredential(entered);
        // Two connections in a row, so the second shows the login is still found after the first
        // one used it.
        for (int login = 0; login < 2; login++) {
            // without a window, a question for the login would end the connection
            final SSHClient client = connect(knownHosts);
            assertTrue(client.isAuthenticated());
            client.disconnect();
        }
    }

    @Test
    void cancelInTheLoginDialogClosesItAndEndsTheConnection() throws Exception {
        final Display display = MainWindowTest.display();
        // The parent that the provider's window supplier returns for the SSH Login dialog.
        final Shell window = new Shell(display);
        // a user with no stored login: the window is asked for one
        final SshClientProvider provider = new DefaultSshClientFactory(null).create(credentials, null, () -> window);
        final AtomicReference<Throwable> ended = new AtomicReference<>();
        // connectSshj blocks until the login is answered, and the dialog needs the display thread,
        // so the connection runs on its own thread and reports back through ended.
        final Thread connect = new Thread(() -> {
            try {
                // The user "other" has no stored login, so the dialog is shown.
                provider.connectSshj("other", "localhost", server.getPort(), new SshSettings(new RootSettings()), dir.resolve("known_hosts"));
            } catch (Throwable e) {
                ended.set(e);
            }
        });
        final AtomicBoolean leftOpen = new AtomicBoolean();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                final Shell login = Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("SSH Login")).findFirst().orElse(null);
                if (login == null) {
                    display.timerExec(100, this);
                    return;
                }
                PreferencesTest.find(login, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
                // Records whether Cancel left the dialog open, then disposes it anyway so the test
                // cannot hang on it.
                leftOpen.set(!login.isDisposed());
                login.dispose();
            }
        });
        connect.start();
        // The wait ends as soon as the connection thread reports anything, or after 30 seconds.
        MainWindowTest.dispatchUntil(display, () -> ended.get() != null, System.currentTimeMillis() + 30_000);
        window.dispose();

        assertFalse(leftOpen.get(), "Cancel closes the dialog");
        assertTrue(ended.get() instanceof IOException, String.valueOf(ended.get()));
        assertEquals("Authentication aborted", ended.get().getMessage());
        // Cancelling must not leave a half-made credential behind.
        assertNull(credentials.findSshCredential("other", "localhost"), "nothing is stored");
    }

    @Test
    void aPasswordEnteredWithStoreUntickedIsNotKept() throws Exception {
        final Path knownHosts = dir.resolve("known_hosts");
        writeKnownHost(knownHosts, hostKey);
        // a new user's settings: no login stored yet
        final Path home = Files.createDirectories(dir.resolve("home"));
        final PasswordStore passwords = PasswordStore.createEmpty(home.resolve("passwords"));
        final CredentialSettings store = CredentialSettings.create(home, null, passwords, new HashSet<>());
        final Display display = MainWindowTest.display();
        final Shell window = new Shell(display);
        final SshClientProvider provider = new DefaultSshClientFactory(null).create(store, null, () -> window);
        final AtomicReference<Object> ended = new AtomicReference<>();
        final Thread connect = new Thread(() -> {
            try {
                // Stores either the client or the error, so the wait below ends in both cases.
                ended.set(provider.connectSshj("tester", "localhost", server.getPort(), new SshSettings(new RootSettings()), knownHosts));
            } catch (Throwable e) {
                ended.set(e);
            }
        });
        final long end = System.currentTimeMillis() + 30_000;
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                final Shell login = Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("SSH Login")).findFirst().orElse(null);
                if (login == null) {
                    // Stops polling after the deadline, so a dialog that never appears ends the
                    // wait through dispatchUntil's deadline instead of an endless timer.
                    if (System.currentTimeMillis() < end) {
                        display.timerExec(100, this);
                    }
                    return;
                }
                // the password typed, "Store password/passphrase" left unticked
                passwordText(login).setText("secret");
                PreferencesTest.find(login, Button.class, "Login").notifyListeners(SWT.Selection, new Event());
            }
        });
        connect.start();
        MainWindowTest.dispatchUntil(display, () -> ended.get() != null, end);
        window.dispose();
        // The typed password works for this session even though it is not stored.
        assertTrue(ended.get() instanceof SSHClient && ((SSHClient) ended.get()).isAuthenticated(), String.valueOf(ended.get()));
        ((SSHClient) ended.get()).disconnect();

        // Exit, as ApplicationSettings.save writes the credentials and passwords
        passwords.flush();
        store.flushPassphrases();
        store.sync(true);
        passwords.save();
        // Passes if no password file was written or the file does not contain the typed password.
        assertFalse(Files.exists(home.resolve("passwords")) && Files.readString(home.resolve("passwords")).contains("secret"));
        // a new start: without a window, a question for the login ends the connection
        final CredentialSettings restarted = CredentialSettings.create(home, null, PasswordStore.load(home.resolve("passwords")), new HashSet<>());
        // With no window supplier, a login that has to be asked for ends in "Authentication
        // aborted", which shows the password was not kept.
        final IOException asked = assertThrows(IOException.class, () -> new DefaultSshClientFactory(null).create(restarted, null, null)
                .connectSshj("tester", "localhost", server.getPort(), new SshSettings(new RootSettings()), knownHosts));
        assertEquals("Authentication aborted", asked.getMessage());
    }

    /**
     * A depth-first search that returns the first Text with the PASSWORD style anywhere under the
     * parent, or null if there is none.
     */
    private static Text passwordText(Composite parent) {
        for (Control child : parent.getChildren()) {
            final Text found = child instanceof Text && (child.getStyle() & SWT.PASSWORD) != 0 ? (Text) child
                    : child instanceof Composite ? passwordText((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
