#!/bin/bash
# A web-site visitor stand-in: chats with the console as a visitor's IM account (see Visitor.java).
# Usage: stubs/visitor/visitor.sh USER [RESOURCE] [TO]   (password: visitor)
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
CP=$ROOT/001_support/target/visitor-cp.txt
[ -f "$CP" ] || (cd "$ROOT" && mvn -q -o dependency:build-classpath -pl 001_support -Dmdep.outputFile="$CP" >/dev/null)
exec java -cp "$ROOT/001_support/target/classes:$(cat "$CP")" "$ROOT/stubs/visitor/Visitor.java" "$@"
