package norterex;

public class RefUpdater {}
