/*
 * Supplies tool-path variables from the current Git and Hg settings. getVariables maps setting
 * names to native paths: the Git executable and its installation directory, the same for Hg when
 * supported, and the application directory. getFiles lists those same settings. getLabel joins the
 * Git and Hg locations into a search path with the platform path separator. The paths are fetched
 * from the settings on every call, so results follow the current configuration.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.common.io.PathUtils;
import com.miratra.sc.application.Application;
import com.miratra.norterex.NorteRexServices;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolPathsProvider implements ToolContext {

  private final NorteRexServices app;

  private final Application appContext;

  public ToolPathsProvider(@NotNull final NorteRexServices app,
                           @NotNull final Application appContext) {
    this.app = app;
    this.appContext = appContext;
  }

  @Override
  @NotNull
  public Map getVariables() {
    // Keys are setting names and values are native path strings.
    final Map map = new HashMap();
    putPathEntries(app.getGitSettings().getGitPath(),
      ToolConfig.gitExecutable,
      ToolConfig.gitDir,
      map);

    if (ToolVersion.hgSupport) {
      putPathEntries(app.getHgSettings().getHgPath(),
        ToolConfig.hgExecutable,
        ToolConfig.hgDir,
        map);
    }

    // Falls back to the application root when no separate application directory is given.
    Path path = appContext.getAppDirectory();
    if (path == null) {
      path = appContext.getApplicationRoot();
    }
    map.put(ToolConfig.norteRexDir.getName(), PathUtils.toNativePath(path));

    return map;
  }

  @Override
  @NotNull
  public Collection getFiles() {
    // Same settings and order as the entries getVariables can produce, including those it skips
    // for a null path.
    final List list = new ArrayList();
    list.add(ToolConfig.gitExecutable);
    list.add(ToolConfig.gitDir);

    if (ToolVersion.hgSupport) {
      list.add(ToolConfig.hgExecutable);
      list.add(ToolConfig.hgDir);
    }

    list.add(ToolConfig.norteRexDir);

    return list;
  }

  @Override
  @Nullable
  public String getLabel() {
    final StringBuilder stringbuilder = new StringBuilder();
    // Git contributes its own path-variable text when one can be built. Hg contributes the
    // directory holding its executable, with a separator added only when something comes before
    // it.
    final String gitPathVar = CgGitExecutable.buildPathVariable(app.getGitSettings().getGitPath());
    if (gitPathVar != null) {
      stringbuilder.append(gitPathVar);
    }
    final Path path1 = app.getHgSettings().getHgPath();
    if (path1 != null) {
      final Path parent = path1.getParent();
      if (parent != null) {
        if (stringbuilder.length() > 0) {
          stringbuilder.append(File.pathSeparator);
        }
        stringbuilder.append(PathUtils.toNativePath(parent));
      }
    }

    // With neither part available the result is an empty string, not null.
    return stringbuilder.toString();
  }

  private void putPathEntries(@Nullable final Path path,
                              final PathSetting fileOptionKey,
                              final PathSetting dirOptionKey,
                              final Map map) {
    // A null path adds neither entry.
    if (path == null) {
      return;
    }

    map.put(fileOptionKey.getName(), PathUtils.toNativePath(path));

    // the directory entry is two levels above the executable
    final Path dirPath = path.getParent();
    if (dirPath == null) {
      return;
    }

    // For example, /opt/git/bin/git gives /opt/git. For an executable directly under the root the
    // grandparent is null, so only the executable entry is added.
    final Path appDirPath = dirPath.getParent();
    if (appDirPath == null) {
      return;
    }

    map.put(dirOptionKey.getName(), PathUtils.toNativePath(appDirPath));
  }

}
