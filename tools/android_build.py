#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources). Python 3 stdlib only.

1. AARs that maven-dependency-plugin copied to <build>/aar/main and <build>/aar/test:
   classes.jar and libs/*.jar are extracted into <build>/classes (main) or <build>/test-classes (test-only AARs),
   so they are on Maven's compile, test-compile and surefire class paths;
   res/ and AndroidManifest.xml of main AARs go to <build>/android/aar/<name>/.
2. AAR resource XML that aapt v1 rejects (aapt2-only syntax) is rewritten in that copy.
3. aapt package: <build>/android/resources.ap_, R.java of the manifest package and of --extra-packages, R.txt.
4. R.java of every library package that has an R.txt: that library's symbols with the app's final ids (as AGP does).
5. <build>/generated-test-resources/robolectric/com/android/tools/test_config.properties for Robolectric.
6. <build>/android/kae-plugin: kotlin-android-extensions 1.9.x with its registrar swapped for one that skips
   the unconditional "no longer supported" error.
"""
import argparse
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile


def log(msg):
    print('[android_build] ' + msg, flush=True)


def extract_jar(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for info in z.infolist():
            name = info.filename
            if info.is_dir() or name.upper() == 'META-INF/MANIFEST.MF' or name.startswith('META-INF/') and name.upper().endswith(('.SF', '.RSA', '.DSA')):
                continue
            z.extract(info, dest)


def unpack_aars(aar_dir, classes_dir, res_root, keep_res):
    libs = []  # (name, package, res_dir or None, r_txt or None)
    if not os.path.isdir(aar_dir):
        return libs
    for fn in sorted(os.listdir(aar_dir)):
        if not fn.endswith('.aar'):
            continue
        name = fn[:-4]
        path = os.path.join(aar_dir, fn)
        out = os.path.join(res_root, name)
        with zipfile.ZipFile(path) as z:
            names = z.namelist()
            if 'classes.jar' in names:
                extract_jar(io.BytesIO(z.read('classes.jar')), classes_dir)
            for n in names:
                if n.startswith('libs/') and n.endswith('.jar'):
                    extract_jar(io.BytesIO(z.read(n)), classes_dir)
            if not keep_res:
                continue
            if os.path.isdir(out):
                shutil.rmtree(out)
            os.makedirs(out)
            for n in names:
                if n == 'AndroidManifest.xml' or n == 'R.txt' or (n.startswith('res/') and not n.endswith('/')):
                    z.extract(n, out)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package\s*=\s*"([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        has_res = os.path.isdir(res) and any(files for _, _, files in os.walk(res))
        r_txt = os.path.join(out, 'R.txt')
        libs.append((name, package, res if has_res else None,
                     r_txt if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0 else None))
    return libs


VALUES_DIR = re.compile(r'[/\\]values[^/\\]*[/\\][^/\\]+$')


def fix_resources(res_dirs):
    """Rewrite aapt2-only resource syntax into what aapt v1 accepts."""
    files = []
    for r in res_dirs:
        for root, _, fs in os.walk(r):
            files += [os.path.join(root, f) for f in fs if f.endswith('.xml')]
    macros = {}
    for f in files:
        if VALUES_DIR.search(f):
            s = open(f, encoding='utf-8').read()
            for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', s, re.S):
                macros[m.group(1)] = m.group(2).strip()
    changed = 0
    for f in files:
        s = open(f, encoding='utf-8').read()
        o = s
        if VALUES_DIR.search(f):
            # <dimen>30%</dimen>: aapt v1 allows fractions only in <item type="dimen">
            s = re.sub(r'<dimen(\s+name="[^"]+")\s*>([^<]*%)\s*</dimen>', r'<item type="dimen"\1>\2</item>', s)
            # <id name="x"/>: aapt v1 knows only <item type="id" name="x"/>
            s = re.sub(r'<id(\s[^>]*?)/>', r'<item type="id"\1/>', s)
            s = re.sub(r'<id(\s[^>]*?)>\s*</id>', r'<item type="id"\1/>', s)
            # <macro>: aapt2 only; its uses are inlined below
            s = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>\s*', '', s, flags=re.S)
            # format= on a framework attr inside declare-styleable: aapt v1 says "already defined"
            s = re.sub(r'<attr\b([^>]*?)\s+format="[^"]*"([^>]*?)>',
                       lambda m: m.group(0) if 'name="android:' not in m.group(0) else '<attr' + m.group(1) + m.group(2) + '>', s)
        else:
            # aapt v1 does not accept @id/x before the id is declared elsewhere; @+id/x is equivalent
            s = s.replace('"@id/', '"@+id/')
        for _ in range(5):
            n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
            if n == s:
                break
            s = n
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)
            changed += 1
    return changed


def parse_r_txt(path):
    """R.txt lines: 'int attr foo 0x7f010000', 'int[] styleable Foo { 0x..., ... }', 'int styleable Foo_bar 0'."""
    out = []
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            out.append((parts[0], parts[1], parts[2], parts[3]))
    return out


def write_library_r(package, lib_symbols, app_values, gen_dir):
    by_type = {}
    for jtype, rtype, name, _ in lib_symbols:
        key = (jtype, rtype, name)
        if key in app_values:
            by_type.setdefault(rtype, []).append((jtype, name, app_values[key]))
    if not by_type:
        return False
    d = os.path.join(gen_dir, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as w:
        w.write('/* generated by tools/android_build.py from the library R.txt and the app ids */\n')
        w.write('package %s;\n\npublic final class R {\n' % package)
        for rtype in sorted(by_type):
            w.write('  public static final class %s {\n' % rtype)
            for jtype, name, value in by_type[rtype]:
                if jtype == 'int[]':
                    w.write('    public static int[] %s = %s;\n' % (name, value))
                else:
                    w.write('    public static int %s = %s;\n' % (name, value))
            w.write('  }\n')
        w.write('}\n')
    return True


