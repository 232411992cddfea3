#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources) with the build directory.
# Unpacks the AARs that maven-dependency-plugin copied to $B/aar/{compile,test}: classes.jar goes onto the
# class path ($B/classes, test ones to $B/test-classes), res/ is linked with the app's res by Debian's aapt1
# into $B/resources.ap_ plus the libraries' R.java ($B/generated-sources/r). Writes Robolectric's test_config.
set -euo pipefail
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "aapt.sh needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
B=$1; A=$B/aar; X=$A/unpacked; G=$B/generated-sources/r; T=$B/test-classes/com/android/tools
rm -rf "$X" "$G"; mkdir -p "$X" "$G" "$T" "$B/classes"
res=(); pkgs=()
for aar in "$A"/compile/*.aar "$A"/test/*.aar; do
  [ -e "$aar" ] || continue
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$B/test-classes ;; *) out=$B/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
  [[ $aar != */test/* ]] || continue
  if [ -d "$d/res" ]; then
    # aapt1 rejects <id name="x"/> and android:lStar (newer than its framework-res)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar" *\/>/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$G" -F "$B/resources.ap_"
rm -f "$G/nz/co/valdevia/whodunit/R.java"   # the app's R.java is committed in src/main/java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=nz.co.valdevia.whodunit\n' \
  "$PWD/src/main/AndroidManifest.xml" "$B/resources.ap_" > "$T/test_config.properties"
