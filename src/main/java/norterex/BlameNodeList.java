package norterex;

// P21SKELETON
public class BlameNodeList {
}
