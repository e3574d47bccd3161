#!/bin/bash
# Unpacks the support-library AARs that Maven copied to target/aars, puts their classes on the
# class paths, and makes the resource APK and the R classes with Debian's aapt.
# Usage: build/android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
aars=$target/aars
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_dirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  # androidx.test's monitor is a test dependency of Robolectric: its classes go to the tests only
  case "$name" in
    androidx.test*) out=$target/test-classes ;;
    *) out=$target/aar-classes ;;
  esac
  mkdir -p "$out"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out" && jar xf "$dir/classes.jar")
    rm -rf "$out/META-INF"
  fi
  if [ -d "$dir/res" ] && [ "$out" = "$target/aar-classes" ]; then
    res_dirs+=(-S "$dir/res")
  fi
done

# target/aar-classes keeps them apart for build/find-excludes.py; Maven reads them in target/classes
cp -r "$target/aar-classes/." "$target/classes/"

apk=$target/oetouch-resources.apk
manifest=src/main/AndroidManifest.xml
# the app's R, the SDK's and the support library's own, each into its own folder
packages="com.inlinelectric.oetouch com.welviro.sdk com.welviro.oetouch
  android.support.v7.appcompat android.support.design android.support.v7.recyclerview
  android.support.v7.cardview android.support.v7.gridlayout android.support.compat
  android.support.coreui android.support.coreutils android.support.fragment
  android.support.transition android.support.coordinatorlayout android.support.drawerlayout
  android.support.swiperefreshlayout android.support.slidingpanelayout android.support.asynclayoutinflater
  android.support.customview android.support.viewpager android.support.cursoradapter
  android.support.v4 android.support.mediacompat android.support.graphics.drawable
  android.support.loader android.support.print android.support.documentfile
  android.support.localbroadcastmanager android.support.interpolator android.support.legacy.coreui
  android.support.legacy.coreutils android.arch.lifecycle android.support.versionedparcelable
  com.google.android.gms.common com.google.android.gms.base"
first=1
for p in $packages; do
  out=$target/generated-sources/r/${p//./\/}
  mkdir -p "$out"
  if [ $first = 1 ]; then apkarg=(-F "$apk"); first=0; else apkarg=(); fi
  aapt package -f --auto-add-overlay -M "$manifest" -S src/main/res "${res_dirs[@]}" \
    -I "$framework" "${apkarg[@]}" -J "$out" --custom-package "$p"
done
