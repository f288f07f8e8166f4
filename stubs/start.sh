#!/usr/bin/env bash
# The start: builds what is needed, then runs the app from SplashActivity under Robolectric (stubs.Start)
# against the stand-ins on 127.0.0.1, reading remote commands from standard input.
# Options: --signed-out (the API stand-in starts with the device not signed in).
set -eu
cd "$(dirname "$0")/.."
props=()
for arg in "$@"; do
  case "$arg" in
    --signed-out) props+=(-Dstart.signedOut=true) ;;
  esac
done
[ -d target/aars/androidx.core-core ] || mvn -B -q -Dbootstrap generate-sources >&2
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" stubs.Start
