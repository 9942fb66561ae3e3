#!/usr/bin/env bash
# Starts the app's back-end stand-in: PostgreSQL and the Parse Server of index.js on port 1337.
# Installs what is missing; a second run harms nothing.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r version cluster < <(pg_lsclusters -h | awk '{print $1, $2; exit}')
pg_ctlcluster "$version" "$cluster" status >/dev/null 2>&1 || pg_ctlcluster "$version" "$cluster" start
sql() { runuser -u postgres -- psql -tAc "$1"; }
[[ $(sql "SELECT 1 FROM pg_roles WHERE rolname = 'parse'") == 1 ]] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[[ $(sql "SELECT 1 FROM pg_database WHERE datname = 'parse'") == 1 ]] || sql "CREATE DATABASE parse OWNER parse"
health() { curl -sf http://localhost:1337/parse/health >/dev/null; }
health && exit 0
[[ -d node_modules ]] || npm ci --no-audit --no-fund
nohup node index.js >server.log 2>&1 &
echo $! >server.pid
for _ in $(seq 60); do health && exit 0; sleep 1; done
cat server.log
exit 1
