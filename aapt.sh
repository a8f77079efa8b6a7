# Unpacks every AAR dependency (classes into target/classes) and makes R and the resources .ap_ with Debian's aapt.
set -e
mkdir -p target/generated-sources/r target/res target/classes
S=""; P="com.duowan.mobile.livecore"
[ -d stubs/res ] && S="-S stubs/res"
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../../$f"); (cd target/classes && jar xf "../../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F target/res/resources.ap_
