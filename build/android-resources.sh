#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into TARGET/aars, puts their classes on the class path (TARGET/classes), and runs one
# `aapt package` over the app's res and every AAR's res. It writes every R class into
# TARGET/generated-sources/r, the resources apk into TARGET/resources.ap_, and Robolectric's
# test_config.properties into TARGET/generated-test-resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
aars=$target/aars
unpacked=$target/aars-unpacked
framework=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$unpacked/.done" ]; then
  rm -rf "$unpacked"
  mkdir -p "$unpacked" "$target/classes"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir" 2>/dev/null
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes"
    done
    # aapt v1 (API 29) rejects two forms used by current AndroidX resources.
    if ls "$dir"/res/values*/*.xml >/dev/null 2>&1; then
      sed -i -e 's/<id name=/<item type="id" name=/g' \
             -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' \
             "$dir"/res/values*/*.xml
    fi
  done
  # The project keeps its own com.bumptech.glide.load.ImageHeaderParserUtils: drop Glide's copy so
  # that javac builds and the class loader finds the project's file.
  rm -f "$target"/classes/com/bumptech/glide/load/ImageHeaderParserUtils*.class
  touch "$unpacked/.done"
fi

packages=app.media
res_args=()
for dir in "$unpacked"/*/; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF
