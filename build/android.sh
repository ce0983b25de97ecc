#!/bin/bash
# Android build step for Maven: unpacks the AARs that maven-dependency-plugin copied into <target>/aar,
# puts their classes into <target>/classes, makes R with Debian's aapt from src/main/res and the AARs'
# res/, writes Robolectric's test_config.properties, and makes the certificate of the replacement server.
set -euo pipefail
T=$(realpath "$1")
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$name"
  if [[ ! -f $x/.done ]]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [[ -f $jar ]] || continue
      unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/*' || [[ $? -eq 11 ]]
    done
    touch "$x/.done"
  fi
  [[ -d $x/res ]] && [[ -n $(ls -A "$x/res") ]] && res_args+=(-S "$x/res")
  if [[ -s $x/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
  -A "$ROOT/src/main/assets" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# src/main/java holds its own com/tcs/agilebiz/Manifest.java
rm -f "$T/generated-sources/r/com/tcs/agilebiz/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.tcs.agilebiz
PROPS

# the replacement server's certificate for the hosts in stubs/hosts, and a trust store that holds it
if [[ ! -f $T/stubs-trust.jks ]]; then
  rm -f "$T/stubs.jks"
  keytool -genkeypair -keystore "$T/stubs.jks" -storepass changeit -keypass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.agilebiz.example \
    -ext SAN=dns:api.agilebiz.example,dns:api.twitter.com,dns:api.linkedin.com,dns:graph.facebook.com,dns:localhost >/dev/null 2>&1
  keytool -exportcert -keystore "$T/stubs.jks" -storepass changeit -alias stubs -file "$T/stubs.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/stubs-trust.jks" -storepass changeit -alias stubs -file "$T/stubs.cer" >/dev/null 2>&1
fi
