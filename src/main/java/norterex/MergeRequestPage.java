package norterex;

public class MergeRequestPage {}
