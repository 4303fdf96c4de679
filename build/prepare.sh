#!/usr/bin/env bash
# Run by Maven before compiling: puts the AARs' classes on the class path, makes R and the
# resource package with Debian's aapt, and builds the native library for this JVM ($1 = java.home).
set -e
cd "$(dirname "$0")/.."
for a in target/aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "target/aar/$n" target/classes
  unzip -qo "$a" -d "target/aar/$n"
  unzip -qo "target/aar/$n/classes.jar" -d target/classes -x 'META-INF/*'
done
mkdir -p target/generated-sources/r target/native
aapt package -f -m --auto-add-overlay \
  --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout:me.grantland.widget \
  -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/appcompat/res -S target/aar/core/res \
  -S target/aar/coordinatorlayout/res -S target/aar/autofittextview/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" src/main/c/nativelabs.c -o target/native/libnativelabs.so
