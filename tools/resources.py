#!/usr/bin/env python3
"""Build step (called by tools/android.groovy): merges the app's res/ with each AAR's res/ through
Debian's aapt, which makes R for com.zenvivex.mirelia and for every library package with resources,
and the resource APK that Robolectric loads (named in com/android/tools/test_config.properties).

aapt (API 29 framework) can't read some newer AAR resource syntax; each library's res/ is copied with
those constructs rewritten (see fix_values / fix_layout) and API 31+ folders dropped.
Usage: resources.py <project dir> <target dir>"""
import os, re, shutil, subprocess, sys

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
aars = os.path.join(target, 'aar')
fixed = os.path.join(target, 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
app_res = os.path.join(base, 'src', 'main', 'res')
assets = os.path.join(base, 'src', 'main', 'assets')


def api_level(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<attr (format="[^"]*" )name="(android:[^"]+)"\s*/>', r'<attr name="\2"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    return text


def fix_refs(text, macros, fractions):
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return re.sub(r'@dimen/([\w.]+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), text)


def copy_res(src, dst):
    macros, fractions = {}, set()
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith('.xml'):
                t = open(os.path.join(root, f), encoding='utf-8').read()
                for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
                    macros[name] = value.strip()
                fractions.update(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', t))
    for folder in sorted(os.listdir(src)):
        if api_level(folder) >= 30:
            continue
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            t = fix_refs(open(s, encoding='utf-8').read(), macros, fractions)
            if folder.startswith('values'):
                t = fix_values(t, macros)
            else:
                t = t.replace('"@id/', '"@+id/')
            open(d, 'w', encoding='utf-8').write(t)


def package_of(manifest_path):
    return re.search(r'package="([^"]+)"', open(manifest_path, encoding='utf-8').read()).group(1)


libs = []
for name in sorted(open(os.path.join(aars, 'current.txt')).read().split()):
    res = os.path.join(aars, name, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    dst = os.path.join(fixed, name)
    stamp = dst + '.done'
    if not os.path.exists(stamp):
        shutil.rmtree(dst, ignore_errors=True)
        copy_res(res, dst)
        open(stamp, 'w').close()
    libs.append((package_of(os.path.join(aars, name, 'AndroidManifest.xml')), dst))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
packages = sorted({p for p, _ in libs} - {'com.zenvivex.mirelia'})
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
       '--extra-packages', ':'.join(packages)]
if os.path.isdir(app_res):
    cmd += ['-S', app_res]
for _, d in libs:
    cmd += ['-S', d]
if os.path.isdir(assets):
    cmd += ['-A', assets]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit(r.returncode)

# aapt drops android:lStar (API 31) from ColorStateListItem; AppCompat's colour inflation reads the field.
core_r = os.path.join(gen, 'androidx', 'core', 'R.java')
if os.path.exists(core_r):
    t = open(core_r, encoding='utf-8').read()
    m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', t)
    if m and 'ColorStateListItem_android_lStar' not in t:
        t = t.replace(m.group(0), m.group(0) + '\n        public static %sint ColorStateListItem_android_lStar=%s;' % (m.group(1) or '', m.group(2)))
        open(core_r, 'w', encoding='utf-8').write(t)

props = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(props), exist_ok=True)
with open(props, 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zenvivex.mirelia\n' % (apk, manifest))
