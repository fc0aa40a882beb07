/*
 * Writes a plain-text diagnostic dump of a rename scan into a StringBuilder, each section under an
 * uppercase heading. The sections are the raw items held by the scanner, the candidate items, the
 * sorted scan ranges and, if present, the sorted reported paths.
 */
package norterex;

import java.util.List;
import java.util.Set;

class RenameDiagnostics implements DetailProvider {

  final ProgressTracker scanner;
  final List candidates;
  final PathSpec scanContext;
  final Set reportedPaths;
  final WorkingTreeRenameDetector owner;

  RenameDiagnostics(WorkingTreeRenameDetector owner, ProgressTracker scanner, List candidates, PathSpec pathSpec, Set reportedPaths) {
    this.owner = owner;
    this.scanner = scanner;
    this.candidates = candidates;
    this.scanContext = pathSpec;
    this.reportedPaths = reportedPaths;
  }

  @Override
  public void appendDetails(StringBuilder out) {
    out.append("RAW FILES:\n");
    for ( ScanFilters item : (List<ScanFilters>) ProgressTracker.getItems(scanner)) {
      appendCandidate(out, item);
    }
    out.append("CANDIDATES:\n");
    for (ScanFilters item : (List<ScanFilters>) candidates) {
      appendCandidate(out, item);
    }
    out.append("SCAN RANGES:\n");
    // Ranges and reported paths are sorted case-sensitively, so the listing order depends only on
    // their contents.
    for (PathChange range : CollectionUtils.sorted(scanContext.getRanges(), new PathComparator(PathOrder.CASE_SENSITIVE))) {
      out.append(range).append("\n");
    }
    // reportedPaths may be null, in which case the REPORTED PATHS section, heading included, is
    // left out.
    if (reportedPaths != null) {
      out.append("REPORTED PATHS:\n");
      for ( RepoPath reportedPath : (List<RepoPath>) CollectionUtils.sorted(reportedPaths, PathOrder.CASE_SENSITIVE)) {
        out.append(reportedPath.getPath()).append("\n");
      }
    }
  }

  /**
   * Appends one line per item in the form path (oldPath): wtType=X;indexType=Y and returns the
   * same builder.
   */
  private StringBuilder appendCandidate(StringBuilder output, ScanFilters item) {
    output.append(item.getPath());
    output.append(" (");
    output.append(item.getOldPath());
    output.append("): wtType=");
    output.append(item.getWorkTreeType());
    output.append(";indexType=");
    output.append(item.getIndexStatus());
    output.append("\n");
    return output;
  }
}
