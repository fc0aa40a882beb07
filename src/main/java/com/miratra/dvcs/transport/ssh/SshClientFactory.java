/*
 * Opens authenticated SSH connections through three client libraries, SSHJ, JSch and Trilead, and
 * tracks them so that close can shut them all down. Each connect method follows the same path:
 * look up a stored credential, unlock its secret with the master password and decide whether the
 * user must be asked. It then loops, building a fresh client for each attempt, until
 * authentication succeeds or the prompt is cancelled. Host keys are checked against an OpenSSH
 * known-hosts file, and unknown or changed keys are shown to the user and saved on confirmation.
 * The closed flag and the three connection lists are shared with close under the instance lock, so
 * a connection that completes after close is discarded instead of registered.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.io.PathUtils;
import com.miratra.q.io.PathFormat;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionInfo;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts.HostEntry;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts.KnownHostEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.Settings;
import norterex.Assertions;
import norterex.WrappedException;
import norterex.FileNameStrings;
import norterex.ResourceManager;
import norterex.SecretValue;
import norterex.ConnectionFactory;
import norterex.ClientCertificate;
import norterex.SshSettings;
import norterex.DialogParent;
import norterex.Dialogs;
import norterex.MessageDialogs;
import norterex.NodeListener;
import norterex.Icon;
import com.miratra.hgapp.file.state.transport.SshCredentialProvider;

/**
 * Instances are single-use: once close sets closed, every later successful connection is
 * disconnected and fails with an IOException instead of being registered.
 */
final class SshClientFactory implements SshClientProvider {
	public static final JdkLogger log;
  private static final IntProperty readTimeoutSetting;
	private static final IntProperty connectTimeoutSetting;
  /**
   * Static, so it is shared by every factory: it is true while a known-hosts read error dialog is
   * open, which keeps a second one from appearing, and the dialog's result resets it.
   */
  private static boolean warningShown;
	/**
	 * Live JSch sessions, SSHJ clients and Trilead connections; each is added only after
	 * authentication succeeds, and close removes and closes it.
	 */
	private final Collection sessions;
	private final Collection sshClients;
  private final Collection connections;
	/**
	 * Source of stored credentials, key passphrases and the password store for new credentials;
	 * credentials that authenticate are written back to it.
	 */
	final SshCredentialProvider credentialStore;
	/**
	 * Built from the parent window and passed to SecretValue.unlock, so a stored password or
	 * passphrase can be unlocked before use.
	 */
	final ClientCertificate masterPasswordCache;
	private final NodeListener context;
	@Nullable
	final DialogParent parentWindow;
	/**
	 * Set by close and read by the connect methods inside synchronized blocks; it is never
	 * cleared.
	 */
	private boolean closed;
	/**
	 * Set when the credential prompt returns null, because the dialog gave no result or there is
	 * no parent window; callers read it through isAuthAborted.
	 */
	private boolean authAborted;

	/**
	 * The only way to get an instance, since the constructor is private.
	 */
	public static SshClientProvider create(
		final SshCredentialProvider credentialStore,
		final NodeListener context,
		@Nullable final DialogParent parent) {
		return new SshClientFactory(credentialStore, context, parent);
	}

	private SshClientFactory(@NotNull final SshCredentialProvider credentialStore, @NotNull final NodeListener context, @Nullable final DialogParent parentWindow) {
		this.sessions = new LinkedList();
		this.sshClients = new LinkedList<>();
		this.connections = new LinkedList<>();
		this.credentialStore = credentialStore;
		this.context = context;
		this.parentWindow = parentWindow;
		this.masterPasswordCache = ConnectionFactory.create(parentWindow);
	}

