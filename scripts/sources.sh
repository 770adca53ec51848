#!/usr/bin/env bash
# Stages the sources the build compiles: src/main/java less the files listed in build-excludes.txt
# (one path a line, relative to src/main/java; '#' starts a comment). kotlin-maven-plugin has no
# exclude patterns, so the build compiles target/src-included instead of src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/src-included
rm -rf "$OUT"; mkdir -p target
cp -r src/main/java "$OUT"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' build-excludes.txt | while read -r f; do
  [ -n "$f" ] && rm -f "$OUT/$f"
done
