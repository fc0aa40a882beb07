package com.miratra.sc.application;

/**
 * The running application as the settings and license dialogs see it: it can be restarted so
 * that changed settings take effect, or ended.
 */
public interface AppSettings extends ApplicationLifecycle {
}
