#!/usr/bin/env python3
"""Finds the files of src/main/java that do not compile yet and writes them into pom.xml's
exclude list (between EXCLUDES-BEGIN and EXCLUDES-END).

It compiles the sources with javac, drops every file that has an error, and compiles the rest
again until no error is left, so a file that needs an excluded one is excluded too. Run
`mvn -q generate-sources` first (it makes R and unpacks the AARs).
Usage: python3 build/find-excludes.py [--dry-run] [--show FILE...]
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src", "main", "java")


def classpath():
    out = os.path.join(TARGET, "classpath.txt")
    if not os.path.exists(out) or os.path.getmtime(out) < os.path.getmtime(os.path.join(ROOT, "pom.xml")):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                        "-Dmdep.outputFile=" + out], cwd=ROOT, check=True)
    with open(out) as f:
        return f.read().strip()


def java_files(top):
    for d, _, names in os.walk(top):
        for n in names:
            if n.endswith(".java"):
                yield os.path.join(d, n)


def compile_errors(files, cp):
    lombok = [p for p in cp.split(":") if "lombok" in p]
    with tempfile.TemporaryDirectory() as out, tempfile.NamedTemporaryFile("w", suffix=".txt") as argf:
        argf.write("\n".join(files))
        argf.flush()
        cmd = ["javac", "--release", "17", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
               "-XDshould-stop.ifError=FLOW", "-d", out,
               "-cp", os.path.join(TARGET, "aar-classes") + ":" + cp, "-implicit:none"]
        if lombok:
            cmd += ["-processorpath", lombok[0]]
        else:
            cmd += ["-proc:none"]
        r = subprocess.run(cmd + ["@" + argf.name], capture_output=True, text=True)
    errors = {}
    for line in r.stderr.splitlines():
        m = re.match(r"^(/.*?\.java):(\d+): error: (.*)$", line)
        if m:
            errors.setdefault(m.group(1), []).append(m.group(2) + ": " + m.group(3))
    return errors, r.stderr


def main():
    dry = "--dry-run" in sys.argv
    cp = classpath()
    generated = sorted(java_files(os.path.join(TARGET, "generated-sources", "r")))
    generated += sorted(java_files(os.path.join(ROOT, "stubs", "java")))  # stand-ins on the main path
    candidates = sorted(java_files(SRC))
    excluded = {}
    rounds = 0
    while True:
        rounds += 1
        errors, raw = compile_errors(candidates + generated, cp)
        bad = [f for f in candidates if f in errors]
        foreign = [f for f in errors if f not in candidates]
        if foreign:
            sys.exit("errors outside src/main/java:\n" + raw)
        if not bad:
            if re.search(r"^error: |\d+ errors?$", raw, re.M):
                sys.exit(raw)
            break
        for f in bad:
            excluded[f] = errors[f]
            candidates.remove(f)
    rel = sorted(os.path.relpath(f, SRC) for f in excluded)
    print(f"{len(candidates)} files compile, {len(rel)} excluded ({rounds} rounds)")
    if "--show" in sys.argv:
        for f in sys.argv[sys.argv.index("--show") + 1:]:
            for e in excluded.get(os.path.join(SRC, f), []):
                print(f, e)
    if dry:
        for f in rel:
            print("  " + f)
        return
    pom = os.path.join(ROOT, "pom.xml")
    with open(pom) as f:
        text = f.read()
    begin = text.index("<!-- EXCLUDES-BEGIN")
    begin = text.index("\n", begin) + 1
    end = text.index("<!-- EXCLUDES-END")
    end = text.rindex("\n", 0, end) + 1
    indent = " " * 20
    block = "".join(f'{indent}<exclude name="{r}"/>\n' for r in rel)
    with open(pom, "w") as f:
        f.write(text[:begin] + block + text[end:])


if __name__ == "__main__":
    main()
