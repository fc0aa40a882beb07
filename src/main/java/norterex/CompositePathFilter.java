/*
 * Combines several PathFilters with logical OR: each check asks the added filters in insertion
 * order and returns true at the first one that answers true. With no filters, or none agreeing,
 * both checks return false.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositePathFilter extends PathFilter {
   private final List filters = new ArrayList();

   @Override
   protected boolean matchesAnyFilter(BranchBinding branch, String path, boolean directory) {
      Iterator iterator = this.filters.iterator();

      PathFilter filter;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         filter = (PathFilter)iterator.next();
      } while(!filter.matchesAnyFilter(branch, path, directory));

      return true;
   }

   @Override
   public boolean acceptsAnyFilter(BranchBinding branch, String path, boolean directory) {
      Iterator iterator = this.filters.iterator();

      PathFilter filter;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         filter = (PathFilter)iterator.next();
      } while(!filter.acceptsAnyFilter(branch, path, directory));

      return true;
   }

   /**
    * Duplicates are kept, and ArrayList.add always reports true.
    */
   public boolean addFilter(PathFilter filter) {
      return this.filters.add(filter);
   }
}
