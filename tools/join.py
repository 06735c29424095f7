#!/usr/bin/env python3
"""Joins files to the build (run from the project root): python3 tools/join.py
Finds the largest set of files (first-commit files and new ones under src/main/java) that compiles:
start from every file that's not a copy/merged entry and (optionally) has no scratch errors, then drop
erroring files until `mvn -o compile` passes. Rewrites README's left-out list (reasons other than
'not yet joined' are kept; the rest are 'not yet joined')."""
import os, re, subprocess, sys
root = os.getcwd()
java = os.path.join(root, 'src/main/java')
readme = os.path.join(root, 'README.md')
NYJ = 'not yet joined'
def entries():
    t = open(readme).read()
    sec = re.search(r'(?s)<!-- left-out -->(.*?)<!-- /left-out -->', t).group(1)
    return [(m.group(1), m.group(2)) for m in (re.match(r'^- `([^`]+)` — (.*)$', l) for l in sec.splitlines()) if m]
allf = sorted(os.path.relpath(os.path.join(d, f), java) for d, _, fs in os.walk(java) for f in fs if f.endswith(('.kt', '.java')))
def reason_of(f, ents):
    best = None
    for p, r in ents:
        if f == p or (p.endswith('/') and f.startswith(p)):
            if best is None or len(p) > len(best[0]): best = (p, r)
    return best[1] if best else None
ents = entries()
rules = [(p, r) for p, r in ents if not r.startswith(NYJ)]
first = set(l[len('src/main/java/'):] for l in subprocess.run(['git', 'ls-tree', '-r', '--name-only', '749f6c4', 'src/main/java'], capture_output=True, text=True).stdout.split())
# folder rules hold for first-commit files; a new file stays out only when listed by its own path
rules = [(p, r) for p, r in rules if not p.endswith('/')] + [(f, r) for p, r in rules if p.endswith('/') for f in allf if f.startswith(p) and f in first]
keep_out = {f for f in allf if reason_of(f, rules)}
cand = set(allf) - keep_out
if len(sys.argv) > 1 and sys.argv[1] == '--from-scratch':
    bad = set()
    for fn in ('target/scratch-kotlin.txt',):
        for l in open(fn):
            bad.add(l.split(':')[0])
    cand -= bad
def write(inc):
    out = []
    def walk(rel):
        full = os.path.join(java, rel)
        for x in sorted(os.listdir(full)):
            f = os.path.join(rel, x) if rel else x
            if os.path.isdir(os.path.join(java, f)):
                sub = [a for a in allf if a.startswith(f + '/')]
                rs = {reason_of(a, rules) or NYJ for a in sub}
                if sub and not any(a in inc for a in sub) and len(rs) == 1:
                    out.append((f + '/', rs.pop()))
                else:
                    walk(f)
            elif f.endswith(('.kt', '.java')) and f not in inc:
                out.append((f, reason_of(f, rules) or NYJ))
    walk('')
    t = open(readme).read()
    body = ''.join(f'- `{p}` — {r}\n' for p, r in out)
    t = re.sub(r'(?s)<!-- left-out -->.*?<!-- /left-out -->', lambda m: '<!-- left-out -->\n' + body + '<!-- /left-out -->', t)
    open(readme, 'w').write(t)
for i in range(30):
    write(cand)
    subprocess.run(['rm', '-rf', 'target/classes', 'target/build-src'])
    r = subprocess.run(['mvn', '-q', '-o', 'compile'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    open('target/join.log', 'w').write(log)
    bad = set(re.findall(r'build-src/java/([^ :]+\.(?:kt|java))', log))
    stubbad = re.findall(r'build-src/stubs/([^ :]+\.(?:kt|java))', log)
    print(f'iter {i}: rc={r.returncode} candidates={len(cand)} erroring={len(bad)} stubs-erroring={len(set(stubbad))}', flush=True)
    if r.returncode == 0: break
    if not bad:
        print(log[-3000:]); sys.exit(1)
    cand -= bad
