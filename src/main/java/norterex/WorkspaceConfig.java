package norterex;

// P21SKELETON
public interface WorkspaceConfig {
}
