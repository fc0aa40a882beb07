#!/bin/bash
# Git's and SSH's askpass helper: sends "token TAB prompt" to the application's askpass port (see
# AskPassTransport) and prints the answer line; a cancelled prompt gets no answer and exits with 1.
exec 3<>"/dev/tcp/localhost/$norterex_askpass_port" || exit 1
printf '%s\t%s\n' "$norterex_askpass_token" "${1//$'\n'/ }" >&3
IFS= read -r answer <&3 || exit 1
printf '%s\n' "$answer"
