#!/bin/bash
# Runs JUnit/Robolectric test classes without Maven (safe side by side):
#   bash /work/rt.sh TEST_CLASS_FQN[,FQN2] [extra main .java files not yet in the build ...]
# Compiles the build's main files (pom includes) + stubs + R + the extra files, then every file under
# src/test/java, and runs the given classes with JUnitCore. Uses /work/rt/resources.ap_ (bash /work/regen-r.sh).
cd /work/main
T=$1; shift
OUT=$(mktemp -d /tmp/rt.XXXX)
[ -f /work/rt/resources.ap_ ] || bash /work/regen-r.sh >/dev/null
CP="$(cat /work/cp-test.txt):/work/androidx-classes:/work/androidx-test-classes"
python3 /work/tools/rtcompile.py $OUT "$@" || { rm -rf $OUT; exit 1; }
[ -d $OUT/classes ] || exit 1
mkdir -p $OUT/test-classes/com/android/tools
python3 /work/tools/rttest.py $OUT "$T" || { rm -rf $OUT; exit 1; }
cp -r src/test/resources/. $OUT/test-classes/ 2>/dev/null
cat > $OUT/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=/work/main/src/main/AndroidManifest.xml
android_resource_apk=/work/rt/resources.ap_
android_custom_package=com.evdenor.xnappsales.ulth
P
java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local=/root/.m2/repository \
  -cp "$OUT/test-classes:$OUT/classes:$CP" org.junit.runner.JUnitCore $(echo $T | tr ',' ' ')
rc=$?
rm -rf $OUT
exit $rc
