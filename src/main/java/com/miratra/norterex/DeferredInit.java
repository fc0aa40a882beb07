package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionExecutor;
import norterex.AdviceList;
import norterex.Dispatcher;
import norterex.PendingNotifications;
import norterex.ReminderAction;

/**
 * The part of the start that waits until the main window is shown: advices that were held back
 * join the advice list, and the main window is told that the start is complete.
 */
final class DeferredInit {

	private DeferredInit() {
	}

	static void start(@NotNull Object repositoryList, @NotNull Object repositoryStore, @NotNull PendingNotifications pending, @NotNull AdviceList advices, @NotNull Dispatcher dispatcher, @NotNull ActionExecutor actions) {
		actions.runOnUi(() -> {
			for (ReminderAction advice : pending.takeAll()) {
				advices.save(advice);
			}
			dispatcher.dispatch("startupComplete", null);
		});
	}
}
