#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): Maven puts no AAR on a class path and there is no
Android Gradle plugin here, so this script
  1. unpacks every AAR that Maven listed (aar-main.txt, aar-test.txt in the output folder) and copies its
     classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
  2. copies the AARs' res folders, rewriting the few AAPT2-only forms that Debian's aapt (v1) rejects;
  3. runs aapt once over the app's res and the AARs' res: R.java for the app and every library package
     into <out>/r, and the resource APK that Robolectric loads (<out>/resources.ap_).
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

OUT = sys.argv[1]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
AAPT_NS = 'http://schemas.android.com/aapt'
for prefix, uri in (('android', ANDROID_NS), ('aapt', AAPT_NS), ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('tools', 'http://schemas.android.com/tools')):
    ET.register_namespace(prefix, uri)


def aar_list(name):
    path = os.path.join(OUT, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith('.aar')]


def copy_classes(aar_dir, target):
    jars = [os.path.join(aar_dir, 'classes.jar')] + glob.glob(os.path.join(aar_dir, 'libs', '*.jar'))
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith('.class') and not entry.endswith('module-info.class'):
                    z.extract(entry, target)


def fix_values(path, macros):
    text = open(path, encoding='utf-8').read()
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    open(path, 'w', encoding='utf-8').write(text)


def fix_inline_attrs(path):
    """Moves each inline <aapt:attr> block to a file of its own and points the attribute at it."""
    tree = ET.parse(path)
    folder = os.path.dirname(path)
    kind = os.path.basename(folder).split('-')[0]
    base = os.path.splitext(os.path.basename(path))[0]
    count = [0]

    def walk(element):
        for child in list(element):
            if child.tag == '{%s}attr' % AAPT_NS:
                count[0] += 1
                name = '%s_inline_%d' % (base, count[0])
                inner = list(child)[0]
                walk(inner)
                ET.ElementTree(inner).write(os.path.join(folder, name + '.xml'), encoding='utf-8',
                                            xml_declaration=True)
                attr = child.get('name')
                if attr.startswith('android:'):
                    attr = '{%s}%s' % (ANDROID_NS, attr[len('android:'):])
                element.set(attr, '@%s/%s' % (kind, name))
                element.remove(child)
            else:
                walk(child)

    walk(tree.getroot())
    tree.write(path, encoding='utf-8', xml_declaration=True)


def copy_res(aar_dir, target, macros):
    shutil.copytree(os.path.join(aar_dir, 'res'), target)
    for folder in os.listdir(target):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(target, folder))
    for path in glob.glob(os.path.join(target, '*', '*.xml')):
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            fix_values(path, macros)
        else:
            text = open(path, encoding='utf-8').read()
            if 'aapt:attr' in text:
                fix_inline_attrs(path)
                text = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            open(path, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))


def package_of(aar_dir):
    manifest = open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def main():
    stamp = os.path.join(OUT, 'unpacked.stamp')
    lists = [('aar-main.txt', 'target/classes'), ('aar-test.txt', 'target/test-classes')]
    main_aars = aar_list('aar-main.txt')
    unpacked = os.path.join(OUT, 'aars')
    res_root = os.path.join(OUT, 'aar-res')
    if not os.path.exists(stamp) or open(stamp).read() != ':'.join(main_aars):
        shutil.rmtree(unpacked, ignore_errors=True)
        shutil.rmtree(res_root, ignore_errors=True)
        done = set()
        for listing, target in lists:
            for aar in aar_list(listing):
                if aar in done:
                    continue
                done.add(aar)
                folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
                with zipfile.ZipFile(aar) as z:
                    z.extractall(folder)
                copy_classes(folder, target)
        macros = {}
        for values in glob.glob(os.path.join(unpacked, '*', 'res', 'values', '*.xml')):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values).read()):
                macros[name] = value
        for aar in main_aars:
            folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
            if os.path.isdir(os.path.join(folder, 'res')):
                copy_res(folder, os.path.join(res_root, os.path.basename(folder)), macros)
        open(stamp, 'w').write(':'.join(main_aars))

    # androidx.core's styleables name android:lStar (API 31), which the API 29 framework-res lacks
    lstar = os.path.join(OUT, 'lstar')
    os.makedirs(os.path.join(lstar, 'res', 'values'), exist_ok=True)
    open(os.path.join(lstar, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="%s" package="android"/>\n' % ANDROID_NS)
    open(os.path.join(lstar, 'res', 'values', 'attrs.xml'), 'w').write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(lstar, 'AndroidManifest.xml'),
                    '-S', os.path.join(lstar, 'res'), '-F', os.path.join(OUT, 'lstar.apk')], check=True)

    packages = []
    res_dirs = ['src/main/res']
    for aar in main_aars:
        folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
        r_txt = os.path.join(folder, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(package_of(folder))
        if os.path.isdir(os.path.join(res_root, os.path.basename(folder))):
            res_dirs.append(os.path.join(res_root, os.path.basename(folder)))
    gen = os.path.join(OUT, 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-I', os.path.join(OUT, 'lstar.apk'), '-J', gen,
           '-F', os.path.join(OUT, 'resources.ap_'), '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    run = subprocess.run(cmd, capture_output=True, text=True)
    # aapt v1 warns at length about the lStar entry that the API 29 framework-res lacks; show the rest
    sys.stderr.write(''.join(l for l in (run.stdout + run.stderr).splitlines(True) if 'ResourceType W' not in l))
    if run.returncode:
        sys.exit(run.returncode)


main()