	@Override
	@SneakyThrows
	public SSHClient connectSshj(
		@NotNull final String user,
		@NotNull final String host,
		final int port,
		@NotNull final SshSettings settings,
		@NotNull final Path knownHosts) {
		ResourceManager.checkThread();

		log.info("Connecting as '" + user + "' to " + host + ":" + port);

		boolean needsPassword = false;
		SshCredential creds = this.credentialStore.findSshCredential(user, host);
		// A persistent stored credential skips the prompt only if it was accepted before and its
		// secret, once unlocked, is set; every other case starts by asking the user.
		if (creds != null && creds.isPersistent()) {
			if (!creds.isAccepted()) {
				log.info("Credentials for " + host + " are not accepted");
				needsPassword = true;
			} else {
				Path privateKey;
				SecretValue passphrase;
				String label;
				if ((privateKey = creds.getKeyFile()) != null) {
					passphrase = this.credentialStore.getKeyPassword(privateKey);
					label = "Passphrase for private key";
				} else {
					passphrase = creds.getPassword();
					label = "Password";
				}

				// Cancelling the master password aborts the whole connect with an IOException
				// instead of falling back to a prompt.
				if (!passphrase.unlock(this.masterPasswordCache)) {
					log.warn("master password cancelled, aborting");
					throw new IOException("Master password request cancelled.");
				}

				// A secret for which isEmptyValue is true counts as set just like one with a
				// value, so it is tried without asking.
				needsPassword = passphrase.hasValue() || passphrase.isEmptyValue() ? false : true;
				if (needsPassword) {
					log.info(label + " for " + host + " not set.");
				}
			}
		} else {
			log.info("No credentials found for " + host);
			needsPassword = true;
			// With nothing usable stored, a new credential is built around the first private key
			// found, which may be null, leaving a password-only credential.
			Path privateKey = findPrivateKey(user, host, settings);
			creds = new SshCredential(this.credentialStore.getPasswordStore(), user, host, privateKey);
		}

		// stored credentials get two attempts before the user is asked
		int triesLeft = needsPassword ? 0 : 2;
		String error = null;

		// Trace: with stored secrets triesLeft starts at 2, so passes one and two use them and
		// pass three prompts; after each prompt triesLeft is set to 1, so every entered credential
		// is also tried twice before the next prompt.
		while (true) {
			if (triesLeft > 0) {
				--triesLeft;
			} else {
				// error is null on a first prompt; otherwise it holds the message of the last
				// failed authentication.
				creds = promptCredentials(creds, error);
				if (creds == null) {
					this.authAborted = true;
					throw new IOException("Authentication aborted");
				}

				triesLeft = 1;
			}

			log.info("Connecting to " + host + ":" + port);
			// A new client is built for each attempt, because a client that fails to authenticate
			// is disconnected by the finally block below.
			DefaultConfig config = new DefaultConfig();
			SSHClient sshClient = new SSHClient(config);
			// The verifier re-reads the known-hosts file on each host key check.
			sshClient.addHostKeyVerifier(createSshjVerifier(knownHosts));
			// The settings are in seconds; the defaults of 10 and 3600 give 10,000 ms to connect
			// and 3,600,000 ms for reads.
			sshClient.setConnectTimeout(connectTimeoutSetting.getInt() * 1000);
			sshClient.setTimeout(readTimeoutSetting.getInt() * 1000);
			// Connection or host key failures here propagate straight to the caller; only the
			// authentication errors caught below lead to another pass.
			sshClient.connect(host, port);

			boolean success = false;

			try {
				try {
					toAuthParams(creds).authenticate(user, sshClient);
				} catch (IOException e) {
					log.warn("could not authenticate, trying again", e);

					// Logged only for diagnosis; the server's allowed methods do not change which
					// credential is tried next.
					for (final String allowedMethod : sshClient.getUserAuth().getAllowedMethods()) {
						log.debug("allowedMethod = " + allowedMethod);
					}

					error = e.getMessage();
					continue;
				} catch (IllegalStateException e) {
					log.warn("could not authenticate, trying again", e);
					error = e.getMessage();
					continue;
				}

				// Storing the credential as accepted lets a later connect for this user and host
				// find it as accepted and use it without prompting, provided its secret is set.
				creds.setAccepted(true);
				this.credentialStore.addSshCredential(creds);
				// Checked under the same lock that close holds, so a client is either registered
				// before close runs and disconnected by it, or rejected here and disconnected by
				// the finally block.
				synchronized (this) {
					if (this.closed) {
						log.warn("aborting connection because of close-request");
						throw new IOException();
					}

					this.sshClients.add(sshClient);
					success = true;
				}
			} finally {
				if (!success) {
					sshClient.disconnect();
				}
			}

			return sshClient;
		}
	}

