/*
 * An entry point for the interactive rebase. It takes exactly one argument and forwards it,
 * together with an id read under "norterex_rebase_id", to a runner on the port from getPort. The
 * process exits with 0 when the first reply is "ok", 1 on a wrong argument count or any other
 * reply, and 2 on an exception.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.RebaseBase;

public final class SgRebaseInteractiveMain extends RebaseBase
{
	public static void main( final String[] args ) throws IOException
	{
		// Exits at once with 1 unless exactly one argument is given.
		if ( args.length != 1 )
			System.exit( 1 );

		final int port = getPort();
		final long id = readLong( "norterex_rebase_id" );

		setOperation( "rebase-interactive" );

		final JdkLogger logger = LoggerFactory.getLogger( "rebase" );
		logger.info( "Rebase interactive " + id + " (args=" + Arrays.asList( args ) + ")" );

		try
		{
			final List<String> runnerArgs = new ArrayList<>();
			runnerArgs.add( String.valueOf( id ) );
			runnerArgs.add( args[0] );

			// The runner gets the id first and then the single argument; only the first element of
			// the reply is checked.
			final List<String> result = run( port, "rebase-interactive", 1, false, runnerArgs.toArray( new String[0] ) );
			if ( !"ok".equals( result.get( 0 ) ) )
			{
				logger.info( "result != OK" );
				System.exit( 1 );
			}

			System.exit( 0 );
		}
		catch ( final Exception e )
		{
			logger.error( e.getMessage(), e );
			System.exit( 2 );
		}
	}
}
