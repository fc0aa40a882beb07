package norterex;

// SHELL p32 (being written)
public final class RemoteUrlFinder {
    private RemoteUrlFinder() {
    }
}
