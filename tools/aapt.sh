#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the .aar libraries that Maven copied to
# target/aar, puts their classes on the class path, makes the resource apk and the R classes of
# Capacitor and the libraries with Debian's aapt, and points Robolectric at them.
set -euo pipefail
target=$1 capacitor=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    # aapt reads no <id name="x"/>: write it as an item
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # the test monitor goes on the test class path only
    classes=$target/classes
    [[ $dir == */monitor ]] && classes=$target/test-classes
    [[ -f $dir/classes.jar ]] && (cd "$classes" && jar xf "$dir/classes.jar")
  fi
  if [[ -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$gen" "$target/assets" && mkdir -p "$gen" "$target/assets"
cp -r "$root/src/main/assets/." "$capacitor/src/main/assets/." "$target/assets/"
extra=$(IFS=:; echo "${packages[*]}"):com.getcapacitor.android
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$capacitor/src/main/res" "${res[@]}" \
  -A "$target/assets" --auto-add-overlay --extra-packages "$extra" -I "$framework" -J "$gen" -F "$target/app.ap_"
# the app's own R.java (src/main/java) is kept: its ids are pinned by res/values/public.xml
rm -f "$gen/be/ac/valtevel/monulb/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=be.ac.valtevel.monulb
PROPS
