#!/bin/bash
# Starts the console under Web Start: Debian's icedtea-netx `javaws` on stubs/webstart/hs.jnlp.
# Before: a build (mvn -o -DskipTests install), the stand-in servers (stubs/start-servers.sh)
# and a display (DISPLAY). Extra arguments go to javaws (e.g. -verbose).
#
# It copies the console's runtime jars into $WEBSTART_DIR (default stubs/webstart/target),
# signs them with a throwaway key made there on first use (never committed), writes the jnlp
# with a file: code base, and runs javaws with its own settings folder ($WEBSTART_DIR/config,
# $WEBSTART_DIR/cache): the throwaway certificate is trusted there, and BasicService hands URLs
# to the browser stand-in stubs/bin/browser. Muffins are kept in $WEBSTART_DIR/cache until
# that folder is removed.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
W=${WEBSTART_DIR:-$ROOT/stubs/webstart/target}
KS="$W/throwaway.jks"
PASS=throwaway
mkdir -p "$W/lib"
rm -f "$W"/lib/*.jar

# The console's jar and its runtime jars (javax.jnlp comes from javaws itself)
mvn -q -o -f "$ROOT/001_support/pom.xml" dependency:copy-dependencies \
  -DincludeScope=runtime -DoutputDirectory="$W/lib"
MAIN=$(ls "$ROOT"/001_support/target/support-*.jar | grep -v -e sources -e tests | head -1)
cp "$MAIN" "$W/lib/"
MAIN=$(basename "$MAIN")
# javaws asks the main jar's manifest for the permissions that the jnlp asks for
printf 'Permissions: all-permissions\nCodebase: *\nApplication-Name: Web support console\n' > "$W/manifest.txt"
(cd "$W/lib" && jar ufm "$MAIN" ../manifest.txt 2>/dev/null)

[ -f "$KS" ] || keytool -genkeypair -keystore "$KS" -storepass $PASS -keypass $PASS -alias hs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=throwaway web start key" >/dev/null 2>&1
printf '%s\0' "$W"/lib/*.jar | xargs -0 -P 4 -I{} jarsigner -keystore "$KS" -storepass $PASS {} hs >/dev/null

JARS=""
for j in "$W"/lib/*.jar; do
  b=$(basename "$j")
  if [ "$b" = "$MAIN" ]; then JARS="$JARS    <jar href=\"lib/$b\" main=\"true\"/>\n"
  else JARS="$JARS    <jar href=\"lib/$b\"/>\n"; fi
done
sed -e "s#@CODEBASE@#file://$W/#" -e "s#@JARS@#$JARS#" "$ROOT/stubs/webstart/hs.jnlp" > "$W/hs.jnlp"

# javaws settings: trust the throwaway certificate, open documents with the browser stand-in
export XDG_CONFIG_HOME="$W/config" XDG_CACHE_HOME="$W/cache"
mkdir -p "$XDG_CONFIG_HOME/icedtea-web/security"
TC="$XDG_CONFIG_HOME/icedtea-web/security/trusted.certs"
keytool -exportcert -keystore "$KS" -storepass $PASS -alias hs -file "$W/throwaway.cer" >/dev/null 2>&1
keytool -delete -keystore "$TC" -storepass changeit -alias hs >/dev/null 2>&1 || true
keytool -importcert -noprompt -keystore "$TC" -storepass changeit -alias hs -file "$W/throwaway.cer" >/dev/null 2>&1
echo "deployment.browser.path=$ROOT/stubs/bin/browser" > "$XDG_CONFIG_HOME/icedtea-web/deployment.properties"

exec javaws "$@" "$W/hs.jnlp"
