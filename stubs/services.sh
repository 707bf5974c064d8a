#!/usr/bin/env bash
# Starts what the tests and the app need on this machine: a PostgreSQL of Debian's package (its
# data in /tmp/reelrewards-pg, which the postgres user can reach; port 54322) and the Supabase stand-in (stubs/supabase/server.py, port 54321).
# `stubs/services.sh stop` stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
data=/tmp/reelrewards-pg
export PGHOST=localhost PGPORT=54322 PGUSER=postgres PGDATABASE=postgres
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if [ "${1:-}" = stop ]; then
  [ -f target/supabase-standin.pid ] && kill "$(cat target/supabase-standin.pid)" 2>/dev/null || true
  rm -f target/supabase-standin.pid
  [ -d "$data" ] && as_pg "$pgbin/pg_ctl" -D "$data" -m fast stop >/dev/null 2>&1 || true
  exit 0
fi

if [ ! -f "$data/PG_VERSION" ]; then
  mkdir -p "$data" && { [ "$(id -u)" != 0 ] || chown postgres "$data"; }
  as_pg "$pgbin/initdb" -D "$data" -U postgres -A trust >/dev/null
fi
as_pg "$pgbin/pg_ctl" -D "$data" -o "-p $PGPORT -k /tmp" -l "$data/log" -w start >/dev/null
/usr/bin/python3 stubs/supabase/server.py > target/supabase-standin.log 2>&1 &
echo $! > target/supabase-standin.pid
for _ in $(seq 50); do
  if curl -s -o /dev/null "http://localhost:${SUPABASE_STANDIN_PORT:-54321}/"; then exit 0; fi
  sleep 0.2
done
cat target/supabase-standin.log >&2
exit 1
