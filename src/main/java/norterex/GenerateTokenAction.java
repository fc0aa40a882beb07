/*
 * A menu action labelled Generate Token that keeps the collaborators it is given and, each time it
 * is performed, opens a fresh GenerateTokenDialog with them, so the token the dialog obtains
 * reaches the stored TokenCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction extends ActionBase {
	private final TokenCallback tokenCallback;
	private final SettingsHolder requestFactory;
	private final SecretValue settings;
	private final BackgroundContext runner;
	private final FingerprintStore hostingProviders;
	private final DialogParent context;

	/**
	 * Every argument is required; a null one throws IllegalArgumentException naming its position
	 * before any field is set.
	 */
	public GenerateTokenAction(@NotNull TokenCallback tokenCallback, @NotNull SettingsHolder requestFactory, @NotNull SecretValue settings, @NotNull BackgroundContext runner, @NotNull FingerprintStore hostingProviders, @NotNull DialogParent context) {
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
		this.setText("Generate Token");
	}

	/**
	 * A new dialog is built per call, so nothing from an earlier attempt, such as an entered code,
	 * carries over; with no result handler, the outcome only comes back through the callback.
	 */
	@Override
	protected void perform() {
		(new GenerateTokenDialog(this.tokenCallback, this.requestFactory, this.settings, this.runner, this.hostingProviders, this.context)).open(DialogResultHandler.NONE);
	}

	private static void reportNull(int i) {
		String result = "Argument %s for @NotNull parameter must not be null";
		String param = "0";
		switch (i) {
			case 1:
				param = "1";
				break;
			case 2:
				param = "2";
				break;
			case 3:
				param = "3";
				break;
			case 4:
				param = "4";
				break;
			case 5:
				param = "5";
		}

		String format = String.format(result, param);
		throw new IllegalArgumentException(format);
	}
}
