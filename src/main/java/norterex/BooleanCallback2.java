package norterex;

public interface BooleanCallback2 {
   /**
    * Gets the new boolean value.
    */
   void onChanged(boolean value);
}
