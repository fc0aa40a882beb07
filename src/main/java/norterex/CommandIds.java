/*
 * Holds the program's command identifiers as shared Action constants, each built by passing a
 * string literal to Action.create when the class first initializes. Every field is static final,
 * so each command's Action exists once per class loader and is shared by everything that reads the
 * field. The later block adds second names for existing commands, which are plain references to
 * earlier fields. It also creates a few more ids for the log and Mercurial windows.
 */
package norterex;

/**
 * Static fields run their initializers once, in textual order, when the class first initializes.
 * The alias fields further down read fields declared above them, so a new alias must come after
 * the field it names or it will read null.
 */
public final class CommandIds {
    /**
     * The bisect ids. bisectExit is also reachable as bisectReset, which holds the same object, so
     * an identity or equals check against either name matches.
     */
    public static final Action bisectStart = Action.create("bisectStart");
    public static final Action bisectGood = Action.create("bisectGood");
    public static final Action bisectBad = Action.create("bisectBad");
    public static final Action bisectExit = Action.create("bisectExit");

    /**
     * Every Action.create literal in this class spells its own field's name except the one for
     * assumeUnchangedToggle. Renaming a field alone therefore leaves its string id unchanged,
     * while editing the literal changes the id.
     */
    public static final Action branchAbort = Action.create("branchAbort");
    public static final Action branchAdd = Action.create("branchAdd");
    public static final Action branchAddTag = Action.create("branchAddTag");
    public static final Action changePhase = Action.create("changePhase");
    /**
     * checkout is also held by UPDATE and LOG_DEFAULT, so all three names resolve to this one
     * Action and are interchangeable wherever Actions are compared.
     */
    public static final Action checkout = Action.create("checkout");
    public static final Action cherryPick = Action.create("cherryPick");
    public static final Action branchClose = Action.create("branchClose");
    public static final Action branchDelete = Action.create("branchDelete");
    public static final Action merge = Action.create("merge");
    public static final Action rebaseContinue = Action.create("rebaseContinue");
    public static final Action rebaseHeadTo = Action.create("rebaseHeadTo");
    public static final Action rebaseInteractive = Action.create("rebaseInteractive");
    public static final Action rebaseSkip = Action.create("rebaseSkip");
    public static final Action rebaseToHead = Action.create("rebaseToHead");
    public static final Action branchRename = Action.create("branchRename");
    public static final Action branchResetTracking = Action.create("branchResetTracking");
    /**
     * revealCommit, revealCommitExtend and revealCommitWithHead are three separate Actions; they
     * share a prefix, but no alias links them.
     */
    public static final Action revealCommit = Action.create("revealCommit");
    public static final Action revealCommitExtend = Action.create("revealCommitExtend");
    public static final Action revealCommitWithHead = Action.create("revealCommitWithHead");
    public static final Action revert = Action.create("revert");
    public static final Action branchSetTracking = Action.create("branchSetTracking");
    public static final Action branchSplit = Action.create("branchSplit");
    /**
     * stripCommit has two further names, STRIP and branchStrip, which both hold this same object.
     */
    public static final Action stripCommit = Action.create("stripCommit");
    public static final Action subtreeAdd = Action.create("subtreeAdd");
    public static final Action subtreeMerge = Action.create("subtreeMerge");
    public static final Action subtreeReset = Action.create("subtreeReset");
    public static final Action subtreeSplit = Action.create("subtreeSplit");
    /**
     * Option ids for the branch list. None of them has a second name, so each is reached only
     * through the field declared here.
     */
    public static final Action branchesSortByName = Action.create("branchesSortByName");
    public static final Action branchesSortByNameReversed = Action.create("branchesSortByNameReversed");
    public static final Action branchesSortByTime = Action.create("branchesSortByTime");
    public static final Action branchesGitFlowRemoteOnly = Action.create("branchesGitFlowRemoteOnly");
    public static final Action branchesSectionize = Action.create("branchesSectionize");
    public static final Action branchesSectionizeCompact = Action.create("branchesSectionizeCompact");
    public static final Action branchesSectionsBeforeRefs = Action.create("branchesSectionsBeforeRefs");
    public static final Action branchesSectionizeAfterLastSlash = Action.create("branchesSectionizeAfterLastSlash");
    public static final Action branchesSelectObsolete = Action.create("branchesSelectObsolete");
    /**
     * clearOutput is reused below as OUTPUT, and configureToolbar as TOOLBAR_SETTINGS.
     */
    public static final Action clearOutput = Action.create("clearOutput");
    public static final Action configureToolbar = Action.create("configureToolbar");
    /**
     * COPY_HASH points to this message Action, while the lower-case copyHash points to
     * copyCommitId. The two names differ only in case but select different commands.
     */
    public static final Action copyCommitMessage = Action.create("copyCommitMessage");
    /**
     * copyCommitId is the most aliased id here: copyHash, copyCommitHash, copyId and COPY_BRANCH
     * all hold this same object, which gives it five names in all.
     */
    public static final Action copyCommitId = Action.create("copyCommitId");
    public static final Action copyName = Action.create("copyName");
    public static final Action copyPath = Action.create("copyPath");
    public static final Action copyRelativePath = Action.create("copyRelativePath");
    /**
     * filterCommits doubles as FILTER; filterFiles is a separate Action with no alias.
     */
    public static final Action filterCommits = Action.create("filterCommits");
    public static final Action filterFiles = Action.create("filterFiles");
    public static final Action selectCommittableFiles = Action.create("selectCommittableFiles");
    public static final Action selectDirectory = Action.create("selectDirectory");
    public static final Action selectRoot = Action.create("selectRoot");
    /**
     * The flow ids are separate Actions with no aliases. Feature, hotfix and release each have a
     * start and a finish id, support has only a start, and develop integration has an id of its
     * own.
     */
    public static final Action flowConfigure = Action.create("flowConfigure");
    public static final Action flowContext = Action.create("flowContext");
    public static final Action flowFeatureFinish = Action.create("flowFeatureFinish");
    public static final Action flowFeatureStart = Action.create("flowFeatureStart");
    public static final Action flowHotfixFinish = Action.create("flowHotfixFinish");
    public static final Action flowHotfixStart = Action.create("flowHotfixStart");
    public static final Action flowIntegrateDevelop = Action.create("flowIntegrateDevelop");
    public static final Action flowReleaseFinish = Action.create("flowReleaseFinish");
    public static final Action flowReleaseStart = Action.create("flowReleaseStart");
    public static final Action flowSupportStart = Action.create("flowSupportStart");
    /**
     * lfsTrackSelection, declared near the end, is created from its own literal and so is a
     * different Action from lfsTrack.
     */
    public static final Action lfsInstall = Action.create("lfsInstall");
    public static final Action lfsPrune = Action.create("lfsPrune");
    public static final Action lfsTrack = Action.create("lfsTrack");
    public static final Action lfsLock = Action.create("lfsLock");
    public static final Action lfsUnlock = Action.create("lfsUnlock");
    public static final Action add = Action.create("add");
    /**
     * This literal uses hyphens and differs from the field name, so any lookup by string must use
     * assume-unchanged-toggle, not assumeUnchangedToggle.
     */
    public static final Action assumeUnchangedToggle = Action.create("assume-unchanged-toggle");
    public static final Action clean = Action.create("clean");
    public static final Action commit = Action.create("commit");
    public static final Action delete = Action.create("delete");
    public static final Action discard = Action.create("discard");
    public static final Action editCommitAuthor = Action.create("editCommitAuthor");
    public static final Action editCommitMessage = Action.create("editCommitMessage");
    public static final Action fixup = Action.create("fixup");
    public static final Action localGc = Action.create("localGc");
    public static final Action ignore = Action.create("ignore");
    public static final Action ignoreReveal = Action.create("ignoreReveal");
    public static final Action indexEditor = Action.create("indexEditor");
    public static final Action squashCommits = Action.create("squashCommits");
    public static final Action remove = Action.create("remove");
    public static final Action rename = Action.create("rename");
    public static final Action reset = Action.create("reset");
    public static final Action resetAdvanced = Action.create("resetAdvanced");
    public static final Action resolve = Action.create("resolve");
    public static final Action skipWorkTree = Action.create("skipWorkTree");
    public static final Action stage = Action.create("stage");
    public static final Action stashApply = Action.create("stashApply");
    public static final Action stashDrop = Action.create("stashDrop");
    public static final Action stashRename = Action.create("stashRename");
    public static final Action stashSave = Action.create("stashSave");
    public static final Action stashSaveSelection = Action.create("stashSaveSelection");
    public static final Action undoLastCommit = Action.create("undoLastCommit");
    public static final Action unstage = Action.create("unstage");
    public static final Action worktreeAdd = Action.create("worktreeAdd");
    public static final Action worktreePrune = Action.create("worktreePrune");
    public static final Action worktreeRemove = Action.create("worktreeRemove");
    /**
     * The three preview compare modes are distinct Actions, and nothing in this class marks them
     * as mutually exclusive.
     */
    public static final Action previewCompareAutomatic = Action.create("previewCompareAutomatic");
    public static final Action previewCompareHeadVsIndex = Action.create("previewCompareHeadVsIndex");
    public static final Action previewCompareIndexVsWT = Action.create("previewCompareIndexVsWT");
    public static final Action previewRefresh = Action.create("previewRefresh");
    public static final Action previewUndo = Action.create("previewUndo");
    /**
     * None of the repository ids has an alias. repositoryRelocate, created at the end, is separate
     * from every id in this group.
     */
    public static final Action repositoryAdd = Action.create("repositoryAdd");
    public static final Action repositoryAddGroup = Action.create("repositoryAddGroup");
    public static final Action repositoryClone = Action.create("repositoryClone");
    public static final Action repositoryClose = Action.create("repositoryClose");
    public static final Action repositoryFavorite = Action.create("repositoryFavorite");
    public static final Action repositoryOpen = Action.create("repositoryOpen");
    public static final Action repositoryOpenInNewWindow = Action.create("repositoryOpenInNewWindow");
    public static final Action openRootLog = Action.create("openRootLog");
    public static final Action openWorkingTree = Action.create("openWorkingTree");
    public static final Action repositoryRename = Action.create("repositoryRename");
    public static final Action repositoryRemove = Action.create("repositoryRemove");
    public static final Action repositorySearch = Action.create("repositorySearch");
    public static final Action repositorySelectObsolete = Action.create("repositorySelectObsolete");
    public static final Action repositorySettings = Action.create("repositorySettings");
    public static final Action repositoryEditConfig = Action.create("repositoryEditConfig");
    public static final Action repositoryEditConfigUser = Action.create("repositoryEditConfigUser");
    public static final Action annotate = Action.create("annotate");
    public static final Action investigate = Action.create("investigate");
    public static final Action conflictSolver = Action.create("conflictSolver");
    public static final Action log = Action.create("log");
    public static final Action open = Action.create("open");
    /**
     * showChanges is reused as FILE_LOG_DEFAULT and compareWithWorkingTree as COMMIT_OPERATION, so
     * those two names are not ids of their own.
     */
    public static final Action showChanges = Action.create("showChanges");
    public static final Action compareWithWorkingTree = Action.create("compareWithWorkingTree");
    public static final Action saveAs = Action.create("saveAs");
    /**
     * remoteProperties is also exported as remoteSettings. remoteFetch, remoteFetchMore and the
     * plain fetch are three separate Actions.
     */
    public static final Action remoteAdd = Action.create("remoteAdd");
    public static final Action remoteCopyUrl = Action.create("remoteCopyUrl");
    public static final Action remoteDelete = Action.create("remoteDelete");
    public static final Action remoteProperties = Action.create("remoteProperties");
    public static final Action remoteFetch = Action.create("remoteFetch");
    public static final Action remoteFetchMore = Action.create("remoteFetchMore");
    public static final Action fetch = Action.create("fetch");
    public static final Action push = Action.create("push");
    public static final Action pushCommits = Action.create("pushCommits");
    public static final Action pushTo = Action.create("pushTo");
    public static final Action pushToGerrit = Action.create("pushToGerrit");
    public static final Action remoteRename = Action.create("remoteRename");
    public static final Action setDepth = Action.create("setDepth");
    public static final Action sync = Action.create("sync");
    /**
     * previewCommentNext and previewCommentPrevious are grouped with the review ids, but they are
     * separate from the preview compare ids above.
     */
    public static final Action reviewCommentCreate = Action.create("reviewCommentCreate");
    public static final Action previewCommentNext = Action.create("previewCommentNext");
    public static final Action previewCommentPrevious = Action.create("previewCommentPrevious");
    public static final Action reviewConfigure = Action.create("reviewConfigure");
    public static final Action reviewDumpDatabase = Action.create("reviewDumpDatabase");
    public static final Action reviewPullRequestCreate = Action.create("reviewPullRequestCreate");
    public static final Action reviewShowClosedPullRequests = Action.create("reviewShowClosedPullRequests");
    public static final Action reviewSync = Action.create("reviewSync");
    public static final Action submoduleRegister = Action.create("submoduleRegister");
    public static final Action submoduleDeactivate = Action.create("submoduleDeactivate");
    public static final Action submoduleDeinit = Action.create("submoduleDeinit");
    public static final Action submoduleInit = Action.create("submoduleInit");
    public static final Action submoduleReset = Action.create("submoduleReset");
    public static final Action submoduleSync = Action.create("submoduleSync");
    public static final Action submoduleUnregister = Action.create("submoduleUnregister");
    public static final Action viewFromSubmodules = Action.create("viewFromSubmodules");
    public static final Action viewIgnored = Action.create("viewIgnored");
    public static final Action viewRenameSource = Action.create("viewRenameSource");
    /**
     * refresh is reused below as COMMIT_CALLBACK, and viewToolBar as TOGGLE_TOOLBAR.
     */
    public static final Action refresh = Action.create("refresh");
    public static final Action viewRecursive = Action.create("viewRecursive");
    public static final Action viewSeparateWtAndIndex = Action.create("viewSeparateWtAndIndex");
    public static final Action viewSkipped = Action.create("viewSkipped");
    public static final Action viewToolBar = Action.create("viewToolBar");
    public static final Action viewUnchanged = Action.create("viewUnchanged");
    public static final Action viewUnchangedAssumed = Action.create("viewUnchangedAssumed");
    public static final Action viewUnversioned = Action.create("viewUnversioned");
    /**
     * Three view style ids, each its own Action; this class does not record which one is active.
     */
    public static final Action viewStyleMixed = Action.create("viewStyleMixed");
    public static final Action viewStyleIndex = Action.create("viewStyleIndex");
    public static final Action viewStyleWorkingTree = Action.create("viewStyleWorkingTree");
    /**
     * Several window ids are reused below under upper-case names. windowLayoutSetMain and
     * windowLayoutSetReview become LAYOUT_MAIN and LAYOUT_REVIEW, windowMaximizeRestore and
     * windowHideView become MAXIMIZE_PANEL and HIDE_PANEL, and the branches, graph, files, output,
     * changes, working tree and commit windows become the SHOW_ names. windowComments,
     * windowDebugLog, windowDirectories and windowJournal have no alias.
     */
    public static final Action windowLayoutSetMain = Action.create("windowLayoutSetMain");
    public static final Action windowLayoutSetReview = Action.create("windowLayoutSetReview");
    public static final Action logRepository = Action.create("logRepository");
    public static final Action windowMaximizeRestore = Action.create("windowMaximizeRestore");
    public static final Action newWindow = Action.create("newWindow");
    public static final Action windowHideView = Action.create("windowHideView");
    public static final Action windowBranches = Action.create("windowBranches");
    public static final Action windowChanges = Action.create("windowChanges");
    public static final Action windowComments = Action.create("windowComments");
    public static final Action windowGraph = Action.create("windowGraph");
    public static final Action windowDebugLog = Action.create("windowDebugLog");
    public static final Action windowCommit = Action.create("windowCommit");
    public static final Action windowDirectories = Action.create("windowDirectories");
    public static final Action windowFiles = Action.create("windowFiles");
    public static final Action windowJournal = Action.create("windowJournal");
    public static final Action windowOutput = Action.create("windowOutput");
    public static final Action windowWorkingTree = Action.create("windowWorkingTree");

