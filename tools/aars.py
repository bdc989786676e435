#!/usr/bin/env python3
"""Puts the AARs that Maven copied to target/aars on the class path and makes R with Debian's aapt.

Each AAR's classes.jar and libs/*.jar are unpacked into target/classes (test scope: target/test-classes);
its res/ is handed to aapt, which writes R for this app and every AAR package with resources, and
target/resources.ap_ for Robolectric. aapt 1 rejects an attr defined twice: later definitions become
plain references.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import zipfile

TARGET = "target"
UNPACKED = os.path.join(TARGET, "aar-res")
ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def unpack_classes(aar, into):
    for name in aar.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                for entry in jar.namelist():
                    if not entry.startswith("META-INF/") and not entry.endswith("/"):
                        jar.extract(entry, into)


def dedupe_attrs(res, defined):
    """Turns attrs that an earlier AAR defines into references; returns the names this one defines."""
    own = set()
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()

        def fix(m):
            attrs, body = m.group(1), m.group(3)
            name = re.search(r'name="([^"]+)"', attrs).group(1)
            defines = "format=" in attrs or (body and body.strip())
            if not defines or name.startswith("android:"):
                return m.group(0)
            if name in defined:
                return '<attr name="%s"/>' % name
            own.add(name)
            return m.group(0)

        new = ATTR.sub(fix, text)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    return own


def main():
    shutil.rmtree(UNPACKED, ignore_errors=True)
    res_dirs, packages, defined = [], [], set()
    for scope_dir in sorted(glob.glob(os.path.join(TARGET, "aars", "*"))):
        into = os.path.join(TARGET, "test-classes" if scope_dir.endswith("test") else "classes")
        for path in sorted(glob.glob(os.path.join(scope_dir, "*.aar"))):
            with zipfile.ZipFile(path) as aar:
                unpack_classes(aar, into)
                if into.endswith("test-classes"):
                    continue
                names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
                if not names:
                    continue
                out = os.path.join(UNPACKED, os.path.basename(path)[:-4])
                for n in names + ["AndroidManifest.xml"]:
                    aar.extract(n, out)
            package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
            res_dirs.append(os.path.join(out, "res"))
            packages.append(package)
    for res in reversed(res_dirs):  # aapt reads the last -S first
        defined |= dedupe_attrs(res, defined)
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(r_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r_dir,
            "-F", os.path.join(TARGET, "resources.ap_"), "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)


if __name__ == "__main__":
    main()
