/*
 * Parses and writes a comma-separated list of ref patterns, each a Java regex with an optional
 * word prefix before a colon. parseAll first rejoins pieces split at escaped commas, then
 * parseSpec separates the prefix and compiles the regex; joinAll writes a list back in the same
 * format, escaping commas in each regex.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Java regexp pattern for a ref, with optional prefix.
 *
 * Serialization format:
 *
 * <pre>
 * [alphanum_][&quot;:&quot;] NON_COMMAS_OR_ESCAPED_COMMA
 * </pre>
 */
public class RefPattern
{
    private final Pattern pattern;

    private final String prefix;

    public static RefPattern create( @NotNull Pattern pattern, @Nullable String prefix )
    {
        return new RefPattern( pattern, prefix );
    }

    /**
     * Null gives an empty list. A regex syntax error in any spec fails the whole call with an
     * IOException wrapping it.
     */
    @NotNull
    public static List parseAll( @Nullable String excludePrefixes ) throws IOException
    {
        if( excludePrefixes == null )
        {
            return Collections.emptyList();
        }

        List rawSpecs = new ArrayList();
        for( String spec : excludePrefixes.split( "," ) )
        {
            // A piece ending in a backslash was cut at an escaped comma, so the backslash is
            // dropped and the next piece appended: "a\,b,c" gives "a,b" and "c".
            if( rawSpecs.size() > 0 && ( (String)rawSpecs.get( rawSpecs.size() - 1 ) ).endsWith( "\\" ) )
            {
                String lastSpec = (String)rawSpecs.remove( rawSpecs.size() - 1 );
                rawSpecs.add( lastSpec.substring( 0, lastSpec.length() - 1 ) + "," + spec );
            }
            else
            {
                rawSpecs.add( spec );
            }
        }

        List result = new ArrayList();
        for( String rawSpec : (List<String>)rawSpecs )
        {
            result.add( parseSpec( rawSpec ) );
        }
        return result;
    }

    public static String joinAll( @NotNull List patterns )
    {
        return (String)patterns.stream().map( ( item ) ->
        {
            String serializable = ( (RefPattern)item ).getPattern();
            // Each comma in the regex gets a backslash so parseAll rejoins the pieces.
            return ( ( (RefPattern)item ).prefix != null ? ( (RefPattern)item ).prefix + ":" : "" ) + serializable.replace( ",", "\\," );
        } ).collect( Collectors.joining( "," ) );
    }

    private RefPattern( @NotNull Pattern pattern, @Nullable String prefix )
    {
        this.pattern = pattern;
        this.prefix = prefix;
    }

    @NotNull
    public String getPattern()
    {
        return pattern.pattern();
    }

    @Nullable
    public String getPrefix()
    {
        return prefix;
    }

    @NotNull
    public Matcher matcher( String referenceId )
    {
        return pattern.matcher( referenceId );
    }

    private static RefPattern parseSpec( @NotNull String rawSpec ) throws IOException
    {
        String prefix = null;
        int colonIndex = rawSpec.indexOf( ":" );
        // A colon at index zero never starts a prefix, so an empty prefix is not possible.
        if( colonIndex >= 1 )
        {
            String rawPrefix = rawSpec.substring( 0, colonIndex );
            // Only letters, digits and underscores form a prefix: "rel:v\d+" gives prefix "rel"
            // and regex "v\d+", while in "(?:x)" the text "(?" fails the check and the whole
            // string is compiled.
            if( isPrefixName( rawPrefix ) )
            {
                prefix = rawPrefix;
                rawSpec = rawSpec.substring( colonIndex + 1 );
            }
        }

        try
        {
            return new RefPattern( Pattern.compile( rawSpec ), prefix );
        }
        catch( PatternSyntaxException e )
        {
            throw new IOException( e );
        }
    }

    private static boolean isPrefixName( @NotNull String candidate )
    {
        for( int i = 0; i < candidate.length(); i++ )
        {
            char c = candidate.charAt( i );
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
            if( !Character.isLetterOrDigit( c ) && c != '_' )
            {
                return false;
            }
        }
        return true;
    }
}
