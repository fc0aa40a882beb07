/*
 * Contributes the window menu for the host. buildMenu maps command ids to actions, including the
 * two tool actions bound to the active window. It adds them with a tools section that lists each
 * configured tool's name and a windows section. handleEvent reacts to window selection changes: it
 * updates the preference for opening the log window automatically, and it refreshes the host's
 * main window when any repository frame is present.
 */
package com.miratra.norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import norterex.ActionMapper;
import norterex.ButtonView;
import norterex.CommandIds;
import norterex.DialogParent;
import norterex.ExecutionContext;
import norterex.FileOpenSpec;
import norterex.LogWindow;
import norterex.MenuBar;
import norterex.MenuContribution;
import norterex.MenuContributions;
import norterex.MenuFactory;
import norterex.MenuSection;
import norterex.OpenDocumentationAction;
import norterex.RepositoryFrame;
import norterex.RepositoryLabels;
import norterex.ResourceManager;
import norterex.StartupPreferences;
import norterex.ToolConfig;
import norterex.WindowListSection;
import norterex.WindowMenuContributor;
import norterex.WindowSelection;

final class ToolsMenuContributor extends WindowMenuContributor {
	final NorteRexHost host;
	private final ExecutionContext commands;

	public ToolsMenuContributor(@NotNull NorteRexHost owner,
								@NotNull ExecutionContext commandSource) {
		super(RepositoryLabels.getDefaultLabel());
		this.host = owner;
		this.commands = commandSource;
	}

	/**
	 * The contributor holds nothing of its own to release.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void handleEvent(WindowSelection state) {
		StartupPreferences startupPrefs = this.host.getAppContext().getMainSettings().getStartupPreferences();
		// The preference is changed only while the welcome dialog is enabled.
		if (startupPrefs.isShowWelcomeDialog()) {
			boolean hasButtonView = false;
			boolean hasLogView = false;

			for (Object viewObj : state.getItems()) {
				if (viewObj instanceof RepositoryFrame) {
					if (viewObj instanceof ButtonView) {
						if (((ButtonView) viewObj).isChecked()) {
							hasButtonView = true;
						}
					} else if (viewObj instanceof LogWindow) {
						hasLogView = true;
					}
				}
			}

			// Updated only when exactly one kind was seen. A log window without a checked button
			// view sets it to true, and the reverse sets it to false; both or neither leave it
			// unchanged.
			if (hasButtonView != hasLogView) {
				startupPrefs.setPreferLogWindowAuto(hasLogView);
			}
		}

		// One refresh covers any number of repository frames, hence the early return.
		for (Object viewObj : state.getItems()) {
			if (viewObj instanceof RepositoryFrame) {
				this.host.getMainWindow().refresh();
				return;
			}
		}

	}

	@Override
	public void buildMenu(@NotNull Menu menu, WindowSelection menuEvent) {
		// The window active at build time is captured in the actions, so they use that window even
		// if another becomes active later.
		DialogParent handle = ResourceManager.getInstance().getActiveWindow();
		ActionMapper editor = new ActionMapper(this.commands, this.host.getActionContext());
		editor.add(CommandIds.newWindow, this.host.getUpdateService().newWindowAction());
		editor.add(CommandIds.repositoryAdd, new RunToolAction(this, handle));
		editor.add(CommandIds.repositoryClone, new RunAlternateToolAction(this, handle));
		editor.add(CommandIds.openDocumentation, new OpenDocumentationAction(handle));
		MenuFactory persistence = this.host.getPersistence().getMenuFactory();
		MenuBar menuBar = persistence.getMenuBar();
		menuBar.addListener(new ChangeListenerAdapter(this, persistence, editor));
		editor.build();
		MenuContribution toolsContributed = this.buildToolsMenu("tools", this.host.getAppContext().getBranchModel(), menuEvent);
		menuBar.add(editor.getActions(), toolsContributed, menu);
	}

	private MenuContribution buildToolsMenu(String id, ToolConfig reg, WindowSelection menuEvent) {
		MenuContributions contrib = new MenuContributions();
		// The tool names are read from the config inside the callback, not when the contribution
		// is created.
		contrib.add(id, (Consumer<MenuSection>) menuEvent1 -> {
			for (FileOpenSpec tool : reg.getTools()) {
                menuEvent1.add(tool.getName());
            }

		});
		contrib.add("windows", (Consumer<MenuSection>) menuEvent2 -> new WindowListSection(menuEvent2, menuEvent));
		return contrib;
	}
}
