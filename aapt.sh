#!/bin/bash
# Unpacks each AAR named in target/aar.txt (its classes onto the class path), then makes R.java and the packed
# resources from src/main/res and theirs; the module packages that use R unqualified get an R of the app's ids.
set -e
T=$PWD/target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(); P=(com.zenvetia.cardviewer com.zenvetia.emailsignaturecomponent com.zenvetia.fileexplorer com.zenvetia.imageprocess com.zenvetia.mapmanager com.zenvetia.tipsmanager)
for a in $(tr ':' ' ' < $T/aar.txt); do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo $a)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar -x 'META-INF/*' || [ $? = 11 ])  # 11: a jar with nothing but META-INF
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${P[*]}") -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
