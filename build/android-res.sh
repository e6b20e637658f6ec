#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-deps (classes into target/classes,
# res/ for aapt), then runs Debian's aapt: R classes for the app, its parts and each
# library with resources, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
old=$( { md5sum < "$T/generated-sources/r/com/draleren/ambassador/R.java"; } 2>/dev/null || true)
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/generated-test-resources/com/android/tools"
res=() pkgs=(com.pelnenix.PADController com.mivanor.wisepad.sdk)
for a in "$T"/aar-deps/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  # TFLite's interpreter is native code: stubs/java stands in for its Interpreter and Tensor
  skip=(); [[ $a == */tensorflow-lite-2* ]] && skip=(-x 'org/tensorflow/lite/Interpreter*' 'org/tensorflow/lite/Tensor.class' 'org/tensorflow/lite/Tensor$*')
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" "${skip[@]}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -0 tflite \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# R's ids are constants inlined where they are used: new ids mean everything compiles again
[ "$old" = "$(md5sum < "$T/generated-sources/r/com/draleren/ambassador/R.java")" ] ||
  rm -rf "$T"/classes/com/{draleren,pelnenix,mivanor,bbpos} "$T/test-classes"
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.draleren.ambassador
PROPS
