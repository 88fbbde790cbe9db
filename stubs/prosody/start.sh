#!/bin/bash
# Starts prosody with this directory's configuration in the background (idempotent)
# and waits until 127.0.0.1:5222 answers.
DIR=$(cd "$(dirname "$0")" && pwd)
export PROSODY_PLUGINS="$DIR/plugins"
export PROSODY_VAR="${PROSODY_VAR:-/tmp/websupport-prosody}"
mkdir -p "$PROSODY_VAR/data" "$PROSODY_VAR/certs"
# a throwaway self-signed key for "localhost.localdomain", made here and never committed: prosody's direct TLS
# port (the console's SSL link) and, as localhost.localdomain.p12, the Jetty stand-in's HTTPS
C="$PROSODY_VAR/certs/localhost.localdomain"
if [ ! -f "$C.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -keyout "$C.key" -out "$C.crt" -days 365 \
        -subj "/O=Web Support/CN=localhost.localdomain" -addext subjectAltName=DNS:localhost.localdomain 2>/dev/null &&
    openssl pkcs12 -export -in "$C.crt" -inkey "$C.key" -name localhost.localdomain -out "$C.p12" -passout pass:websupport
fi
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