def build_kae_plugin(kae_jar, compiler_jar, shim_src, java_home, out_dir):
    stamp = os.path.join(out_dir, '.built')
    if os.path.isfile(stamp) and os.path.getmtime(stamp) >= max(os.path.getmtime(kae_jar), os.path.getmtime(shim_src)):
        return
    if os.path.isdir(out_dir):
        shutil.rmtree(out_dir)
    os.makedirs(out_dir)
    extract_jar(kae_jar, out_dir)
    javac = os.path.join(java_home, 'bin', 'javac')
    if not os.path.isfile(javac):
        javac = os.path.join(os.path.dirname(java_home), 'bin', 'javac')  # java.home may be a JRE inside a JDK
    subprocess.run([javac, '-nowarn', '-XDsuppressNotes', '--release', '8', '-cp', kae_jar + os.pathsep + compiler_jar,
                    '-d', out_dir, shim_src], check=True)
    services = os.path.join(out_dir, 'META-INF', 'services', 'org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar')
    with open(services, 'w') as w:
        w.write('zenvolix.kae.AndroidExtensionsRegistrar\n')
    open(stamp, 'w').close()


def copy_sources(src, out, left_out_file):
    """Copies src to out, less the files named in left_out_file (paths relative to src; # starts a comment)."""
    left_out = set()
    if os.path.isfile(left_out_file):
        for line in open(left_out_file, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                left_out.add(line)
    if os.path.isdir(out):
        shutil.rmtree(out)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel not in left_out:
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))
    log('sources: %d files left out (%s)' % (len(left_out), left_out_file))


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--build-dir', required=True)
    ap.add_argument('--manifest', required=True)
    ap.add_argument('--res', action='append', required=True, help='app res dir; repeat for more (first wins)')
    ap.add_argument('--assets')
    ap.add_argument('--extra-packages', default='', help='colon-separated packages that get the full app R too')
    ap.add_argument('--framework', required=True, help='dir or apk with the framework resources.arsc for aapt -I')
    ap.add_argument('--aapt', default='aapt')
    ap.add_argument('--kae-jar', required=True)
    ap.add_argument('--compiler-jar', required=True)
    ap.add_argument('--kae-shim', required=True)
    ap.add_argument('--java-home', required=True)
    ap.add_argument('--sources', help='main source dir, copied less the --left-out files')
    ap.add_argument('--left-out')
    a = ap.parse_args()

    b = a.build_dir
    android = os.path.join(b, 'android')
    gen = os.path.join(b, 'generated-sources', 'r')
    test_res = os.path.join(b, 'generated-test-resources', 'robolectric')
    for d in (android, os.path.join(b, 'classes'), os.path.join(b, 'test-classes')):
        os.makedirs(d, exist_ok=True)
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)

    if a.sources:
        copy_sources(a.sources, os.path.join(b, 'generated-sources', 'main'), a.left_out)

    build_kae_plugin(a.kae_jar, a.compiler_jar, a.kae_shim, a.java_home, os.path.join(android, 'kae-plugin'))

    libs = unpack_aars(os.path.join(b, 'aar', 'main'), os.path.join(b, 'classes'), os.path.join(android, 'aar'), True)
    unpack_aars(os.path.join(b, 'aar', 'test'), os.path.join(b, 'test-classes'), os.path.join(android, 'aar-test'), False)
    res_dirs = [r for _, _, r, _ in libs if r]
    n = fix_resources(res_dirs)
    log('%d AARs (%d with resources), %d resource files rewritten for aapt v1' % (len(libs), len(res_dirs), n))

    manifest = open(a.manifest, encoding='utf-8').read()
    app_package = re.search(r'package\s*=\s*"([^"]+)"', manifest).group(1)
    extra = [p for p in a.extra_packages.split(':') if p and p != app_package]

    apk = os.path.join(android, 'resources.ap_')
    cmd = [a.aapt, 'package', '-f', '--auto-add-overlay', '--non-constant-id',
           '-M', a.manifest, '-I', a.framework, '-F', apk, '-m', '-J', gen, '--output-text-symbols', android,
           ]
    for r in a.res:
        cmd += ['-S', r]
    for r in res_dirs:
        cmd += ['-S', r]
    if a.assets and os.path.isdir(a.assets):
        cmd += ['-A', a.assets]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    log(' '.join(cmd[:16 + 2 * len(a.res)]) + ' -S <%d AAR res dirs>' % len(res_dirs) + (' --extra-packages ' + ':'.join(extra) if extra else ''))
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout)
        sys.exit('aapt failed (exit %d)' % p.returncode)

    app_values = {(j, t, n): v for j, t, n, v in parse_r_txt(os.path.join(android, 'R.txt'))}
    symbols = {}  # library package -> its R.txt symbols (AARs sharing a package are merged)
    for name, package, _, r_txt in libs:
        if r_txt and package != app_package and package not in extra:
            symbols.setdefault(package, {}).update({(j, t, n): v for j, t, n, v in parse_r_txt(r_txt)})
    count = 0
    for package, syms in sorted(symbols.items()):
        if write_library_r(package, [(j, t, n, v) for (j, t, n), v in syms.items()], app_values, gen):
            count += 1
    log('R.java: %s (full) + %d library packages' % (', '.join([app_package] + extra), count))

    props_dir = os.path.join(test_res, 'com', 'android', 'tools')
    os.makedirs(props_dir, exist_ok=True)
    with open(os.path.join(props_dir, 'test_config.properties'), 'w') as w:
        w.write('android_merged_manifest=%s\n' % os.path.abspath(a.manifest))
        w.write('android_resource_apk=%s\n' % os.path.abspath(apk))
        w.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()
