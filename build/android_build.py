#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that Maven resolved (target/aar-classpath.txt, in Maven's order) and puts its
   classes.jar and libs/*.jar into target/aar-classes and target/classes, so javac, kotlinc and surefire see them.
   Classes built on the old support library get their android/support names rewritten to androidx.
2. Runs Debian's aapt over the app's res and each AAR's res: R.java for the app, the binary
   resource package target/resources.ap_ that Robolectric reads, and one R class per library package.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(BASE, "target")
CLASSES = os.path.join(TARGET, "classes")
LIBRARY_CLASSES = os.path.join(TARGET, "aar-classes")
AARS = os.path.join(TARGET, "aars")
GEN = os.path.join(TARGET, "generated-sources", "r")
APP_PACKAGE = "com.musicplayer.blackplayerfree"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

SUPPORT_TO_ANDROIDX = [
    (b"android/support/v4/view/MotionEventCompat", b"androidx/core/view/MotionEventCompat"),
    (b"android/support/v4/view/VelocityTrackerCompat", b"androidx/core/view/VelocityTrackerCompat"),
    (b"android/support/v4/view/ViewCompat", b"androidx/core/view/ViewCompat"),
    (b"android/support/v4/widget/ScrollerCompat", b"androidx/core/widget/ScrollerCompat"),
    (b"android/support/v4/widget/CursorAdapter", b"androidx/cursoradapter/widget/CursorAdapter"),
    (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView"),
]


def rewrite_class(data):
    """Rewrites the support-library names in a class file's constant pool (UTF8 entries only)."""
    if b"android/support/" not in data:
        return data
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_TO_ANDROIDX:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b"".join(out)


def extract_jar(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith("META-INF/"):
                continue
            path = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = jar.read(entry)
            if entry.filename.endswith(".class"):
                data = rewrite_class(data)
            with open(path, "wb") as f:
                f.write(data)


def fix_library_res(res):
    """Rewrites that aapt v1 needs in resources written for aapt2."""
    for root, _, files in os.walk(res):
        in_values = os.path.basename(root).startswith("values")
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if in_values:
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                             r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, r_txt, symbols):
    by_type = {}
    with open(r_txt) as f:
        for line in f:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) < 4:
                continue
            kind, rtype, name, _ = parts
            if (rtype, name) in symbols:
                by_type.setdefault(rtype, {})[name] = symbols[(rtype, name)]
    if not by_type:
        return
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for name, (kind, value) in sorted(by_type[rtype].items()):
            if kind == "int[]":
                lines.append("    public static int[] %s = %s;" % (name, value))
            else:
                lines.append("    public static int %s = %s;" % (name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(GEN, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def up_to_date():
    """True when the outputs are newer than every input, so a repeated build leaves them alone."""
    outputs = [os.path.join(TARGET, "resources.ap_"), os.path.join(TARGET, "R.txt")]
    if not all(os.path.exists(o) for o in outputs) or not os.path.isdir(os.path.join(CLASSES, "androidx")):
        return False
    built = min(os.path.getmtime(o) for o in outputs)
    inputs = [os.path.abspath(__file__), os.path.join(BASE, "src/main/AndroidManifest.xml"),
              os.path.join(TARGET, "aar-classpath.txt")]
    for folder in ("src/main/res", "src/main/assets"):
        for root, _, files in os.walk(os.path.join(BASE, folder)):
            inputs += [os.path.join(root, name) for name in files]
    return all(os.path.getmtime(i) < built for i in inputs if os.path.exists(i))


def main():
    if up_to_date():
        print("Android resources and library classes are up to date")
        return
    with open(os.path.join(TARGET, "aar-classpath.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]
    shutil.rmtree(AARS, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    shutil.rmtree(LIBRARY_CLASSES, ignore_errors=True)
    libraries = []
    for index, aar in enumerate(aars):
        folder = os.path.join(AARS, "%02d-%s" % (index, os.path.basename(aar)[:-4]))
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        jars = [os.path.join(folder, "classes.jar")]
        libs = os.path.join(folder, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, LIBRARY_CLASSES)
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_library_res(res)
        with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        libraries.append((folder, package))

    shutil.copytree(LIBRARY_CLASSES, CLASSES, dirs_exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "--max-res-version", "29", "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
               "-I", FRAMEWORK, "-S", os.path.join(BASE, "src/main/res")]
    for folder, _ in libraries:
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            command += ["-S", res]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["-J", GEN, "--output-text-symbols", TARGET, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)

    symbols = read_symbols(os.path.join(TARGET, "R.txt"))
    for folder, package in libraries:
        r_txt = os.path.join(folder, "R.txt")
        if package != APP_PACKAGE and os.path.exists(r_txt):
            write_library_r(package, r_txt, symbols)


if __name__ == "__main__":
    main()
