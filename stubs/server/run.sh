#!/usr/bin/env bash
# Runs a command with the stand-in server up: stubs/server/run.sh COMMAND...
# The server's certificate goes to target/stand-in, where the build's trust store setting finds it.
set -u
here=$(dirname "$0")
bash "$here/start.sh" target/stand-in || exit 1
"$@"
rc=$?
bash "$here/stop.sh" target/stand-in
exit $rc
