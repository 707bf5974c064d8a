#!/usr/bin/env bash
# ./run.sh test  brings up PostgreSQL and the Supabase stand-in, builds, runs every test, stops both.
# ./run.sh start the same services, then the app: MainActivity under Robolectric (AppRun), which
#                prints the text of the screen it shows and saves it as target/screen.png.
set -u
cd "$(dirname "$0")"
mkdir -p target
bash stubs/services.sh || exit 1
trap 'bash stubs/services.sh stop' EXIT
if [ "${1:-test}" = start ]; then
  mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
else
  mvn -B test
fi
