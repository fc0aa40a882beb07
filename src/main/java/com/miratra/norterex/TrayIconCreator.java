/*
 * Puts one icon into the system tray: a 16×16 copy of the application image, the name as tooltip,
 * and a pop-up menu. Clicking the icon or choosing show dispatches "activate", choosing quit
 * dispatches "quit"; the dispatcher decides what follows. Nothing is created where the display has
 * no tray.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;

import norterex.BookmarkList;
import norterex.Dispatcher;
import norterex.ModifierFormat;

/**
 * The icon of the application in the system tray (the menu bar on macOS), with a menu to bring
 * the application to the front or to quit it.
 */
final class TrayIconCreator {

	private final ModifierFormat format;

	TrayIconCreator(final NorteRexStartup launcher, @NotNull final NorteRexHost host, @NotNull final ModifierFormat format, @NotNull final BookmarkList bookmarks) {
		this.format = format;
	}

	void create(@NotNull final String name, @NotNull final Dispatcher dispatcher, @NotNull final Display display) {
		final Tray tray = display.getSystemTray();
		// getSystemTray gives null on platforms without a tray, leaving nothing to attach the item
		// to.
		if (tray == null) {
			return;
		}
		final TrayItem item = new TrayItem(tray, SWT.NONE);
		item.setToolTipText(name);
		final Image image = new Image(display, AppBootstrap.getAppImage().scaledTo(16, 16));
		item.setImage(image);
		// The item does not own the image, so it is released together with the item.
		item.addDisposeListener(e -> image.dispose());

		// A pop-up menu needs a shell as parent: the active one, else a new shell on the display.
		final Menu menu = new Menu(display.getActiveShell() != null ? display.getActiveShell() : new org.eclipse.swt.widgets.Shell(display), SWT.POP_UP);
		final MenuItem show = new MenuItem(menu, SWT.PUSH);
		show.setText("Show " + name);
		show.addListener(SWT.Selection, e -> dispatcher.dispatch("activate", null));
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem quit = new MenuItem(menu, SWT.PUSH);
		// The tab separates the label from the shortcut text; MOD1 is the platform's main modifier
		// key.
		quit.setText("Quit " + name + "\t" + format.format(SWT.MOD1 | 'Q'));
		quit.addListener(SWT.Selection, e -> dispatcher.dispatch("quit", null));

		item.addListener(SWT.Selection, e -> dispatcher.dispatch("activate", null));
		item.addListener(SWT.MenuDetect, e -> menu.setVisible(true));
	}
}
