#!/usr/bin/env bash
# Build step run by Maven at generate-sources (exec-maven-plugin). Maven cannot unpack an AAR, so
# this unzips each one that maven-dependency-plugin copied: its classes.jar into the class folder
# (target/aar into target/classes, the tests' target/test-aar into target/test-classes) and its
# non-empty res/ into the aapt run. aapt (Debian) makes R for the app and for each library package,
# and target/resources.ap_, the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
unpacked=target/aar-unpacked
rm -rf "$unpacked"
mkdir -p "$unpacked" target/classes target/test-classes target/generated-sources/r
resources=(-S src/main/res)
packages=()

unpack() {
    local aar dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$unpacked/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$2"
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack target/aar target/classes
unpack target/test-aar target/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/resources.ap_
