#!/usr/bin/env bash
# Packs the app's resources with those of the Android libraries that aars unpacked, and
# writes R for com.baby.android and for each library package (constant ids).
# Usage: aapt.sh <src/main> <unpacked aar folder> <target folder>
set -euo pipefail
main=$1 aar=$2 out=$3
args=() pkgs=com.xinlan.imageeditlibrary
for lib in "$aar"/*/; do
  [ -d "$lib/res" ] || continue
  args+=(-S "$lib/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -A "$main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
