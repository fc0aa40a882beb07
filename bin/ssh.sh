#!/bin/bash
# Git's SSH command with the system client: runs the user's own GIT_SSH (see SshEnvironmentHook).
exec "${GIT_SSH_orig:-ssh}" "$@"
