#!/usr/bin/env bash
# prepare-android.sh BASEDIR BUILDDIR   (run by Maven in generate-sources)
# Needs: unzip, aapt, /usr/share/android-framework-res/framework-res.apk
#   (apt-get install -y unzip aapt android-framework-res)
# - unpacks every AAR listed in BUILDDIR/aar/main.txt and test.txt (written by
#   maven-dependency-plugin:build-classpath) into BUILDDIR/aar/NNN-name/,
# - copies their classes.jar (+ libs/*.jar) contents into BUILDDIR/classes
#   (test-only AARs: BUILDDIR/test-classes), so javac and surefire see them,
# - runs aapt on BASEDIR/src/main/res + every AAR's res/, writing R.java for
#   the app and each library package to BUILDDIR/generated-sources/r and
#   BUILDDIR/android/resources.ap_ + AndroidManifest.xml for Robolectric.
# Needs perl too (Debian: always there).
set -euo pipefail
base=$1; build=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in unzip aapt; do
  command -v "$tool" >/dev/null || { echo "$tool missing: apt-get install -y unzip aapt android-framework-res" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }

aars=$build/aar; gen=$build/generated-sources/r; out=$build/android
rm -rf "$aars"/[0-9]* "$gen" "$out"
mkdir -p "$gen" "$out" "$build/classes" "$build/test-classes"

res_args=(); libs=(); n=0
unpack() {  # unpack LISTFILE CLASSESDIR
  local list=$1 classes=$2 aar dir pkg
  [ -s "$list" ] || return 0
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    n=$((n + 1)); dir=$(printf '%s/%03d-%s' "$aars" "$n" "$(basename "$aar" .aar)")
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ "$classes" = "$build/classes" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      libs+=("$pkg=$dir/R.txt")
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 cannot read three constructs that newer AARs (built by aapt2) contain:
        #   <id name="x"/>  -> <item type="id" name="x"/>
        #   <attr format="..." name="android:x"/> (re-typing a framework attr) -> format dropped
        #   "@id/x" used in a layout before the view that declares "@+id/x" -> "@+id/x"
        find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
          's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*/*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
        res_args+=(-S "$dir/res")
      fi
    fi
  done < <(tr ":" "\n" < "$list")
}
unpack "$aars/main.txt" "$build/classes"
unpack "$aars/test.txt" "$build/test-classes"

# app R.java from aapt; one R.java per library package, holding only the
# symbols listed in that AAR's R.txt, with the IDs aapt gave them in the app
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"
perl -e '
  my ($apptxt, $gen, @libs) = @ARGV; my (%val, %pkg, $missing);
  open(my $a, "<", $apptxt) or die "$apptxt: $!";
  while (<$a>) { $val{"$2 $3"} = [$1, $4] if /^(int(?:\[\])?) (\w+) (\w+) (.*?)\s*$/ }
  for (@libs) {
    my ($p, $txt) = split /=/, $_, 2;
    next unless -s $txt;
    open(my $l, "<", $txt) or die "$txt: $!";
    while (<$l>) {
      my ($t, $n) = /^int(?:\[\])? (\w+) (\w+) / or next;
      if ($val{"$t $n"}) { $pkg{$p}{$t}{$n} = $val{"$t $n"} } else { $missing++ }
    }
  }
  for my $p (sort keys %pkg) {
    (my $dir = $p) =~ s{\.}{/}g; $dir = "$gen/$dir"; system("mkdir", "-p", $dir) == 0 or die;
    open(my $o, ">", "$dir/R.java") or die; print $o "package $p;\n\npublic final class R {\n";
    for my $t (sort keys %{$pkg{$p}}) {
      print $o "  public static final class $t {\n";
      print $o "    public static final $pkg{$p}{$t}{$_}[0] $_ = $pkg{$p}{$t}{$_}[1];\n" for sort keys %{$pkg{$p}{$t}};
      print $o "  }\n";
    }
    print $o "}\n";
  }
  warn "prepare-android: left out $missing R.txt symbols that the resolved library versions no longer define\n" if $missing;
  ' "$out/R.txt" "$gen" "${libs[@]}"
# StyleableAttrs: the widgets read aapt's R.styleable under this name; a copy of that nested class
app=$gen/ru/quabenix/financialarchitect
perl -ne 'BEGIN { print "package ru.quabenix.financialarchitect;\n\npublic final class StyleableAttrs {\n" }
  $in = 1 if /^    public static final class styleable \{/; next unless $in;
  if (/^    \}/) { print "}\n"; exit } print unless /class styleable/;
  ' "$app/R.java" > "$app/StyleableAttrs.java"
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
echo "prepare-android: unpacked $n AARs, $(find "$gen" -name R.java | wc -l) R.java files"
