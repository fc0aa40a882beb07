/*
 * Renders a reminder for a property that is set but has no effect. It shows the inherited label, a
 * request to remove the property, then the action from addNeverAgainAction, with newLines(2)
 * between the parts.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

/**
 * Reminder shown for a system property that is set but no longer supported.
 */
class ObsoletePropertyAdvice extends ReminderAction
{
	ObsoletePropertyAdvice(final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent )
	{
		// All seven arguments pass unchanged to ReminderAction; this class adds only what execute
		// renders.
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( getLabel() );
		renderer.newLines( 2 );
		renderer.text( "Please remove it from the properties file; it has no effect any more." );
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
