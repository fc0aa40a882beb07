package norterex;

public class BlobId {}
