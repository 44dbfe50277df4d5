#!/usr/bin/env bash
# Unpacks the classes.jar of every AAR in $1 into the class folder $2 (Maven puts no AAR on a class path).
set -euo pipefail
src=$1 out=$2
mkdir -p "$out"
shopt -s nullglob
for aar in "$src"/*.aar; do
  stamp="$out/.aar-$(basename "$aar").done"
  [ "$stamp" -nt "$aar" ] && continue
  tmp=$(mktemp -d)
  if unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null; then
    unzip -q -o "$tmp/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  rm -rf "$tmp"
  touch "$stamp"
done
