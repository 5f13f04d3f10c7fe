#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project root.

1. Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}:
   their jars go into target/classes (main) or target/test-classes (test), their res/
   is copied with the edits Debian's aapt (v1) needs.
2. Runs aapt once: R for the app package and, with the same ids, for every package
   the sources import an R from and every AAR package that has resources.
3. Copies src/main/java into target/src-main, leaving out the files named in
   build/not-yet-built.txt (one path or glob a line, relative to src/main/java).
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

APP_PKG, FRAMEWORK_RES = sys.argv[1], sys.argv[2]
T = 'target'


def unpack_aars(kind, classes_dir):
    res_dirs, pkgs = [], []
    for aar in sorted(glob.glob(f'{T}/aar/{kind}/*.aar')):
        name = os.path.basename(aar)[:-4]
        out = f'{T}/aar-x/{name}'
        stamp = f'{classes_dir}/.{name}.unpacked'
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [out + '/classes.jar'] + glob.glob(out + '/libs/*.jar'):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes_dir)
            if os.path.isdir(out + '/res'):
                fix_res(out + '/res')
            open(stamp, 'w').close()
        if kind == 'main' and os.path.isdir(out + '/res') and os.listdir(out + '/res'):
            res_dirs.append(out + '/res')
            m = re.search(r'package="([^"]+)"', open(out + '/AndroidManifest.xml').read())
            pkgs.append(m.group(1))
    return res_dirs, pkgs


def fix_res(res):
    for d in os.listdir(res):
        if re.search(r'-v(3\d|[4-9]\d)\b', d):
            shutil.rmtree(os.path.join(res, d))
    for f in glob.glob(res + '/*/*.xml'):
        s = open(f, encoding='utf-8').read()
        o = s
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
            s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                       r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)


def r_packages():
    pkgs = set()
    for root, _, files in os.walk('src/main/java'):
        for f in files:
            if not f.endswith(('.java', '.kt')):
                continue
            s = open(os.path.join(root, f), encoding='utf-8', errors='replace').read()
            pkgs.update(re.findall(r'^import ([\w.]+)\.R;?\s*$', s, re.M))
            pkgs.update(re.findall(r'^import ([\w.]+)\.R\.\w+;?\s*$', s, re.M))
            m = re.search(r'^package ([\w.]+)', s, re.M)
            if m and re.search(r'(?<![\w.])R\.(layout|id|string|drawable|color|dimen|style|anim|array|raw|mipmap|xml|attr|styleable|integer|bool|font|plurals|menu)\b', s) \
                    and not re.search(r'^import [\w.]+\.R;?\s*$', s, re.M):
                pkgs.add(m.group(1))
    return pkgs


def aapt(res_dirs, pkgs):
    gen = f'{T}/generated-sources/aapt'
    inputs = ['src/main/AndroidManifest.xml'] + [os.path.join(p, f) for d in ['src/main/res', 'src/main/assets'] + res_dirs
                                                 for p, _, fs in os.walk(d) for f in fs]
    stamp = f'{T}/resources.ap_'
    newest = max(os.path.getmtime(p) for p in inputs + [__file__]) if inputs else 0
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest and os.path.isdir(gen):
        return
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted((set(pkgs) | r_packages()) - {APP_PKG})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK_RES, '-S', 'src/main/res']
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-J', gen, '--extra-packages', ':'.join(extra), '-F', stamp]
    subprocess.run(cmd, check=True)


def copy_sources():
    out = f'{T}/src-main'
    shutil.rmtree(out, ignore_errors=True)
    pats = [l.strip() for l in open('build/not-yet-built.txt') if l.strip() and not l.startswith('#')]
    exact = set(p for p in pats if not any(c in p for c in '*?['))
    globs = [p for p in pats if p not in exact]
    for root, _, files in os.walk('src/main/java'):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), 'src/main/java')
            if rel in exact or any(fnmatch.fnmatch(rel, g) for g in globs):
                continue
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(root, f), dst)


def main():
    os.makedirs(f'{T}/classes', exist_ok=True)
    os.makedirs(f'{T}/test-classes', exist_ok=True)
    os.makedirs(f'{T}/kotlin-classes', exist_ok=True)
    res_dirs, pkgs = unpack_aars('main', f'{T}/classes')
    unpack_aars('test', f'{T}/test-classes')
    aapt(res_dirs, pkgs)
    copy_sources()


main()
