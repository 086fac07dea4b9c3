#!/bin/bash
# Android part of the Maven build: unpacks the AARs onto the class path, runs Debian's aapt
# (every R.java and the resource apk that Robolectric reads) and readies the parcelize plugin.
# "build/android.sh test" unpacks the test-only AARs into target/test-classes.
set -e
cd "$(dirname "$0")/.."
T=target
unpack() { # aar folder, classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="${aar%.aar}"
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    done
    return 0
}
if [ "$1" = test ]; then
    mkdir -p $T/test-classes
    for aar in $T/aar-test/*.aar; do [ -e "$T/aar/$(basename "$aar")" ] && rm "$aar"; done
    unpack $T/aar-test $T/test-classes
    exit 0
fi
mkdir -p $T/classes $T/generated-sources/r
unpack $T/aar $T/classes
# aapt v1 rejects constraintlayout's re-declared android: attributes that carry a format
sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' $T/aar/constraintlayout-*/res/values/values.xml
res=(); pkgs=com.cymezo.idPhotoVerify
for d in $T/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
[ $T/plugins/parcelize-plain.jar -nt $T/plugins/parcelize.jar ] ||
    java build/Relocate.java $T/plugins/parcelize.jar $T/plugins/parcelize-plain.jar
