#!/usr/bin/env bash
# Does the two Android build steps Maven cannot do by itself. Called by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied every aar dependency into
#   target/aars/main/*.aar   (compile scope)   and   target/aars/test/*.aar   (test scope)
# 1. unzips each aar into target/aars/<scope>/<name>/, then its classes.jar (and libs/*.jar) into
#    target/classes or target/test-classes, which puts them on Maven's compile/test classpath;
# 2. runs aapt (v1, Debian) over src/main/res plus every aar's res/ to produce
#    target/generated-sources/r/**/R.java (app package + every aar package) and target/resources.ap_
#    with src/main/assets (the binary resource apk Robolectric loads, see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
shopt -s nullglob
export LC_ALL=C   # deterministic glob/sort order

target=${1:?usage: android-prepare.sh <target-dir> [android-all.jar]}
android_all=${2:-}
basedir=$(cd "$target/.." && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# --- 1. classes --------------------------------------------------------------------------------
# Order matters where two aars ship the same class: androidx.core 1.13.1 still contains
# android.support.v4.os.ResultReceiver/IResultReceiver and android.support.v4.app.INotificationSideChannel,
# as does com.android.support:support-compat 25.4.0 (Gradle would stop with "Duplicate class").
# The old com.android.support aars are unpacked first, so the newer androidx copies (a superset:
# they add DESCRIPTOR and $Default) overwrite them. Duplicates are reported on stderr.
unpack_classes() { # <dir with .aar files> <dest>
  local aar d jar aars=("$1"/com.android.support.*.aar)
  for aar in "$1"/*.aar; do [[ $aar == */com.android.support.* ]] || aars+=("$aar"); done
  mkdir -p "$2"
  for aar in "${aars[@]}"; do
    d=${aar%.aar}/
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -Z1 "$jar" | { grep '\.class$' || true; } | sed "s|\$| $(basename "$d")|" >> "$target/aars/classes.lst"
      unzip -q -o "$jar" -d "$2"
    done
  done
}
rm -f "$target/aars/classes.lst"
unpack_classes "$target/aars/main" "$target/classes"
if [ -d "$target/aars/test" ]; then unpack_classes "$target/aars/test" "$target/test-classes"; fi
awk '($1 in lib) { n[$2 " overwrote " lib[$1]]++; ex[$2 " overwrote " lib[$1]] = $1 } { lib[$1] = $2 }
     END { for (k in n) printf "duplicate classes: %s in %d classes (e.g. %s)\n", k, n[k], ex[k] }' \
  "$target/aars/classes.lst" >&2

# --- 2. resources ------------------------------------------------------------------------------
res_args=(-S "$basedir/src/main/res")
packages=()
for d in "$target"/aars/main/*/; do
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # a library with resources references <its package>.R (and, with non-transitive R classes, the
  # R of its dependencies, which are libraries with resources too). Old aars (support 25.x) may
  # lack R.txt, so fall back to "has a res/ folder".
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then packages+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2 shorthand that aapt v1 rejects ("Found tag id where item is expected"):
    #   <id name="x"/>  ==  <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# Framework attributes newer than the API 29 framework-res that aapt v1 compiles against
# (androidx.core declares <attr name="android:lStar"/>, API 31): aapt v1 cannot read the API 35
# resources.arsc inside android-all (sparse/offset16 type chunks), so build a tiny include-only
# "android" package (-x: package id 0x01) that declares exactly those attributes with their real
# public ids, taken from android-all's android.R$attr. It is only passed with -I, never packaged.
include_args=(-I "$framework")
if [ -n "$android_all" ]; then
  framework_attrs=$(aapt dump resources "$framework" 2>/dev/null \
    | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u)
  used_attrs=$(grep -rhoE 'name="android:[A-Za-z0-9_]+"|\?android:(attr/)?[A-Za-z0-9_]+' \
      "$basedir/src/main/res" "$target"/aars/main/*/res 2>/dev/null \
    | sed -E 's/^name="android://; s/"$//; s#^\?android:(attr/)?##' | sort -u)
  missing=$(comm -13 <(echo "$framework_attrs") <(echo "$used_attrs"))
  if [ -n "$missing" ]; then
    sup="$target/framework-supplement"
    rm -rf "$sup" && mkdir -p "$sup/res/values"
    ids=$(javap -constants -cp "$android_all" 'android.R$attr' \
      | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p')
    {
      echo '<resources>'
      for a in $missing; do
        id=$(awk -v a="$a" '$1 == a { printf "0x%08x", $2 }' <<<"$ids")
        [ -n "$id" ] || { echo "android:attr/$a is not in $android_all either" >&2; exit 1; }
        # no format: the R class does not tell it; aapt then takes values as they parse
        echo "  <attr name=\"$a\"/><public type=\"attr\" name=\"$a\" id=\"$id\"/>"
        echo "framework attr android:$a -> $id (from android-all)" >&2
      done
      echo '</resources>'
    } > "$sup/res/values/public.xml"
    echo '<manifest package="android"/>' > "$sup/AndroidManifest.xml"
    aapt package -f -x -M "$sup/AndroidManifest.xml" -S "$sup/res" -F "$sup/framework-supplement.apk"
    include_args+=(-I "$sup/framework-supplement.apk")
  fi
fi

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/tmp"   # target/tmp: java.io.tmpdir of the tests
# (aapt warns "entry count inconsistent" / "is beyond type entryCount" / "Entry identifier 0x647 is
#  larger than entry count" / "Package not found for resource #01010647" because the supplement's
#  attr type is longer than the API 29 one; harmless, so those lines are filtered.)
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$basedir/src/main/assets" \
  "${include_args[@]}" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_" \
  2> >(grep -v -E 'entry count inconsistent|is beyond type entryCount|is larger than entry count|Package not found for resource #0101' >&2)
