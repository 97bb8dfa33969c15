#!/bin/sh
# Builds the bundled catalogue database src/main/assets/databases/catalogue.sqlite (plain SQLite,
# copied as is by DatabaseHelper.importCatalogDbFromAssets) from src/main/sql/catalogue.sql.
# Needs the sqlite3 command-line tool. Run from anywhere.
set -e
dir=$(cd "$(dirname "$0")/../../.." && pwd)
out="$dir/src/main/assets/databases/catalogue.sqlite"
mkdir -p "$(dirname "$out")"
rm -f "$out"
sqlite3 -bail "$out" < "$dir/src/main/sql/catalogue.sql"
echo "wrote $out ($(sqlite3 "$out" 'SELECT count(*) FROM Cities;') cities)"