	/**
	 * Uses the same credential decision and retry count as connectSshj; the JSch-specific
	 * differences are noted below.
	 */
	@Override
	@NotNull
	@SneakyThrows
	public Session connectJsch(
		@NotNull final String user,
		@NotNull final String host,
		final int port,
		@NotNull final SshSettings settings,
		@NotNull final Path knownHosts) {
		ResourceManager.checkThread();

		log.info("Connecting as '" + user + "' to " + host + ":" + port);
		boolean needsPassword = false;
		SshCredential creds = this.credentialStore.findSshCredential(user, host);
		if (creds != null && creds.isPersistent()) {
			if (!creds.isAccepted()) {
				log.info("Credentials for " + host + " are not accepted");
				needsPassword = true;
			} else {
				Path privateKey;
				SecretValue passphrase;
				String label;
				if ((privateKey = creds.getKeyFile()) != null) {
					passphrase = this.credentialStore.getKeyPassword(privateKey);
					label = "Passphrase for private key";
				} else {
					passphrase = creds.getPassword();
					label = "Password";
				}

				if (!passphrase.unlock(this.masterPasswordCache)) {
					log.warn("master password cancelled, aborting");
					throw new IOException("Master password request cancelled.");
				}

				needsPassword = passphrase.hasValue() || passphrase.isEmptyValue() ? false : true;
				if (needsPassword) {
					log.info(label + " for " + host + " not set.");
				}
			}
		} else {
			log.info("No credentials found for " + host);
			needsPassword = true;
			Path privateKey = findPrivateKey(user, host, settings);
			creds = new SshCredential(this.credentialStore.getPasswordStore(), user, host, privateKey);
		}

		int triesLeft = needsPassword ? 0 : 2;
		String error = null;

		while (true) {
			log.info("Connecting to " + host + ":" + port);
			JSch sshClient = new JSch();
			try {
				// A known-hosts file that cannot be read is only reported; the connection still
				// proceeds.
				sshClient.setKnownHosts(PathUtils.toPathString(knownHosts));
			} catch (JSchException e) {
				this.reportReadFailure(knownHosts, e);
			}

			Session session;
			try {
				session = sshClient.getSession(user, host, port);
				// Only the read timeout setting is applied here, converted from seconds to
				// milliseconds.
				session.setTimeout(readTimeoutSetting.getInt() * 1000);
			} catch (JSchException e) {
				// Session creation errors are not retried; they leave the method wrapped in
				// WrappedException.
				throw new WrappedException(e);
			}

			// JSch consults the UserInfo set on a session when it has questions for the user, such
			// as about host keys.
			UserInfo checkerUI = createHostCheckerUI();
			session.setUserInfo(checkerUI);
			boolean success = false;

			try {
				// Unlike connectSshj, the prompt happens inside the try, so cancelling still
				// disconnects the prepared session through finally.
				if (triesLeft > 0) {
					--triesLeft;
				} else {
					creds = promptCredentials(creds, error);
					if (creds == null) {
						this.authAborted = true;
						throw new IOException("Authentication aborted");
					}

					triesLeft = 1;
				}

				try {
					toAuthParams(creds).authenticate(user, sshClient, session);
				} catch (JSchException e) {
					log.warn("could not authenticate, trying again", e);
					error = e.getMessage();
					// Adds a hint to JSch's invalid privatekey message, so the next prompt shows
					// the PEM requirement.
					if (error.contains("invalid privatekey")) {
						error = "Your private key is invalid. Please be sure it's in PEM-format (not OpenSSH format). Details: " + error;
					}
					continue;
				}

				creds.setAccepted(true);
				this.credentialStore.addSshCredential(creds);
				synchronized (this) {
					if (this.closed) {
						log.warn("aborting connection because of close-request");
						throw new IOException();
					}

					this.sessions.add(session);
					success = true;
				}
			} finally {
				if (!success) {
					session.disconnect();
				}
			}

			return session;
		}
	}

