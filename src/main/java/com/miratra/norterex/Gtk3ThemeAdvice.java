/*
 * A reminder notice for the GTK3 theme. It renders the detected theme and GTK version and names
 * the launcher's properties file. It suggests adding a line that disables SWT's GTK theming fixes,
 * then ends with a never-again action.
 */
package com.miratra.norterex;

import com.miratra.q.io.FileNames;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Defaults;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

class Gtk3ThemeAdvice extends ReminderAction
{
	private final String gtkTheme;
	private final String gtkVersion;
	private final NorteRexStartup launcher;

	Gtk3ThemeAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final String gtkTheme, final String gtkVersion )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.launcher = launcher;
		this.gtkTheme = gtkTheme;
		this.gtkVersion = gtkVersion;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "Following GTK3 theme was detected: " );
		// A missing theme or version is shown as none.
		renderer.text( Defaults.orElse( gtkTheme, "none" ) );
		renderer.text( " (GTK version: " );
		renderer.text( Defaults.orElse( gtkVersion, "none" ) );
		renderer.text( ")." );
		renderer.newLines( 2 );
		renderer.text( "If you experience some strange GUI problems, please try to add following line to " );
		// Spaces in the path become non-breaking spaces (U+00A0), so the path is not split at its
		// spaces when the text is laid out.
		renderer.text( FileNames.toDisplayString( launcher.propertiesFile ).replace( ' ', '\u00A0' ) );
		renderer.text( ":" );
		renderer.newLines( 2 );
		renderer.text( "org.eclipse.swt.internal.gtk.noThemingFixes=true" );
		renderer.newLines( 2 );

		// Comes last, so the action follows all of the advice text.
		addNeverAgainAction( renderer );
	}
}
