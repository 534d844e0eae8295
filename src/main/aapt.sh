#!/bin/bash
# Makes R for the app and for each library package, and the binary resources Robolectric reads, with Debian's aapt.
# Arguments: folder of the AARs (each is unpacked beside itself), generated-sources folder, output resources.ap_, framework-res.apk
set -e
aars=$1; gen=$2; out=$3; framework=$4
cd "$(dirname "$0")"
res=(); pkgs=()
for f in "$aars"/*.aar; do
    d=${f%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M AndroidManifest.xml -S res "${res[@]}" \
    -I "$framework" -J "$gen" -F "$out"
