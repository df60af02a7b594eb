#!/usr/bin/env bash
# Run by Maven (generate-sources) after the aars are copied to target/aars/{main,test}: unpacks each
# aar, puts its classes.jar on the classpath (main or test), then writes the R classes of the app and
# of every aar's package in one aapt run, with target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/test-classes target/generated-sources/r
res=() packages=()
for kind in main:classes test:test-classes; do
    for aar in target/aars/${kind%%:*}/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "target/${kind#*:}"
        if [ "${kind%%:*}" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
