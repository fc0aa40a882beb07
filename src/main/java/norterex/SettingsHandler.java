/*
 * Listens for preference changes and refreshes the index of every selected repository, but only
 * when the scan settings' state object differs from the one last seen. The constructor records the
 * starting state, so a first event with unchanged settings does nothing.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsHandler implements SettingsListener {
  private ScanSettingsState lastState;
  final ScanSettings settings;
  final BranchPanelModel panel;
  final RepositoryRefresher refresher;

  SettingsHandler(ScanSettings settings, BranchPanelModel panel, RepositoryRefresher refresher) {
    this.settings = settings;
    this.panel = panel;
    this.refresher = refresher;
    lastState = settings.getState();
  }

  @Override
  public void event(@NotNull Set set) {
    ScanSettingsState state = this.settings.getState();
    // The check is by identity: an equal but newly created state still counts as a change and
    // triggers refreshes.
    if (state == this.lastState) {
      return;
    }
    this.lastState = state;
    for (RepoModel model : (Set<RepoModel>) this.panel.getSelectedPaths()) {
      this.refresher.scheduleRefreshWithCallback(model, Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.INDEX)), false, false, true, null);
    }
  }
}
