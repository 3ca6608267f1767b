# Landing: finds the largest set of sources that compile together, rewrites the pom's excludes to the rest,
# and reports. Run: python3 /work/tools/land.py  (then mvn -B test and commit)
import subprocess,glob,re,os,sys
ROOT=sys.argv[1] if len(sys.argv)>1 else '/work/main'
os.chdir(ROOT)
A='/work/aars/compile'
subprocess.run('rm -rf /tmp/land-R && mkdir -p /tmp/land-R && aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S %s/appcompat-1.2.0/res -S %s/appcompat-resources-1.2.0/res -S %s/core-1.3.0/res -S %s/fragment-1.2.5/res -A src/main/assets --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.customview:androidx.drawerlayout:androidx.fragment:androidx.loader:androidx.vectordrawable:androidx.vectordrawable.animated:androidx.viewpager -J /tmp/land-R'%(A,A,A,A),shell=True,check=True,capture_output=True)
cp=open('/work/cp-test.txt').read().strip()+':/work/androidx-classes:/work/androidx-test-classes'
parts={}
for l in open('/work/shared/parts.tsv'):
    if l.startswith('#'): continue
    a,b=l.rstrip('\n').split('\t'); parts[b]=a
first=set(subprocess.run(['git','-C','/work/main','ls-tree','-r','--name-only','6c24687'],capture_output=True,text=True).stdout.split())
def rel(f):
    for r in ('src/main/java/','stubs/'):
        if f.startswith(r): return f[len(r):]
src=glob.glob('src/main/java/**/*.java',recursive=True)+glob.glob('stubs/**/*.java',recursive=True)
pieces=[f for f in src if re.search(r'\.\d+\.java$',f)]
cand=[f for f in src if f not in pieces]
rgen=glob.glob('/tmp/land-R/**/*.java',recursive=True)
why={}
while True:
    subprocess.run(['rm','-rf','/tmp/landout'])
    open('/tmp/land.txt','w').write('\n'.join(cand+rgen))
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-proc:none','-d','/tmp/landout','-cp',cp,'@/tmp/land.txt'],capture_output=True,text=True)
    bad={}
    lines=r.stderr.split('\n')
    for i,l in enumerate(lines):
        m=re.match(r'^(\S+\.java):\d+: error: (.*)',l)
        if m and m.group(1) not in bad:
            msg=m.group(2)
            if i+3<len(lines) and 'symbol:' in lines[i+3]: msg+=' '+lines[i+3].strip()
            bad[m.group(1)]=msg
    if not bad: break
    for f,m in bad.items(): why.setdefault(f,m)
    cand=[f for f in cand if f not in bad]
# tests
tests=glob.glob('src/test/java/**/*.java',recursive=True)
tbad=set()
while tests:
    subprocess.run(['rm','-rf','/tmp/landtout'])
    open('/tmp/landt.txt','w').write('\n'.join(tests))
    r=subprocess.run(['javac','-nowarn','-encoding','UTF-8','-proc:none','-d','/tmp/landtout','-cp','/tmp/landout:'+cp,'@/tmp/landt.txt'],capture_output=True,text=True)
    b=set(re.findall(r'^(\S+\.java):\d+: error',r.stderr,re.M))
    if not b: break
    tbad|=b; tests=[t for t in tests if t not in b]
failing=[f for f in src if f not in cand]
ex=[]
for f in sorted(failing, key=rel):
    full='src/main/java/'+rel(f) if f.startswith('src/') else f
    p=parts.get(rel(f),'new' if full not in first else '?')
    w='piece, to be merged' if f in pieces else re.sub(r'[<>&-]+',' ',why.get(f,'waits for files that do not compile'))[:110]
    ex.append('            <exclude>%s</exclude> <!-- %s: %s -->'%(rel(f),p,w))
texes=['            <testExclude>%s</testExclude>'%t[len('src/test/java/'):] for t in sorted(tbad)]
pom=open('pom.xml').read()
pom=re.sub(r'(<excludes>\n)(?:\s*<exclude>[^\n]*\.java</exclude>[^\n]*\n)*(\s*</excludes>\n\s*(?:<testExcludes>.*?</testExcludes>\n\s*)?</configuration>)',
           lambda m:m.group(1)+''.join(e+'\n' for e in ex)+m.group(2),pom,count=1,flags=re.S)
pom=re.sub(r'\s*<testExcludes>.*?</testExcludes>','',pom,flags=re.S)
if texes:
    pom=pom.replace('          </excludes>\n        </configuration>','          </excludes>\n          <testExcludes>\n'+'\n'.join(texes)+'\n          </testExcludes>\n        </configuration>',1)
open('pom.xml','w').write(pom)
firstjava=[f for f in first if f.endswith('.java')]
inb=[f for f in cand if f in first]
print('compiling: %d files (%d first-commit of %d); excluded %d; tests excluded %d'%(len(cand),len(inb),len(firstjava),len(failing),len(tbad)))
# manifest: every Activity/Service/Receiver that compiled, MainMenu as the launcher
r=subprocess.run(['java','-cp','/work/tools/acts','FindActivities','/tmp/landout',cp],capture_output=True,text=True)
comps=[l.split(' ',1) for l in r.stdout.split('\n') if l.strip()]
body=[]
for k,n in comps:
    if k=='A':
        if n=='com.evdenor.xnapppresales.forms.MainMenu':
            body.append('        <activity android:name="%s" android:exported="true">\n            <intent-filter>\n                <action android:name="android.intent.action.MAIN" />\n                <category android:name="android.intent.category.LAUNCHER" />\n            </intent-filter>\n        </activity>'%n)
        else: body.append('        <activity android:name="%s" />'%n)
    elif k=='S': body.append('        <service android:name="%s" />'%n)
    else: body.append('        <receiver android:name="%s" />'%n)
man=open('src/main/AndroidManifest.xml').read()
man=re.sub(r'(<!-- components -->\n).*?(\s*<!-- /components -->)',lambda m:m.group(1)+'\n'.join(body)+m.group(2),man,flags=re.S)
open('src/main/AndroidManifest.xml','w').write(man)
print('components: %d'%len(comps))
