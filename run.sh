#!/usr/bin/env bash
# Opens the game in MicroEmulator's window, with the score service stand-in on a free loopback
# port that the game's HTTP reaches through the JVM's proxy setting: ./run.sh [WIDTH HEIGHT]
set -euo pipefail
cd "$(dirname "$0")"
width=${1:-240}
height=${2:-320}
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
    mvn -B -q -DskipTests package dependency:build-classpath \
        -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
classpath=target/classes:$(cat target/classpath.txt)
java -cp "$classpath" scoreservice.ScoreService 0 > target/scoreservice.log &
service=$!
trap 'kill $service 2>/dev/null' EXIT
port=
while [ -z "$port" ]; do
    sleep 0.2
    port=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' target/scoreservice.log)
done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$classpath" org.microemu.app.Main \
    --resizableDevice "$width" "$height" --appclassloader system unnamed.ThiefDashMidlet
