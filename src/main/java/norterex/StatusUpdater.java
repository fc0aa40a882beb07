/*
 * Applies a status to the panel's label. When refreshing is above zero, it defaults the pending
 * text to "Refreshing...", starts the refresh job, and shows the pending and detail texts.
 * Otherwise it stops any job, shows the given text and the icon or the idle image, and adds the
 * details with the current time appended in the panel's date format.
 */
package norterex;

import java.util.Date;

import org.eclipse.swt.graphics.Image;

class StatusUpdater implements Runnable {

  final int refreshing;
  final String text;
  final Image icon;
  final TextBuffer details;
  final RevisionListPanel outer;

  StatusUpdater (RevisionListPanel outer, int refreshing, String text, Image icon, TextBuffer details) {
    this.outer = outer;
    this.refreshing = refreshing;
    this.text = text;
    this.icon = icon;
    this.details = details;
  }

  @Override
  public void run () {
    if (this.refreshing > 0) {
      synchronized (this) {
        if (this.outer.pendingText == null) {
          this.outer.pendingText = "Refreshing...";
        }
        if (this.outer.refreshJob == null) {
          // When no refresh job exists, the method returns before the label is updated.
          return;
        }

        this.outer.refreshJob.start();
      }
      this.outer.cloneLabel.setText(this.outer.pendingText);
      this.outer.cloneLabel.setDetailText(this.outer.detailText);
    }
    else {
      synchronized (this) {
        if (this.outer.refreshJob != null) {
          this.outer.refreshJob.stop();
        }
      }
      this.outer.cloneLabel.setText(this.text);
      this.outer.cloneLabel.setImage(this.icon != null ? this.icon : Images.getIdleImage());
      if (this.details != null) {
        TextBuffer date = this.details.copy();
        date.append(" (");
        date.append(this.outer.dateFormat.format(new Date()));
        date.append(")");
        this.outer.cloneLabel.setDetails(date);
      }
      else {
        this.outer.cloneLabel.setDetails(this.details);
      }
    }
  }

}
