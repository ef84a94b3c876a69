#!/usr/bin/env bash
# Runs at generate-sources (maven-antrun-plugin). Needs: unzip, aapt + android-framework-res (Debian).
#  0. copies src/main/java and stubs/ to target/generated-sources/app, less the pom's exclude list
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files/ into target/aar/<artifactId>/
#     and unzips its classes.jar (+ libs/*.jar) into target/classes  -> on javac/kotlinc/surefire class paths;
#     test-only AARs (target/aar-files-test/ minus target/aar-files/) go into target/test-classes instead
#  2. aapt: src/main/res + every AAR's res/ -> target/generated-sources/aapt/**/R.java (app + library packages)
#     and the binary resources APK target/robolectric/resources.ap_
#  2b. aidl: src/main/aidl/**/*.aidl -> target/generated-sources/aidl
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: android-build.sh <basedir> <build-dir> <framework-res.apk> [excludes]
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3; EXCLUDES=${4:-}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/aapt
APK=$OUT/robolectric/resources.ap_

for tool in unzip aapt; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y unzip aapt android-framework-res" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 0. sources -----------------------------------------------------------------------------------
APP_SRC=$OUT/generated-sources/app
rm -rf "$APP_SRC"; mkdir -p "$APP_SRC"
cp -r "$BASE/src/main/java/." "$APP_SRC/"
if [ -d "$BASE/stubs" ]; then
  (cd "$BASE/stubs" && find . \( -name '*.java' -o -name '*.kt' \) -exec cp --parents {} "$APP_SRC/" \;)
fi
for f in $EXCLUDES; do
  [ -e "$APP_SRC/$f" ] || { echo "exclude list: no such file $f" >&2; exit 1; }
  rm -f "$APP_SRC/$f"
done

# ---- 1. AARs ------------------------------------------------------------------------------------
unpack_classes() {   # <aar-unpacked-dir> <dest>
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
for aar in "$OUT"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$AAR_DIR/$name" -x 'jni/*' 'proguard.txt' 'lint.jar' 'public.txt' 'annotations.zip' 2>/dev/null || true
  [ -f "$AAR_DIR/$name/classes.jar" ] || { echo "no classes.jar in $aar" >&2; exit 1; }
  unpack_classes "$AAR_DIR/$name" "$OUT/classes"
done
if [ -d "$OUT/aar-files-test" ]; then
  for aar in "$OUT"/aar-files-test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$OUT/aar-files/$name.aar" ] && continue           # already on the main class path
    mkdir -p "$OUT/aar-test/$name"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' -d "$OUT/aar-test/$name" 2>/dev/null || true
    unpack_classes "$OUT/aar-test/$name" "$OUT/test-classes"
  done
fi

# AAR res/ is written for aapt2; make it palatable to aapt (v1):
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr format="float" name="android:x"/>  -> <attr name="android:x"/>  (aapt1: "already been defined")
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
# aapt (v1) rejects forward references (@id/x used above the @+id/x that defines it): declare every
# @+id of each library in an extra values file, as AGP's merged values.xml used to.
for res in "$AAR_DIR"/*/res; do
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" 2>/dev/null | cut -d/ -f2 | LC_ALL=C sort -u || true)
  [ -n "$ids" ] || continue
  mkdir -p "$res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    for i in $ids; do echo "  <item type=\"id\" name=\"$i\"/>"; done
    echo '</resources>'; } > "$res/values/zz_aapt_ids.xml"
done

# ---- 2. aapt ------------------------------------------------------------------------------------
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
res_args=(-S "$BASE/src/main/res")   # leftmost -S wins on conflicts; library res dirs are overlays
# the in-house libraries' code uses its own <package>.R
extra=(com.dorrerex.ads com.dorrerex.allpassnewsletter com.dorrerex.analytics com.dorrerex.billing_android_sdk com.dorrerex.notification)
for d in $(find "$AAR_DIR" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then       # the library's code refers to its own <package>.R
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
extra_pkgs=$(printf '%s\n' "${extra[@]}" | LC_ALL=C sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra_pkgs" \
  -F "$APK"

# R.java is large (every package gets the full id set): compile it here, only when it changed, into
# target/r-classes, copied into target/classes, so kotlinc and javac see R as classes, not as sources.
R_CLASSES=$OUT/r-classes
r_sum=$(find "$GEN" -name R.java | LC_ALL=C sort | xargs cat | md5sum | cut -d' ' -f1)
if [ "$(cat "$R_CLASSES.md5" 2>/dev/null)" != "$r_sum" ]; then
  rm -rf "$R_CLASSES"; mkdir -p "$R_CLASSES"
  javac -nowarn -encoding UTF-8 -d "$R_CLASSES" $(find "$GEN" -name R.java)
  echo "$r_sum" > "$R_CLASSES.md5"
fi
mkdir -p "$OUT/classes"; cp -r "$R_CLASSES/." "$OUT/classes/"

# ---- 2b. aidl (Debian package aidl): src/main/aidl/**/*.aidl -> target/generated-sources/aidl ------------
AIDL_GEN=$OUT/generated-sources/aidl
rm -rf "$AIDL_GEN"; mkdir -p "$AIDL_GEN"
if [ -d "$BASE/src/main/aidl" ]; then
  command -v aidl >/dev/null || { echo "aidl not found: apt-get install -y aidl" >&2; exit 1; }
  find "$BASE/src/main/aidl" -name '*.aidl' -print0 | while IFS= read -r -d '' f; do
    aidl -I"$BASE/src/main/aidl" -o"$AIDL_GEN" "$f"
  done
fi

# ---- 3. Robolectric's build-system config -------------------------------------------------------
CFG=$OUT/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$CFG" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "android-build: $(( ${#res_args[@]} / 2 )) res dirs; R.java for $APP_PKG + $(echo "$extra_pkgs" | tr ':' '\n' | grep -c .) library packages"
