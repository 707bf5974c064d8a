#!/usr/bin/env bash
# Maven runs this in generate-sources. Maven puts no .aar on a class path and the Android libraries'
# Gradle poms do not resolve under Maven, so the libraries of android-libs.txt (the whole resolved set,
# one group:artifact:version:type a line) are fetched as they are, their classes are unpacked into
# target/classes, and Debian's aapt builds R and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out" && mkdir -p "$out/lib" "$out/res" "$out/gen" "$out/assets" target/classes target/test-classes/com/android/tools

{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < android-libs.txt
  echo '</dependencies></project>'
} > "$out/pom.xml"
mvn -q -B -f "$out/pom.xml" dependency:copy-dependencies -DoutputDirectory=lib

packages=()
resdirs=()
for lib in "$out"/lib/*; do
  name=$(basename "$lib")
  case "$lib" in
    *.jar) unzip -qo "$lib" -d target/classes ;;
    *.aar)
      dir="$out/aar/$name"
      mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's framework-res is API 29: drop the attribute it lacks, and write ids as aapt v1 reads them.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' -e 's/<attr [^>]*android:lStar[^>]*\/>//g' \
          -e 's/<id name="\([^"]*\)"\s*\/>/<item name="\1" type="id"\/>/g' {} +
        resdirs+=(-S "$dir/res")
      fi ;;
  esac
done
rm -f target/classes/module-info.class

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.video.reelrewards | paste -sd:)" \
  -J "$out/gen" -F "$out/resources.ap_"
javac -nowarn -d target/classes $(find "$out/gen" -name '*.java')

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/$out/assets
android_custom_package=com.video.reelrewards
PROPS
