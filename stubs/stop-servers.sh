#!/bin/bash
# Stops what stubs/start-servers.sh started: the Jetty back end, prosody (stubs/prosody/stop.sh
# where present, else its pid file) and MariaDB. Usage: stubs/stop-servers.sh
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PIDFILE=$ROOT/stubs/server/target/server.pid
if [ -f "$PIDFILE" ]; then
  kill "$(cat "$PIDFILE")" 2>/dev/null && echo "Jetty stopped"
  rm -f "$PIDFILE"
fi
if [ -x "$ROOT/stubs/prosody/stop.sh" ]; then
  "$ROOT/stubs/prosody/stop.sh"
elif [ -f "${PROSODY_VAR:-/tmp/websupport-prosody}/prosody.pid" ]; then
  kill "$(cat "${PROSODY_VAR:-/tmp/websupport-prosody}/prosody.pid")" 2>/dev/null && echo "prosody stopped"
fi
service mariadb stop >/dev/null 2>&1 || mariadb-admin shutdown 2>/dev/null
echo "MariaDB stopped"
