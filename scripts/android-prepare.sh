#!/usr/bin/env bash
# Turns the unpacked AARs into something javac and Robolectric can use:
#   1. unzips the AARs that dependency:build-classpath listed; classes.jar (+ libs/*.jar) ->
#      target/classes (test-only AARs -> target/test-classes)
#   2. aapt (v1, Debian) compiles app res + Capacitor res + every AAR's res into
#      target/android/resources.ap_ (assets included) and writes R.java for the library packages
#      into target/generated-sources/r -- but not for packages whose R.java is committed in
#      src/main/java; their ids are pinned with a generated res/values/public.xml.
#   3. target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Called by exec-maven-plugin in generate-sources (after dependency:build-classpath).
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${ANDROID_BUILD_DIR:?}" "${CAPACITOR_DIR:?}" "${APP_PACKAGE:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}
JAVA_SRC=${JAVA_SRC:-$BASEDIR/src/main/java}

A=$ANDROID_BUILD_DIR
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes
GEN=$BUILD_DIR/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -d "$CAPACITOR_DIR/src/main/java" ] || { echo "android-prepare: $CAPACITOR_DIR missing (npm ci)" >&2; exit 1; }

mkdir -p "$CLASSES" "$TEST_CLASSES" "$A"

# ---- 1. unpack the AARs, classes -----------------------------------------------------------
# unzip is ~20x faster than one `jar xf` JVM per archive; jar is the fallback
if command -v unzip >/dev/null; then xzip() { unzip -q -o "$1" -d "$2"; }; else xzip() { (cd "$2" && jar xf "$1"); }; fi
unpack_aars() { # $1 = list file from dependency:build-classpath, $2 = unpack root, $3 = classes dir
  local aar d j
  rm -rf "$2" && mkdir -p "$2"
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    d="$2/$(basename "$aar" .aar)"
    mkdir -p "$d" && xzip "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && xzip "$j" "$3"
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack_aars "$A/aars-main.txt" "$A/aars/main" "$CLASSES"
unpack_aars "$A/aars-test.txt" "$A/aars/test" "$TEST_CLASSES"

# ---- 2. resources ------------------------------------------------------------------------
rm -rf "$A/res" "$A/assets" "$GEN" && mkdir -p "$A/res" "$A/assets" "$GEN"
RES_DIRS=("$A/res/app" "$A/res/capacitor")
cp -r "$APP_RES" "$A/res/app"
cp -r "$CAPACITOR_DIR/src/main/res" "$A/res/capacitor"
EXTRA_PKGS=()
for d in "$A"/aars/main/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ]; then cp -r "$d/res" "$A/res/$name"; RES_DIRS+=("$A/res/$name"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
  # every AAR with a non-empty R.txt gets an R class in its manifest package (aapt1 writes the
  # full R into each; AAR classes.jar never contains R)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && EXTRA_PKGS+=("$pkg")
done
cp -r "$CAPACITOR_DIR/src/main/assets/." "$A/assets/"
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$A/assets/"

# aapt1 predates the short <id name="x"/> form that newer AARs use
find "$A/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# androidx.core >= 1.7 uses android:lStar (API 31); Debian's framework-res.apk is API 29.
# A one-attribute "android" package (id 0x01) with lStar at its real id, given as a second -I.
mkdir -p "$A/fwext/res/values"
cat > "$A/fwext/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$A/fwext/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
"$AAPT" package -f -x -M "$A/fwext/AndroidManifest.xml" -S "$A/fwext/res" -F "$A/fwext.apk"

# packages whose R.java the project commits: no generated R for them, their ids pinned
mapfile -t COMMITTED_R < <(grep -rl --include=R.java -E '^\s*public\s+(final\s+)?class\s+R\b' "$JAVA_SRC" || true)
COMMITTED_PKGS=$(for f in "${COMMITTED_R[@]}"; do sed -n 's/^\s*package\s\+\([a-zA-Z0-9_.]*\)\s*;.*/\1/p' "$f" | head -1; done | sort -u)
is_committed() { grep -qxF "$1" <<<"$COMMITTED_PKGS"; }

R_PKGS=()
for p in "$APP_PACKAGE" com.getcapacitor.android "${EXTRA_PKGS[@]}"; do
  is_committed "$p" || R_PKGS+=("$p")
done
R_PKGS=($(printf '%s\n' "${R_PKGS[@]}" | sort -u))
CUSTOM_PKG=${R_PKGS[0]}
EXTRA=$(IFS=:; echo "${R_PKGS[*]:1}")

S_ARGS=(); for d in "${RES_DIRS[@]}"; do S_ARGS+=(-S "$d"); done
AAPT_ARGS=(package -f --auto-add-overlay
  -M "$MANIFEST" "${S_ARGS[@]}" -A "$A/assets"
  -I "$FRAMEWORK_RES" -I "$A/fwext.apk")

# pass 1: no pinning, only to learn every resource's real name (styles keep their dots)
"$AAPT" "${AAPT_ARGS[@]}" -F "$A/pass1.ap_" 2> >(grep -v '^ResourceType W' >&2)
"$AAPT" dump resources "$A/pass1.ap_" 2>/dev/null \
  | sed -n 's/^ *spec resource 0x7f[0-9a-f]* [^:]*:\([a-z-]*\)\/\([^:]*\):.*/\1 \2/p' | sort -k1,1 -k2,2 -u > "$A/defined.txt"

# committed ids: "type javaName 0xID" (styleable arrays are derived from attr ids, skipped)
for f in "${COMMITTED_R[@]}"; do
  awk '
    { line = $0
      if (match(line, /class[ \t]+[a-z_]+[ \t]*\{/)) {
        t = substr(line, RSTART, RLENGTH); sub(/class[ \t]+/, "", t); sub(/[ \t]*\{/, "", t)
        line = substr(line, RSTART + RLENGTH)
      }
      while (t != "styleable" && match(line, /int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*(0x[0-9a-fA-F]+|[0-9]+)[ \t]*;/)) {
        s = substr(line, RSTART, RLENGTH); line = substr(line, RSTART + RLENGTH)
        sub(/^int[ \t]+/, "", s); sub(/[ \t]*;$/, "", s); split(s, kv, /[ \t]*=[ \t]*/); v = kv[2]
        if (v ~ /^0x/) printf "%s %s %s\n", t, kv[1], tolower(v); else printf "%s %s 0x%08x\n", t, kv[1], v
      }
    }' "$f"
done | sort -u > "$A/committed-ids.txt"

: > "$A/missing.txt"
# public.xml: every committed entry that a res dir defines (the ones nobody defines are listed in
# missing.txt). aapt1 aborts ("First type is not attr!") unless type 0x01 is attr or empty, so
# when attr is pinned elsewhere (0x7f04 from an aapt2 build) every other type must be pinned too:
# each type no committed R.java fixes gets the lowest free type id >= 2 (one entry pinned at 0000),
# and so does a type whose committed entries are all missing (with its committed type id).
awk -v MISSING="$A/missing.txt" '
  FILENAME == ARGV[1] { jn = $2; gsub(/[.:-]/, "_", jn); real[$1 " " jn] = $2
                        if (!($1 in first)) { first[$1] = $2; types[++nt] = $1 }; next }
  { k = $1 " " $2; tid = substr($3, 5, 2)
    if (!($1 in tidOf)) { tidOf[$1] = tid; used[tid] = 1 }
    else if (tidOf[$1] != tid) { printf "type %s has ids in 0x7f%s and 0x7f%s\n", $1, tidOf[$1], tid > "/dev/stderr"; bad = 1 }
    if (k in real) { printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, real[k], $3; pinned[$1] = 1 }
    else printf "%s/%s %s\n", $1, $2, $3 > MISSING }
  END {
    next_id = 2
    for (i = 1; i <= nt; i++) {
      t = types[i]; if (t in pinned) continue
      if (t in tidOf) tid = tidOf[t]
      else { while (sprintf("%02x", next_id) in used) next_id++; tid = sprintf("%02x", next_id); used[tid] = 1 }
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%s0000\"/>\n", t, first[t], tid
    }
    exit bad
  }' "$A/defined.txt" "$A/committed-ids.txt" > "$A/public-entries.xml"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$A/public-entries.xml"; echo '</resources>'; } \
  > "$A/res/app/values/public.xml"

# pass 2: pinned ids, R.java for the library packages, the apk Robolectric loads
"$AAPT" "${AAPT_ARGS[@]}" -F "$A/resources.ap_" -m -J "$GEN" \
  --custom-package "$CUSTOM_PKG" ${EXTRA:+--extra-packages "$EXTRA"} 2> >(grep -v '^ResourceType W' >&2)

# check the pins held
"$AAPT" dump resources "$A/resources.ap_" 2>/dev/null \
  | sed -n 's/^ *spec resource \(0x7f[0-9a-f]*\) [^:]*:\([a-z-]*\)\/\([^:]*\):.*/\1 \2 \3/p' > "$A/final-ids.txt"
awk 'NR == FNR { jn = $3; gsub(/[.:-]/, "_", jn); id[$2 " " jn] = $1; next }
     ($1 " " $2) in id && id[$1 " " $2] != $3 { printf "android-prepare: %s/%s is %s, committed R says %s\n", $1, $2, id[$1 " " $2], $3; bad = 1 }
     END { exit bad }' "$A/final-ids.txt" "$A/committed-ids.txt" >&2

# ---- 3. Robolectric ----------------------------------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=$APP_PACKAGE
EOF
echo "android-prepare: $(grep -c . "$A/committed-ids.txt") committed ids, $(grep -c . "$A/missing.txt") of them without a resource;" \
  "R.java for ${#R_PKGS[@]} packages; ${#RES_DIRS[@]} res dirs -> $A/resources.ap_"