    /**
     * The debug ids form their own block, and no alias below refers to any of them.
     */
    public static final Action debugAllocateMemory = Action.create("debugAllocateMemory");
    public static final Action debugCreateThreadDumps = Action.create("debugCreateThreadDumps");
    public static final Action debugCreateHeapDump = Action.create("debugCreateHeapDump");
    public static final Action debugEnableRefreshTraceLogging = Action.create("debugEnableRefreshTraceLogging");
    public static final Action debugEndlessCommand = Action.create("debugEndlessCommand");
    public static final Action debugLogOpenRepositories = Action.create("debugLogOpenRepositories");
    public static final Action debugLogFileMonitorEvents = Action.create("debugLogFileMonitorEvents");
    public static final Action debugLogFileMonitorState = Action.create("debugLogFileMonitorState");
    public static final Action debugNativeCrash = Action.create("debugNativeCrash");
    public static final Action debugRestart = Action.create("debugRestart");
    public static final Action debugRunGc = Action.create("debugRunGc");
    public static final Action debugThrowVisibleException = Action.create("debugThrowVisibleException");
    public static final Action debugThrowSilentException = Action.create("debugThrowSilentException");
    public static final Action debugThrowQAssertion = Action.create("debugThrowQAssertion");
    public static final Action debugThrowNotNullAssertion = Action.create("debugThrowNotNullAssertion");
    public static final Action debugThrowOome = Action.create("debugThrowOome");
    public static final Action debugThrowSwtErrorNoMoreHandles = Action.create("debugThrowSwtErrorNoMoreHandles");
    public static final Action debugLogCreateEndlessTags = Action.create("debugLogCreateEndlessTags");
    public static final Action debugLockRepository = Action.create("debugLockRepository");
    public static final Action about = Action.create("about");
    public static final Action checkForNewVersion = Action.create("checkForNewVersion");
    public static final Action checkForLatestBuild = Action.create("checkForLatestBuild");
    public static final Action contactSupport = Action.create("contactSupport");
    public static final Action licenseAgreement = Action.create("licenseAgreement");
    public static final Action mailingList = Action.create("mailingList");
    public static final Action openDocumentation = Action.create("openDocumentation");
    public static final Action register = Action.create("register");

