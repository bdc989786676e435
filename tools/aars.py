#!/usr/bin/env python3
"""Unpacks the AARs in target/aars onto the class path and makes R and target/resources.ap_ with Debian's aapt."""
import glob, io, os, re, shutil, subprocess, zipfile

ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def dedupe_attrs(res, defined):
    """aapt 1 rejects an attr defined twice: one an earlier AAR defines becomes a plain reference."""
    def fix(m):
        name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
        if not ("format=" in m.group(1) or (m.group(3) or "").strip()) or name.startswith("android:"):
            return m.group(0)
        if name in defined:
            return '<attr name="%s"/>' % name
        defined.add(name)
        return m.group(0)
    for path in glob.glob(res + "/values*/*.xml"):
        text = open(path, encoding="utf-8").read()
        open(path, "w", encoding="utf-8").write(ATTR.sub(fix, text))


shutil.rmtree("target/aar-res", ignore_errors=True)
res_dirs, packages, defined = [], [], set()
for path in sorted(glob.glob("target/aars/*/*.aar")):
    test = "/test/" in path
    with zipfile.ZipFile(path) as aar:
        for name in aar.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                    for entry in jar.namelist():
                        if not entry.startswith("META-INF/") and not entry.endswith("/"):
                            jar.extract(entry, "target/test-classes" if test else "target/classes")
        names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
        if test or not names:
            continue
        out = "target/aar-res/" + os.path.basename(path)[:-4]
        for n in names + ["AndroidManifest.xml"]:
            aar.extract(n, out)
    packages.append(re.search(r'package="([^"]+)"', open(out + "/AndroidManifest.xml").read()).group(1))
    res_dirs.append(out + "/res")
for res in reversed(res_dirs):  # aapt reads the last -S first
    dedupe_attrs(res, defined)
os.makedirs("target/generated-sources/r", exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
               + sum([["-S", res] for res in res_dirs], []) + ["-I", "/usr/share/android-framework-res/framework-res.apk",
               "-J", "target/generated-sources/r", "-F", "target/resources.ap_", "--extra-packages", ":".join(packages)], check=True)
