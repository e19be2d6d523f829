#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes), and runs Debian's aapt
# over the app's res and the AARs' res to make R and the resource package that Robolectric loads.
# Usage: android-resources.sh <build directory> <framework-res.apk>
set -euo pipefail
bd=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$bd/aar-unpacked
mkdir -p "$unpacked" "$bd/classes" "$bd/generated-sources/r" "$bd/test-classes/com/android/tools"

res_args=(-S "$top/src/main/res")
packages=()
for aar in "$bd"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt (v1) reads neither <id name="x"/> nor the android:lStar attribute of newer platforms.
      grep -rlE '<id name=|android:lStar' "$dir/res" | while read -r f; do
        sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g; s#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' "$f"
      done || true
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$bd/classes"; fi
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  -J "$bd/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$bd/resources.ap_"

cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$bd/resources.ap_
android_custom_package=com.syvivel.updater
PROPS
