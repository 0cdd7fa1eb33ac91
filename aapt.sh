#!/bin/bash
# Unpack the AARs copied by maven-dependency-plugin, put their classes on the class path
# (target/classes, or target/test-classes for test-only AARs) and compile all resources with aapt.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for f in $T/aars/*.aar $T/aars-test/*.aar; do
  case $f in $T/aars-test/*) [ -f $T/aars/$(basename "$f") ] && continue;; esac
  [ -f "$f" ] || continue
  d=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  case $f in $T/aars-test/*) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/MANIFEST.MF'; done
  case $f in $T/aars-test/*) continue;; esac
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Make the AAR resources (written for aapt2 and API 33) compile with aapt v1 and API 29's framework:
# inline <macro>s; <id> -> <item type="id">; no format= on android: attrs; @id/ -> @+id/ outside values;
# API 31's android:lStar becomes a local attr (the R.styleable field names stay) or is dropped, and
# API 31's @android:color/system_* become grey; <dimen>N%</dimen> -> <item type="dimen">.
perl -0777 -i -pe 'BEGIN { for (glob "target/aar/*/res/values/values.xml") { open F, $_; local $/; my $x = <F>;
    $m{$1} = $2 while $x =~ m#<macro name="([^"]+)">([^<]*)</macro>#g } }
  s#\s*<macro name="[^"]+">[^<]*</macro>##g; s#\@macro/([\w.]+)#$m{$1}#g;
  s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
  s#"\@id/#"\@+id/#g if $ARGV !~ m#/values[^/]*/#;
  s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g; s#\s+android:lStar="[^"]*"##g;
  s#\@android:color/system_\w+#\#ff808080#g; s#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="$1" type="dimen">$2</item>#g' $(find $T/aar -path '*/res/*' -name '*.xml')
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets -I $FW \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/app.ap_
