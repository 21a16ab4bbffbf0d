#!/usr/bin/env bash
# Installs PostgreSQL (Debian's package) when absent, starts it, and makes the role and the databases
# of the translation server (008_i8n): role i8n (password i8n), databases i8n (server) and i8n_test (tests).
set -eu
if ! ls /usr/lib/postgresql/*/bin/pg_ctl >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -n 1)" main
fi
pg_lsclusters -h | while read -r ver name port status rest; do
  [ "$status" = online ] || pg_ctlcluster "$ver" "$name" start
done
# Runs the SQL of standard input with the values as psql variables.
sql() { runuser -u postgres -- psql -qtAX -v role=i8n -v password=i8n -v db="${1-}"; }
[ "$(sql <<<"SELECT 1 FROM pg_roles WHERE rolname = :'role'")" = 1 ] || sql <<<"CREATE ROLE :\"role\" LOGIN PASSWORD :'password'"
for db in i8n i8n_test; do
  [ "$(sql "$db" <<<"SELECT 1 FROM pg_database WHERE datname = :'db'")" = 1 ] || runuser -u postgres -- createdb -O i8n "$db"
done
echo "PostgreSQL ready: role i8n, databases i8n and i8n_test on localhost:5432"
