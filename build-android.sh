#!/usr/bin/env bash
# Run by Maven (generate-sources): unzips the support-library AARs' classes into target/classes,
# androidx.test monitor into target/test-classes, and has aapt make R and the resource package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && jar xf ../$name.aar); fi
  out=$T/classes
  [ "$name" = monitor ] && out=$T/test-classes
  [ -f "$dir/classes.jar" ] && (cd $out && jar xf ../aar/$name/classes.jar)
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S $T/aar/appcompat-v7/res -S $T/aar/recyclerview-v7/res -S $T/aar/support-compat/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
