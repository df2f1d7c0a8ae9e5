#!/bin/sh
# Build step (generate-sources): unpacks every AAR that target/aars.txt names, puts its classes on the
# class path (target/classes), makes R for the app and for each library package, and the resources apk
# with Debian's aapt, and tells Robolectric where the manifest and the apk are.
set -e
T=target; A=$T/aars; G=$T/generated-sources/r
rm -rf $A $G $T/packages.txt
mkdir -p $A $G $T/classes $T/test-classes/com/android/tools
RES=""
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -d $d/res ]; then
    # aapt 10 does not read these aapt2-era forms
    find $d/res -path '*/values*' -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
    find $d/res -name '*.xml' ! -path '*/values*' | xargs -r sed -i 's/"@id\//"@+id\//g'
    RES="$RES -S $d/res"
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml >> $T/packages.txt
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES -J $G -F $T/resources.ap_
# library code reads its resources through its own R: each inner class extends the app's
R=$G/com/zk/evpanalyser/R.java
sed -i 's/public static final class/public static class/' $R
classes=$(sed -n 's/.*public static class \([a-z]*\) .*/\1/p' $R)
for pkg in $(sort -u $T/packages.txt); do
  dir=$G/$(echo $pkg | tr . /)
  mkdir -p $dir
  { echo "package $pkg; public final class R {"
    for c in $classes; do echo "  public static class $c extends com.zk.evpanalyser.R.$c {}"; done
    echo "}"; } > $dir/R.java
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zk.evpanalyser\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
