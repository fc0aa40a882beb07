/*
 * Exposes two persisted boolean preferences for stashing, automatic stashing and including
 * untracked files. Each is held as an option under the given settings node and defaults to false.
 * Getters read the option on each call rather than caching a value.
 */
package norterex;

public final class StashSettings {
  private final BooleanOption stashAutomaticallyOption;
  private final BooleanOption includeUntrackedOption;

  public StashSettings(SettingsNode config) {
    stashAutomaticallyOption = new BooleanOption("stashAutomatically", false, config);
    includeUntrackedOption = new BooleanOption("includeUntrackedFiles", false, config);
  }

  public boolean isStashAutomatically() {
    return stashAutomaticallyOption.get();
  }

  public void setStashAutomatically(boolean stashAutomatically) {
    stashAutomaticallyOption.set(stashAutomatically);
  }

  public boolean isIncludeUntrackedFiles() {
    return includeUntrackedOption.get();
  }

  public void setIncludeUntrackedFiles(boolean includeUntrackedFiles) {
    includeUntrackedOption.set(includeUntrackedFiles);
  }
}