    public static final Action findObject = Action.create("findObject");
    public static final Action exit = Action.create("exit");
    public static final Action preferences = Action.create("preferences");
    /**
     * Three commit sort orders and, further on, four log coloring modes. Each is its own Action,
     * so the choice between them is not held in this class.
     */
    public static final Action sortCommitsAsIs = Action.create("sortCommitsAsIs");
    public static final Action sortCommitsPrimaryParentsFirst = Action.create("sortCommitsPrimaryParentsFirst");
    public static final Action sortCommitsMergeParentsFirst = Action.create("sortCommitsMergeParentsFirst");
    /**
     * The three subtree merge inclusion options are separate Actions from the subtreeAdd,
     * subtreeMerge, subtreeReset and subtreeSplit commands.
     */
    public static final Action subtreeIncludeMergesChangedOnly = Action.create("subtreeIncludeMergesChangedOnly");
    public static final Action subtreeIncludeMergesChangedAdded = Action.create("subtreeIncludeMergesChangedAdded");
    public static final Action subtreeIncludeMergesInsignificant = Action.create("subtreeIncludeMergesInsignificant");
    public static final Action includeTrackedRemoteBranches = Action.create("includeTrackedRemoteBranches");
    public static final Action gotoChildrenCommit = Action.create("gotoChildrenCommit");
    public static final Action gotoParentsCommit = Action.create("gotoParentsCommit");
    public static final Action viewSetAnchorCommit = Action.create("viewSetAnchorCommit");
    public static final Action revealPrevCommit = Action.create("revealPrevCommit");
    public static final Action revealHomeCommit = Action.create("revealHomeCommit");
    public static final Action logWorkingTreeIndexPermanent = Action.create("logWorkingTreeIndexPermanent");
    public static final Action logShowOnlyFirstParents = Action.create("logShowOnlyFirstParents");
    public static final Action logTopoFiltering = Action.create("logTopoFiltering");
    public static final Action configureTagGrouping = Action.create("configureTagGrouping");
    public static final Action logCommitsColoringDefault = Action.create("logCommitsColoringDefault");
    public static final Action logCommitsColoringBranch = Action.create("logCommitsColoringBranch");
    public static final Action logCommitsColoringMerge = Action.create("logCommitsColoringMerge");
    public static final Action logCommitsColoringLegacy = Action.create("logCommitsColoringLegacy");

