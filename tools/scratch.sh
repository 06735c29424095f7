#!/bin/bash
# Scratch compile of the build's version (README entries "not yet joined" included).
# usage: bash tools/scratch.sh   (run from the project root)
# Writes target/scratch-kotlin.txt (Kotlin errors, path: (line, col) message) and target/scratch-java.txt
# (javac errors of the Java files, compiled alone, with the full text in target/scratch-javac.log: errors about Kotlin-declared classes are expected noise
# until the Kotlin side compiles). At most 3 scratch compiles run at once on this machine.
set -u
exec 9>/tmp/scratch.lock.$(( 10#$(date +%N) % 3 ))
flock 9
export MAVEN_OPTS="-Xmx3g"
mvn -q -o compile -Dscratch > target/scratch.log 2>&1
rc=$?
grep -E "^\[.*ERROR.*build-src/(java|stubs)/[^ ]+: \([0-9]+, [0-9]+\)" target/scratch.log | sed -E 's#^.*build-src/(java|stubs)/#\1/#; s#^java/##' | sort -u > target/scratch-kotlin.txt
mkdir -p target/scratch-javac
find target/build-src target/generated-sources/r -name '*.java' > target/scratch-javafiles.txt
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d target/scratch-javac -cp "$(cat target/classpath.txt)" @target/scratch-javafiles.txt > target/scratch-javac.log 2>&1
# one line per error: path:line: error: message | symbol: ...
awk '/^target\/build-src\/.*\.java:[0-9]+: error/ {if (e) print e; e=$0; next} /^ *symbol:/ {sub(/^ */, ""); e=e " | " $0} END {if (e) print e}' target/scratch-javac.log | sed -E 's#^target/build-src/(java|stubs)/#\1/#; s#^java/##' > target/scratch-java.txt
echo "maven rc=$rc; kotlin errors: $(wc -l < target/scratch-kotlin.txt); java errors: $(wc -l < target/scratch-java.txt)"
