#!/usr/bin/env bash
# Runs the given command while the recipe API stand-in (stubs/server) listens on 127.0.0.1:8765,
# the address the tests' recipe.api.url setting names; stops the server after.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
python3 stubs/server/server.py --port 8765 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
    python3 -c "import socket; socket.create_connection(('127.0.0.1', 8765), 1)" 2>/dev/null && break
    sleep 0.2
done
"$@"
