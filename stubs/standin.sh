#!/usr/bin/env bash
# Starts the stand-in servers (stubs/server/standin/Main.java, data in stubs/server/listings.json).
# By hand:  bash stubs/standin.sh [DIR]
#   compiles stubs/server into DIR/classes (default target/standin) and serves in the foreground
#   until Ctrl-C; it prints the JVM options that send the app's requests to it.
# From the pom (process-test-classes):  bash stubs/standin.sh DIR TEST-CLASSES
#   starts it in the background from the compiled test classes, waits until it serves, and the
#   server ends when Maven (this script's parent) ends. Its log is DIR/server.log.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$(realpath -m "${1:-target/standin}")
data=$PWD/stubs/server/listings.json
if [ $# -lt 2 ]; then
  mkdir -p "$dir/classes"
  javac -d "$dir/classes" stubs/server/standin/*.java
  exec java -cp "$dir/classes" standin.Main "$dir" "$data"
fi
# No test classes (tests skipped at compile time): nothing needs the server.
[ -f "$2/standin/Main.class" ] || exit 0
mkdir -p "$dir"
rm -f "$dir/hosts"
java -cp "$2" standin.Main "$dir" "$data" "$PPID" </dev/null >"$dir/server.log" 2>&1 &
pid=$!
for _ in $(seq 600); do
  if [ -f "$dir/hosts" ]; then
    tail -1 "$dir/server.log"
    exit 0
  fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.1
done
cat "$dir/server.log" >&2
echo "The stand-in server did not start." >&2
exit 1
