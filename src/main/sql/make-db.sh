#!/bin/sh
# Builds the bundled content database src/main/assets/databases/city_guide.sqlite (gzip-compressed
# SQLite, as DatabaseHelper.importDbFromAssets reads it) from src/main/sql/content.sql.
# Needs the sqlite3 command-line tool and gzip. Run from anywhere.
set -e
dir=$(cd "$(dirname "$0")/../../.." && pwd)
out="$dir/src/main/assets/databases/city_guide.sqlite"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
sqlite3 -bail "$tmp/content.sqlite" < "$dir/src/main/sql/content.sql"
mkdir -p "$(dirname "$out")"
gzip -9 -n -c "$tmp/content.sqlite" > "$out"
echo "wrote $out (user_version $(sqlite3 "$tmp/content.sqlite" 'PRAGMA user_version;'))"
