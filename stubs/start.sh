#!/usr/bin/env bash
# The start: builds what is needed, then runs the app from SplashActivity under Robolectric (stubs.Start)
# against the stand-ins on 127.0.0.1, reading remote commands from standard input.
# Options: --signed-out (the API stand-in starts with the device not signed in).
# BUILD_DIR (default target) lets two starts of one tree build side by side.
set -eu
cd "$(dirname "$0")/.."
props=()
for arg in "$@"; do
  case "$arg" in
    --signed-out) props+=(-Dstart.signedOut=true) ;;
  esac
done
build=$(realpath -m "${BUILD_DIR:-target}")
[ -d "$build/aars/androidx.core-core" ] || mvn -B -q -Dbuild.dir="$build" -Dbootstrap generate-sources </dev/null >&2
mvn -B -q -Dbuild.dir="$build" test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile="$build/classpath.txt" </dev/null >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Duser.timezone=Europe/Moscow -Dstart.screens="$build/screens" "${props[@]}" \
  -cp "$build/test-classes:$build/classes:$(cat "$build/classpath.txt")" stubs.Start
