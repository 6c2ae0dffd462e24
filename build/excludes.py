#!/usr/bin/env python3
"""Development helper: finds the largest set of first-commit sources that compiles now (drops each file
with an error, again, until the rest compiles) and writes the others into pom.xml's compiler excludes.
Run from the root after `mvn clean generate-sources` (so that target/classes holds only the libraries and Kotlin) and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt`."""
import collections, os, re, shutil, subprocess, sys

cp = open('target/cp.txt').read().strip() + ':target/classes'


def fixpoint(roots, cp, out, bad):
    """Compiles the .java files under roots into out, dropping the files with errors until the rest compiles."""
    files = sorted(subprocess.check_output(['find'] + [r for r in roots if os.path.isdir(r)] + ['-name', '*.java']).decode().split())
    shutil.rmtree(out, ignore_errors=True)
    while True:
        with open('target/fp_files.txt', 'w') as f:
            f.write('\n'.join(files))
        r = subprocess.run(['javac', '-J-Xmx3g', '-d', out, '-cp', cp, '-sourcepath', '', '-proc:none', '-nowarn',
                            '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '11', '@target/fp_files.txt'],
                           stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
        text = r.stdout.decode('utf-8', 'replace')
        errs = collections.defaultdict(list)
        for m in re.finditer(r'^(\S+\.java):(\d+): error: (.*)$', text, re.M):
            errs[m.group(1)].append(m.group(2) + ': ' + m.group(3))
        print('files', len(files), 'with errors', len(errs), flush=True)
        if r.returncode == 0 or not errs:
            if r.returncode:
                print(text[-3000:])
            return files
        for f, e in errs.items():
            bad[f] = e
        files = [f for f in files if f not in errs]


bad = collections.OrderedDict()
files = fixpoint(['src/main/java', 'stubs', 'target/generated-sources/r'], cp, 'target/fp_out', bad)
tests = fixpoint(['src/test/java'], cp + ':target/fp_out', 'target/fp_test_out', bad)
with open('target/excluded.txt', 'w') as o:
    for f, e in bad.items():
        o.write(f + '\t' + ' | '.join(e[:3]) + '\n')
lines = ''.join('            <exclude>%s</exclude>\n' % f[len('src/main/java/'):] for f in sorted(bad) if f.startswith('src/main/java/'))
tlines = ''.join('            <testExclude>%s</testExclude>\n' % f[len('src/test/java/'):] for f in sorted(bad) if f.startswith('src/test/java/'))
pom = open('pom.xml').read()
pom = re.sub(r'(<!--EXCLUDES-->\n).*?(\s*</excludes>)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
pom = re.sub(r'(<!--TESTEXCLUDES-->\n?).*?(\s*</testExcludes>)', lambda m: '<!--TESTEXCLUDES-->\n' + tlines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('compiles', len(files), 'excluded', len([f for f in bad if f.startswith('src/main/')]), 'tests compile', len(tests))
