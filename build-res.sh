#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs to
# target/aar/main (app) and target/aar/test (Robolectric's).  Unpacks them, makes their res/ digestible
# for Debian's aapt v1 and the API 29 framework-res, runs aapt (app R.java, resources.ap_ with assets),
# writes a lean R.java per library, puts AAR classes in target/classes and target/test-classes, and
# writes Robolectric's com/android/tools/test_config.properties.  Usage: build-res.sh <basedir> <target>
set -eu; shopt -s nullglob
B=$(cd "$1" && pwd); T=$(cd "$2" && pwd); X=$T/aar/x; R=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
RP=com.x32.pixel.color.number.coloring.book  # R's package; the manifest's package is the application id
rm -rf "$X" "$R"; mkdir -p "$X" "$R" "$T/classes" "$T/test-classes/com/android/tools"
S=(); declare -A P  # P: library package -> its R.txt, for libraries whose classes use their R
for f in "$T"/aar/main/*.aar; do
  d=$X/$(basename "$f" .aar); unzip -q -o "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$T/classes"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" != androidx.cardview ] && [ -s "$d/R.txt" ] && unzip -p "$d/classes.jar" | grep -aq "${p//.//}/R\\$" && P[$p]=$d/R.txt
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*  # API 30+ folders (material's dynamic colours): unknown to API 29
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +  # forward @id refs
  for v in $(grep -l "<macro " /dev/null "$d"/res/values/*.xml); do  # aapt2-only <macro>s: inline them
    perl -0777 -i -pe 'BEGIN { open(M, "<", shift); local $/; %m = <M> =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
      s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g' "$v" $(grep -rlE '<macro |@macro/' "$d/res")
  done
  S+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --custom-package "$RP" -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${S[@]}" -A "$B/src/main/assets" \
  -J "$R" --output-text-symbols "$T/aar" -F "$T/resources.ap_"
for p in "${!P[@]}"; do  # library R: the names in its R.txt, with the ids aapt gave them (app's R.txt)
  mkdir -p "$R/${p//.//}"
  awk -v pkg="$p" 'NR == FNR { k = $2 " " $3; v[k] = substr($0, index($0, $4)); t[k] = $1; next }
    ($2 " " $3) in v && !seen[$2 " " $3]++ { b[$2] = b[$2] "    public static final " t[$2 " " $3] " " $3 " = " v[$2 " " $3] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (c in b) printf "  public static final class %s {\n%s  }\n", c, b[c]; print "}" }' \
    "$T/aar/R.txt" "${P[$p]}" > "$R/${p//.//}/R.java"
done
for f in "$T"/aar/test/*.aar; do unzip -p "$f" classes.jar > "$T/aar/t.jar"; unzip -q -o "$T/aar/t.jar" -d "$T/test-classes"; done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$RP
EOF
