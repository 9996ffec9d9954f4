#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied
# every AAR to target/aar-files/.
#  1. unpack each AAR to target/aars/<groupId>.<artifactId>-<version>/
#  2. unzip each AAR's classes.jar (and libs/*.jar) into target/classes (-> compile + test classpath)
#  3. aapt (v1, Debian): R.java for the app and for every AAR package with resources,
#     plus target/resources.ap_ (resources.arsc + binary manifest) for Robolectric.
# Usage: android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE="$1"
OUT="$2"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "[android-resources] apt-get install aapt android-framework-res unzip" >&2
    (apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip) >&2
  else
    echo "[android-resources] missing tools: run 'apt-get install aapt android-framework-res unzip' as root" >&2
    exit 1
  fi
fi

mkdir -p "$OUT/aars" "$OUT/classes"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for aar in "$OUT"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$OUT/aars/$name"
  if [ ! -f "$dest/.unpacked" ] || [ "$aar" -nt "$dest/.unpacked" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    touch "$dest/.unpacked"
  fi
  for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes"
  done
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
    RES_ARGS+=(-S "$dest/res")
  fi
  if [ -s "$dest/R.txt" ]; then   # library code references <its package>.R
    PKGS+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$OUT/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
