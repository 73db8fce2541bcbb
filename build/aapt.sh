#!/usr/bin/env bash
# Generates R.java (app + every library package that has resources), the binary
# resources APK Robolectric needs, and puts AAR classes onto the compile classpath.
# Run by exec-maven-plugin in generate-sources, after dependency:list has written the
# path of every resolved AAR (direct + transitive) to target/aars.txt.
set -euo pipefail
export LC_ALL=C
B=$(cd "${1:-.}" && pwd); T=${2:-$B/target}; A=$T/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r; APK=$T/resources.ap_; CFG=$T/test-classes/com/android/tools
rm -rf "$GEN" "$A" && mkdir -p "$GEN" "$CFG" "$T/classes" "$A"

# 0. unpack each AAR (what we need of it) into target/aar/<name>/
for f in $(grep -o '/[^ ]*\.aar' "$T/aars.txt"); do
  unzip -qo "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$A/$(basename "$f" .aar)" 2>/dev/null || true
done
# AARs are built by aapt2; aapt v1 rejects two of its value forms: <id name=".."/> and a
# format on a reference to an android: attr inside <declare-styleable>. Rewrite both.
find "$A" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
# aapt v1 does not accept forward references "@id/x" to ids declared later: use "@+id/x"
find "$A" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# 0b. Resources newer than the API-29 framework-res that aapt v1 links against:
#   - resource dirs qualified -v30 and up (only picked on API 30+ devices) are dropped;
#   - an android: attribute unknown to API 29 (e.g. android:lStar, API 31) is removed from
#     XML attributes and <item>s; inside <declare-styleable> it becomes a local attr named
#     android_X, so the R field <Styleable>_android_X that library code reads still exists.
if [ "${AAPT_COMPAT:-1}" = 1 ]; then
  find "$A" -path '*/res/*' -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -prune -exec rm -rf {} +
  aapt dump resources "$FRAMEWORK" 2>/dev/null | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' \
    | sed 's#.*/##' | sort -u > "$T/framework-attrs.txt"
  for x in $(grep -rhoE '(name="|[[:space:]]|\?)android:(attr/)?[A-Za-z0-9_]+' "$A"/*/res --include='*.xml' \
             | sed -E 's/.*android:(attr\/)?//' | sort -u | comm -23 - "$T/framework-attrs.txt"); do
    find "$A" -path '*/res/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e "s#<attr name=\"android:$x\"[^>]*/>#<attr name=\"android_$x\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" \
      -e "/<item name=\"android:$x\"/d" \
      -e "s#[[:space:]]android:$x=\"[^\"]*\"##g"
  done
fi

# 1. AAR classes (classes.jar + libs/*.jar) -> target/classes (first on every classpath);
#    when the set of AARs changed, start from an empty target/classes (no stale classes)
cmp -s "$T/aars.txt" "$T/aars.prev" || rm -rf "$T/classes"; mkdir -p "$T/classes"
cp "$T/aars.txt" "$T/aars.prev"
for j in "$A"/*/classes.jar "$A"/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
done

# 2. library res dirs and the packages that need an R class
S=(); P=()
for d in "$A"/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK"

# Library R classes: instead of aapt's --extra-packages (a full 2 MB copy of R per
# library), each library R.<type> extends the app's R.<type>; javac, kotlinc and the JVM
# all resolve inherited static fields, so androidx.appcompat.R.attr.x == app R.attr.x.
APP_PKG=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
APP_R="$GEN/${APP_PKG//.//}/R.java"
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(grep -oE 'public static class [a-z_]+' "$APP_R" | awk '{print $4}')
for p in $(printf '%s\n' "${P[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done

# 3. how Robolectric (binary resources mode) finds them
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
