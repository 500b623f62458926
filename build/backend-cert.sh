#!/usr/bin/env bash
# Makes the test certificate of the backend stand-ins (stubs/backend) for every host in stubs/backend/hosts,
# and the trust store that the tests' JVM is given (-Djavax.net.ssl.trustStore in pom.xml).
set -euo pipefail
out=target/backend
[ -f "$out/trust.p12" ] && [ "$out/trust.p12" -nt stubs/backend/hosts ] && exit 0
rm -rf "$out"; mkdir -p "$out"
san=$(grep -v '^#' stubs/backend/hosts | awk '{print "dns:" $2}' | paste -sd, -)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -dname CN=backend.example -ext "SAN=$san" \
  -validity 3650 -keystore "$out/server.p12" -storetype PKCS12 -storepass backend -keypass backend
keytool -exportcert -alias backend -keystore "$out/server.p12" -storepass backend -file "$out/backend.cer"
keytool -importcert -noprompt -alias backend -file "$out/backend.cer" -keystore "$out/trust.p12" \
  -storetype PKCS12 -storepass backend
