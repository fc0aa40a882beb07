package norterex;

// P21SKELETON
public interface GitEnvironment {
}
