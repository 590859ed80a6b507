#!/usr/bin/env python3
"""Makes R and the resource apk with aapt v1 from the app's res and the unpacked AARs in target/aar.
Args: target-dir manifest app-res framework-res.apk r-dir resource-apk
First rewrites what aapt v1 rejects in the libraries' res: bare <id name>, format= on android: attrs
in declare-styleable, ids used before they are declared (all declared in one generated values file)."""
import glob, os, re, subprocess, sys

target, manifest, app_res, framework, r_dir, apk = sys.argv[1:7]
libs = sorted(d for d in glob.glob(os.path.join(target, 'aar', '*')) if os.path.isdir(d))
ids = set()
res_dirs, packages = [], []
for lib in libs:
    res = os.path.join(lib, 'res')
    with open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8') as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    if not os.path.isdir(res):
        continue
    res_dirs.append(res)
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = old = f.read()
        ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', text))
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
            text = re.sub(r'</id>', '</item>', text)
            text = re.sub(r'<declare-styleable\b.*?</declare-styleable>',
                          lambda m: re.sub(r'<attr\b[^>]*\bname="android:[^>]*>',
                                            lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0)),
                          text, flags=re.S)
        if text != old:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)
res_dirs.sort(key=lambda d: not os.path.basename(os.path.dirname(d)).startswith('material'))  # material's res first
ids_res = os.path.join(target, 'aapt-ids')
os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
ids_xml = '<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n'
ids_file = os.path.join(ids_res, 'values', 'ids.xml')
if not os.path.exists(ids_file) or open(ids_file, encoding='utf-8').read() != ids_xml:
    with open(ids_file, 'w', encoding='utf-8') as f:
        f.write(ids_xml)
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest, '-I', framework,
       '-S', app_res]
for d in res_dirs + [ids_res]:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(packages), '-J', r_dir, '-F', apk]
sys.exit(subprocess.call(cmd))
