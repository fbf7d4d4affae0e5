#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar/<scope>, puts its classes.jar on the class path
# (target/classes or target/test-classes), then makes R (with Debian's aapt) and BuildConfig for the app and the unpacked AARs, and tells
# Robolectric where the resource table and manifest are. Args: framework-res.apk, gateway URL.
set -euo pipefail
gen=target/generated-sources/r
for scope in compile test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  mkdir -p $out
  for f in target/aar/$scope/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] && continue
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
    [ -f "$d/classes.jar" ] && (cd $out && jar xf "../../$d/classes.jar")
  done
done
mkdir -p "$gen/ru/daltatec/karman" target/test-classes/com/android/tools
res=() pkgs=()
for d in target/aar/compile/*/; do
  if [ -d "$d/res" ]; then
    # Debian's aapt knows <item type="id"> but not the newer <id> tag, nor android:lStar (API 31).
    r=target/aar-res/$(basename "$d"); rm -rf "$r"; mkdir -p "$r"; cp -r "$d/res/." "$r"
    find "$r" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$r")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J "$gen" -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$gen/ru/daltatec/karman/BuildConfig.kt" <<KT
package ru.daltatec.karman

object BuildConfig {
    const val GATEWAY_URL = "$2"
}
KT
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=ru.daltatec.karman
PROPS
