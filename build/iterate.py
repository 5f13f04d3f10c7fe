#!/usr/bin/env python3
"""Developer tool: shrinks build/not-yet-built.txt to what compiles.

    python3 build/iterate.py [GLOB ...]

Takes the entries matching the globs off the list (with none, it only checks), then compiles with kotlinc and javac directly (faster than Maven) and puts
back every file that fails, repeating until both compilers pass. Run `mvn -q -B compile` once
first so that target/classes and target/generated-sources/aapt exist.
"""
import fnmatch, glob, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
M = os.path.expanduser('~/.m2/repository/org/jetbrains')
KV = '1.7.22'
KCP = ':'.join([f'{M}/kotlin/kotlin-compiler-embeddable/{KV}/kotlin-compiler-embeddable-{KV}.jar',
                f'{M}/kotlin/kotlin-daemon-embeddable/{KV}/kotlin-daemon-embeddable-{KV}.jar',
                f'{M}/kotlin/kotlin-stdlib/{KV}/kotlin-stdlib-{KV}.jar',
                f'{M}/kotlin/kotlin-script-runtime/{KV}/kotlin-script-runtime-{KV}.jar',
                f'{M}/kotlin/kotlin-reflect/{KV}/kotlin-reflect-{KV}.jar',
                glob.glob(f'{M}/intellij/deps/trove4j/*/*.jar')[0], f'{M}/annotations/13.0/annotations-13.0.jar'])
EXT = f'{M}/kotlin/kotlin-android-extensions/{KV}/kotlin-android-extensions-{KV}.jar'
STD = f'{M}/kotlin/kotlin-stdlib/{KV}/kotlin-stdlib-{KV}.jar'
NYB = 'build/not-yet-built.txt'
W = 'target/iterate'


def classpath():
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', f'-Dmdep.outputFile={W}/cp.txt'],
                   check=True, stdout=subprocess.DEVNULL)
    return 'target/classes:' + open(f'{W}/cp.txt').read().strip() + ':' + STD


def read_list():
    lines = open(NYB).read().splitlines()
    return [l for l in lines if l.startswith('#')], [l for l in lines if l and not l.startswith('#')]


def write_list(head, entries):
    open(NYB, 'w').write('\n'.join(head + sorted(set(entries))) + '\n')


def rel(p):
    return os.path.relpath(os.path.abspath(p), os.path.join(ROOT, 'src/main/java'))


def main():
    os.makedirs(W, exist_ok=True)
    open(f'{W}/errors.log', 'w').close()
    head, entries = read_list()
    globs = sys.argv[1:]
    entries = [e for e in entries if not any(fnmatch.fnmatch(e, g) for g in globs)]
    write_list(head, entries)
    cp = classpath()
    extra = [os.path.join(r, f) for d in ['target/generated-sources/aapt', 'stubs']
             for r, _, fs in os.walk(d) for f in fs if f.endswith(('.java', '.kt'))]
    while True:
        ex = set(entries)
        for e in ex:  # a listed file's classes left in target/classes by an earlier build would hide its absence
            stem = os.path.join('target/classes', os.path.splitext(e)[0])
            for c in glob.glob(glob.escape(stem) + '.class') + glob.glob(glob.escape(stem) + 'Kt.class') \
                    + glob.glob(glob.escape(stem) + '$*.class'):
                os.remove(c)
        srcs = [os.path.join(r, f) for r, _, fs in os.walk('src/main/java') for f in fs
                if rel(os.path.join(r, f)) not in ex]
        bad = set()
        if any(s.endswith('.kt') for s in srcs):
            open(f'{W}/kargs', 'w').write('\n'.join(srcs + extra))
            subprocess.run(['rm', '-rf', f'{W}/kout'])
            r = subprocess.run(['java', '-Xmx3g', '-cp', KCP, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                                '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn',
                                '-Xskip-metadata-version-check', '-Xnullability-annotations=@android.annotation:warn',
                                f'-Xplugin={EXT}', '-P', 'plugin:org.jetbrains.kotlin.android:package=com.cylerix.android.keepsecure',
                                '-P', f'plugin:org.jetbrains.kotlin.android:variant=main;{ROOT}/src/main/res',
                                '-cp', cp, '-d', f'{W}/kout', f'@{W}/kargs'], capture_output=True, text=True)
            out = r.stdout + r.stderr
            open(f'{W}/kotlin.log', 'w').write(out)
            open(f'{W}/errors.log', 'a').write(out)
            bad = {rel(m.group(1)) for m in re.finditer(r'^(?:e: )?(\S+\.kt):\d+:\d+: error', out, re.M)}
            bad = {b for b in bad if not b.startswith('..')}
            if r.returncode and not bad:
                sys.exit('kotlinc failed outside src/main/java: see ' + W + '/kotlin.log')
        if not bad:
            javas = [s for s in srcs + extra if s.endswith('.java')]
            open(f'{W}/jargs', 'w').write('\n'.join(javas))
            subprocess.run(['rm', '-rf', f'{W}/jout'])
            r = subprocess.run(['javac', '-J-Xmx3g', '-d', f'{W}/jout', '-proc:none', '-nowarn', '-Xmaxerrs', '100000',
                                '--release', '17', '-cp', f'{W}/kout:' + cp, f'@{W}/jargs'], capture_output=True, text=True)
            out = r.stdout + r.stderr
            open(f'{W}/java.log', 'w').write(out)
            open(f'{W}/errors.log', 'a').write(out)
            bad = {rel(m.group(1)) for m in re.finditer(r'^(\S+\.java):\d+: error', out, re.M)}
            bad = {b for b in bad if not b.startswith('..')}
            if r.returncode and not bad:
                sys.exit('javac failed outside src/main/java: see ' + W + '/java.log')
        if not bad:
            break
        print('put back', len(bad), 'files', flush=True)
        entries += sorted(bad)
        write_list(head, entries)
    print('compiles:', sum(1 for _ in srcs), 'files; left out:', len(set(entries)))


main()
