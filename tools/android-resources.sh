#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, Robolectric's own test AARs into
# target/test-classes), runs Debian's aapt over the app's and the AARs' resources to make the R
# classes and the resource apk, and writes the file through which Robolectric finds them.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
packages=com.wc.publiclib
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        out=$T/classes
        case "$name" in androidx.test*) out=$T/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        touch "$dir/.unpacked"
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case ":$packages:" in *":$pkg:"*) ;; *) packages="$packages:$pkg" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$packages" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.wc.wisdommaintain
PROPS
