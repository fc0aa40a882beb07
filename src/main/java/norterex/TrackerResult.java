package norterex;

public class TrackerResult {}
