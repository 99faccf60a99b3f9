#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that pom.xml copied to target/aar (classes of
# main ones into target/classes, of test ones into target/test-classes), links the app's and the
# libraries' resources with Debian's aapt, compiles the libraries' R classes and tells Robolectric
# where the linked app is.
set -e
t=target
rm -rf $t/aar/x $t/gen
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/gen
res=() pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for a in $t/aar/$kind/*.aar; do
    d=$t/aar/x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ $kind = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt 1 knows neither API 31's lStar nor <id/> tags.
      find "$d/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R.java is the app's own; only the libraries' R classes are compiled here.
rm $t/gen/com/priterel/app/R.java
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.priterel.app
EOF
