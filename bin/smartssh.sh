#!/bin/bash
# Git's SSH command with the built-in client: the application opens the connection (see
# SmartSshEnvironmentHook) and SmartSshMain passes the command's input and output through.
exec "$norterex_intern_java" -cp "$norterex_classpath" com.miratra.norterex.SmartSshMain "$@"