	/**
	 * Takes an in-memory KnownHosts together with its file: the verifier checks the former and, on
	 * confirmation, updates both.
	 */
	@Override
	@NotNull
	@SneakyThrows
	public Connection connectTrilead(
		@NotNull final String user,
		@NotNull final String host,
		final int port,
		@NotNull final SshSettings settings,
		@NotNull final KnownHosts knownHosts,
		@NotNull final Path knownHostsFile) {
		ResourceManager.checkThread();

    log.info("Connecting as '" + user + "' to " + host + ":" + port);

    // One verifier is built up front and reused by every connection attempt in the loop below.
    final ServerHostKeyVerifier verifier = createTrileadVerifier(knownHosts, knownHostsFile);

		boolean needsPassword = false;
		SshCredential creds = this.credentialStore.findSshCredential(user, host);
		if (creds != null && creds.isPersistent()) {
			if (!creds.isAccepted()) {
				log.info("Credentials for " + host + " are not accepted");
				needsPassword = true;
			} else {
				Path privateKey;
				SecretValue passphrase;
				String label;
				if ((privateKey = creds.getKeyFile()) != null) {
					passphrase = this.credentialStore.getKeyPassword(privateKey);
					label = "Passphrase for private key";
				} else {
					passphrase = creds.getPassword();
					label = "Password";
				}

				if (!passphrase.unlock(this.masterPasswordCache)) {
					log.warn("master password cancelled, aborting");
					throw new IOException("Master password request cancelled.");
				}

				needsPassword = passphrase.hasValue() || passphrase.isEmptyValue() ? false : true;
				if (needsPassword) {
					log.info(label + " for " + host + " not set.");
				}
			}
		} else {
			log.info("No credentials found for " + host);
			needsPassword = true;
			Path privateKey = findPrivateKey(user, host, settings);
			creds = new SshCredential(this.credentialStore.getPasswordStore(), user, host, privateKey);
		}

		int triesLeft = needsPassword ? 0 : 2;
		String error = null;

    while (true) {
      log.info("Connecting to " + host + ":" + port);
      // A new Connection is made for each attempt; configureConnection connects it and runs the
      // host key check before any authentication.
      Connection connection = new Connection(host, port);
      this.configureConnection(settings, connection, verifier);
      boolean success = false;
      // The server's remaining methods for this user decide both whether to go on and which flag
      // is passed to the authenticator.
      Set<String> methods = new HashSet<>(Arrays.asList(connection.getRemainingAuthMethods(user)));
      log.info("Authentication methods: ");
      for (String method : methods) {
        log.info(" " + method);
      }
      try {
        // If the server offers none of the three supported methods, the attempt fails at once,
        // with an error dialog only when a parent window exists.
        if (!methods.contains("publickey") && !methods.contains("keyboard-interactive") && !methods.contains("password")) {
          if (this.parentWindow != null) {
            Dialogs.showError("sgSshClientNoSupportedAuthenticationMethods", "SSH Client", "Could not authenticate to " + host + ".", "The SSH server does not support public-key or password authentication.", false, this.parentWindow);
          }
          throw new IOException("No supported authentication method found.");
        }
        if (triesLeft > 0) {
          --triesLeft;
        } else {
          creds = promptCredentials(creds, error);
          if (creds == null) {
            this.authAborted = true;
            throw new IOException("Authentication aborted");
          }

          triesLeft = 1;
        }

        try {
          // The flag is true only when keyboard-interactive is offered without password:
          // {publickey, keyboard-interactive} gives true, {password, keyboard-interactive} gives
          // false.
          toAuthParams(creds).authenticate(user, connection, methods.contains("keyboard-interactive") && !methods.contains("password"));
        } catch (IOException e) {
          log.warn("could not authenticate, trying again", e);
          error = e.getMessage();
          continue;
        }

        creds.setAccepted(true);
        this.credentialStore.addSshCredential(creds);

        synchronized (this) {
          if (this.closed) {
            log.warn("aborting connection because of close-request");
            throw new IOException();
          }

          this.connections.add(connection);
          success = true;
        }
      } finally {
        // This covers authentication failures that continue, the unsupported-method error, a
        // cancelled prompt and the close check.
        if (!success) {
          connection.close();
        }
      }

      return connection;
    }
	}

