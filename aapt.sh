#!/usr/bin/env bash
# Run by the build: unpack the aars (classes into target/classes), make R.java and
# target/res.apk for Robolectric with aapt, compile R.java.
set -e
cd target && mkdir -p classes gen
res=() pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F res.apk
javac -nowarn -d classes $(find gen -name '*.java')
