/*
 * Routes calls for a repository to one of several providers and presents them all as a single
 * ProviderView. acceptModel and acceptEvent offer their input to every provider and remember the
 * first that accepts, keyed by repository path. Every other call looks that handler up and
 * forwards to it, or returns an empty, null or false result when none is recorded. A change
 * reported by any provider reaches this router's listeners as a change of the router itself.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.q.gui.theme.Theme;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryRouter implements ProviderView {
  /**
   * Fixed-size list backed by the constructor's array, as Arrays.asList gives, so writes to that
   * array show through and add or remove throw.
   */
  private final List handlers;
  private final ChangeNotifier listeners;
  /**
   * Maps a repository path to the provider that last accepted it; guarded by its own monitor.
   */
  private final Map handlersByPath;

  public RepositoryRouter(ProviderView... providers) {
    this.listeners = new ChangeNotifier();
    this.handlersByPath = new HashMap();
    this.handlers = Arrays.asList(providers);
    final ProviderView[] providerArray = providers;
    int count = providers.length;

    // Listeners are attached only here; the provider list is fixed, so no provider joins later.
    for(int index = 0; index < count; ++index) {
      ProviderView provider = providerArray[index];
      // The provider passed to the callback is dropped; listeners always see the router as the
      // source.
      provider.addListener((p) -> {
        this.listeners.fire(this);
      });
    }

  }

  /**
   * The providers, in argument order.
   */
  @NotNull
  public List getHandlers() {
    // Returned without copying, so callers share the list described at the field.
    return this.handlers;
  }

  @Override
  @Nullable
  public ProviderView getHandler(@NotNull RootedRepository repository) {
    // Null until acceptModel or acceptEvent has recorded a handler for this path.
    return this.findHandler(repository);
  }

  @Override
  public boolean acceptModel(@NotNull FileRevision model, boolean focused) {
    // every provider sees the model, but only the first accepting one becomes the handler
    ProviderView handler = null;
    Iterator iterator = this.handlers.iterator();

    while(iterator.hasNext()) {
      ProviderView provider = (ProviderView)iterator.next();
      // Providers asked before and including the first acceptor get the caller's focused flag;
      // later ones get false, even when the caller passed true.
      if (provider.acceptModel(model, handler == null && focused) && handler == null) {
        handler = provider;
      }
    }

    // If no provider accepts, any handler recorded earlier for that path is cleared; the result is
    // always true.
    return this.setHandler(model.getRepository(), handler);
  }

  @Override
  public boolean acceptEvent(@NotNull DiffContext context, @NotNull LocalGitRepository event, boolean silent, boolean ignoreChange) {
    ProviderView handler = null;
    Iterator iterator = this.handlers.iterator();

    while(iterator.hasNext()) {
      ProviderView provider = (ProviderView)iterator.next();
      // Same scheme as acceptModel: ignoreChange reaches providers only until one accepts, while
      // silent goes to every provider unchanged.
      if (provider.acceptEvent(context, event, silent, handler == null && ignoreChange) && handler == null) {
        handler = provider;
      }
    }

    return this.setHandler(context.getRepository(), handler);
  }

  @Override
  public void dispatchEvent(@NotNull DiffContext context, @NotNull CommitGraph receiver) {
    // Calls for a path with no handler are dropped.
    ProviderView handler = this.findHandler(context.getRepository());
    if (handler != null) {
      handler.dispatchEvent(context, receiver);
    }

  }

  @Override
  @Nullable
  public ActionItem createProvider(@NotNull RootedRepository repository, @NotNull Renderable diffix) {
    ProviderView handler = this.findHandler(repository);
    // createProvider and createPanel give null for a repository that has no handler.
    return handler != null ? handler.createProvider(repository, diffix) : null;
  }

  @Override
  @Nullable
  public PullRequestsUrl createPanel(@NotNull RootedRepository repository, @NotNull BranchTreeGroup iterator) {
    ProviderView handler = this.findHandler(repository);
    return handler != null ? handler.createPanel(repository, iterator) : null;
  }

  /**
   * This method and the next two are final, so subclasses cannot change how they are routed.
   */
  @Override
  @NotNull
  public final List collectItems(@NotNull RootedRepository repository, @NotNull Set differences, @NotNull RefDatabase locations, @NotNull Set namer) {
    ProviderView handler = this.findHandler(repository);
    // Repositories without a handler get an immutable empty list.
    return handler != null ? handler.collectItems(repository, differences, locations, namer) : Collections.emptyList();
  }

  @Override
  public final void populate(@NotNull RootedRepository repository, @NotNull List commitMessages, @NotNull RefGroupMap selOut) {
    ProviderView handler = this.findHandler(repository);
    if (handler != null) {
      handler.populate(repository, commitMessages, selOut);
    }

  }

  @Override
  public final void dispatchAction(@NotNull BranchSnapshot event) {
    ProviderView handler = this.findHandler(event.getRepository());
    if (handler != null) {
      // dispatchAction takes the repository from the event itself.
      handler.dispatchAction(event);
    }

  }

  @Override
  public String getItemName(@NotNull RootedRepository repository) {
    ProviderView handler = this.findHandler(repository);
    // Without a handler the name falls back to a fixed label.
    return handler != null ? handler.getItemName(repository) : "Pull Request";
  }

  @Override
  public boolean supports(@NotNull RootedRepository repository, @NotNull DiffSide type) {
    ProviderView handler = this.findHandler(repository);
    // Boolean queries here and below return false when no handler is recorded, without asking any
    // provider.
    return handler != null && handler.supports(repository, type);
  }

  @Override
  @NotNull
  public List getMenuItems(@NotNull RootedRepository repository) {
    ProviderView handler = this.findHandler(repository);
    // List queries return Collections.emptyList() for a repository without a handler, and that
    // list rejects changes.
    return handler != null ? handler.getMenuItems(repository) : Collections.emptyList();
  }

  @Override
  @NotNull
  public List getActions(@NotNull RootedRepository repository, @NotNull CommitId controller) {
    ProviderView handler = this.findHandler(repository);
    return handler != null ? handler.getActions(repository, controller) : Collections.emptyList();
  }

  @Override
  public void apply(@NotNull RootedRepository repository, @NotNull CommitId item, @NotNull Renderer state) {
    ProviderView handler = this.findHandler(repository);
    if (handler != null) {
      // Void actions do nothing without a handler and give the caller no sign of it.
      handler.apply(repository, item, state);
    }

  }

  @Override
  @Nullable
  public String getTooltip(@NotNull RootedRepository repository, @NotNull CommentItem rect) {
    ProviderView handler = this.findHandler(repository);
    // The tooltip is null when nothing is routed.
    return handler != null ? handler.getTooltip(repository, rect) : null;
  }

  @Override
  public boolean canApply(@NotNull RootedRepository repository, @NotNull CommitId commitId) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.canApply(repository, commitId);
  }

  @Override
  public boolean isRemovable(@NotNull RootedRepository repository, @NotNull CommitId rect) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.isRemovable(repository, rect);
  }

  @Override
  public boolean accepts(@NotNull RootedRepository repository, @NotNull CommentItem textManagerOutline) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.accepts(repository, textManagerOutline);
  }

  @Override
  public boolean isSelectable(@NotNull RootedRepository repository, @NotNull CommentItem flow) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.isSelectable(repository, flow);
  }

  @Override
  public boolean isVisible(@NotNull RootedRepository repository, @NotNull CommentItem label) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.isVisible(repository, label);
  }

  @Override
  @NotNull
  public List getNodeActions(@NotNull RootedRepository repository, @NotNull LogGraphCommit dotScaleOut) {
    ProviderView handler = this.findHandler(repository);
    return handler != null ? handler.getNodeActions(repository, dotScaleOut) : Collections.emptyList();
  }

  @Override
  public boolean canHandle(@NotNull RootedRepository repository, @NotNull List gitPushOperation) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.canHandle(repository, gitPushOperation);
  }

  @Override
  public void addListener(@NotNull ObjectChangeListener view) {
    // Listeners registered here get the router-level events fired from the constructor's
    // callbacks.
    this.listeners.addListener(view);
  }

  @Override
  @NotNull
  public List getSubmenu(@NotNull DiffLocation dif, @NotNull DiffSide r) {
    // The repository comes from the location, just as the GraphProvider methods below take it from
    // their first argument.
    ProviderView handler = this.findHandler(dif.getRepository());
    return handler != null ? handler.getSubmenu(dif, r) : Collections.emptyList();
  }

  @Override
  public boolean paintCell(@NotNull RootedRepository repository, int id, int lines, DiffLine context, GC args, Theme point) {
    ProviderView handler = this.findHandler(repository);
    // paintCell passes its indices and drawing objects on unchanged.
    return handler != null && handler.paintCell(repository, id, lines, context, args, point);
  }

  @Override
  public boolean paintItem(@NotNull GraphProvider conflictListener, @NotNull DiffLine reader) {
    ProviderView handler = this.findHandler(conflictListener.getRepository());
    // paintItem, handleKey, handleEdit, filterItem and populateMenu route by the GraphProvider's
    // repository.
    return handler != null && handler.paintItem(conflictListener, reader);
  }

  @Override
  public boolean handleClick(@NotNull RootedRepository repository, @NotNull DiffLine editor, @NotNull Renderer vertex) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.handleClick(repository, editor, vertex);
  }

  @Override
  public boolean handleKey(@NotNull GraphProvider token, @NotNull DiffLine provider, @NotNull ActionMenuBuilder context) {
    ProviderView handler = this.findHandler(token.getRepository());
    return handler != null && handler.handleKey(token, provider, context);
  }

  @Override
  public boolean handleEdit(@NotNull GraphProvider listModel, @NotNull Object edit, int version, @NotNull ActionMenuBuilder font, boolean scoreMapping) {
    ProviderView handler = this.findHandler(listModel.getRepository());
    return handler != null && handler.handleEdit(listModel, edit, version, font, scoreMapping);
  }

  @Override
  public boolean isDefault(@NotNull RootedRepository repository) {
    ProviderView handler = this.findHandler(repository);
    // isDefault is false for any repository without a handler, whatever the providers would
    // answer.
    return handler != null && handler.isDefault(repository);
  }

  @Override
  public boolean filter(@NotNull RootedRepository repository, @NotNull GitRef compiler, @Nullable GitRef compilations) {
    ProviderView handler = this.findHandler(repository);
    // filter and filterItem pass the possibly null second ref straight to the handler.
    return handler != null && handler.filter(repository, compiler, compilations);
  }

  @Override
  public boolean filterItem(@NotNull GraphProvider record, @NotNull GitRef refresh, @Nullable GitRef forceRefresh) {
    ProviderView handler = this.findHandler(record.getRepository());
    return handler != null && handler.filterItem(record, refresh, forceRefresh);
  }

  @Override
  public void populateMenu(@NotNull GraphProvider loadable, @NotNull List targetQualifiers, @NotNull ActionSet repository, @NotNull ActionContext writer) {
    ProviderView handler = this.findHandler(loadable.getRepository());
    if (handler != null) {
      // Menu population adds nothing when the repository has no handler.
      handler.populateMenu(loadable, targetQualifiers, repository, writer);
    }

  }

  @Override
  @Nullable
  public List getItemActions(@NotNull GraphProvider manager, @NotNull LogGraphCommit directive) {
    ProviderView handler = this.findHandler(manager.getRepository());
    // Unlike the other list queries, this one returns null rather than an empty list when no
    // handler is recorded.
    return handler != null ? handler.getItemActions(manager, directive) : null;
  }

  @Override
  public String getCommitUrl(@NotNull RootedRepository repository, @NotNull CommitId provider) {
    ProviderView handler = this.findHandler(repository);
    // Null when no handler is recorded.
    return handler != null ? handler.getCommitUrl(repository, provider) : null;
  }

  @Override
  public boolean matches(@NotNull RootedRepository repository, @NotNull String execution) {
    ProviderView handler = this.findHandler(repository);
    return handler != null && handler.matches(repository, execution);
  }

  @Override
  @NotNull
  public List getItemsFor(@NotNull RootedRepository repository) {
    ProviderView handler = this.findHandler(repository);
    // Uses the same empty-list fallback as getMenuItems.
    return handler != null ? handler.getItemsFor(repository) : Collections.emptyList();
  }

  @Override
  public void reply(@NotNull RootedRepository repository, @NotNull CommentItem item) {
    ProviderView handler = this.findHandler(repository);
    if (handler != null) {
      // reply, resolve and deleteComments go only to the recorded handler; no other provider sees
      // them.
      handler.reply(repository, item);
    }
  }

  @Override
  public void resolve(@NotNull RootedRepository repository, @NotNull CommentItem item) {
    ProviderView handler = this.findHandler(repository);
    if (handler != null) {
      handler.resolve(repository, item);
    }
  }

  @Override
  public void deleteComments(@NotNull RootedRepository repository, @NotNull List items) {
    ProviderView handler = this.findHandler(repository);
    if (handler != null) {
      handler.deleteComments(repository, items);
    }
  }

  /**
   * Lookup is by repository path, so distinct RootedRepository objects with equal paths share one
   * handler. The map is a plain HashMap, so every read and write holds its monitor.
   */
  @Nullable
  private ProviderView findHandler(@NotNull RootedRepository repository) {
    synchronized(this.handlersByPath) {
      // The lookup holds the same lock as setHandler, so a read sees either the old handler or the
      // new one.
      return (ProviderView)this.handlersByPath.get(repository.getPath());
    }
  }

  /**
   * Records or clears the handler for the repository's path. It always returns true, and
   * acceptModel and acceptEvent pass that result on.
   */
  private boolean setHandler(@NotNull RootedRepository repository, @Nullable ProviderView handler) {
    synchronized(this.handlersByPath) {
      Path path = repository.getPath();
      if (handler != null) {
        this.handlersByPath.put(path, handler);
      } else {
        // Removal stops a provider from answering for a path that no provider accepted on the last
        // call.
        this.handlersByPath.remove(path);
      }
    }

    return true;
  }
}
