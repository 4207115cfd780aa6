#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): puts the classes of each AAR on the class
# paths, packs the resources and assets (KaTeX from npm included) with Debian's aapt (API 29
# framework) into target/resources.ap_, writes the library R classes, and checks aapt's ids for the
# app against the hand-written R.java.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes"

# 1. classes.jar and libs/*.jar of each AAR: main ones into target/classes, test-only ones into
#    target/test-classes (Maven already puts both on the class paths).
if [ ! -f "$T/aars/.extracted" ]; then
  tmp=$(mktemp -d)
  for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar")
    if [ -f "$T/aars/main/$name" ]; then out="$T/classes"; else out="$T/test-classes"; fi
    rm -rf "$tmp"/*
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
  rm -rf "$tmp" "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
  touch "$T/aars/.extracted"
fi

# 2. Library resources, made readable for aapt 1 (API 29): no -v30+ folders, no aapt2-only syntax.
if [ ! -f "$T/libres/.prepared" ]; then
  rm -rf "$T/libres"; mkdir -p "$T/libres"
  : > "$T/libres/packages"
  for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -Z1 "$aar" > "$T/libres/list"; grep -q "^res/" "$T/libres/list" || continue
    dir="$T/libres/$name"
    unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    for sub in "$dir"/res/*-v[0-9]*; do
      [ -d "$sub" ] || continue
      v=$(echo "$sub" | sed -E 's/.*-v([0-9]+)$/\1/')
      [ "$v" -ge 30 ] && rm -rf "$sub"
    done
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar" */>#<attr format="float" name="android_lStar"/>#g' {} +
    if [ -s "$dir/R.txt" ]; then
      sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$T/libres/packages"
    fi
  done
  touch "$T/libres/.prepared"
fi

# 3. Assets: src/main/assets plus KaTeX (katex.min.js/.css, contrib/auto-render.min.js, fonts/)
#    from the npm package `katex`, fetched once into target/katex and never committed.
KATEX_VERSION=0.16.22
if [ ! -f "$T/katex/.fetched-$KATEX_VERSION" ]; then
  rm -rf "$T/katex"; mkdir -p "$T/katex"
  (cd "$T/katex" && npm pack --silent "katex@$KATEX_VERSION" >/dev/null && tar -xzf "katex-$KATEX_VERSION.tgz")
  touch "$T/katex/.fetched-$KATEX_VERSION"
fi
rm -rf "$T/assets"; mkdir -p "$T/assets/katex/contrib"
cp -R src/main/assets/. "$T/assets/"
kd="$T/katex/package/dist"
cp "$kd/katex.min.js" "$kd/katex.min.css" "$T/assets/katex/"
cp "$kd/contrib/auto-render.min.js" "$T/assets/katex/contrib/"
cp -R "$kd/fonts" "$T/assets/katex/"

# 4. aapt: the app's resources over the libraries', assets, manifest -> resources.ap_ and R sources.
gen="$T/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
args=()
for d in "$T"/libres/*/res; do args+=(-S "$d"); done
pkgs=$(sort -u "$T/libres/packages" | grep -v '^com.talvano.app$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${args[@]}" -A "$T/assets" --extra-packages "$pkgs" \
  -J "$gen" -F "$T/resources.ap_"

# 5. The app's own R stays the hand-written one: aapt's is moved aside and its ids compared.
mv "$gen/com/talvano/app/R.java" "$T/aapt-app-R.java"
fail=0
while read -r type name id; do
  got=$(awk -v t="$type" -v n="$name" '
    $0 ~ "class " t " " { inside = 1 }
    inside && $0 ~ "^    }" { inside = 0 }
    inside && $0 ~ "int " n "=" { sub(/.*=/, ""); sub(/;.*/, ""); print; exit }' "$T/aapt-app-R.java")
  if [ "$got" != "$id" ]; then echo "R.$type.$name: R.java has $id, aapt gives ${got:-nothing}" >&2; fail=1; fi
done < <(awk '/static final class/ { t = $5 } /public static int/ { n = $4; v = $6; sub(/;/, "", v); print t, n, v }' \
  src/main/java/com/talvano/app/R.java)
[ "$fail" = 0 ] || { echo "aapt's ids differ from src/main/java/com/talvano/app/R.java" >&2; exit 1; }
