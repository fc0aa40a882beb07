/*
 * Runs the code-based OAuth step against Bitbucket. On opening it sends the browser to the
 * authorize URL built from the client id, the user pastes the code shown there, and pressing OK
 * exchanges that code for tokens on a background runner. The refresh_token from the response is
 * handed to the TokenCallback on the UI thread before the dialog's normal OK handling runs; on
 * failure the error is shown and the code field refocused. While the exchange runs, the wait
 * cursor is shown and both buttons are disabled, and the UI callback restores them in either case.
 */
package norterex;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class GenerateTokenDialog extends AbstractDialog {
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.bitbucket");
	private final String authorizeUrl;
	private final TokenCallback tokenCallback;
	private final SettingsHolder requestFactory;
	private final SecretValue settings;
	private final BackgroundContext runner;
	private final FingerprintStore hostingProviders;
	private final DialogParent context;
	private LabeledTextInput codeField;

	public GenerateTokenDialog(@NotNull TokenCallback tokenCallback, @NotNull SettingsHolder requestFactory, @NotNull SecretValue settings, @NotNull BackgroundContext runner, @NotNull FingerprintStore hostingProviders, @NotNull DialogParent context) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgBitbucketGenerateToken", "Enter the generated code", "Authenticate at Bitbucket and enter the generated token", context);
		// Built from the client id alone and used both for the browser and for the read-only Link
		// field, so the user can open it by hand.
		this.authorizeUrl = "https://bitbucket.org/site/oauth2/authorize?client_id=" + BitbucketClient.CLIENT_ID + "&response_type=code";
		if (tokenCallback == null) {
			reportNull(0);
		}

		if (requestFactory == null) {
			reportNull(1);
		}

		if (settings == null) {
			reportNull(2);
		}

		if (runner == null) {
			reportNull(3);
		}

		if (hostingProviders == null) {
			reportNull(4);
		}

		if (context == null) {
			reportNull(5);
		}

		this.tokenCallback = tokenCallback;
		this.requestFactory = requestFactory;
		this.settings = settings;
		this.runner = runner;
		this.hostingProviders = hostingProviders;
		this.context = context;
		this.setOkButtonText("Request Access Token");
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		Browser.open(this.authorizeUrl);
	}

	@Override
	protected void okPressed() {
		// The code is read here on the UI thread, because SWT widgets must not be touched from the
		// runner's thread.
		String code = this.codeField.getText();
		final Shell shell = this.getShell();
		shell.setCursor(ResourceManager.getCursor(SWT.CURSOR_WAIT));
		this.getOkButton().setEnabled(false);
		this.getCancelButton().setEnabled(false);
		this.runner.execute(() -> {
			// One-element arrays let the background lambda record a token or an error for the UI
			// callback below; at most one of them gets set.
			String[] token = new String[1];
			final String[] errorMessage = new String[1];

			try {
				URL url = new URL("https://bitbucket.org/site/oauth2/access_token");
				// The code is appended to the form body exactly as typed.
				String content = "grant_type=authorization_code&code=" + code;
				Map authenticationResponse = BitbucketClient.post(url, content, false, this.hostingProviders, this.requestFactory, new SecretPrompt(this.settings, this.context), this.context);
				Object aToken = authenticationResponse.get("refresh_token");
				// A missing or non-string refresh_token becomes an IOException so it takes the
				// same error path; a missing one gives a message ending in 'null'.
				if (!(aToken instanceof String)) {
					throw new IOException("Invalid refresh_token type: '" + (aToken != null ? aToken.getClass() : "null") + "'");
				}

				token[0] = (String) aToken;
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				errorMessage[0] = e.getMessage();
			}

			// Control returns to the UI thread before any widget is touched.
			ResourceManager.asyncExec(() -> {
				shell.setCursor(null);
				this.getOkButton().setEnabled(true);
				this.getCancelButton().setEnabled(true);
				if (token[0] != null) {
					this.tokenCallback.onToken(token[0]);
					// The callback receives the token before the dialog's own OK handling runs.
					super.okPressed();
				} else if (errorMessage[0] != null) {
					this.showMessage(errorMessage[0], true);
					this.codeField.setFocus();
				}

			}, shell);
		});
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			reportNull(6);
		}

		Composite panel = Widgets.createComposite(parent);
		this.codeField = new LabeledTextInput("Code", false, panel);
		this.codeField.addListener(this.inputListener);
		LabeledTextInput linkField = new LabeledTextInput("Link", false, panel);
		linkField.addListener(this.inputListener);
		linkField.setEditable(false);
		linkField.setText(this.authorizeUrl);
		GridBuilder gb = GridBuilder.create(panel);
		gb.addFixedColumn();
		gb.addFillColumn();
		gb.addFixedRow();
		gb.add(this.codeField, gb.getRow(), 0);
		gb.nextRow();
		// The hint's wrap width is 400 multiplied by the panel's scale factor.
		gb.add(FieldFactory.createWrappingLabel("Your browser should have opened automatically, let you authenticate with your preferred account at Bitbucket and grant access to " + RepositoryLabels.getProductName() + ". If this didn't happen, manually open following link:", ResourceManager.getTheme().getHintColor(), 400 * Composites.getScaleFactor(panel), panel), gb.getRow(), 0, 1, 3);
		gb.nextRow();
		gb.add(linkField, gb.getRow(), 0);
		if (panel == null) {
			reportNull(7);
		}

		return panel;
	}

	/**
	 * Index 7 stands for a null return from createContent and throws IllegalStateException; other
	 * indexes name a parameter position, with 0 and 6 both naming the first.
	 */
	private static void reportNull(int i) {
		boolean returnValue = i == 7;
		String result = returnValue ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null";
		Object[] params = new Object[returnValue ? 0 : 1];
		switch (i) {
			case 1:
				params[0] = "1";
				break;
			case 2:
				params[0] = "2";
				break;
			case 3:
				params[0] = "3";
				break;
			case 4:
				params[0] = "4";
				break;
			case 5:
				params[0] = "5";
				break;
			case 7:
				break;
			default:
				params[0] = "0";
		}

		String format = String.format(result, params);
		throw returnValue ? new IllegalStateException(format) : new IllegalArgumentException(format);
	}
}
