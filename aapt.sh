#!/bin/bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs copied to target/aar, puts their classes in
# target/classes, builds the resource apk that Robolectric reads with Debian's aapt (v1), and compiles
# the libraries' R classes. The app's R is src/main/java/com/example/zcontrol/R.java.
set -e
cd target
rm -rf gen && mkdir -p gen classes
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor android:lStar (API 29 has no such attribute).
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#; /android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm gen/com/example/zcontrol/R.java
javac -nowarn -d classes $(find gen -name R.java)
