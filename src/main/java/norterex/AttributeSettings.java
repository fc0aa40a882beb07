/*
 * Records the first value seen for each of five attributes (text, eol, svneol, diff, merge) and
 * ignores any later value with the same name. Callers read eol, text and svneol, with UNSPECIFIED
 * standing in for a value that was never seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeSettings implements AttributeHandler {
  private AttributeValue textAttribute;
  private AttributeValue eolAttribute;
  private AttributeValue svnEolAttribute;
  private AttributeValue diffAttribute;
  private AttributeValue mergeAttribute;
  private boolean textSet = false;
  private boolean eolSet = false;
  private boolean svnEolSet = false;
  private boolean diffSet = false;
  private boolean mergeSet = false;

  @Override
  public boolean isEnabled() {
    // A disabled handler makes AttributesFileList.accept return at once without calling
    // setAttribute.
    return false;
  }

  @Override
  public void setAttribute(Attribute attribute) {
    // Each flag, not a null check, records that a name was seen, so even a null value blocks later
    // ones. For example, text given as set and then as unset keeps set.
    if(!this.textSet && "text".equals(attribute.getName())) {
      this.textAttribute = attribute.getValue();
      this.textSet = true;
    } else if(!this.eolSet && "eol".equals(attribute.getName())) {
      this.eolAttribute = attribute.getValue();
      this.eolSet = true;
    } else if(!this.svnEolSet && "svneol".equals(attribute.getName())) {
      this.svnEolAttribute = attribute.getValue();
      this.svnEolSet = true;
    } else if(!this.diffSet && "diff".equals(attribute.getName())) {
      this.diffAttribute = attribute.getValue();
      this.diffSet = true;
    } else if(!this.mergeSet && "merge".equals(attribute.getName())) {
      this.mergeAttribute = attribute.getValue();
      this.mergeSet = true;
    }

  }

  @Nullable
  public AttributeValue getEol() {
    return this.eolAttribute;
  }

  @Nullable
  public AttributeValue getText() {
    return this.textAttribute;
  }

  @NotNull
  public AttributeValue getEolOrDefault() {
    // A name that never arrived, or that arrived with a null value, gives UNSPECIFIED.
    return this.eolAttribute == null? AttributeValue.UNSPECIFIED:this.eolAttribute;
  }

  @NotNull
  public AttributeValue getTextOrDefault() {
    return this.textAttribute == null? AttributeValue.UNSPECIFIED:this.textAttribute;
  }

  @NotNull
  public AttributeValue getSvnEolOrDefault() {
    return this.svnEolAttribute == null? AttributeValue.UNSPECIFIED:this.svnEolAttribute;
  }
}
