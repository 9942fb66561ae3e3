#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (Maven puts no AAR on a class path) and
# builds R and target/resources.apk with Debian's aapt from the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # androidx.test classes come with Robolectric: the tests alone need them.
  out=classes; [[ $name == androidx.test.* ]] && out=test-classes
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
  done
  [[ $out == classes && -d $dir/res ]] && res+=(-S "$dir/res")
  [[ $out == classes ]] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S ../src/main/res "${res[@]}" -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