	/**
	 * Disconnects and forgets every registered client from all three libraries and marks the
	 * factory closed; holding the lock keeps the connect methods from registering one part-way
	 * through.
	 */
	@Override
	public synchronized void close() {
		log.info("close-request");
		this.closed = true;

		Session session;
		// The loop's update step disconnects each session after it has been removed from the list.
		for (final Iterator sessions = this.sessions.iterator(); sessions.hasNext(); session.disconnect()) {
			session = (Session) sessions.next();
			sessions.remove();
		}

		SSHClient sshClient;
		for (final Iterator i = this.sshClients.iterator(); i.hasNext(); ) {
			sshClient = (SSHClient) i.next();
			i.remove();
			// SSHJ's disconnect can throw IOException; it is logged so the remaining clients are
			// still closed.
			try {
        sshClient.disconnect();
      } catch (final IOException e) {
        log.error("Error closing SSH client", e);
      }
		}

    Connection connection;
    for (final Iterator i = this.connections.iterator(); i.hasNext(); connection.close()) {
      connection = (Connection) i.next();
      i.remove();
    }
	}

	@Override
	public boolean isAuthAborted() {
		return this.authAborted;
	}

	static {
		log = LoggerFactory.getLogger("norterex.ssh.client.ui");
    // Both timeouts are in seconds and are read again at each connection attempt, so a changed
    // value applies to the next attempt without a restart.
    readTimeoutSetting = new @QPropDescI(key = "ssh.readTimeout", def = 3600, needsRestart = false, desc = "The read timeout in s for the built-in SSH client.") ReadTimeoutProperty();
		connectTimeoutSetting = new @QPropDescI(key = "ssh.connectTimeout", def = 10, needsRestart = false, desc = "The connect timeout in s for the built-in SSHJ-SSH client.") ConnectTimeoutProperty();
	}

	/**
	 * Logs the failure with its stack trace, then tells the user by a dialog or, without a parent
	 * window, by a reminder carrying the summary as its text and the details as its message.
	 */
	private void reportReadFailure(final Path knownHosts, final Exception exception) {
		log.error("could not read " + PathUtils.toPathString(knownHosts), exception);
		final String summary = "Could not read " + PathUtils.getFileName(knownHosts) + ".";
		final String details = "The file " + FileNameStrings.formatPath(knownHosts) + " could not be read. Cause: " + exception.getMessage();
		if (this.parentWindow != null) {
      // The dialog goes through asyncExec, so this method returns at once; it is also called from
      // inside the SSHJ host key check.
      ResourceManager.asyncExec(() -> {
        // only one such dialog at a time
        if (!warningShown) {
					warningShown = true;
					MessageDialogs.showError("sgSshClientSshServerVerificationFailed", "SSH Server Verification", summary, details, false, parentWindow).onResult(result -> warningShown = false);
				}
			});
		} else {
			new KnownHostsReadFailureAction(this, "known-hosts-failed-to-read", null, summary, Icon.ERROR, null, true, context, details).show();
		}

	}

