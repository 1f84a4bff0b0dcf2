#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aar-files/{main,test}/<g>.<a>-<v>.aar.
#  0. unpacks the AARs;
#  1. rewrites the few AAR resource constructs that Debian's aapt 10 (aapt1) rejects;
#  2. runs aapt against framework-res.apk (API 29): R.java for the app, br.com.evvania.financemobile and
#     every library package, and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads to find the resource APK;
#  4. unzips every AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and tests see them.
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=$BASEDIR/target
AARS=$TARGET/aars; TEST_AARS=$TARGET/test-aars
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=br.com.evvania            # manifest package = R package of the Java/Kotlin code
APPLICATION_ID=br.com.evvania.financemobile
COMMITTED_R=""                        # none: aapt1 cannot keep androidx/cardview/R.java's attr ids (see BUILD-NOTES.md)
# 0. jetify the AARs built on android.support (material-dialogs, materialprogressbar) as the Android build does,
#    then unpack target/aar-files/{main,test}/*.aar (copied there by maven-dependency-plugin)
JCP=$TARGET/jetify.cp; JOUT=$TARGET/jetified
[ -s "$JCP" ] || mvn -q -f "$BASEDIR/tools/jetify/pom.xml" dependency:build-classpath -Dmdep.outputFile="$JCP"
rm -rf "$JOUT"; mkdir -p "$JOUT"
for f in "$TARGET/aar-files/main"/com.afollestad.*.aar "$TARGET/aar-files/main"/me.zhanghai.*.aar; do
  [ -f "$f" ] || continue
  java -cp "$(cat "$JCP")" "$BASEDIR/tools/Jetify.java" "$f" "$JOUT/$(basename "$f")" && mv "$JOUT/$(basename "$f")" "$f"
done
for kind in main test; do
  dest=$AARS; [ $kind = test ] && dest=$TEST_AARS
  rm -rf "$dest"; mkdir -p "$dest"
  for f in "$TARGET/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$dest/$n"; unzip -qo "$f" -d "$dest/$n"
  done
done
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. aapt1 compatibility rewrites (in the unpacked copies only)
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
# aapt1 wants every "@id/x" to be declared; aapt2 allowed forward references within a layout.
EXTRA=$TARGET/aapt1-res; rm -rf "$EXTRA"; mkdir -p "$EXTRA/values"
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$AARS"/*/res 2>/dev/null | sort -u | sed -E 's#"@id/([^"]+)"#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$EXTRA/values/aapt1_ids.xml"

# 2. aapt: app res first (highest precedence), then material, appcompat, the rest
RES_ARGS=(-S "$BASEDIR/src/main/res" -S "$EXTRA")
for d in $(ls -d "$AARS"/*/res 2>/dev/null | awk '/com.google.android.material.material-/{print 0,$0;next} /androidx.appcompat.appcompat-[0-9]/{print 1,$0;next} {print 2,$0}' | sort | cut -d' ' -f2); do
  RES_ARGS+=(-S "$d")
done
PKGS=$APPLICATION_ID
for m in "$AARS"/*/AndroidManifest.xml; do
  p=$(grep -oE 'package="[^"]+"' "$m" | head -1 | cut -d'"' -f2)
  case " $COMMITTED_R $APP_PACKAGE " in *" $p "*) continue;; esac
  case ":$PKGS:" in *":$p:"*) ;; *) PKGS="$PKGS:$p";; esac
done
GEN=$TARGET/generated-sources/r; rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$PKGS" \
  --rename-manifest-package "$APPLICATION_ID" \
  -F "$TARGET/resources.ap_" 2> "$TARGET/aapt.log" || { grep -v 'warning' "$TARGET/aapt.log" >&2; exit 1; }

# 3. Robolectric (binary resources mode) finds the APK through this file on the test class path.
TC=$TARGET/test-classes/com/android/tools; mkdir -p "$TC"
cat > "$TC/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$BASEDIR/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS

# 4. library classes
mkdir -p "$TARGET/classes"
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"; done
done
mkdir -p "$TARGET/test-aar-classes"
for d in "$TEST_AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/test-aar-classes"
done
echo "android-res.sh: R packages: $PKGS"
