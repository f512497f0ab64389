#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths, and runs
# aapt once: R for the app and each library package, and the resources APK (with the app's assets) that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-unpacked"

unpack() { # $1: the aar, $2: where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    # aapt v1 reads none of this newer syntax: rewrite it in place.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<macro name="([^"]+)">([^<]*)</macro>}{}g;
        s{(<declare-styleable.*?</declare-styleable>)}{ my $b = $1; $b =~ s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
          $b =~ s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $b }gse;
        s{<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
      '
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
}

for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done
# Resource order: the first -S wins, so a library comes before those it builds on.
order="material flexbox appcompat appcompat-resources constraintlayout lottie glide gifdecoder recyclerview viewpager2
  swiperefreshlayout coordinatorlayout cardview transition fragment activity drawerlayout viewpager dynamicanimation
  vectordrawable-animated vectordrawable customview"
res_args=() packages=()
add_res() {
  local dir=$1 pkg
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
  fi
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for a in $order; do
  for aar in "$T"/aar/main/"$a"-[0-9]*.aar; do [ -f "$aar" ] && add_res "$T/aar-unpacked/$(basename "$aar" .aar)"; done
done
for aar in "$T"/aar/main/*.aar; do
  name=$(basename "$aar" .aar); base=${name%-[0-9]*}
  case " $(echo $order) " in *" $base "*) ;; *) add_res "$T/aar-unpacked/$name" ;; esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" -A src/main/assets -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"}

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=media.album.photo.gallery
PROPS
