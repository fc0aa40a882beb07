/*
 * Reminder action raised when a known-hosts file cannot be read; it keeps the detailed failure
 * text and writes it to the renderer when executed.
 */
package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.Renderer;
import norterex.ReminderAction;
import norterex.NoticePlace;
import norterex.NodeListener;
import norterex.Icon;

class KnownHostsReadFailureAction extends ReminderAction {
  final String message;
	final SshClientFactory owner;

	KnownHostsReadFailureAction(final SshClientFactory owner, final String reminderId, final String helpUrl, final String text, final Icon icon, final NoticePlace target, final boolean enabled, final NodeListener context, final String message) {
		super(reminderId, helpUrl, text, icon, target, enabled, context);
		this.owner = owner;
    this.message = message;
	}

	@Override
	public void execute(@NotNull final Renderer renderer) {
		// Only the detail text is rendered; the short summary is passed as the reminder's text.
		renderer.append(this.message);
	}
}
