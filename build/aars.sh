#!/usr/bin/env bash
# Unpacks each AAR named in $1 (a class path list) to target/aar/<artifactId>/ and puts its
# classes.jar and libs/*.jar into $2, so that both compilers and the tests see them. AARs that the
# list $3 names too are left out (the test list names the main ones again).
set -euo pipefail
list=$1; out=$2; skip=${3:-/dev/null}
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out" "$root/target/aar"
[ -s "$list" ] || exit 0
tr ':' '\n' < "$list" | while read -r aar; do
  [ -n "$aar" ] || continue
  grep -q "$aar" "$skip" 2>/dev/null && continue
  name=$(basename "$(dirname "$(dirname "$aar")")")
  dir="$root/target/aar/$name"
  stamp="$out/.unpacked-$(basename "$aar")"
  [ -f "$stamp" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$out" 2>/dev/null || true
  done
  touch "$stamp"
done
