#!/usr/bin/env bash
# Starts the forecast stand-in and opens the app under Robolectric (see README.md, Start).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
java -cp target/classes forecast.ForecastServer 8642 &
SERVER=$!
trap 'kill $SERVER' EXIT
GRAPHICS=LEGACY; [ "$(uname -m)" = x86_64 ] && GRAPHICS=NATIVE
mvn -B -q surefire:test -Dtest=AppStart -Drobolectric.graphicsMode=$GRAPHICS -Dstart.lat="${1:-48.8566}" -Dstart.lon="${2:-2.3522}"
