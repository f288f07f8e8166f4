#!/usr/bin/env bash
# Resource step of the build: unpacks each AAR that Maven copied to target/aars; Debian's aapt compiles src/main/res with every unpacked AAR's res/
# into target/resources.ap_, writes R.java for the app and each library package, and tells
# Robolectric where both are (com/android/tools/test_config.properties on the test class path).
set -eu
cd "$(dirname "$0")/.."
target=${1:-target}
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
for file in "$target"/aars/*.aar; do
  dir=${file%.aar}
  [ "$dir/classes.jar" -nt "$file" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$file" -d "$dir"; touch "$dir/classes.jar"; }
done
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$target")/resources.ap_
android_custom_package=ru.vellanix.proximabox
PROPS
