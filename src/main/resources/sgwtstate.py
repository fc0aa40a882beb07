"""sgwtstate: prints the state of the working directory, one tab-separated field per line.

heads, head (the parents of the working directory), mergeparent, commonancestor, headrev, tip,
tiprev, branch, bookmark, mergestate with the unresolved files (path, base, local and other path),
and state (normal, merging, grafting or rebasing; rebasing adds wdparent, wdparentrev, target and
targetrev). Revisions are written as full hexadecimal node ids, an empty field for none.
"""

from mercurial import error, merge as mergemod, node as nodemod, registrar

cmdtable = {}
command = registrar.command(cmdtable)


def _node(ctx):
    if ctx is None or ctx.node() == nodemod.nullid:
        return b''
    return ctx.hex()


def _field(ui, key, value):
    ui.write(b'%s\t%s\n' % (key, value))


@command(b'sgwtstate', [], b'hg sgwtstate')
def sgwtstate(ui, repo):
    parents = [p for p in repo[None].parents() if p.node() != nodemod.nullid]
    _field(ui, b'heads', b'%d' % len(parents))
    for parent in parents:
        _field(ui, b'head', parent.hex())

    other = parents[1] if len(parents) > 1 else None
    ancestor = parents[0].ancestor(other) if other is not None else None
    _field(ui, b'mergeparent', _node(other))
    _field(ui, b'commonancestor', _node(ancestor))
    _field(ui, b'headrev', b'%d' % (parents[0].rev() if parents else -1))

    tip = repo[b'tip']
    _field(ui, b'tip', _node(tip))
    _field(ui, b'tiprev', b'%d' % tip.rev())
    _field(ui, b'branch', repo.dirstate.branch())
    _field(ui, b'bookmark', repo._activebookmark or b'')

    try:
        mergestate = mergemod.mergestate.read(repo)
    except AttributeError:
        from mercurial import mergestate as mergestatemod
        mergestate = mergestatemod.mergestate.read(repo)
    merging = mergestate.active()
    _field(ui, b'mergestate', b'True' if merging else b'False')
    if merging:
        unresolved = list(mergestate.unresolved())
        _field(ui, b'unresolved', b'%d' % len(unresolved))
        for path in unresolved:
            ui.write(b'%s\t\t\t\n' % path)

    vfs = repo.vfs
    if vfs.exists(b'rebasestate'):
        _field(ui, b'state', b'rebasing')
        lines = vfs.read(b'rebasestate').splitlines()
        wdparent = repo[lines[0]] if lines and lines[0] else None
        target = repo[lines[1]] if len(lines) > 1 and lines[1] else None
        _field(ui, b'wdparent', _node(wdparent))
        _field(ui, b'wdparentrev', b'%d' % (wdparent.rev() if wdparent is not None else -1))
        _field(ui, b'target', _node(target))
        _field(ui, b'targetrev', b'%d' % (target.rev() if target is not None else -1))
    elif vfs.exists(b'graftstate'):
        _field(ui, b'state', b'grafting')
    elif merging or other is not None:
        _field(ui, b'state', b'merging')
    else:
        _field(ui, b'state', b'normal')
