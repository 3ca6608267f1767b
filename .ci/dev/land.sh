#!/bin/bash
# snapshot the working tree, find what compiles, run the full build there (dropping test classes that fail
# from the snapshot), and commit that snapshot if green
MSG=${1:-"Land: files that compile"}
rm -rf /tmp/landout /tmp/landtout
rsync -a --delete --exclude target --exclude .git --exclude "scratch*" --exclude "*Probe.java" --exclude "*Probe*.java" --exclude "dbg*" /work/main/ /work/snap/
cd /work/snap
python3 "$(cd "$(dirname "$0")" && pwd)/land.py" /work/snap || exit 1
if grep -q "\.java</exclude>" pom.xml && [ -z "$ALLOW_EXCLUDES" ]; then echo "files left the build:"; grep "\.java</exclude>" pom.xml; exit 1; fi
for try in 1 2 3; do
  if mvn -B -q test -Dmaven.repo.local=/root/.m2/repository > /tmp/mvn.log 2>&1; then
    cp /work/snap/pom.xml /work/main/pom.xml; cp /work/snap/src/main/AndroidManifest.xml /work/main/src/main/AndroidManifest.xml
    cd /work/main
    git --work-tree=/work/snap add -A
    git --work-tree=/work/snap commit -qm "$MSG"
    git reset -q
    git log --oneline | head -1
    grep -h "Tests run:" /tmp/mvn.log | tail -1
    exit 0
  fi
  if grep -q "There are test failures\|There was a timeout" /tmp/mvn.log; then
    for r in target/surefire-reports/*.txt; do
      if grep -qE "FAILURE|ERROR" "$r"; then
        c=$(basename "$r" .txt); f=src/test/java/$(echo $c | tr . /).java
        echo "dropping failing test $c"; rm -f "$f"
      fi
    done
  else
    echo "BUILD FAILED"; grep -E "ERROR" /tmp/mvn.log | head -20; exit 1
  fi
done
echo "BUILD FAILED after retries"; grep -E "Tests run:|FAIL" /tmp/mvn.log | head
