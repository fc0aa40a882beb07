/*
 * Wraps one JGit RemoteConfig so callers can read the remote's name and edit its fetch refspecs as
 * FetchRefSpec values.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.transport.RemoteConfig;

public class RemoteEntry
{
/**
 * The live JGit object; changes made here only reach the config through GitConfigFile.updateRemote.
 */
final RemoteConfig remoteConfig;

public RemoteEntry(RemoteConfig remoteConfig)
{
    this.remoteConfig = remoteConfig;
}

public List getFetchRefSpecs()
{
    return FetchRefSpec.copyAll(this.remoteConfig.getFetchRefSpecs());
}

public void addFetchRefSpec(FetchRefSpec refSpec)
{
    this.remoteConfig.addFetchRefSpec(refSpec.toRefSpec());
}

public void removeFetchRefSpec(FetchRefSpec refSpec)
{
    // The FetchRefSpec is first converted to a JGit RefSpec, so removal targets the entry that
    // matches it.
    this.remoteConfig.removeFetchRefSpec(refSpec.toRefSpec());
}

public String getName()
{
    return this.remoteConfig.getName();
}
}
