#!/usr/bin/env python3
"""Brings files of src/main/java into the build as they compile: puts back the files named on the
command line (or, with --all, every file of build/excluded.txt), then compiles with Maven and moves
each file that fails, with the files that import its classes (only the failing ones with --exact),
back to build/excluded.txt, until the build compiles. The list only shrinks where files compile."""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
LIST = os.path.join(ROOT, "build/excluded.txt")
HEAD = "# Files of src/main/java (relative paths) that the build leaves out: they don't compile yet.\n"


def read_list():
    with open(LIST) as f:
        return {l.strip() for l in f if l.strip() and not l.startswith("#")}


def write_list(paths):
    with open(LIST, "w") as f:
        f.write(HEAD + "".join(p + "\n" for p in sorted(paths)))


def info(path):
    text = open(os.path.join(SRC, path), errors="ignore").read()
    m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
    return (m.group(1) if m else ""), os.path.splitext(os.path.basename(path))[0], text


def dependents(bad, included):
    """Files of `included` that name a class of a `bad` file by import or from its package."""
    infos = {p: info(p) for p in included | bad}
    out, todo = set(), set(bad)
    while todo:
        names = {(infos[b][0], infos[b][1]) for b in todo}
        todo = set()
        for p in included - out:
            pkg, _, text = infos[p]
            for bp, bn in names:
                if re.search(r"import\s+" + re.escape(bp + "." + bn) + r"\b", text) or (
                        pkg == bp and re.search(r"\b" + re.escape(bn) + r"\b", text)):
                    out.add(p); todo.add(p); break
    return out


def compile_errors():
    r = subprocess.run(["mvn", "-o", "-q", "compile"], cwd=ROOT, capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(os.path.join(ROOT, "target/include.log"), "w").write(log)
    open(os.path.join(ROOT, "target/include-all.log"), "a").write(log)
    bad = set()
    for m in re.finditer(r"target/app-src/([^\s:\[]+\.(?:java|kt))", log):
        if re.search(r"(ERROR|error)", log[max(0, m.start() - 200):m.end() + 10]):
            bad.add(m.group(1))
    return r.returncode, bad


def main():
    excluded = read_list()
    everything = {"./" + os.path.relpath(os.path.join(d, f), SRC)
                  for d, _, fs in os.walk(SRC) for f in fs}
    args = [a for a in sys.argv[1:] if not a.startswith("--")]
    if "--all" in sys.argv:
        back = set(excluded)
    else:
        back = {a if a.startswith("./") else "./" + a for a in args}
    excluded -= back
    excluded &= everything
    for rnd in range(60):
        write_list(excluded)
        code, bad = compile_errors()
        bad = {"./" + b for b in bad}
        print(f"round {rnd}: exit {code}, {len(bad)} failing", flush=True)
        if code == 0:
            break
        if not bad:
            print("build fails outside src/main/java; see target/include.log"); sys.exit(1)
        included = everything - excluded
        excluded |= bad | (set() if "--exact" in sys.argv else dependents(bad, included - bad))
    write_list(excluded)
    print(f"{len(everything) - len(excluded)} of {len(everything)} files in the build")


main()
