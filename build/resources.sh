#!/usr/bin/env bash
# Run by Maven before compiling: expands the AARs that copy-dependencies left in target/aar (their
# classes onto the class path, appcompat's res beside the app's), then has aapt write R.java and
# target/app.ap_, the resource package (manifest, resources, assets) that Robolectric loads.
set -e
cd "$(dirname "$0")/../target"
for aar in aar/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  case $aar in *monitor*|*espresso*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out && (cd $out && jar xf "../$dir/classes.jar")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res -S aar/appcompat-v7/res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat -J generated-sources/r -F app.ap_
