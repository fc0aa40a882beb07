package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote together with the branch binding of that remote that a URL or commit belongs to.
 */
public final class LocationEntry {
    private final SvnRemoteSettings remote;
    private final BranchBinding binding;

    public LocationEntry(@NotNull SvnRemoteSettings remote, @NotNull BranchBinding binding) {
        this.remote = remote;
        this.binding = binding;
    }

    @NotNull
    public SvnRemoteSettings getRemote() {
        return remote;
    }

    @NotNull
    public SvnRemoteSettings getSettings() {
        return remote;
    }

    @NotNull
    public BranchBinding getBinding() {
        return binding;
    }

    /**
     * The Git ref the binding maps to.
     */
    @NotNull
    public Branch getRef() {
        return binding.getGitReference();
    }

    @NotNull
    public BranchBinding getLocation() {
        return binding;
    }

    @NotNull
    public BranchBinding getBranchLocation() {
        return binding;
    }
}
