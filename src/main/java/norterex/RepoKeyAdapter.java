/*
 * Resolves a location object into a display name, a DataSource or a Path. It accepts only
 * DiffLocation and ItemDescriptor: each method tests the two types in the same order and throws
 * WrappedException for anything else, including subclasses of neither.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RepoKeyAdapter implements FileResolver {
   final FileSource delegate;

   RepoKeyAdapter(FileSource source) {
      this.delegate = source;
   }

   @Override
   @NotNull
   public String getDisplayName(@NotNull Object location) {
      if (location instanceof DiffLocation) {
         // A DiffLocation is named after its path, and an ItemDescriptor after its target key.
         return ((DiffLocation)location).getPath().getName();
      } else if (location instanceof ItemDescriptor) {
         return ((ItemDescriptor)location).getTargetKey().getName();
      } else {
         throw new WrappedException();
      }
   }

   @Override
   @NotNull
   public DataSource getFileInfo(@NotNull Object location) {
      if (location instanceof DiffLocation) {
         DiffLocation diffLocation = (DiffLocation)location;
         // Both branches pair a container, the repository or the item, with a key, the path or the
         // target key.
         return new DataSourceImpl(diffLocation.getRepository(), diffLocation.getPath());
      } else if (location instanceof ItemDescriptor) {
         ItemDescriptor descriptor = (ItemDescriptor)location;
         return new DataSourceImpl(descriptor.getItem(), descriptor.getTargetKey());
      } else {
         throw new WrappedException();
      }
   }

   @Override
   public Path getPath(@NotNull Object location) {
      if (location instanceof DiffLocation) {
         // The path returned is the repository's or the item's, not the DiffLocation's own
         // getPath().
         return ((DiffLocation)location).getRepository().getPath();
      } else if (location instanceof ItemDescriptor) {
         return ((ItemDescriptor)location).getItem().getPath();
      } else {
         throw new WrappedException();
      }
   }
}
