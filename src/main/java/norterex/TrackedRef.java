package norterex;

public class TrackedRef {}
