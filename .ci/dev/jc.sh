#!/bin/bash
# Compile check without Maven (safe to run side by side): compiles every file the pom includes
# (src/main/java minus the pom's excludes) + stubs/ + R + the files given as arguments.
# Prints errors in the given files (all errors if none given) and a count of errors elsewhere.
# Usage: bash /work/jc.sh [path/to/File.java ...]   (paths relative to /work/main or absolute)
cd /work/main
OUT=$(mktemp -d /tmp/jc.XXXX)
python3 - "$@" > $OUT/files.txt <<'PY'
import re,glob,os,sys
pom=open('pom.xml').read()
ex=set(re.findall(r'<exclude>([^<]+\.java)</exclude>',pom))
fs=[f for f in glob.glob('src/main/java/**/*.java',recursive=True) if f[len('src/main/java/'):] not in ex]
fs+=glob.glob('stubs/**/*.java',recursive=True)+glob.glob('/work/R-gen/**/*.java',recursive=True)
for a in sys.argv[1:]:
    a=os.path.relpath(os.path.abspath(a),'/work/main') if a.startswith('/') else a
    if a not in fs: fs.append(a)
print('\n'.join(fs))
PY
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $OUT/classes -cp "$(cat /work/cp.txt):/work/androidx-classes" @$OUT/files.txt > $OUT/log 2>&1
rc=$?
if [ $# -gt 0 ]; then
  pat=$(for a in "$@"; do basename "$a"; done | paste -sd'|')
  python3 - "$OUT/log" "$pat" <<'PY'
import re,sys
log=open(sys.argv[1]).read().split('\n')
pat=re.compile(r'(^|/)('+sys.argv[2].replace('.','\\.')+r'):\d+: error')
blocks=[];cur=None
for l in log:
    if re.match(r'^\S.*\.java:\d+: error',l):
        cur=[l];blocks.append(cur)
    elif cur is not None and not re.match(r'^\d+ errors?$',l): cur.append(l)
mine=[b for b in blocks if pat.search(b[0])]
for b in mine: print('\n'.join(b))
print('errors in given files: %d; errors elsewhere: %d'%(len(mine),len(blocks)-len(mine)))
PY
else
  cat $OUT/log | tail -200; echo "rc=$rc"
fi
rm -rf $OUT
