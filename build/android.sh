#!/bin/bash
# Unpacks the .aar dependencies that Maven copied to target/aar: their classes go to target/classes
# (Maven puts no .aar on the class path) and their resources, with src/main/res, go through aapt,
# which writes R for com.zenmero and each library package and the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")/../target"
rm -rf aar-unpacked && mkdir -p aar-unpacked classes generated-sources/r
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
done
# aapt 1 refuses three forms that the libraries' resources use: the <id name=".."/> shorthand,
# format= on an android: attr inside a declare-styleable, and @id/ before the id is defined.
for values in aar-unpacked/*/res/values*/*.xml; do
    sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' "$values"
done
for layout in aar-unpacked/*/res/layout*/*.xml; do
    sed -i 's/"@id\//"@+id\//g' "$layout"
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar-unpacked/*/AndroidManifest.xml | sort -u | paste -sd:)
resources=()
for res in aar-unpacked/*/res; do resources+=(-S "$res"); done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.apk
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.apk
android_custom_package=com.zenmero
PROPERTIES
