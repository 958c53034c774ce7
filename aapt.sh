#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR that the build copied into
# target/aar, puts its classes into target/classes (test AARs into target/test-classes)
# and makes R.java and the resource apk (with the assets) from src/main/res and the AARs' res.
set -e
cd "$(dirname "$0")"
res="" packages=""
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
    case $aar in
        target/aar/test/*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    dir=target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    if [ "$classes" = target/classes ]; then
        [ -d "$dir/res" ] && res="$res -S $dir/res"
        if [ -s "$dir/R.txt" ]; then
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="$packages${packages:+:}$package"
        fi
    fi
done
rm -f target/classes/module-info.class target/test-classes/module-info.class
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res $res -A src/main/assets -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$packages"
