/*
 * A reminder notice that reports the detected GTK version and recommends 3.20 or newer. It
 * suggests switching the launcher script to the Adwaita theme, then ends with a never-again
 * action.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

class Gtk3VersionAdvice extends ReminderAction
{
	private final String gtkVersion;
	Gtk3VersionAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final String gtkVersion )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.gtkVersion = gtkVersion;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "Following GTK3 version was detected: " + gtkVersion + ". Version 3.20+ is strongly recommended." );
		renderer.newLines( 2 );
		renderer.text( "If you experience some strange GUI problems, please " );
		// gtkVersion must be non-null here. A version such as "3.18.9" also gets the advice to
		// uncomment the export line, while any other prefix gets only the theme advice.
		if ( gtkVersion.startsWith( "3." ) )
		{
			renderer.text( "remove the leading # from line" );
			renderer.newLines( 1 );
			renderer.text( "#export SWT_GTK3=0" );
			renderer.newLines( 1 );
			renderer.text( "or " );
		}
		renderer.text( "try to switch to Adwaita theme, e.g. by setting GTK_THEME in the norterex.sh launcher script." );
		renderer.newLines( 2 );

		addNeverAgainAction( renderer );
	}
}
