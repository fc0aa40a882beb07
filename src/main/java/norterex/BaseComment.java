/*
 * Base for pull-request comments that wraps a CommentData and works out per-user facts once, at
 * construction: the @-mentions parsed from the body, whether the given user wrote the comment and
 * whether the user is mentioned. Accessors and the header, body and link rendering read only these
 * stored values and the wrapped data. Comments also form a tree through addChild, which links
 * parent and child both ways.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a comment in a pull request model.
 */
public abstract class BaseComment implements CommentItem {

  private final CommentData commentData;
  private final RenderOptions linkFactory;
  private final List mentions;
  private final boolean authorIsUser;
  private final boolean mentionsUser;
  private final boolean authorIsUserCopy;
  private List children;
  private BaseComment parent;

  /**
   * Any null argument is rejected through reportNull before a field is set. userName is compared
   * by exact, case-sensitive equality with the author name and with each parsed mention.
   */
  protected BaseComment(@NotNull CommentData commentData, @NotNull String userName, @NotNull RenderOptions linkFactory) {
    if (commentData == null) {
      reportNull(0);
    }
    if (userName == null) {
      reportNull(1);
    }
    if (linkFactory == null) {
      reportNull(2);
    }
    this.commentData = commentData;
    this.linkFactory = linkFactory;
    this.mentions = extractMentions(commentData.getBody());
    this.authorIsUser = Objects.equals(commentData.getAuthorName(), userName);
    this.mentionsUser = mentions.contains(userName);
    this.authorIsUserCopy = Objects.equals(commentData.getAuthorName(), userName);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean isUserMentioned() {
    return mentionsUser;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean isAuthoredByUser() {
    return authorIsUser;
  }

  /** {@inheritDoc} */
  @Override
  @NotNull
  public final String getAuthor() {
    return commentData.getAuthorName();
  }

  /** @return the list of mentioned user names. */
  @Override
  @NotNull
  public final List getMentions() {
    return Collections.unmodifiableList(mentions);
  }

  /** {@inheritDoc} */
  @Override
  @NotNull
  public final String getBody() {
    return commentData.getBody();
  }

  /** {@inheritDoc} */
  @Override
  @NotNull
  public final CommitId getCommit() {
    return commentData.getCommit();
  }

  /** {@inheritDoc} */
  @Override
  @NotNull
  public final Date getDate() {
    return commentData.getDate();
  }

  /** {@inheritDoc} */
  @Override
  public final boolean isPending() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean isHidden() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean renderHeader(@NotNull Renderer renderer, @NotNull DateFormat format) {
    if (renderer == null) {
      reportNull(8);
    }
    if (format == null) {
      reportNull(9);
    }
    renderer.appendBold(getAuthor());
    renderer.append(" commented on ");
    renderer.appendBold(format.format(getDate()));
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public final void renderBody(@NotNull Renderer renderer) {
    if (renderer == null) {
      reportNull(10);
    }
    DiffRenderer.renderText(commentData.getBody(), renderer, ThemeColors.commentBackground, linkFactory);
  }

  /** {@inheritDoc} */
  @Override
  public final void renderLinks(@NotNull Renderer renderer) {
    if (renderer == null) {
      reportNull(11);
    }
    renderer.append(HtmlWriter.createActionLinks(this));
  }

  @NotNull
  public final CommentData getSource() {
    CommentData tmp = commentData;
    if (tmp == null) {
      reportNull(12);
    }
    return tmp;
  }

  public final boolean isAuthorSelf() {
    return authorIsUserCopy;
  }

  public List getChildren() {
    if (children != null) {
      return Collections.unmodifiableList(children);
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * The check rejects a comment that already has a parent. The back link is set first, and the
   * child list is only created on first use, so a childless comment keeps children null and
   * getChildren returns an empty list.
   */
  public void addChild(BaseComment comment) {
    Assertions.check(comment.parent == null);
    comment.parent = this;
    if (children == null) {
      children = new ArrayList<BaseComment>();
    }
    children.add(comment);
  }

  /** @return the parent comment. */
  public BaseComment getParent() {
    return parent;
  }

  private static List extractMentions(@NotNull String html) {
    if (html == null) {
      reportNull(13);
    }
    List list = new ArrayList();
    for (int i = 0; i < html.length(); i++) {
      char ch = html.charAt(i);
      if (ch == '@') {
        i++;
        for (int j = i; j < html.length(); j++) {
          if (!isMentionChar(html.charAt(j)) || j == html.length() - 1) {
            // a mention that ends the text includes its last character
            int end = j == html.length() - 1 && isMentionChar(html.charAt(j)) ? j + 1 : j;
            list.add(html.substring(i, end));
            // Setting i to j-1 lets the outer i++ land on the character that ended the mention, so
            // "@a@b" yields "a" and then "b".
            i = j - 1;
            break;
          }
        }
      }
    }
    return list;
  }

  private static boolean isMentionChar(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_';
  }

  private static void reportNull(int n) {
    String str;
    switch (n) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 12:
        str = "@NotNull method must not return null";
        break;
      default:
        str = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    // Return-check messages have no placeholder, so their array is empty. The next switch gives
    // those codes their own case, so nothing is stored into that array.
    Object[] formatArgs = new Object[n != 3 && n != 4 && n != 5 && n != 6 && n != 7 && n != 12 ? 1 : 0];
    switch (n) {
      default:
        formatArgs[0] = "0";
        break;
      case 1:
      case 9:
        formatArgs[0] = "1";
        break;
      case 2:
        formatArgs[0] = "2";
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 12:
        break;
    }
    String str2 = String.format(str, formatArgs);
    RuntimeException runtimeException;
    switch (n) {
      default:
        runtimeException = new IllegalArgumentException(str2);
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 12:
        runtimeException = new IllegalStateException(str2);
    }
    throw runtimeException;
  }
}
