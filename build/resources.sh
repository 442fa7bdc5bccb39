#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path), links the app's
# resources with theirs through aapt2 against the framework-res.apk given as $1, generates R, and
# writes Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=$PWD/target
APP_PACKAGE=com.alnenix.icarusblueplus
# Packages whose R the first commit holds: no second copy is generated.
KEEP_R="androidx.cardview androidx.lifecycle.viewmodel.savedstate"
mkdir -p "$T/classes" "$T/flat" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
rm -rf "$T/flat"/* "$T/generated-sources/r"/*
packages=()
links=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    links+=(-R "$T/flat/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case " $KEEP_R " in *" $pkg "*) ;; *) [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && packages+=("$pkg") ;; esac
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" -R "$T/flat/app.zip" --stable-ids build/stable-ids.txt \
  --custom-package $APP_PACKAGE --extra-packages "$extra" --java "$T/generated-sources/r" -o "$T/resources.ap_"
# BuildConfig.java of the first commit stands in src/main/java: the generated R must not bring another.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
