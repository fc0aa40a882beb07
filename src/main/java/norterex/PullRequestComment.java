/*
 * Holds one pull request comment and maps its fields onto ProviderAnchor's generic getters. The
 * author is returned as remote info, the body as the title, the file name as the subject and the
 * parent id as the note. No field of this class takes part in hashing or matching beyond what the
 * base class compares.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestComment extends ProviderAnchor {
  private final RepoTag _user;
  private final PullRequestRef _pullRequest;
  private final ExtendedRemoteSpec _remote;
  private final Date _date;
  private final String _body;
  private final String _filename;
  private final String _parentId;

  public PullRequestComment(RepoTag user,
                            @NotNull PullRequestRef pullRequest,
                            @NotNull ExtendedRemoteSpec remote,
                            @NotNull Date date, @NotNull String body,
                            @NotNull String filename, @Nullable String parentId, @Nullable String key) {
    super(key);
    _user = user;
    _pullRequest = pullRequest;
    _remote = remote;
    _date = date;
    _body = body;
    _filename = filename;
    _parentId = parentId;
  }

  @Override
  @NotNull
  public PullRequestRef getAnchor() {
    return _pullRequest;
  }

  @Override
  @NotNull
  public RepoTag getRemoteInfo() {
    return _user;
  }

  @Override
  @NotNull
  public ExtendedRemoteSpec getRepository() {
    return _remote;
  }

  @Override
  @NotNull
  public String getTitle() {
    return _body;
  }

  @Override
  @NotNull
  public String getSubject() {
    return _filename;
  }

  @Override
  @NotNull
  public Date getDate() {
    return _date;
  }

  @Override
  @Nullable
  public String getNote() {
    return _parentId;
  }

  @Override
  protected int computeHashExtra() {
    // This returns 0 and matchesExtra returns true. So body, date, file name and parent id never
    // make two comments differ here; only the comparisons in ProviderAnchor do.
    return 0;
  }

  @Override
  protected boolean matchesExtra(ProviderAnchor o) {
    return true;
  }
}
