#!/bin/bash
# Called by the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the main or test class path, makes R for the app and for
# every library package with aapt, and writes the resource package and the test config that
# Robolectric reads.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/unpacked

unpack() { # aar, class directory
    local dir=$T/unpacked/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
    fi
    return 0
}

for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/main/*.aar; do
    dir=$T/unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/app.ap_ \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.valnevio.lifegamesandapps
EOF
