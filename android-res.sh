#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# to target/aar/<scope>/. Unpacks each AAR, puts its classes on the class path (test-scoped ones
# on the test class path), links app and library resources with aapt (v1) into R.java for the app
# and each library package plus target/resources.ap_, and tells Robolectric where they are.
set -eu
APP_PACKAGE=com.draritro.rotationmanager
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "needs Debian packages: apt-get install aapt android-framework-res" >&2; exit 1; }
B=$(pwd); T=$B/target; GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=""; pkgs=""
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}; scope=$(basename "$(dirname "$aar")")
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar" classes.jar AndroidManifest.xml res)
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "$d/classes.jar"); fi
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
pkgs=$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$FRAMEWORK_RES" --extra-packages "$pkgs" -J "$GEN" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOT
