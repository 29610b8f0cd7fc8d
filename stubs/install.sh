#!/usr/bin/env bash
# Lays the phone's vendor files (stubs/device/) onto this machine's root, where the app
# reads them, and builds the DTS Headphone:X service stand-in (stubs/hpx/) into
# /system/lib64. Run by the build before the tests; it overwrites what it lays down.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

cp -r "$here/device/." /

# The C-Media USB audio library: only its presence is checked
mkdir -p /system/lib
: > /system/lib/libcmxearfx.so

# The directory HPX watches, with the active route (2: speakers)
mkdir -p /data/misc/dts
echo "device=2;all_devices=2" > /data/misc/dts/route
# Android's own equalizer is off
echo 0 > /data/misc/dts/androideffect.info

# HpxComm loads both libraries; the first holds the service's native methods
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p /system/lib64
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o /system/lib64/libdts_hpx_service_c.so "$here/hpx/hpx_service.c"
gcc -shared -fPIC -x c -o /system/lib64/libhpx-lite-sdk.so /dev/null
