#!/usr/bin/env bash
# Runs a command while the stand-in town server (stubs/server/TownServer.java, data in
# stubs/server/town.xml) listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS), then stops it
# and exits with the command's status.   Usage: bash stubs/with-server.sh CMD ARGS...
# First run creates stubs/server/keys/ (git-ignored): server.p12 (key + certificate for
# portal.example and push.example), trust.p12 (that certificate only), server.pem (the
# certificate, PEM); all with password "changeit". The server's log goes to keys/server.log.
set -u
cd "$(dirname "$0")/.." || exit 1
keys=stubs/server/keys
mkdir -p "$keys" || exit 1

if [ ! -f "$keys/server.p12" ] || [ ! -f "$keys/trust.p12" ]; then
  rm -f "$keys/server.p12" "$keys/trust.p12" "$keys/server.pem"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname CN=portal.example \
      -ext SAN=dns:portal.example,dns:push.example -validity 3650 \
      -storetype PKCS12 -keystore "$keys/server.p12" -storepass changeit &&
  keytool -exportcert -rfc -alias server -keystore "$keys/server.p12" -storepass changeit \
      -file "$keys/server.pem" &&
  keytool -importcert -noprompt -alias server -file "$keys/server.pem" \
      -storetype PKCS12 -keystore "$keys/trust.p12" -storepass changeit || exit 1
fi

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if port_open 80 || port_open 443; then
  echo "with-server: 127.0.0.1:80 or :443 is already in use" >&2
  exit 1
fi

java stubs/server/TownServer.java stubs/server/town.xml "$keys/server.p12" changeit \
    >"$keys/server.log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

for _ in $(seq 60); do   # up to ~30 s
  port_open 80 && port_open 443 && break
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "with-server: server exited; log:" >&2; cat "$keys/server.log" >&2; exit 1
  fi
  sleep 0.5
done
if ! { port_open 80 && port_open 443; }; then
  echo "with-server: server not listening after 30 s; log:" >&2; cat "$keys/server.log" >&2; exit 1
fi

"$@"
