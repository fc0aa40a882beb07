/*
 * Declares the integer setting "cleanup.maxAllowedLooseObjects" with a default of 2000;
 * GcSuggestion compares the loose object count against it, and a changed value applies without a
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * The annotation on the extended type supplies the key, default and description; the empty body
 * adds nothing to IntProperty.
 */
class MaxLooseObjectsSettingDef extends @QPropDescI(key = "cleanup.maxAllowedLooseObjects", def = 2000, desc = "The maximum number of objects which are allowed before NorteRex will "
          + "suggest to *Run Garbage Collector* for the repository (i.e. run `git gc`). If you are frequently seeing the *Run Garbage Collector* "
          + "notification this may be caused by high activity in your local repository. To get rid of the notifications in this case, you may increase "
          + "this system property. Note: you shouldn't set this value too high, otherwise the clean up won't be triggered anymore by NorteRex.", needsRestart = false) IntProperty {
}
