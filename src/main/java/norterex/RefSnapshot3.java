package norterex;

// P21SKELETON
public class RefSnapshot3 {
}
