#!/usr/bin/env bash
# Copies src/main/java into target/app-src, leaving out the files named in build/excluded.txt
# (the files that don't compile yet), so that kotlinc and javac compile the same set.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out="$root/target/app-src"
rm -rf "$out"; mkdir -p "$out"
grep -v '^#' "$root/build/excluded.txt" | sed '/^$/d' > "$root/target/excluded.list" || true
tar -C "$root/src/main/java" -cf - --exclude-from="$root/target/excluded.list" . | tar -C "$out" -xf -
