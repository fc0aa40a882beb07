/*
 * Holds fixed progress message patterns in MessageFormat syntax, each with at most one {0}
 * placeholder that format fills. Several constants share the same text, for example
 * OPENING_DIRECTORY and OPENING_DIRECTORY_COPY. Since equals is not overridden, only identity
 * tells them apart.
 */
package norterex;

import java.text.MessageFormat;

public class SvnProgressMessage {
	public static final
	SvnProgressMessage OPENING_DIRECTORY = new SvnProgressMessage("Opening directory {0}");
	public static final
	SvnProgressMessage SENDING_PROPERTIES = new SvnProgressMessage("Sending properties for {0}");
	public static final
	SvnProgressMessage OPENING_FILE = new SvnProgressMessage("Opening file {0}");
	public static final
	SvnProgressMessage SENDING_PROPERTIES_COPY = new SvnProgressMessage("Sending properties for {0}");
	public static final
	SvnProgressMessage ADDING_DIRECTORY = new SvnProgressMessage("Adding directory {0}");
	public static final
	SvnProgressMessage DELETING_DIRECTORY = new SvnProgressMessage("Deleting directory {0}");
	public static final
	SvnProgressMessage DELETING_FILE = new SvnProgressMessage("Deleting file {0}");
	public static final
	SvnProgressMessage ADDING_FILE = new SvnProgressMessage("Adding file {0}");
	public static final
	SvnProgressMessage SENDING_DELTA = new SvnProgressMessage("Sending delta for {0}");
	/**
	 * Has no placeholder, so format ignores its argument and returns the text as is.
	 */
	public static final
	SvnProgressMessage REVISION_COMMITTED = new SvnProgressMessage("Revision committed");
	public static final
	SvnProgressMessage DELETED = new SvnProgressMessage("{0} deleted");
	public static final
	SvnProgressMessage ADDING_DIRECTORY_COPY = new SvnProgressMessage("Adding directory {0}");
	public static final
	SvnProgressMessage OPENING_DIRECTORY_COPY = new SvnProgressMessage("Opening directory {0}");
	public static final
	SvnProgressMessage ADDING_FILE_COPY = new SvnProgressMessage("Adding file {0}");
	public static final
	SvnProgressMessage OPENING_FILE_COPY = new SvnProgressMessage("Opening file {0}");
	public static final
	SvnProgressMessage CHANGING_PROPERTIES = new SvnProgressMessage("Changing properties of {0}");
	public static final
	SvnProgressMessage CHANGING_PROPERTIES_COPY = new SvnProgressMessage("Changing properties of {0}");
	public static final
	SvnProgressMessage RECEIVING_DELTA = new SvnProgressMessage("Receiving delta for {0}");
	/**
	 * Pattern text in MessageFormat syntax; toString returns it unformatted.
	 */
	private final String pattern;

	/**
	 * Protected, so only this package and subclasses can create new messages.
	 */
	protected SvnProgressMessage(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public String toString() {
		return pattern;
	}

	public String format(String arg) {
		// Parses a new MessageFormat on each call. OPENING_FILE.format("a.txt") gives "Opening
		// file a.txt", and a null argument is written as the text null.
		return new MessageFormat(pattern).format(new Object[]{arg});
	}
}
