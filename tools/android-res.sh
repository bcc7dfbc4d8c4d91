#!/bin/sh
# Android build step run by Maven (exec-maven-plugin, phase generate-sources).
#   $1 project basedir   $2 build directory (target)   $3 app package   $4 framework-res.apk
# Inputs : target/android/aars-main.txt, aars-test.txt (from maven-dependency-plugin build-classpath,
#          ':'-separated .aar paths in pom declaration order), src/main/AndroidManifest.xml, src/main/res
# Outputs: target/classes        <- classes.jar (+ libs/*.jar) of every compile/runtime AAR
#          target/test-classes   <- classes of test-only AARs (androidx.test:monitor, ...)
#          target/generated-sources/r/**/R.java (app package + one R per library package)
#          target/android/AndroidManifest.xml (app manifest + library <application> children/permissions)
#          target/android/resources.ap_ (resource APK for Robolectric, binary resources mode)
set -eu
BASEDIR=$1
TARGET=$2
PKG=$3
FRAMEWORK=$4
EXTRA=$5     # ':'-separated packages of the app's own layers that get an R of their own
AAPT=${AAPT:-aapt}
OUT=$TARGET/android
GEN=$TARGET/generated-sources/r

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$OUT/aar" "$GEN"
mkdir -p "$OUT/aar" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

main_aars=$(tr ':' '\n' < "$OUT/aars-main.txt" | sed '/^$/d')
test_aars=$(tr ':' '\n' < "$OUT/aars-test.txt" | sed '/^$/d')

unpack() { # $1 = .aar file -> prints unpack dir
    d="$OUT/aar/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    echo "$d"
}

copy_classes() { # $1 = unpacked aar dir, $2 = destination class dir
    for j in "$1/classes.jar" "$1"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

res_args="-S $BASEDIR/src/main/res"
packages=":$EXTRA"
lib_app=""   # library <application> children
lib_perm=""  # library <uses-permission> elements
for aar in $main_aars; do
    d=$(unpack "$aar")
    copy_classes "$d" "$TARGET/classes"
    m="$d/AndroidManifest.xml"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)
    # the old com.android.support libraries (classes the Facebook SDK 5 calls) bring resources that
    # androidx core already defines in another format: their classes only are taken
    case "$aar" in */com/android/support/support-*) rm -rf "$d/res" ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args="$res_args -S $d/res"
        # AAPT2-era values that aapt 1 rejects: <id name=".."/> and a format on android: attrs
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
        # aapt 1 wants ids declared before use: "@id/x" -> "@+id/x" outside values
        find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    # a library whose R.txt is not empty has code that reads its own R class
    if [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$PKG" ]; then
        case ":$packages:" in *":$p:"*) ;; *) packages="$packages:$p" ;; esac
    fi
    # naive manifest merge: children of <application>, and <uses-permission>
    lib_app="$lib_app$(awk 'BEGIN{RS="\001"} { s=$0; gsub(/<!--([^-]|-[^-])*-->/, "", s);
        if (match(s, /<application[^>]*>/) && substr(s, RSTART+RLENGTH-2, 1) != "/") { s=substr(s, RSTART+RLENGTH);
          e=index(s, "</application>"); if (e>0) print substr(s, 1, e-1) } }' "$m")"
    lib_perm="$lib_perm$(awk 'BEGIN{RS="\001"} { s=$0; gsub(/<!--([^-]|-[^-])*-->/, "", s);
        while (match(s, /<uses-permission[^>]*\/>/)) { print substr(s, RSTART, RLENGTH); s=substr(s, RSTART+RLENGTH) } }' "$m")"
done

for aar in $test_aars; do
    case " $(echo $main_aars) " in *" $aar "*) continue ;; esac
    d=$(unpack "$aar")
    copy_classes "$d" "$TARGET/test-classes"
done

# merged manifest: library entries go into the app manifest; ${applicationId} -> app package
LIB_APP=$lib_app LIB_PERM=$lib_perm awk 'BEGIN{RS="\001"} {
    s=$0
    if (s !~ /xmlns:tools=/) sub(/<manifest/, "<manifest xmlns:tools=\"http://schemas.android.com/tools\"", s)
    i=index(s, "</application>")
    s=substr(s, 1, i-1) ENVIRON["LIB_APP"] "\n    " substr(s, i)
    if (match(s, /<application[ \t\r\n>]/)) s=substr(s, 1, RSTART-1) ENVIRON["LIB_PERM"] "\n    " substr(s, RSTART)
    printf "%s", s }' "$BASEDIR/src/main/AndroidManifest.xml" \
  | sed "s/\${applicationId}/$PKG/g" > "$OUT/AndroidManifest.xml"

assets=""
[ -d "$BASEDIR/src/main/assets" ] && assets="-A $BASEDIR/src/main/assets"

# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
    -M "$OUT/AndroidManifest.xml" \
    -I "$FRAMEWORK" \
    $res_args $assets \
    --extra-packages "${packages#:}" \
    -J "$GEN" \
    -F "$OUT/resources.ap_"