	/**
	 * Builds the SSHJ host key check against an OpenSSH known-hosts file: it accepts a matching
	 * entry, otherwise asks the user and records the key on confirmation.
	 */
	@NotNull
	private HostKeyVerifier createSshjVerifier(final Path knownHostsFile) {
		final HostKeyVerifier verifier = toHostKeyVerifier((hostname, port, publicKey) -> {
      final KeyType keyType = KeyType.fromKey(publicKey);
      if (keyType == null) {
        return false;
      }
      // Entries for non-default ports use the bracketed form: port 2222 gives [host]:2222 while
      // port 22 gives just host.
      final String hostEntryString = (port != 22 ? "[" + hostname + "]:" + port : hostname);
      OpenSSHKnownHosts knownHosts;
      try {
        // The file is parsed anew on every check, so entries written by an earlier confirmation
        // are seen.
        knownHosts = new OpenSSHKnownHosts(knownHostsFile.toFile());
      } catch (final IOException e) {
        reportReadFailure(knownHostsFile, e);
        // An unreadable file rejects the key without offering the prompt.
        return false;
      }

      KnownHostEntry existingEntry = null;
      boolean shouldPrompt = false;
      try {
        // Only the first entry that applies to this key type and host decides: a matching key is
        // accepted, while a different key marks the key as changed and stops the search.
        for (final KnownHostEntry checkedEntry : knownHosts.entries()) {
          if (checkedEntry.appliesTo(keyType, hostEntryString)) {
            existingEntry = checkedEntry;
            if (checkedEntry.verify(publicKey)) {
              return true;
            }
            shouldPrompt = true;
            break;
          }
        }
      } catch (final IOException e2) {
        // An error while checking entries is only logged, and the method goes on to the user
        // prompt.
        SshClientFactory.log.error("failed to verify host key for " + hostname);
      }

      // Without a parent window nothing can be confirmed, so unknown or changed keys are rejected.
      if (this.parentWindow == null) {
        return false;
      }

      final String keyAlgo = publicKey.getAlgorithm();
      final String fp = SecurityUtils.getFingerprint(publicKey);
      // The last argument is true for an unknown host and false when a stored key differs.
      final SshjHostKeyDialog prompt = new SshjHostKeyDialog(this, hostname, port, keyAlgo, fp, !shouldPrompt);
      if (!prompt.confirm()) {
        return false;
      }

      try {
        // The parent directory is created first, so that write can produce a new known-hosts file.
        PathUtils.createDirectories(knownHostsFile.getParent());
        final HostEntry newEntry = new HostEntry(null, hostEntryString, keyType, publicKey);
        final List entries = knownHosts.entries();

        // a changed key replaces the existing entry
        if (existingEntry != null) {
          final int index = entries.indexOf(existingEntry);
          // The existing entry came from this same list, so its index must be found.
          Assertions.check(index >= 0);
          entries.set(index, newEntry);
        } else {
          entries.add(newEntry);
        }

        // write saves the whole list, including the replaced or appended entry, back to the file
        // it was read from.
        knownHosts.write();
        return true;
      } catch (IOException e) {
        SshClientFactory.log.error("Failed to add new host key entry for " + hostname + " to " + knownHostsFile, e);
        // A failed save only shows a warning; the key is still accepted for this connection.
        Dialogs.showWarning("sgSshClientWritingKnownHostsFailed", "SSH", "Failed to write " + PathFormat.toDisplayString(knownHostsFile) + ".", "Details: " + e.getLocalizedMessage(), false, this.parentWindow);
        return true;
      }
    });

		return verifier;
	}

