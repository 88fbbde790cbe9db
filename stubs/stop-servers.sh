#!/bin/bash
# Stops what stubs/start-servers.sh started: the Jetty back end, prosody (stubs/prosody/stop.sh,
# where present) and MariaDB. Usage: stubs/stop-servers.sh
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PIDFILE=$ROOT/stubs/server/target/server.pid
if [ -f "$PIDFILE" ]; then
  kill "$(cat "$PIDFILE")" 2>/dev/null && echo "Jetty stopped"
  rm -f "$PIDFILE"
fi
[ -x "$ROOT/stubs/prosody/stop.sh" ] && "$ROOT/stubs/prosody/stop.sh"
service mariadb stop >/dev/null 2>&1 || mariadb-admin shutdown 2>/dev/null
echo "MariaDB stopped"
