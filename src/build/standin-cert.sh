#!/usr/bin/env bash
# Runs at generate-test-resources (maven-antrun-plugin). Makes the stand-in server's self-signed certificate
# (SAN = every host name in the hosts file) and a trust store holding only that certificate.
# It also writes <out-dir>/hosts, the JVM's hosts file, with each name pointed at <ip> (default 127.0.0.1).
# Usage: standin-cert.sh <hosts-file> <out-dir> <keytool> [ip]
set -euo pipefail
HOSTS=$1; OUT=$2; KEYTOOL=$3; IP=${4:-127.0.0.1}; PASS=changeit
KS=$OUT/keystore.p12; TS=$OUT/truststore.p12; CRT=$OUT/standin.crt
# SAN list from the hosts file: all names, comments stripped, without localhost
SAN=$(sed 's/#.*//' "$HOSTS" | awk '{for(i=2;i<=NF;i++) if($i!="localhost") printf "dns:%s,", $i}')
SAN="${SAN}ip:127.0.0.1"
# Regenerate only when the hosts file changed (or nothing exists yet)
write_hosts() { sed -E "/[[:space:]]localhost([[:space:]]|$)/! s/^127\.0\.0\.1/$IP/" "$HOSTS" > "$OUT/hosts"; }
if [ -f "$KS" ] && [ -f "$TS" ] && [ "$(cat "$OUT/san.txt" 2>/dev/null)" = "$SAN" ]; then write_hosts; exit 0; fi
rm -rf "$OUT"; mkdir -p "$OUT"; write_hosts
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
  -ext "SAN=$SAN" -keystore "$KS" -storetype PKCS12 -storepass $PASS -keypass $PASS -noprompt
"$KEYTOOL" -exportcert -alias standin -keystore "$KS" -storepass $PASS -rfc -file "$CRT"
"$KEYTOOL" -importcert -alias standin -file "$CRT" -keystore "$TS" -storetype PKCS12 -storepass $PASS -noprompt
echo "$SAN" > "$OUT/san.txt"
echo "stand-in certificate: $SAN"
