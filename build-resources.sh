#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path, makes R with Debian's aapt and writes the
# test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"
res_args=()
packages=()
for kind in main test; do
    dest="$T/classes"; [ "$kind" = test ] && dest="$T/test-classes"
    for aar in "$T"/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # a test-scope copy of a main AAR is already unpacked
        [ "$kind" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
        [ "$kind" = test ] && [ -d "$T/aar-res/$name" ] && continue
        out="$T/aar-res/$name"
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
        for jar in "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        if [ "$kind" = main ]; then
            [ -d "$out/res" ] && res_args+=(-S "$out/res")
            if [ -s "$out/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
# stale copies make aapt fail on the next run
rm -rf "$T/aar"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/saathi.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/saathi.ap_
android_custom_package=com.dordetor.saathi
EOF
