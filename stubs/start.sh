#!/usr/bin/env bash
# Starts the app on the phone stand-in (stubs/java/phone/PhoneHost): builds it, lays the
# phone's files, then boots the app and reads commands from standard input.
# Arguments go to PhoneHost: "no-ice" boots a phone without the IceSound app; "no-hpx" removes the
# HPX library that the build laid, so a phone with neither is a TruMedia one. The app's log goes to stderr.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -q -B process-test-classes \
    org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >&2
case " $* " in *" no-hpx "*) rm -f /system/lib64/libdts_hpx_service_c.so ;; esac
cd /
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr -Djava.library.path=/system/lib64 \
    -cp "$root/target/test-classes:$root/target/classes:$(cat "$root/target/test.classpath"):$root/target/androidx-test-monitor/classes.jar" \
    phone.PhoneHost "$@"
