#!/usr/bin/env bash
# Starts the local Parse server for the app (README.md): PostgreSQL with the role, database and
# PostGIS it needs, the server's npm packages from the lock file, then node on 127.0.0.1:1337.
# Prints the server's pid on the last line once it answers. Its log goes to target/parse-server.log.
set -euo pipefail
cd "$(dirname "$0")"
pg_lsclusters -h | grep -q ' online ' || pg_ctlcluster 15 main start
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='dormero'\"" | grep -q 1 \
  || su postgres -c "psql -qc 'CREATE DATABASE dormero OWNER parse'"
su postgres -c "psql -q -d dormero -c 'CREATE EXTENSION IF NOT EXISTS postgis'"
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p ../../target
node index.js > ../../target/parse-server.log 2>&1 &
pid=$!
for _ in $(seq 1 60); do
  if grep -q '^READY' ../../target/parse-server.log; then echo "$pid"; exit 0; fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.5
done
cat ../../target/parse-server.log >&2
exit 1
