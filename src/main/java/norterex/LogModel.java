package norterex;

// P21SKELETON
public interface LogModel {
}
