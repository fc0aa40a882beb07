/*
 * A reminder notice that renders fixed text. It says that Git commands run with environment
 * variables that differ from a Terminal and asks the user to send printenv output to support. The
 * product name and contact come from RepositoryLabels. Unlike the GTK notices, it adds no
 * never-again action.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.RepositoryLabels;
import norterex.Renderer;

class EnvironmentAdvice extends ReminderAction
{

	EnvironmentAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "Git commands will be executed with different environment variables than from a Terminal." );
		renderer.newLines( 2 );
		renderer.text( "This might indicate a bug. Please contact the " + RepositoryLabels.getLabelB() + " support at " + RepositoryLabels.getLabelC() + " by providing the output of the 'printenv' command. Thanks in advance." );
	}
}
