#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin copied all AARs to target/aar/{compile,test}/.
# 1. unzips each AAR; its classes.jar goes onto the class path (unzipped into target/classes, test AARs
#    into target/test-classes)
# 2. aapt compiles src/main/res over all AAR res dirs into target/resources.ap_ and writes R.java for the
#    app package and for every library package (AAR classes.jar files carry no R classes)
# 3. writes com/android/tools/test_config.properties, where Robolectric finds manifest and resources
set -e
T=$PWD/target
RES="-S src/main/res" PKGS=""
for a in "$T"/aar/compile/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo "$a" classes.jar -d "${a%.aar}"
  unzip -qo "${a%.aar}/classes.jar" -d "$T/test-classes"
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.evrerex.does.speedearning
P
