/*
 * Renders a fixed reminder that a password stored for github.com is not needed beside a configured
 * GitHub account. It shows an explanation, a request to remove the stored entry, then the action
 * from addNeverAgainAction.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

/**
 * Reminder shown when a GitHub password is stored although the configured GitHub account is
 * used for github.com anyway.
 */
class RedundantGitHubAdvice extends ReminderAction
{
	RedundantGitHubAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent )
	{
		// id through parent pass unchanged to ReminderAction; the text execute renders depends on
		// none of them.
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "You have configured a GitHub account and also stored a password for github.com. The stored password is not needed and may be outdated; GitHub does not accept account passwords for Git operations any more." );
		renderer.newLines( 2 );
		renderer.text( "Please remove the github.com entry from the stored passwords in the preferences." );
		// newLines(2) after each paragraph leaves a blank line before the next part.
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
