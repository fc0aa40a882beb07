/*
 * Renders a reminder advising to turn gc.autoDetach off. The constructor passes the reminder's
 * identity and visibility arguments to ReminderAction and keeps the settings and the log. execute
 * logs how many repositories the status model holds, then writes the explanation, the command to
 * run and the never-again action.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

import norterex.Log;

/**
 * Reminder shown when Git may start many garbage collections in the background at once, because
 * gc.autoDetach is on and many repositories are open.
 */
class GcConfigAdvice extends ReminderAction
{
	private final ApplicationSettings settings;
	private final Log trace;

	GcConfigAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final ApplicationSettings settings, final Log trace )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.settings = settings;
		this.trace = trace;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		// The repository count is read when the advice renders, not when it was created.
		trace.info( "showing gc.autoDetach advice for " + settings.getStatusModel().getRepositories().size() + " repositories" );
		renderer.text( "Your Git configuration has gc.autoDetach enabled (Git's default). With many repositories, the background fetches can start many 'git gc' processes at the same time, which slows down your computer." );
		renderer.newLines( 2 );
		renderer.text( "To run garbage collections in the foreground, execute:" );
		renderer.newLines( 1 );
		// The command sits alone on its line, between one and two line breaks, so it can be copied
		// as is.
		renderer.text( "git config --global gc.autoDetach false" );
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
