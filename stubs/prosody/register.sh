#!/bin/bash
# Registers (or re-sets the password of) an account on the prosody of this directory:
# register.sh USER HOST PASSWORD. Idempotent.
[ $# -eq 3 ] || { echo "usage: $0 USER HOST PASSWORD" >&2; exit 2; }
DIR=$(cd "$(dirname "$0")" && pwd)
export PROSODY_PLUGINS="$DIR/plugins"
export PROSODY_VAR="${PROSODY_VAR:-/tmp/websupport-prosody}"
mkdir -p "$PROSODY_VAR/data"
exec prosodyctl --config "$DIR/prosody.cfg.lua" register "$1" "$2" "$3"
