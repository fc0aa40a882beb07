package norterex;

public class RefUpdatePlan {}
