#!/usr/bin/env bash
# Runs a command with the stand-in book site (stubs/BookSite.java) up on 127.0.0.1:80.
# Usage (from the repo root): bash stubs/with-site.sh <command...>
# Exits with the command's status; the server is stopped afterwards. Needs root (port 80).
set -u
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
[ $# -gt 0 ] || { echo "usage: bash stubs/with-site.sh <command...>" >&2; exit 2; }

port_open() { (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; }

if port_open; then
  echo "with-site: something already listens on 127.0.0.1:80; stop it first" >&2
  exit 1
fi

LOG="$(mktemp -t booksite.XXXXXX.log)"
java "$ROOT/stubs/BookSite.java" "$ROOT/stubs/site" >"$LOG" 2>&1 &
PID=$!
stop() { kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null; rm -f "$LOG"; }
trap stop EXIT
trap 'exit 130' INT TERM

for _ in $(seq 1 300); do
  port_open && break
  if ! kill -0 "$PID" 2>/dev/null; then
    echo "with-site: the site server failed to start:" >&2; cat "$LOG" >&2; exit 1
  fi
  sleep 0.1
done
port_open || { echo "with-site: the site server did not answer within 30 s:" >&2; cat "$LOG" >&2; exit 1; }

"$@"
STATUS=$?
exit "$STATUS"
