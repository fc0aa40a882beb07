package norterex;

// P21SKELETON
public enum CheckState {
}
