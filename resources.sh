#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
# on the class path and links the app's resources with theirs through aapt (R.java and resources.ap_).
# Called by the pom in generate-sources: resources.sh <target dir>
set -e
target=$1
cd "$target/aar"
res=(); pkgs=()
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in $kind/*.aar; do
    dir=x/$(basename "$aar" .aar); rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ $kind = main ]; then
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$target/../src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$target/../src/main/res" "${res[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
