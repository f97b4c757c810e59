#!/usr/bin/env bash
# Android pre-build step, run by Maven (exec-maven-plugin, generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. extracts their classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test),
#     so javac, kotlinc and surefire see them (Maven never puts an AAR on a class path)
#  3. compiles src/main/res + every AAR's res/ with Debian's aapt (aapt1) against the API-29 framework-res.apk:
#     R.java for the app package and every AAR package, a binary resources APK (with merged assets), R.txt
#  4. writes com/android/tools/test_config.properties (Robolectric binary resources mode) into target/test-classes
# usage: aapt.sh <basedir> <buildDirectory> <outputDirectory> <testOutputDirectory>
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT="$2"; CLASSES="$3"; TESTCLASSES="$4"
mkdir -p "$OUT" "$CLASSES" "$TESTCLASSES"; OUT=$(cd "$OUT" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# unzip is much faster than the JDK's jar tool; fall back to jar where unzip is missing
if command -v unzip >/dev/null; then xzip() { unzip -q -o "$1" -d "$2" -x 'META-INF/MANIFEST.MF'; }
else xzip() { (cd "$2" && jar xf "$1" && rm -f META-INF/MANIFEST.MF); }; fi
unpack() { # $1 = aar file, $2 = dir
  if [ ! -d "$2" ] || [ "$1" -nt "$2" ]; then rm -rf "$2"; mkdir -p "$2"; xzip "$1" "$2"; fi
}
extract_classes() { # $1 = unpacked aar dir, $2 = class output dir
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then xzip "$j" "$2"; fi
  done
}
for scope in main test; do
  [ -d "$OUT/aar-files/$scope" ] || continue
  dest="$CLASSES"; [ $scope = test ] && dest="$TESTCLASSES"
  for f in "$OUT/aar-files/$scope"/*.aar; do
    d="$OUT/aar/$scope/$(basename "$f" .aar)"
    unpack "$f" "$d"
    extract_classes "$d" "$dest"
  done
done

GEN="$OUT/generated-sources/r"; ASSETS="$OUT/merged-assets"; APK="$OUT/resources.ap_"
rm -rf "$GEN" "$ASSETS"; mkdir -p "$GEN" "$ASSETS"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for d in $(ls -d "$OUT"/aar/main/*/ 2>/dev/null | sort); do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$ASSETS/"; fi
done
# aapt1 chokes on some aapt2-era values.xml constructs: rewrite the unpacked copies (idempotent)
# and declare every @+id up front (aapt1 does not resolve forward @id references)
rm -rf "$OUT/generated-res-ids"
java "$BASE/build/AarResFixer.java" --ids "$OUT/generated-res-ids" "$BASE/src/main/res" "$OUT"/aar/main/*/res
RES_ARGS+=(-S "$OUT/generated-res-ids")
# the app's own library packages whose R classes the code imports
PKGS+=(app.timeline app.media.timeline com.fennotro.mediapicker)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$ASSETS" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  --output-text-symbols "$OUT" -F "$APK"
{ set +x; } 2>/dev/null
mkdir -p "$TESTCLASSES/com/android/tools"
cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt.sh: ${#PKGS[@]} library packages, R.java files: $(find "$GEN" -name R.java | wc -l)"