	/**
	 * The served SSHJ's verifier also lists the algorithms known for a host; none are listed, so
	 * the server offers its preferred key type.
	 */
	@NotNull
	private static HostKeyVerifier toHostKeyVerifier(@NotNull final KeyCheck check) {
		return new HostKeyVerifier() {
			@Override
			public boolean verify(final String hostname, final int port, final java.security.PublicKey publicKey) {
				return check.verify(hostname, port, publicKey);
			}

			@Override
			public List<String> findExistingAlgorithms(final String hostname, final int port) {
				return java.util.Collections.emptyList();
			}
		};
	}

	/** Checks the host key a server sent. */
	private interface KeyCheck {
		boolean verify(String hostname, int port, java.security.PublicKey publicKey);
	}

  private UserInfo createHostCheckerUI() {
    return new JschHostCheckerUI(this);
  }

  /**
   * Picks the first key found in this order: the stored credential's key file, the key in
   * settings, then ~/.ssh/id_rsa, then ~/.ssh/id_dsa; it returns null when none applies.
   */
  @Nullable
  private Path findPrivateKey(final String user, final String host, final SshSettings settings) {
    // The store is queried again, so even a non-persistent stored credential's key file takes
    // precedence over the settings.
    final SshCredential creds = this.credentialStore.findSshCredential(user, host);
    Path privateKey = creds != null ? creds.getKeyFile() : null;
    if (privateKey == null) {
      privateKey = settings.getPrivateKey();
    }

    if (privateKey == null) {
      final Path rsaKey = PathUtils.resolve(Settings.USER_HOME, ".ssh/id_rsa");
      // Only a regular file counts, so a missing path or a directory with these names is skipped.
      if (Files.isRegularFile(rsaKey)) {
        privateKey = rsaKey;
      } else {
        final Path dsaKey = PathUtils.resolve(Settings.USER_HOME, ".ssh/id_dsa");
        if (Files.isRegularFile(dsaKey)) {
          privateKey = dsaKey;
        }
      }
    }

    return privateKey;
  }

  /**
   * Returns null, which the callers treat as an abort, when there is no parent window or the
   * dialog gives no result; otherwise it returns the credentials from the dialog.
   */
  @Nullable
  private SshCredential promptCredentials(@NotNull SshCredential creds, @Nullable String error) {
    if (this.parentWindow == null) {
      return null;
    }

    final CredentialsDialogResult result = (CredentialsDialogResult) new CredentialsDialog(this, creds, error).show();
    return result == null ? null : result.getCredentials();
  }

  /**
   * A key file takes precedence: its passphrase is read from the store by key path and no password
   * is passed; without a key, only the credential's password is used.
   */
  @NotNull
  private SshAuthenticator toAuthParams(SshCredential creds) {
		Path keyFile;
		if ((keyFile = creds.getKeyFile()) != null) {
			final String passphrase = this.credentialStore.getKeyPassword(keyFile).getValue();
			return new SshAuthenticator(keyFile, passphrase, null);
		} else {
			final String pass = creds.getPassword().getValue();
			return new SshAuthenticator(null, null, pass);
		}
	}

