#!/bin/sh
# Unpacks the support AARs, runs Debian's aapt to make R and the resource apk, and writes
# Robolectric's test config. Called by the POM in generate-sources.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
# unpack AAR CLASSES_DIR: unzips the AAR to $d and its classes.jar into CLASSES_DIR
unpack() {
  d=$T/aar/x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
}
for aar in $T/aar/compile/*.aar; do
  unpack "$aar" $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  PKGS="$PKGS${PKGS:+:}$p"
done
for aar in $T/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" $T/test-classes
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
EOT
