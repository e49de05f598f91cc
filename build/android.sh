#!/bin/bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied to
# target/dependency/<scope>/: their classes.jar and libs/*.jar go into target/classes (test scope:
# target/test-classes), and Debian's aapt makes R for the app and for every library with resources.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=()
pkgs=()
for scope in compile test; do
    out=$PWD/$T/classes
    [ $scope = test ] && out=$PWD/$T/test-classes
    mkdir -p "$out"
    for aar in $T/dependency/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aars/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$out" && jar xf "$OLDPWD/$jar")
        done
        if [ $scope = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/carbattle.ap_
