#!/usr/bin/env bash
# Starts the plug-in in the stand-in proxy, in the folder run/, with the stand-in profile service on
# 127.0.0.1:25580 and the players named as arguments holding every permission. Reads typed lines.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath >&2
mkdir -p run/plugins/PaintThemWhite
cp target/PaintThemWhite.jar run/plugins/
config=run/plugins/PaintThemWhite/Config.yml
[ -f $config ] || sed 's#https://api.mojang.com#http://127.0.0.1:25580#' src/main/resources/Config.yml > $config
classpath=target/test-classes:$(cat target/classpath)
java -cp "$classpath" StandInProfileService 25580 &
trap "kill $!" EXIT
cd run
java -cp "../$classpath" StandInProxy "$@"