    /**
     * Further ids used by the log and Mercurial registries. A name that stands for a command above
     * refers to the same Action, so registering and looking up under either name agree.
     */
    public static final Action copyHash = copyCommitId;
    /**
     * An alias only copies a reference and creates no new Action. Reassigning one alias changes
     * that name alone, and the target's other names keep pointing where they did.
     */
    public static final Action copyCommitHash = copyCommitId;
    public static final Action copyId = copyCommitId;
    // The log window's CopyHashAction copies the message (HgChangeset.getAuthor gives the record's
    // message) and its CopyBranchAction the hash, so they take the Copy Message and Copy ID ids.
    public static final Action COPY_HASH = copyCommitMessage;
    public static final Action COPY_BRANCH = copyCommitId;
    /**
     * UPDATE and LOG_DEFAULT both hold checkout, so a change to either assignment splits them
     * apart.
     */
    public static final Action UPDATE = checkout;
    public static final Action CLOSE_BRANCH = branchClose;
    public static final Action MERGE = merge;
    public static final Action ADD_TAG = branchAddTag;
    public static final Action CREATE_BRANCH = branchAdd;
    public static final Action CHERRY_PICK = cherryPick;
    /**
     * BACKOUT is the same object as revert, so it shares revert's string id rather than having one
     * of its own.
     */
    public static final Action BACKOUT = revert;
    public static final Action REBASE_HEAD = rebaseHeadTo;
    public static final Action REBASE_TO_HEAD = rebaseToHead;
    public static final Action CHANGE_PHASE = changePhase;
    public static final Action STRIP = stripCommit;
    /**
     * Third name for stripCommit, after STRIP.
     */
    public static final Action branchStrip = stripCommit;
    public static final Action TOOLBAR_SETTINGS = configureToolbar;
    public static final Action TOGGLE_TOOLBAR = viewToolBar;
    public static final Action FILTER = filterCommits;
    public static final Action LAYOUT_MAIN = windowLayoutSetMain;
    public static final Action LAYOUT_REVIEW = windowLayoutSetReview;
    public static final Action MAXIMIZE_PANEL = windowMaximizeRestore;
    public static final Action HIDE_PANEL = windowHideView;
    public static final Action SHOW_BRANCHES = windowBranches;
    public static final Action SHOW_GRAPH = windowGraph;
    public static final Action SHOW_FILES = windowFiles;
    public static final Action SHOW_OUTPUT = windowOutput;
    public static final Action SHOW_CHANGES = windowChanges;
    /**
     * bisectReset and bisectExit are one Action, so both share the bisectExit string id.
     */
    public static final Action bisectReset = bisectExit;
    public static final Action remoteSettings = remoteProperties;
    /**
     * Commands of the log and Mercurial windows that have no id above.
     */
    public static final Action COPY_MESSAGE = Action.create("COPY_MESSAGE");
    public static final Action COPY_INFO = Action.create("COPY_INFO");
    public static final Action MOVE_BOOKMARK = Action.create("MOVE_BOOKMARK");
    public static final Action APPLICATION = Action.create("APPLICATION");
    // The items of the log window's menus whose jobs these commands' classes do.
    public static final Action OUTPUT = clearOutput;
    public static final Action COMMIT_CALLBACK = refresh;
    public static final Action COMMIT_OPERATION = compareWithWorkingTree;
    public static final Action SHOW_MAIN = windowWorkingTree;
    public static final Action SHOW_DETAILS = windowCommit;
    /** A double click on a commit of a log: Check Out, as the Branches view's default for a branch. */
    public static final Action LOG_DEFAULT = checkout;
    /** In the log of a file or directory a commit stands for its change of it: Show Changes. */
    public static final Action FILE_LOG_DEFAULT = showChanges;
    /**
     * From here to the end, each field is created from its own literal again rather than aliased.
     */
    public static final Action LOG_TOOLBAR = Action.create("LOG_TOOLBAR");
    public static final Action bp = Action.create("bp");
    public static final Action repositoryRelocate = Action.create("repositoryRelocate");
    public static final Action expertOpenWorkingTree = Action.create("expertOpenWorkingTree");
    public static final Action lfsTrackSelection = Action.create("lfsTrackSelection");
    public static final Action graphDisplayOption = Action.create("graphDisplayOption");
    public static final Action externalBranchAction = Action.create("externalBranchAction");
    public static final Action externalCommitAction = Action.create("externalCommitAction");
    public static final Action windowEditor = Action.create("windowEditor");
}
