/*
 * An entry point that initialises settings under the norterex name and registers the product
 * labels and contact addresses. It then runs an ApplicationAdapter for the current BetaInfo with
 * the command-line arguments.
 */
package com.miratra.norterex;

import java.io.IOException;

import norterex.BetaInfo;
import norterex.RepositoryLabels;
import norterex.Settings;

public class NorteRexUpdater
{
	public static void main( final String[] args ) throws IOException
	{
		Settings.init( "norterex" );
		RepositoryLabels.setLabels( "NorteRex", "NorteRex", "norterex@vendor.example", "sales@vendor.example", "vendor", "vendor" );
		final ApplicationAdapter app = new ApplicationAdapter( BetaInfo.getInstance() );
		app.run( args );
	}
}
