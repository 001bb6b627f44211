#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources. Args: <basedir> <build dir>
# maven-dependency-plugin copy-dependencies has put the AARs into
# <build>/aar/*.aar (compile+runtime scope) and <build>/aar-test/*.aar (test scope).
set -euo pipefail
base=$1 out=$2
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

x() { # <zip> <dest dir>: unzip, or the JDK's jar tool if unzip is missing
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1. explode each AAR, put its classes.jar (+ libs/*.jar) into target/classes
#    (main) or target/test-classes (test scope); both are on javac's/surefire's class path
for scope in aar:classes aar-test:test-classes; do
  dir=$out/${scope%%:*} dest=$out/${scope#*:}
  for a in "$dir"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && x "$a" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$dest"; done
  done
done

# 2. aapt: own res first (wins on conflicts), then each AAR's res; an R class
#    for every AAR that has resource symbols (non-empty R.txt)
res=(-S "$base/src/main/res") pkgs=()
for d in "$out"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
  -J "$out/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -F "$out/resources.ap_"

# 3. Robolectric "build system API" config (read from the test class path)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dropbox.mfsdk
PROPS
