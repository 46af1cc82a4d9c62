#!/usr/bin/env bash
# Builds each stand-in library stubs/jni/<name>.c into <out>/lib<name>.so for the machine it runs on.
# Usage: stubs/build-native.sh OUT_DIR JAVA_HOME
set -euo pipefail
out=$1
jdk=$2
mkdir -p "$out"
for c in "$(dirname "$0")"/jni/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
