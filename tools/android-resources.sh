#!/usr/bin/env bash
# Unpacks the AAR libraries Maven resolved (their classes onto the class path, their resources for
# aapt), then runs Debian's aapt once to make R.java and the resource APK Robolectric reads.
# Called by Maven in generate-sources; run from the project root.
set -euo pipefail
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
tr ':' '\n' < $T/aar-runtime.txt | grep -v '^$' > $T/aar-runtime.lst || true
tr ':' '\n' < $T/aar-test.txt | grep -v '^$' > $T/aar-test.lst || true
resdirs=() ; pkgs=()
unpack() { # aar destination-classes
  local name; name=$(basename "$1" .aar); local d=$T/aar/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # aapt 10 rejects <id name=".."/> and format= on android: attrs inside declare-styleable
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  fi
}
while read -r a; do unpack "$a" $T/classes; done < $T/aar-runtime.lst
while read -r a; do grep -qxF "$a" $T/aar-runtime.lst || unpack "$a" $T/test-classes; done < $T/aar-test.lst
# forward @id references in library layouts: declare every id name once, in a last overlay
ids=$T/aar/ids/res/values; mkdir -p $ids
{ echo '<resources>'; grep -rhoE '@\+?id/[A-Za-z0-9_]+' $T/aar/*/res src/main/res 2>/dev/null \
  | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'; echo '</resources>'; } > $ids/ids.xml
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${resdirs[@]}" -S $T/aar/ids/res -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
