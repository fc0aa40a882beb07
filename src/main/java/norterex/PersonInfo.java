/*
 * Stores the name, email, timestamp and time zone offset of a commit or tag participant in final
 * fields, and converts to and from JGit PersonIdent. The name and the email may each be null, but
 * the date must not be. The static helpers accept null inputs. equals and hashCode use all four
 * fields. getSanitizedName derives a cleaned copy of the name.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersonInfo
{
/**
 * Uses '?' as both name and email; the PersonIdent constructor stamps it with the current time
 * when the class is initialised.
 */
public static final PersonInfo UNKNOWN = fromPersonIdent(new PersonIdent("?", "?"));

private final String name;
private final String email;
private final Date when;
private final int timeZoneOffset;

@NotNull
public static PersonInfo of(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset)
{
    return new PersonInfo(name, email, when, timeZoneOffset);
}

@NotNull
public static PersonInfo fromPersonIdent(@NotNull PersonIdent ident)
{
    return new PersonInfo(ident.getName(), ident.getEmailAddress(), ident.getWhen(), ident.getTimeZoneOffset());
}

@Nullable
public static PersonInfo fromPersonIdentOrNull(@Nullable PersonIdent ident)
{
    return (ident == null ? null : fromPersonIdent(ident));
}

@Nullable
public static String nameOf(@Nullable PersonInfo person)
{
    return person != null ? person.name : null;
}

public static String nameOrEmail(@NotNull PersonInfo person)
{
    // Falls back to the email when the name is null, and asserts that at least one of the two is
    // set.
    return Assertions.assertNotNull(person.name != null ? person.name : person.email);
}

public PersonInfo(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset)
{
    this.name = name;
    this.email = email;
    this.when = when;
    this.timeZoneOffset = timeZoneOffset;
}

@Override
public int hashCode()
{
    // Null fields contribute 0; because it uses the same four fields as equals, equal objects hash
    // alike.
    return (this.name != null ? this.name.hashCode() : 0) ^
           (this.email != null ? this.email.hashCode() : 0) ^
           this.when.hashCode() ^
           this.timeZoneOffset;
}

@Override
public boolean equals(Object obj)
{
    // Requires an exact class match, so a subclass instance never equals a PersonInfo.
    if (obj != null && obj.getClass() == this.getClass())
    {
        PersonInfo that = (PersonInfo)obj;
        return (
            Objects.equals(this.name, that.name) &&
            Objects.equals(this.email, that.email) &&
            Objects.equals(this.when, that.when) &&
            this.timeZoneOffset == that.timeZoneOffset
            );
    }
    return false;
}

@Override
public String toString()
{
    return this.name + " <" + this.email + "> " + this.when;
}

public PersonIdent toPersonIdent()
{
    // Converts the date to epoch milliseconds and passes the offset through unchanged.
    return new PersonIdent(this.name, this.email, this.when.getTime(), this.timeZoneOffset);
}

@Nullable
public String getName()
{
    return this.name;
}

// Returns the name without carriage returns and without parts that contain an '@'.
@Nullable
public String getSanitizedName()
{
    String result = this.name;

    if (result != null)
    {
        // A name without '\r' skips this pass untrimmed, so its original spacing is kept unless
        // the '@' pass runs.
        if (StringHelpers.containsChar(result, '\r'))
        {
            StringBuilder sb = new StringBuilder(result.length());
            for (int i = 0; i < result.length(); i++)
            {
                char ch = result.charAt(i);
                if (ch != '\r')
                {
                    sb.append(ch);
                }
            }
            result = sb.toString().trim();
        }

        if (StringHelpers.containsChar(result, '@'))
        {
            StringBuilder sb = new StringBuilder(result.length());
            // Splits on space, tab, comma and hyphen, and keeps only the parts without '@'.
            for (String part : StringHelpers.split(result, " \t,-", true))
            {
                if (StringHelpers.containsChar(part, '@'))
                {
                    continue;
                }
                sb.append(part);
            }
            // After trimming, a name whose every part held '@' becomes an empty string rather than
            // null.
            result = sb.toString().trim();
        }
    }

    return result;
}

@Nullable
public String getEmail()
{
    return this.email;
}

@NotNull
public Date getWhen()
{
    return this.when;
}

public int getTimeZoneOffset()
{
    return this.timeZoneOffset;
}
}
