#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the AARs that Maven copied to target/aar on the
# class paths, has Debian's aapt make the R classes and the resources .ap_ from one linking of the app's and
# the libraries' res folders, and writes the config through which Robolectric reads them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD t=$PWD/target
res=() packages=()
for aar in $(cd $t/aar/test && find . -name '*.aar' | sort); do
  out=$t/test-classes
  [ -f $t/aar/main/$aar ] && out=$t/classes
  dir=$t/aar-unpacked/${aar//\//_}
  rm -rf $dir && mkdir -p $dir $out && unzip -qo $t/aar/test/$aar -d $dir
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    [ -f $jar ] && unzip -qo $jar -d $out
  done
  if [ $out = $t/classes ]; then
    [ -d $dir/res ] && res+=(-S $dir/res)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
  fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages $(IFS=:; echo "${packages[*]}") \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.documentaries.movies
EOF
