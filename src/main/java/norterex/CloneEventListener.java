/*
 * Adapts Subversion clone events to a ProgressDisplay, a cancellation monitor and a
 * transferred-byte listener, all three required at construction. Add, delete, send and copy events
 * show "Revision N: " followed by the message's own formatting of the path. Receive and
 * property-change events show "Revision N: Receiving " plus the raw path. Every event then passes
 * its transferred byte count on. checkCancelled lets the Subversion side poll the monitor and
 * stops the operation with OperationCancelledException.
 */
package norterex;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

final class CloneEventListener implements SvnProgressMonitor {
	private final ProgressDisplay progress;
	private final ProgressMonitor cancellation;
	private final TransferredBytesListener stats;

	/**
	 * Each null argument raises IllegalArgumentException through failNotNull with its position: 0,
	 * 1 or 2.
	 */
	public CloneEventListener(@NotNull ProgressDisplay progress, @NotNull ProgressMonitor cancellation, @NotNull TransferredBytesListener stats) {
		if (progress == null) {
			   failNotNull(0);
			}
		if (cancellation == null) {
			   failNotNull(1);
			}
		if (stats == null) {
			   failNotNull(2);
			}
		this.progress = progress;
		this.cancellation = cancellation;
		this.stats = stats;
	}

	@Override
	public void report(long done, long total) {
		progress.setProgress(done, total);
	}

	@Override
	public void report(long revision, String path, boolean created, SvnProgressMessage message, long transferred) {
		// Example: revision 42 with ADDING_FILE for "trunk/a.txt" shows "Revision 42: " followed
		// by whatever ADDING_FILE.format("trunk/a.txt") returns.
		if (message == SvnProgressMessage.ADDING_FILE) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.ADDING_DIRECTORY) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.SENDING_PROPERTIES) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.SENDING_PROPERTIES_COPY) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.DELETING_DIRECTORY) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.DELETING_FILE) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.SENDING_DELTA) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.ADDING_DIRECTORY_COPY) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		} else if (message == SvnProgressMessage.ADDING_FILE_COPY) {
			progress.setText("Revision " + revision + ": " + message.format(path));
		}
		// This chain is a separate if from the one above. A message that neither chain names
		// leaves the text unchanged but still updates the byte count.
		if (message == SvnProgressMessage.RECEIVING_DELTA) {
			progress.setText("Revision " + revision + ": Receiving " + path);
		} else if (message == SvnProgressMessage.CHANGING_PROPERTIES_COPY) {
			progress.setText("Revision " + revision + ": Receiving " + path);
		} else if (message == SvnProgressMessage.CHANGING_PROPERTIES) {
			progress.setText("Revision " + revision + ": Receiving " + path);
		} else if (message == SvnProgressMessage.CHANGING_PROPERTIES) {
			progress.setText("Revision " + revision + ": Receiving " + path);
		}
		// Runs for every event, whatever its message type.
		stats.setTransferredBytes(transferred);
	}

	@Override
	@SneakyThrows
	public void checkCancelled() {
		if (cancellation.isCancelled()) {
			// @SneakyThrows lets this exception leave the method without a throws clause, even if
			// it is checked.
			throw new OperationCancelledException("Operation cancelled.");
		}
	}

	// Reports a violated @NotNull contract of a parameter.
	private static void failNotNull(int i) {
		String msg = "Argument %s for @NotNull parameter must not be null";
		Object[] args = new Object[]{null};

		// Maps 1 to "1" and 2 to "2"; every other index, including 0, gives "0".
		switch (i) {
		case 1:
			args[0] = "1";
			break;
		case 2:
			args[0] = "2";
			break;
		default:
			args[0] = "0";
			break;
		}

		msg = String.format(msg, args);
		IllegalArgumentException e = new IllegalArgumentException(msg);

		throw e;
	}
}
