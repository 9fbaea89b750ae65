#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources); $1 = absolute target dir. Needs bash, unzip, aapt.
# 1. unpacks every AAR listed (in Maven's order) by maven-dependency-plugin in $1/aars-{main,test}.txt
#    and puts its classes.jar (+ libs/*.jar) into $1/classes or $1/test-classes;
# 2. runs Debian's aapt over the app's res + every main AAR's res: R.java for the app and every
#    library package into $1/generated-sources/r, binary resources and assets into $1/resources.ap_;
# 3. tells Robolectric where they are in $1/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res) pkgs=() i=0
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  IFS=: read -ra aars < "$T/aars-$scope.txt" || true
  for aar in "${aars[@]}"; do
    d=$T/aar/$((i++))-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
    if [ $scope = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      # an R class for every library whose R.txt is not empty (its code may use R.<type>.<name>)
      if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
    fi
  done
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
