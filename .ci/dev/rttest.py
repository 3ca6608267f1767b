# compile src/test/java into OUT/test-classes; test files with errors are dropped unless they hold the requested classes
import re,glob,os,sys,subprocess
out=sys.argv[1]; wanted=['src/test/java/'+c.split('#')[0].replace('.','/')+'.java' for c in sys.argv[2].split(',')]
os.chdir('/work/main')
fs=glob.glob('src/test/java/**/*.java',recursive=True)
cp=out+'/classes:'+open('/work/cp-test.txt').read().strip()+':/work/androidx-classes:/work/androidx-test-classes'
while fs:
    open(out+'/tfiles.txt','w').write('\n'.join(fs))
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-proc:none','-d',out+'/test-classes','-cp',cp,'@'+out+'/tfiles.txt'],capture_output=True,text=True)
    bad=set(re.findall(r'^(\S+\.java):\d+: error',r.stderr,re.M))
    if not bad: sys.exit(0)
    mine=[b for b in bad if b in wanted]
    if mine:
        blocks=re.split(r'(?m)^(?=\S+\.java:\d+: error)',r.stderr)
        print(''.join(b for b in blocks if any(b.startswith(m+':') for m in mine))[:6000]); sys.exit(1)
    fs=[f for f in fs if f not in bad]
