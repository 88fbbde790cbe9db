#!/bin/bash
# Starts prosody with this directory's configuration in the background (idempotent)
# and waits until 127.0.0.1:5222 answers.
DIR=$(cd "$(dirname "$0")" && pwd)
export PROSODY_PLUGINS="$DIR/plugins"
export PROSODY_VAR="${PROSODY_VAR:-/tmp/websupport-prosody}"
mkdir -p "$PROSODY_VAR/data" "$PROSODY_VAR/certs"
PID=$(cat "$PROSODY_VAR/prosody.pid" 2>/dev/null)
if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null; then
    echo "prosody already running (pid $PID)"
else
    nohup prosody --config "$DIR/prosody.cfg.lua" -F >"$PROSODY_VAR/prosody.out" 2>&1 &
fi
for i in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
        echo "prosody answers on 127.0.0.1:5222"
        exit 0
    fi
    sleep 0.2
done
echo "prosody did not start; see $PROSODY_VAR/prosody.out and prosody.err" >&2
exit 1
