#!/bin/bash
# Android steps that Maven has no plugin for, run in generate-sources (see pom.xml):
#  1. unpack every AAR/apklib that dependency:copy-dependencies put in target/deps
#  2. jetify pagerslidingtabstrip (it still uses android.support) with Google's jetifier-processor
#  3. com.viewpagerindicator ships as an apklib (sources): map its android.support imports to androidx
#  4. aapt (Debian's aapt1) links src/main/res with every library's res against the framework resources
#     of android-all 14 (this aapt can't read 15's), writes R.java for the app and each library package
#     and target/resources.ap_ for Robolectric
#  5. every AAR's classes.jar (and libs/*.jar) is unpacked into target/classes, so it is on the
#     compile and test class path
# Env: JETIFIER_CP (class path of com.android.tools.build.jetifier:jetifier-processor)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; DEPS=$T/deps; EX=$T/aars; GEN=$T/generated-sources
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }

if [ ! -f $EX/.done ] || [ -n "$(find $DEPS -newer $EX/.done -type f | head -1)" ]; then
  rm -rf $EX $GEN/vpi $T/res-libs; mkdir -p $EX
  for f in $DEPS/*.aar $DEPS/*.apklib; do
    d=$EX/$(basename "${f%.*}"); mkdir -p "$d"; (cd "$d" && unzip -q -o "$OLDPWD/$f")
  done
  # 2. jetifier
  for d in $EX/pagerslidingtabstrip-*; do
    java -cp "$JETIFIER_CP" build/Jetify.java "$d/classes.jar" "$d/classes-jetified.jar"
    mv "$d/classes-jetified.jar" "$d/classes.jar"
  done
  # 3. viewpagerindicator sources; android-all has a hidden LinearLayout.hasDividerBeforeChildAt(int)
  #    that clashes with the library's private method of that name
  V=$(ls -d $EX/library-2.4.1); mkdir -p $GEN/vpi; cp -r $V/src/* $GEN/vpi/
  find $GEN/vpi -name '*.java' | xargs sed -i \
    -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
    -e 's/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/g' \
    -e 's/android\.support\.v4\.view\.MotionEventCompat/androidx.core.view.MotionEventCompat/g' \
    -e 's/android\.support\.v4\.view\.ViewConfigurationCompat/androidx.core.view.ViewConfigurationCompat/g'
  sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' $GEN/vpi/com/viewpagerindicator/IcsLinearLayout.java
  # aapt1 does not know aapt2's <id name="x"/> (lifecycle-runtime's values.xml)
  grep -rl '<id name=' $EX/*/res/values* | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
  # 5. library classes onto the class path
  mkdir -p $T/classes
  for j in $EX/*/classes.jar $EX/*/libs/*.jar; do
    [ -f "$j" ] || continue
    case "$j" in *support-v4*) continue;; esac
    unzip -q -o "$j" -x 'META-INF/*' -d $T/classes
  done
  touch $EX/.done
fi

# 4. aapt
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ | head -1)" ]; then
  if [ ! -f $T/fw14.apk ]; then
    rm -rf $T/fw14; mkdir -p $T/fw14
    unzip -q -o $DEPS/android-all-14-*.jar resources.arsc AndroidManifest.xml -d $T/fw14
    (cd $T/fw14 && zip -q -0 ../fw14.apk resources.arsc AndroidManifest.xml)
  fi
  S=(); P=()
  for d in $EX/*; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  rm -rf $GEN/r; mkdir -p $GEN/r
  aapt package -f -m -J $GEN/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${P[*]}")" -I $T/fw14.apk -F $T/resources.ap_
fi

# Robolectric reads the linked resources and the manifest from here (binary resources mode)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belmelor.patient.belmelor
PROPS
