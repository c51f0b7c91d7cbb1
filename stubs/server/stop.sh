#!/usr/bin/env bash
# Stops the stand-in server started by start.sh: stubs/server/stop.sh DIR
set -eu
dir=${1:?usage: $0 DIR}
kill "$(cat "$dir/server.pid")"
rm -f "$dir/server.pid"
