/*
 * Supplies each blame row's date as its person's timestamp, or null when the row has no person.
 */
package norterex;

import java.util.Date;

class CommitDateProvider extends DateProviderBase<BlameRow> {
  final BlamePositionTable view;

  CommitDateProvider(BlamePositionTable view, LastChangedProvider preferences) {
    super(preferences);
    this.view = view;
  }

  protected Date commitDate(BlameRow blameRow) {
    PersonInfo commit = blameRow.getPerson();
    return commit != null ? commit.getWhen() : null;
  }
}
