#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote the
# paths of all resolved AARs (compile + test scope) to target/aars.txt. It:
#  1. unpacks each AAR; copies its classes.jar (+ libs/*.jar) classes into target/classes,
#     because Maven never puts an AAR on a class path;
#  2. runs Debian's aapt over app res + every AAR's res: R.java for the app package,
#     com.melderel.util_library, mirivia.cn.smartbedsdk and each AAR's package (target/generated-sources/r), and the
#     resource APK target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T="$BASE/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=cn.com.torsazo.kksmartbed
EXTRA_PKGS=(com.melderel.util_library mirivia.cn.smartbedsdk)

rm -rf "$T/aar" "$T/generated-sources/r" "$T/fw-ext"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
IFS=: read -r -a AARS < "$T/aars.txt" || true
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); fi
  done
  if [ -d "$d/res" ]; then
    # AAPT2-era values that old aapt rejects: <id name=".."/> and format= on android: attrs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then EXTRA_PKGS+=("$pkg"); fi
done

# framework-res.apk is API 29; androidx.core >= 1.7 uses android:lStar (API 31). A tiny
# extra "android" package (id 0x01) declares just lStar at its real id 0x01010647.
mkdir -p "$T/fw-ext/res/values"
echo '<manifest package="android"/>' > "$T/fw-ext/AndroidManifest.xml"
cat > "$T/fw-ext/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/fw-ext/AndroidManifest.xml" -S "$T/fw-ext/res" -F "$T/fw-ext/fw-ext.apk"

# app res first: with several -S the first wins; --auto-add-overlay adds the libraries' resources
if ! aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${res_args[@]}" \
    -I "$FRAMEWORK_RES" -I "$T/fw-ext/fw-ext.apk" \
    --extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  grep -v '^ResourceType W' "$T/aapt.log" >&2
  exit 1
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
