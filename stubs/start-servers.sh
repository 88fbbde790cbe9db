#!/bin/bash
# Starts the stand-in servers on loopback, idempotently: MariaDB (database websupport, user hs,
# stubs/server/schema.sql loaded, which resets the seed data), prosody (stubs/prosody/start.sh,
# seeded IM accounts registered), CUPS with the default printer PDF (cups-pdf) and the Jetty back
# end (server.ServerMain, http://localhost.localdomain:8080/hs); the server base
# localhost.localdomain goes into /etc/hosts; /usr/bin/skype links to the Skype stand-in
# stubs/skype/skype where no Skype is.
# Run as root. Usage: stubs/start-servers.sh
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
SERVER=$ROOT/stubs/server
SERVERBASE=${HS_SERVERBASE:-localhost.localdomain}

# --- the server base names this machine (the console's checks want a server name with a dot) ---
grep -qE "^[^#]*[[:space:]]$SERVERBASE([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $SERVERBASE" >> /etc/hosts

# --- MariaDB ---
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || {
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  }
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS websupport CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'hs'@'localhost' IDENTIFIED BY 'hs';
  GRANT ALL ON websupport.* TO 'hs'@'localhost';"
mariadb -uhs -phs websupport < "$SERVER/schema.sql"
echo "MariaDB: database websupport loaded"

# --- prosody and the seeded IM accounts (<user>.<company>@<server base>) ---
if [ -x "$ROOT/stubs/prosody/start.sh" ]; then
  register() { "$ROOT/stubs/prosody/register.sh" "$1" "$SERVERBASE" "$2"; }
  "$ROOT/stubs/prosody/start.sh"
  mariadb -uhs -phs websupport -N -B -e "
    SELECT CONCAT(user_id, '.', company_id), im_password FROM app_user
    UNION ALL SELECT CONCAT(admin_user, '.', company_id), admin_password FROM company" |
  while read -r user password; do
    register "$user" "$password"
  done
  # the IM accounts of the visitor proxies, as the console tells a visitor (shared/JIDUtil: cl<n>.<company>,
  # resource <name>_<SESSIONID>#<operator>); stubs/visitor/visitor.sh chats as one of them
  for n in 1 2 3; do register "cl$n.demo" visitor; done
  # each seeded account's stored roster (prosody's file storage, '.' written %2e) is reset: the
  # staff have each other and the visitor proxies cl<n> (the visitors as the console tells them),
  # who have the staff, subscribed both ways and without a group (the console files them by
  # ROSTER_GetUserProfile, core/RosterMap); the other visitor accounts start with an empty roster
  ROSTERS=${PROSODY_VAR:-/tmp/websupport-prosody}/data/${SERVERBASE//./%2e}/roster
  mkdir -p "$ROSTERS"
  ACCOUNTS=$({ mariadb -uhs -phs websupport -N -B -e "SELECT IF(user_class > 0, 2, user_id LIKE 'cl%'),
      CONCAT(user_id, '.', company_id), display_name FROM app_user"
    for n in 1 2 3; do printf '1\tcl%s.demo\n' $n; done; } | awk -F'\t' '!seen[$2]++')
  echo "$ACCOUNTS" | while IFS=$'\t' read -r listed user name; do
    { echo 'return {'
      echo '	[false] = { ["version"] = 1; ["pending"] = {}; };'
      echo "$ACCOUNTS" | while IFS=$'\t' read -r olisted other oname; do
        [ "$listed" -gt 0 ] && [ "$olisted" -gt 0 ] && [ $((listed + olisted)) -gt 2 ] &&
          [ "$other" != "$user" ] && [ "${other##*.}" = "${user##*.}" ] || continue
        echo "	[\"$other@$SERVERBASE\"] = { [\"subscription\"] = \"both\"; [\"groups\"] = {};${oname:+ [\"name\"] = \"$oname\";} };"
      done
      echo '};'; } > "$ROSTERS/${user//./%2e}.dat"
  done
  echo "prosody: accounts registered"
else
  echo "prosody: $ROOT/stubs/prosody/start.sh not found, not started" >&2
fi

# --- Skype: skype-java-api takes it as installed where /usr/bin/skype is; the stand-in goes there ---
[ -e /usr/bin/skype ] || ln -sfn "$ROOT/stubs/skype/skype" /usr/bin/skype

# --- CUPS with a PDF queue, the printer stand-in (Debian's cups and printer-driver-cups-pdf): the
# queue PDF is the default printer, so Java's print service lookup finds it; each job becomes a PDF
# file in cups-pdf's folder (its Out setting in /etc/cups/cups-pdf.conf: root's jobs in /root/PDF) ---
if ! lpstat -r 2>/dev/null | grep -qx "scheduler is running"; then
  service cups start >/dev/null 2>&1 || cupsd
  for i in $(seq 30); do lpstat -r 2>/dev/null | grep -qx "scheduler is running" && break; sleep 1; done
fi
lpstat -v 2>/dev/null | grep -q "^device for PDF: cups-pdf:/" ||
  lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd 2>/dev/null
lpadmin -d PDF
echo "CUPS: default printer PDF"

# --- Jetty back end ---
answers() { (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; }
if answers; then
  echo "Jetty: already running"
  exit 0
fi
JAR=$SERVER/target/server-1.0-SNAPSHOT.jar
if [ ! -f "$JAR" ] || [ -n "$(find "$SERVER/src/main" "$ROOT/001_support/src/main" -newer "$JAR" -type f | head -1)" ]; then
  (cd "$ROOT" && { mvn -q -o -DskipTests install -pl stubs/server -am || mvn -q -DskipTests install -pl stubs/server -am; })
fi
(cd "$ROOT" && { mvn -q -o dependency:build-classpath -pl stubs/server -Dmdep.outputFile="$SERVER/target/classpath.txt" >/dev/null ||
  mvn -q dependency:build-classpath -pl stubs/server -Dmdep.outputFile="$SERVER/target/classpath.txt" >/dev/null; })
cd "$ROOT"
nohup java -Dhs.home="$ROOT" -Dhs.serverbase="$SERVERBASE" -cp "$JAR:$(cat "$SERVER/target/classpath.txt")" \
  server.ServerMain > "$SERVER/target/server.log" 2>&1 &
echo $! > "$SERVER/target/server.pid"
for i in $(seq 60); do
  if answers; then echo "Jetty: http://localhost.localdomain:8080/hs started"; exit 0; fi
  sleep 1
done
echo "Jetty did not start, see $SERVER/target/server.log" >&2
exit 1
