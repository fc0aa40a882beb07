/*
 * Checks that an svn authors file read by MailmapReader maps a user name to a Git name and e-mail,
 * and that other names go to the fallback resolver. The read helper encodes the text as UTF-8 and
 * passes the fallback on.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.junit.jupiter.api.Test;

/** The Subversion authors file that maps svn user names to Git identities. */
class SvnAuthorsTest {

	private static MailmapResolver read(String text, PersonIdentResolver fallback) throws Exception {
		return MailmapReader.readStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), fallback, "UTF-8", false);
	}

	@Test
	void mapsAliasToNameAndEmail() throws Exception {
		MailmapResolver authors = read("# comment\njdoe = John Doe <john@example.com>\n; other\nbroken = No Email\n", null);
		// The lookup of JDOE finds the lower-case jdoe entry, so names match whatever their case.
		PersonIdent ident = authors.resolve("JDOE", "example.com", new Date(0));
		assertEquals("John Doe", ident.getName());
		assertEquals("john@example.com", ident.getEmailAddress());
		// The broken line has no <email>, and with a null fallback its name resolves to null.
		assertNull(authors.resolve("broken", "example.com", new Date(0)));
	}

	@Test
	void unknownNamesGoToTheFallback() throws Exception {
		PersonIdent other = new PersonIdent("Other", "o@x");
		MailmapResolver authors = read("jdoe = John Doe <john@example.com>\n", (name, domain, date) -> other);
		// assertSame shows that the fallback's own object comes back unchanged.
		assertSame(other, authors.resolve("someone", "x", new Date(0)));
	}
}
