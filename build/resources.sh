#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars (their classes into target/classes, where javac and the tests find them), links
# src/main/res with the AARs' res/ through Debian's aapt2 into target/resources.ap_ and R.java
# sources, writes the config Robolectric reads, and makes the stand-ins' TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=$(command -v aapt2 || echo /usr/lib/android-sdk/build-tools/debian/aapt2)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aapt $T/generated-sources/r
mkdir -p $T/aapt/lstar/res/values $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# framework-res.apk (API 29) lacks android:attr/lStar that androidx.core's res uses: a one-attribute apk adds it
cat > $T/aapt/lstar/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/aapt/lstar/res/values/lstar.xml <<'XML'
<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>
XML
"$AAPT2" compile --dir $T/aapt/lstar/res -o $T/aapt/lstar.zip
"$AAPT2" link -o $T/aapt/lstar.apk -I $FRAMEWORK --manifest $T/aapt/lstar/AndroidManifest.xml $T/aapt/lstar.zip

libs=() packages=()
for aar in $T/aars/*.aar; do
    d=$T/aapt/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        "$AAPT2" compile --dir "$d/res" -o "$d.zip"
        libs+=(-R "$d.zip")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

"$AAPT2" compile --dir src/main/res -o $T/aapt/app.zip
"$AAPT2" link -o $T/resources.ap_ -I $FRAMEWORK -I $T/aapt/lstar.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R $T/aapt/app.zip -A src/main/assets \
    --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talravan.superpisti
PROPS

# The stand-in servers' key pair; the tests' JVM trusts the same file (surefire argLine)
if [ ! -f $T/stubs.p12 ]; then
    keytool -genkeypair -keystore $T/stubs.p12 -storetype PKCS12 -storepass stubpass -alias stubs \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cardgames.example \
        -ext SAN=dns:localhost,dns:cardgames.example,dns:stream.example,ip:127.0.0.1 2>/dev/null
fi
