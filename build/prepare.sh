#!/bin/bash
# Unpacks the AARs that Maven resolved (classes into the class path, res/ into aapt) and runs
# Debian's aapt over the app's resources to make R. Called by the pom in generate-sources.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar/res $T/generated-sources/aapt $T/aapt
RES_ARGS=()
PACKAGES=()
for aar in $(find $T/aar/main $T/aar/test -name '*.aar' | sort); do
  rel=${aar#$T/aar/*/}
  case "$aar" in $T/aar/main/*) out=$T/classes ;; *) out=$T/test-classes
    [ -f "$T/aar/main/$rel" ] && continue ;; esac
  dir=$T/aar/res/$(dirname "$rel" | tr / .)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $out
  if [ "$out" = $T/classes ] && [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
