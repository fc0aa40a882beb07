/*
 * A notification for the purchase offer. It renders the message as paragraphs, followed by
 * remind-later, separator and never-again actions. Any action id starting with "purchase" opens a
 * browser link built from the nag instance.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Browser;
import norterex.NoticePlace;
import norterex.Icon;
import norterex.LinkBuilder;
import norterex.NodeListener;
import norterex.Paragraphs;
import norterex.ReminderAction;
import norterex.Renderer;

class PurchaseOfferNotification extends ReminderAction
{
	final CommercialLicenseNag nag;
	final String message;

	PurchaseOfferNotification( final CommercialLicenseNag nag, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final String message )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.nag = nag;

		this.message = message;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		Paragraphs.write( message, renderer );

		renderer.text( "\n\n" );

		addRemindLaterAction( renderer );
		addSeparator( renderer );
		addNeverAgainAction( renderer );
	}

	@Override
	public void performAction( @NotNull final String actionId )
	{
		// A prefix match, so ids such as "purchase" and any longer id that starts with it all open
		// the browser, while every other id goes to the base class.
		if ( actionId.startsWith( "purchase" ) )
		{
			final String url = LinkBuilder.create( "notification", nag );
			Browser.open( url );
		}
		else
		{
			super.performAction( actionId );
		}
	}

	@Override
	protected void remindLater()
	{
		// Overrides the base remind-later behaviour with this fixed state value.
		notifyState( 7 );
	}
}
