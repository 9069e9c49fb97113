#!/usr/bin/env bash
# The Android steps of the Maven build (generate-sources):
#  - the support library's classes, out of the AARs that maven-dependency-plugin copied, into target/classes;
#  - aapt: R (target/generated-sources/aapt) and the resource file that Robolectric reads;
#  - the assets built from their sources (src/main/sql/<name>.sql -> the SQLite database <name>.db);
#  - Robolectric's test_config.properties;
#  - the C stand-ins of the native libraries (stubs/jni/<library>.c -> target/native/lib<library>.so).
set -euo pipefail
target=$1
jhome=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/native" "$target/assets" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"

if [ ! -f "$aar/.unpacked" ]; then
  for f in "$aar"/*.aar; do
    unzip -p "$f" classes.jar > "$aar/classes.tmp"
    unzip -qo "$aar/classes.tmp" -d "$target/classes" -x 'META-INF/*'
  done
  for f in "$aar"/*.jar; do
    unzip -qo "$f" -d "$target/classes" -x 'META-INF/*'
  done
  unzip -p "$aar/test/monitor.aar" classes.jar > "$aar/test/monitor.jar"
  rm -f "$aar/classes.tmp"
  touch "$aar/.unpacked"
fi

# aapt v1 needs attr as the first resource type (0x7f01), where the given R has anim; the copy it
# builds from leaves out the anim, animator and attr pins of public.xml, the rest keep their ids.
rm -rf "$target/res"
cp -r "$base/src/main/res" "$target/res"
if [ -f "$target/res/values/public.xml" ]; then
  sed -i -E '/type="(anim|animator|attr)"/d' "$target/res/values/public.xml"
fi
for sql in "$base"/src/main/sql/*.sql; do
  [ -e "$sql" ] || continue
  db="$target/assets/$(basename "$sql" .sql).db"
  rm -f "$db"
  python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2]).read())' "$db" "$sql"
done

# RecyclerView from a layout reads its own R (android.support.v7.recyclerview.R): its AAR's res
# goes in too, and aapt makes that R.
rm -rf "$aar/recyclerview-res"
unzip -qo "$aar/recyclerview-v7-28.0.0.aar" 'res/*' -d "$aar/recyclerview-res"

aapt package -f -m --auto-add-overlay -A "$target/assets" \
  -M "$base/src/main/AndroidManifest.xml" -S "$target/res" -S "$aar/recyclerview-res/res" \
  --extra-packages android.support.v4:android.support.v7.recyclerview \
  -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.syrora.dorsavan
PROPS

for c in "$base"/stubs/jni/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -O2 -shared -fPIC -pthread -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/lib$name.so" "$c"
done
