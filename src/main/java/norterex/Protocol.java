/*
 * Fixed set of four transport protocols, each with a lowercase name returned by toString and a
 * display label; the private constructor allows no other instances.
 */
package norterex;

public class Protocol {
	public static final Protocol HTTPS = new Protocol("https", "HTTPS");
	public static final Protocol HTTP = new Protocol("http", "HTTP");
	public static final Protocol SSH = new Protocol("ssh", "SSH");
	public static final Protocol GIT = new Protocol("git", "Git");
	private final String name;
	private final String label;

	private Protocol(String name, String label) {
		this.name = name;
		this.label = label;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
