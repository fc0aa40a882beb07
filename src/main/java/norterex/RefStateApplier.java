package norterex;

public class RefStateApplier {}
