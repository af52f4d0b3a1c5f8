#!/usr/bin/env bash
# Makes R (for the app's package, app.res, res and each AAR's package) and the resources package
# target/resources.ap_ with Debian's aapt, from src/main/res and each unpacked AAR's res/.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
framework=/usr/share/android-framework-res/framework-res.apk
gen=target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(-S src/main/res)
packages=app.res:res
for dir in target/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$packages" -F target/resources.ap_
