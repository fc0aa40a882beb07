package norterex;

public class QueueNode {}
