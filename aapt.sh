#!/usr/bin/env bash
# Run by the build: unpacks the aars, makes R.java and target/res.apk with aapt, compiles R.java.
set -e
cd target && mkdir -p classes gen
for aar in dependency/*.aar; do
  d=${aar%.aar}; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=" -S $d/res"
  pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
javac -encoding UTF-8 -d classes $(find gen -name '*.java')
