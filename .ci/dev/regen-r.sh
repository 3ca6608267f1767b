#!/bin/bash
# Regenerates R (into /work/R-gen) and the resource apk (/work/rt/resources.ap_) from /work/main/src/main/res
# and the manifest with Debian's aapt. Safe side by side (flock). Run after adding or renaming a resource.
exec 9>/work/.regen.lock; flock 9
A=/work/aars/compile
mkdir -p /work/rt
rm -rf /work/R-gen.tmp; mkdir -p /work/R-gen.tmp
aapt package -f -m --auto-add-overlay -M /work/main/src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S /work/main/src/main/res -S $A/appcompat-1.2.0/res -S $A/appcompat-resources-1.2.0/res -S $A/core-1.3.0/res -S $A/fragment-1.2.5/res \
  -A /work/main/src/main/assets \
  --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.customview:androidx.drawerlayout:androidx.fragment:androidx.loader:androidx.vectordrawable:androidx.vectordrawable.animated:androidx.viewpager \
  -J /work/R-gen.tmp -F /work/rt/resources.ap_.tmp || { echo "aapt failed"; exit 1; }
rm -rf /work/R-gen; mv /work/R-gen.tmp /work/R-gen; mv /work/rt/resources.ap_.tmp /work/rt/resources.ap_
echo "R regenerated"
