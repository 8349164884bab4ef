#!/bin/bash
# React Native's Android AAR ships in the npm package (package/android is a Maven repository layout):
# pack it and install the AAR with its POM into the local Maven repository. Does nothing when it is there.
set -euo pipefail
RN=${RN_VERSION:-0.41.2}
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
[ -f "$REPO/com/facebook/react/react-native/$RN/react-native-$RN.aar" ] && exit 0
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack --silent "react-native@$RN" >/dev/null && tar xzf "react-native-$RN.tgz" package/android)
d="$tmp/package/android/com/facebook/react/react-native/$RN"
mvn -B -q org.apache.maven.plugins:maven-install-plugin:3.1.2:install-file \
    -Dfile="$d/react-native-$RN.aar" -DpomFile="$d/react-native-$RN.pom" -Dmaven.repo.local="$REPO"
