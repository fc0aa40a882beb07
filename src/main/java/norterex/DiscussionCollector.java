package norterex;

public class DiscussionCollector {}
