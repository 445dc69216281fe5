#!/bin/sh
# Unpacks the AARs that Maven copied to target/dependency/<scope>/, puts their classes on the class
# paths (compile scope into target/classes, test scope into target/test-classes) and compiles our
# resources with theirs through Debian's aapt, which writes R for our package and each library's.
set -e
target=$1
gen=$2
aars=$target/aars
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"
res="-S src/main/res"
pkgs=""
for scope in compile test; do
    [ -d "$target/dependency/$scope" ] || continue
    out=classes
    [ "$scope" = test ] && out=test-classes
    for aar in "$target/dependency/$scope"/*.aar; do
        dir=$aars/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/$out" -x 'META-INF/*'
        if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
            res="$res -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            pkgs="$pkgs${pkgs:+:}$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$gen" -F "$target/resources.ap_"
