package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Callback2;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

/**
 * Reminder shown when the environment of the user's login shell could not be read, so Git runs
 * with the environment the application was started with.
 */
class EnvParseAdvice extends ReminderAction
{
	EnvParseAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final Callback2 initiallyVisible, final boolean cooldown, final NodeListener parent )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "The environment variables of your login shell could not be read. Git commands will be executed with the environment variables the application was started with, so e.g. PATH changes from your shell profile are missing." );
		renderer.newLines( 2 );
		renderer.text( "Please check that your shell startup files do not print anything when the shell runs non-interactively." );
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
