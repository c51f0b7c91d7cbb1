#!/usr/bin/env bash
# Starts the stand-in server in the background: stubs/server/start.sh DIR [java options, e.g. -Dhttp.port=8080]
# Output goes to DIR/server.log, the pid to DIR/server.pid; waits until the server is ready.
set -eu
dir=${1:?usage: $0 DIR [java options]}
shift
mkdir -p "$dir"
java "$@" "$(dirname "$0")/StandInServer.java" "$dir" >"$dir/server.log" 2>&1 &
echo $! >"$dir/server.pid"
for _ in $(seq 120); do
    grep -q "stand-in ready" "$dir/server.log" && exit 0
    kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || { cat "$dir/server.log" >&2; exit 1; }
    sleep 0.5
done
echo "stand-in server did not get ready within 60 s, see $dir/server.log" >&2
exit 1
