#!/bin/bash
# Builds the raw databases from their SQL text and packages the manifest and resources with aapt.
# Usage: package-resources.sh <build directory>
set -e
cd "$(dirname "$0")"
out=$1
generated=$out/generated-res
rm -rf "$generated"
mkdir -p "$generated/raw"
for sql in sql/*.sql; do
	sqlite3 "$generated/raw/$(basename "$sql" .sql).db3" < "$sql"
done
aapt package -f -0 db3 -M AndroidManifest.xml -S res -S "$generated" --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/zealer.ap_"