	/**
	 * Follows Trilead's KnownHosts results: 0 is a known matching key and is accepted, 1 is a new
	 * host and 2 is a changed key; both of the latter go to the user when a parent window exists.
	 */
	private ServerHostKeyVerifier createTrileadVerifier(final KnownHosts knownHosts, final Path knownHostsFile) {
		return (hostname, port, publicKey, publicKey2) -> {
      final int result = knownHosts.verifyHostkey(hostname, publicKey, publicKey2);
      boolean prompt;
      switch (result) {
        case 0:
          return true;
        case 1:
          // prompt is true for a new host and false for a changed one, the same sense as the flag
          // given to the SSHJ dialog.
          prompt = true;
          break;
        case 2:
          prompt = false;
          break;
        default:
          throw new IllegalStateException("Unknown verification result: " + result);
      }

      if (this.parentWindow == null) {
        return false;
      }

      final String fp = KnownHosts.createHexFingerprint(publicKey, publicKey2);
      final TrileadHostKeyDialog prompt2 = new TrileadHostKeyDialog(this, hostname, port, publicKey, fp, prompt);
      if (prompt2.confirm()) {
        // The host name is lowercased and stored hashed, so the entry does not list the host name
        // in clear.
        final String hostEntryString = KnownHosts.createHashedHostname(hostname.toLowerCase());
        // Adding the key to the in-memory database first means later checks through this
        // KnownHosts accept it even if the file write below fails.
        knownHosts.addHostkey(new String[] { hostEntryString }, publicKey, publicKey2);
        try {
          final Path parentDir = knownHostsFile.getParent();
          if (!Files.exists(parentDir) && !PathUtils.mkdirs(parentDir)) {
            throw new IOException("Could not create directory " + PathUtils.toPathString(parentDir));
          }
          KnownHosts.addHostkeyToFile(knownHostsFile.toFile(), new String[] { hostEntryString }, publicKey, publicKey2);
        } catch (final IOException e) {
          // A write failure is only logged; the key stays accepted.
          SshClientFactory.log.error("error writing known hosts file", e);
        }
        return true;
      }
      // Declining logs the rejected key with its fingerprint and refuses the connection.
      SshClientFactory.log.error("invalid host key (" + publicKey + ") " + fp);
      return false;
    };
	}

  /**
   * Applies the preferred host key algorithms, connects with the given verifier and logs the
   * negotiated algorithms.
   */
  private void configureConnection(final SshSettings settings, final Connection connection, final ServerHostKeyVerifier verifier) throws IOException {
		final List hostKeyAlgorithms = settings.getHostKeyAlgorithms();
		try {
			// An invalid algorithm list is logged and does not stop the connection.
			connection.setServerHostKeyAlgorithms((String[]) hostKeyAlgorithms.toArray(new String[0]));
		} catch (final IllegalArgumentException e) {
			log.warn("Requested algorithms are not valid: " + hostKeyAlgorithms + " (" + e.getMessage() + ")");
		}

		try {
			// The two 60000 values are in milliseconds; the read timeout setting is converted from
			// seconds.
			connection.connect(verifier, 60000, readTimeoutSetting.getInt() * 1000, 60000);
		} catch (final IOException exception) {
			// Only an unknown host gets a dialog; every IOException is rethrown and, since
			// connectTrilead calls this method outside its retry handling, it ends the connect.
			if (exception.getCause() instanceof UnknownHostException && this.parentWindow != null) {
				Dialogs.showError("sgSshClientSshServerNotFound", "SSH Client", "The SSH server '" + connection.getHostname() + "' could not be found.", "Check that the computer is connected to the network and your provided the correct server name.", false, this.parentWindow);
			}

			throw exception;
		}

    // The server's version string is decoded as UTF-8 for logging; without one, the log says
    // unknown server.
    final byte[] serverInfo = connection.getVersionInfo().getServerString();
    final ConnectionInfo connInfo = connection.getConnectionInfo();
    final String serverVersion = serverInfo != null ? "server version " + new String(serverInfo, StandardCharsets.UTF_8) : "unknown server";
    log
      .info("connected to " + serverVersion
        + ", keyExchangeAlgorithm=" + connInfo.keyExchangeAlgorithm
        + ", clientToServerCryptoAlgorithm=" + connInfo.clientToServerCryptoAlgorithm
        + ", clientToServerMACAlgorithm=" + connInfo.clientToServerMACAlgorithm
        + ", serverToClientCryptoAlgorithm=" + connInfo.serverToClientCryptoAlgorithm
        + ", serverToClientMACAlgorithm=" + connInfo.serverToClientMACAlgorithm
        + ", serverHostKeyAlgorithm=" + connInfo.serverHostKeyAlgorithm);
	}
}
