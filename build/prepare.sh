#!/usr/bin/env bash
# Build step run by Maven in the initialize phase (exec-maven-plugin):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars (the support-library builds go
#     through Jetifier first) and puts their classes.jar and libs/*.jar into target/classes;
#  2. links src/main/res and every AAR's res/ with Debian's aapt into R.java (target/generated-sources/r)
#     and target/resources.ap_;
#  3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

if [ ! -f $T/aar/.done ] || [ pom.xml -nt $T/aar/.done ] || [ ! -d $T/classes/androidx ]; then
  rm -rf $T/aar && mkdir -p $T/aar
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in arouter-api-*|slidableactivity-*|android-crop-*)
      java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/aar/$name-jetified.aar" >/dev/null 2>&1
      aar="$T/aar/$name-jetified.aar" ;;
    esac
    mkdir -p "$T/aar/$name" && unzip -qo "$aar" -d "$T/aar/$name"
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
    done
  done
  rm -rf $T/classes/META-INF
  touch $T/aar/.done
fi

res=() pkgs=(qsbk.app.core qsbk.app.live qsbk.app.feed qsbk.app.pay)
for dir in $T/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}" | tr -s ':')"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=qsbk.app.remix
PROPS
