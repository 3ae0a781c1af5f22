#!/bin/sh
# ./run.sh test [a.B,c.D]   builds everything (Maven), then runs the tests (all, or the classes given) inside the
#                           workbench on $DISPLAY; prints "N passed, N failed", exits non-zero on any failure.
# ./run.sh start [WORKSPACE] starts the workbench with the plug-in and stubs/ on $DISPLAY (builds first if needed),
#                           in WORKSPACE or a fresh one.
set -eu
cd "$(dirname "$0")"
case "${1:-}" in
test) mvn -B -ntp package ;;
start) [ -f runtime/target/eclipse/configuration/config.ini ] || mvn -B -ntp package ;;
*) sed -n '2,6p' "$0"; exit 2 ;;
esac
ECL=$PWD/runtime/target/eclipse
RUN=$(mktemp -d /tmp/sfrview.XXXXXX)
mkdir -p "$RUN/configuration"
cp "$ECL/configuration/config.ini" "$RUN/configuration/"
LAUNCHER=$(ls "$ECL"/plugins/org.eclipse.equinox.launcher-*.jar)
if [ "$1" = start ]; then
	exec java -jar "$LAUNCHER" -configuration "$RUN/configuration" -data "${2:-$RUN/workspace}" -consoleLog \
		-application org.eclipse.ui.ide.workbench
fi
# the test fragment is installed for this run only
sed -i "s#^osgi.bundles=\\\\#osgi.bundles=reference:file:$(ls "$PWD"/tests/target/*.jar),\\\\#" "$RUN/configuration/config.ini"
TESTS=${2:-$(cd tests/src/main/java && find . -name '*Test.java' | sed 's#^\./##; s#\.java$##; s#/#.#g' | paste -sd, -)}
exec java -jar "$LAUNCHER" -configuration "$RUN/configuration" -data "$RUN/workspace" -consoleLog \
	-application com.st.stm32cube.ide.mcu.sfrview.uitest -tests "$TESTS"
