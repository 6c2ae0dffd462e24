#!/bin/sh
# Unpacks the AAR libraries (classes into target/classes, resources kept per library), then makes
# R.java for the app, for each R package that the code imports and has no R.java of its own, and for
# each library package; and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p "$out" target/classes
libs=""; pkgs=""
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd target/classes && jar xf "../../$j")
    done
  fi
  [ -d "$d/res" ] && libs="$libs -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
own=$(tr '\n' ':' < build/r-packages.txt)
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$out" -M src/main/AndroidManifest.xml -S src/main/res $libs \
  $assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${own%:}${pkgs}" -F target/resources.ap_
