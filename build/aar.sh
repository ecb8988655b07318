# Links src/main/res with the resources of every AAR through Debian's aapt, writes R.java for the
# app and each AAR's package, unpacks the AARs' classes, and tells Robolectric where the linked
# resources are.
set -e
cd target
res="-S ../src/main/res"; pkgs=""
for f in aar/*.aar; do
  d=${f%.aar}; mkdir -p $d classes; unzip -qo $f -d $d
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  unzip -qo $d/classes.jar -d classes
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.quarebex.metalcalculator
P
