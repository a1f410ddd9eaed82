#!/bin/bash
# Unpacks the library AARs (classes onto the class path, res into aapt) and makes R with Debian's aapt.
set -e
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-unpacked/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  case "$n" in androidx.test.monitor|androidx.test.espresso.espresso-idling-resource) # Robolectric's test-only AARs
    unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || true; continue;; esac
  if [ ! -f "$T/classes/.aars" ]; then
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
touch "$T/classes/.aars"
PKGS+=(com.fxn.pix) # the Pix stand-in's R, which ReportFragment names
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
