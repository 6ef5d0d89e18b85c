#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts (what the Android Gradle plugin does elsewhere):
# unpacks the AARs' classes onto the class paths, compiles the resources with Debian's aapt2 into R
# classes and target/app.ap_, and points Robolectric at them (com/android/tools/test_config.properties).
# Input: target/aar-main.txt and target/aar-test.txt, written by dependency:build-classpath.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"

packages=()
links=()
unpack() { # $1: file of ':'-separated AAR paths, $2: where their classes go, $3: "res" to take resources
    tr ':' '\n' < "$1" | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        [ "$3" = res ] || continue
        basename "$dir" >> "$T/res/order.txt"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$T/res/$(basename "$dir").zip"
        fi
    done
}
: > "$T/res/order.txt"
unpack "$T/aar-main.txt" "$T/classes" res
unpack "$T/aar-test.txt" "$T/test-classes" none

# One R class for each library package whose classes read their own R (androidx.cardview's is in the sources).
for name in $(cat "$T/res/order.txt"); do
    dir=$T/aar/$name
    [ -f "$T/res/$name.zip" ] && links+=(-R "$T/res/$name.zip")
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
done
aapt2 compile --dir src/main/res -o "$T/res/app.zip"

# The ids written in androidx/cardview/R.java are made the real ones.
awk '/static final class/ { type = $5 }
     /static final int [A-Za-z_]+ = 0x7f/ { name = $5; if (type == "style") gsub("_", ".", name);
         sub(";", "", $7); print "com.veltanor.live:" type "/" name " = " $7 }' \
    src/main/java/androidx/cardview/R.java > "$T/res/stable-ids.txt"

aapt2 link -o "$T/app.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --auto-add-overlay --stable-ids "$T/res/stable-ids.txt" "${links[@]}" -R "$T/res/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_merged_assets=$T/assets
android_custom_package=com.veltanor.live
EOF
