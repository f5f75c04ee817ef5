#!/usr/bin/env python3
"""Lays the AARs' classes on the class path and makes the R classes and the resource package.

Run by Maven (generate-sources): prepare_android.py BASEDIR AAR_DIR GEN_DIR ANDROID_ALL_JAR.
Each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes; its res/ folder and its package join
one aapt call, which writes every R class into GEN_DIR and target/resources.ap_ for Robolectric.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# R classes that the first commit writes by hand
HAND_WRITTEN_R = {'com.telmeno', 'com.renlevex.libVisioMove'}

base, aar_dir, gen_dir, android_all = sys.argv[1:5]
target = os.path.join(base, 'target')
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar-unpacked')
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for name in sorted(os.listdir(aar_dir) if os.path.isdir(aar_dir) else []):
    if not name.endswith('.aar'):
        continue
    aar = os.path.join(aar_dir, name)
    out = os.path.join(unpacked, name[:-4])
    stamp = os.path.join(out, '.stamp')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [m for m in z.namelist() if not m.startswith('META-INF/')])
        open(stamp, 'w').close()
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, 'res')
    # an AndroidX AAR (brought by firebase-iid) repeats its support library's resources, which aapt refuses
    # as duplicates: its R class still gets them from the support library
    if os.path.isdir(res) and os.listdir(res) and not package.startswith('androidx.'):
        res_dirs.append(res)
    rtxt = os.path.join(out, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        if package not in HAND_WRITTEN_R and package != 'com.pritalia' and package not in packages:
            packages.append(package)

manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
assets = os.path.join(base, 'src/main/assets')
apk = os.path.join(target, 'resources.ap_')
os.makedirs(gen_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen_dir, '-M', manifest,
       '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    cmd += ['-S', res]
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-I', FRAMEWORK, '-F', apk]
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)
# aapt writes a Manifest class for the declared permission: the first commit checks that one in
checked_in = os.path.join(gen_dir, 'com/pritalia/Manifest.java')
if os.path.exists(checked_in):
    os.remove(checked_in)

config = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_merged_assets=%s\n' % assets)
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_custom_package=com.pritalia\n')


# android-all holds the hidden Context.getUser(), which the public SDK does not show: an app's static getUser()
# may not hide it. javac sees these two classes without it (target/android-compile-patch, compile class path only).
def strip_method(data, name, descriptor):
    pos, count = 10, struct.unpack('>H', data[8:10])[0]
    utf8, i = {}, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf8[i] = data[pos + 3:pos + 3 + length].decode('utf-8', 'replace')
            pos += 3 + length
        else:
            pos += 1 + {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4,
                        19: 2, 20: 2}[tag]
        i += 2 if tag in (5, 6) else 1
    pos += 6
    pos += 2 + 2 * struct.unpack('>H', data[pos:pos + 2])[0]

    def members(pos):
        start, n, spans = pos, struct.unpack('>H', data[pos:pos + 2])[0], []
        pos += 2
        for _ in range(n):
            begin = pos
            name_index, descriptor_index, attributes = struct.unpack('>HHH', data[pos + 2:pos + 8])
            pos += 8
            for _ in range(attributes):
                pos += 6 + struct.unpack('>I', data[pos + 2:pos + 6])[0]
            spans.append((begin, pos, utf8[name_index], utf8[descriptor_index]))
        return start, pos, spans

    _, pos, _ = members(pos)
    start, _, spans = members(pos)
    for begin, end, member, desc in spans:
        if member == name and desc == descriptor:
            return data[:start] + struct.pack('>H', len(spans) - 1) + data[start + 2:begin] + data[end:]
    return data


patch = os.path.join(target, 'android-compile-patch')
with zipfile.ZipFile(android_all) as z:
    for cls in ('android/content/Context.class', 'android/content/ContextWrapper.class'):
        out = os.path.join(patch, cls)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'wb') as f:
            f.write(strip_method(z.read(cls), 'getUser', '()Landroid/os/UserHandle;'))
