# compile the build's files + stubs + R + given files into OUT; files (not given) with errors are dropped
import re,glob,os,sys,subprocess
out=sys.argv[1]; given=[]
for a in sys.argv[2:]:
    given.append(os.path.relpath(os.path.abspath(a),'/work/main') if a.startswith('/') else a)
os.chdir('/work/main')
pom=open('pom.xml').read()
ex=set(re.findall(r'<exclude>([^<]+\.java)</exclude>',pom))
def rel(f):
    for r in ('src/main/java/','stubs/'):
        if f.startswith(r): return f[len(r):]
fs=[f for f in glob.glob('src/main/java/**/*.java',recursive=True)+glob.glob('stubs/**/*.java',recursive=True) if rel(f) not in ex and not re.search(r'\.\d+\.java$',f)]
fs=[f for f in fs if f not in given]+given
rg=glob.glob('/work/R-gen/**/*.java',recursive=True)
cp=open('/work/cp-test.txt').read().strip()+':/work/androidx-classes'
while True:
    open(out+'/files.txt','w').write('\n'.join(fs+rg))
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-proc:none','-d',out+'/classes','-cp',cp,'@'+out+'/files.txt'],capture_output=True,text=True)
    bad=set(re.findall(r'^(\S+\.java):\d+: error',r.stderr,re.M))
    if not bad: sys.exit(0)
    mine=[b for b in bad if b in given]
    if mine:
        blocks=re.split(r'(?m)^(?=\S+\.java:\d+: error)',r.stderr)
        print(''.join(b for b in blocks if any(b.startswith(m+':') for m in mine))[:6000]); sys.exit(1)
    fs=[f for f in fs if f not in bad]
