#!/usr/bin/env bash
# Does the Android build's part that Maven cannot: puts the classes of the AARs (copied to
# target/aars by maven-dependency-plugin) on the class paths, links the app's and the libraries'
# resources with aapt, compiles an R class for each library package, and writes the test config
# through which Robolectric finds the manifest and the resource apk.
# Arguments: project folder, build folder, the android framework resources for aapt's -I.
set -euo pipefail
base=$1 out=$2 framework=$3
unpacked=$out/aar-unpacked rgen=$out/r-gen
rm -rf "$unpacked" "$rgen"
mkdir -p "$unpacked" "$rgen/src" "$out/classes" "$out/test-classes/com/android/tools"
resdirs=() packages=()
for scope in main test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for aar in "$out/aars/$scope"/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      # This aapt takes neither the short <id name=".."/> form nor attributes newer than its
      # framework (android:lStar).
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#\s*android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"/d' {} +
      resdirs+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resdirs[@]}" -I "$framework" -F "$out/resources.ap_" -J "$rgen"
# The app's own R class is in its sources; each library gets a copy of the linked R in its package.
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  mkdir -p "$rgen/src/${pkg//.//}"
  sed "s/^package .*;/package $pkg;/" "$rgen/R.java" > "$rgen/src/${pkg//.//}/R.java"
done
find "$rgen/src" -name R.java > "$rgen/sources.txt"
javac -nowarn -d "$out/classes" @"$rgen/sources.txt"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dorviren.medicinereminder
EOF
