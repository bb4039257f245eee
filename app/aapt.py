#!/usr/bin/env python3
"""Makes R (for the app and every library with resources) and the resource apk with Debian's aapt2.

Usage: aapt.py SRC_MAIN LIBS_TARGET R_DIR APK
Debian's aapt2 knows no <macro> resources, which material declares: each @macro/ reference is replaced by the
macro's value in a copy of that library's res, as the newer aapt2 does when it compiles.
"""
import os, re, shutil, subprocess, sys

AAPT2 = "/usr/lib/android-sdk/build-tools/debian/aapt2"
main, libs, r_dir, apk = sys.argv[1:5]
work = os.path.join(os.path.dirname(apk), "compiled-res")
shutil.rmtree(work, ignore_errors=True)
os.makedirs(work)


def without_macros(res, name):
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f)).read()))
    if not macros:
        return res
    copy = os.path.join(work, name + "-res")
    shutil.copytree(res, copy)
    for root, _, files in os.walk(copy):
        for f in files:
            path = os.path.join(root, f)
            if f.endswith(".xml"):
                text = open(path).read()
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                open(path, "w").write(text)
    return copy


def compile_res(res, name):
    out = os.path.join(work, name + ".zip")
    subprocess.run([AAPT2, "compile", "--dir", res, "-o", out], check=True)
    return out


linked, packages = [], []
for name in sorted(os.listdir(os.path.join(libs, "unpacked"))):
    lib = os.path.join(libs, "unpacked", name)
    if os.path.isdir(os.path.join(lib, "res")):
        linked += ["-R", compile_res(without_macros(os.path.join(lib, "res"), name), name)]
        packages.append(re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml")).read()).group(1))
linked += ["-R", compile_res(os.path.join(main, "res"), "app")]
os.makedirs(r_dir, exist_ok=True)
subprocess.run([AAPT2, "link", "-o", apk, "-I", os.path.join(libs, "framework-res-14.apk"),
                "--manifest", os.path.join(main, "AndroidManifest.xml"), "--java", r_dir, "--auto-add-overlay",
                "--extra-packages", ":".join(packages), "-A", os.path.join(main, "assets")] + linked, check=True)
