/*
 * Fills a text viewer's context menu, on each show, with actions for the line under the cursor,
 * and removes those items after the menu hides.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuFiller implements MenuListener
{
   final MenuFiller menuFiller;

   final Menu menu;

   final TextViewerPane owner;

   ContextMenuFiller( TextViewerPane p_owner, Menu p_menu, MenuFiller p_environment )
   {
      owner = p_owner;
      menu = p_menu;
      menuFiller = p_environment;
   }

   @Override
   public void menuHidden( MenuEvent p_menuEvent )
   {
      Display display = owner.shell.getDisplay();
      Menu dst = menu;
      // Item disposal is deferred to the UI thread rather than done inside the hide event. The
      // menu may be disposed by then, so that is checked first.
      display.asyncExec( () -> {
         if( dst.isDisposed() )
         {
            return;
         }
         MenuItem[] menuItems = dst.getItems();
         for( MenuItem menuItem : menuItems )
         {
            menuItem.dispose();
         }
      } );
   }

   @Override
   public void menuShown( MenuEvent p_menuEvent )
   {
      Display display = owner.shell.getDisplay();
      Point location = display.getCursorLocation();
      // The cursor position is mapped from display to shell coordinates, and only its y value
      // picks the line.
      Point point = display.map( null, owner.shell, location );
      TextEditorBase blameViewer = owner.getTextEditor();
      Integer line = blameViewer.getLineAtPixel( point.y );
      // No line at that height, or no item for the line, leaves the menu empty.
      if( line == null )
      {
         return;
      }

      LineInfo lineInfo = (LineInfo) blameViewer.getItem( line );
      if( lineInfo == null )
      {
         return;
      }

      // The filler receives a one-element selection holding just the clicked line's info.
      List selection = new ArrayList( 1 );
      selection.add( lineInfo );
      ActionMenuBuilder builder = new ActionMenuBuilder( false, menu );
      menuFiller.fillMenu( builder, selection );
      builder.disposeIfEmpty();
   }
}
