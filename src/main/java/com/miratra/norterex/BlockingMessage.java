package com.miratra.norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Dialogs;
import norterex.DisplayUtils;
import norterex.LogFactory;
import norterex.MessageBoxes;

/**
 * A message that stops the start, e.g. an expired version. It offers to open the download page;
 * a message for a beta version also offers to continue, which it reports in supported[0].
 */
final class BlockingMessage {

	private final String key;
	private final String title;
	private final String url;
	private final boolean beta;
	private final String message;
	private final boolean[] supported;
	private final boolean withCancel;

	BlockingMessage(final NorteRexStartup launcher, @NotNull final String key, @NotNull final String title, @Nullable final String url, final boolean beta, @NotNull final String message, @NotNull final boolean[] supported, final boolean withCancel) {
		this.key = key;
		this.title = title;
		this.url = url;
		this.beta = beta;
		this.message = message;
		this.supported = supported;
		this.withCancel = withCancel;
	}

	void open() {
		LogFactory.get("norterex.startup").info(key + ": " + title);
		// An expired version ("Version Expired", "Beta Version Expired") gets the expiry dialog: a
		// download link and, for a beta that may go on, a Continue after a countdown.
		if (url != null && key.endsWith("Version Expired")) {
			DisplayUtils.syncExec(() -> new StartupExpiredDialog(title, message, url, beta, key, Dialogs.getInstance().getParent(), supported).open());
			return;
		}
		DisplayUtils.syncExec(() -> {
			// The message belongs to the splash of the start, if shown, so it stays in front of it.
			final Shell owner = MessageBoxes.getOwner(Display.getDefault());
			final Shell shell = owner != null ? owner : new Shell(Display.getDefault());
			try {
				int style = SWT.ICON_WARNING | SWT.YES;
				final Map<Integer, String> labels = new HashMap<>();
				// Without a page to open, the only button just closes the message.
				labels.put(SWT.YES, url != null ? "Download" : "OK");
				if (withCancel) {
					style |= SWT.NO;
					labels.put(SWT.NO, "Cancel");
				}
				if (beta) {
					style |= SWT.CANCEL;
					labels.put(SWT.CANCEL, "Continue");
				}
				final MessageBox box = new MessageBox(shell, style | SWT.APPLICATION_MODAL);
				box.setText(key);
				box.setMessage(title + "\n\n" + message.replaceAll("\\[(\\S+) ([^\\]]*)\\]", "$2 ($1)"));
				box.setButtonLabels(labels);
				final int result = box.open();
				if (result == SWT.YES && url != null) {
					Program.launch(url);
				} else if (result == SWT.CANCEL && beta) {
					supported[0] = true;
				}
			} finally {
				if (shell != owner) {
					shell.dispose();
				}
			}
		});
	}
}
