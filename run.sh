#!/bin/sh
# 使い方: ./run.sh ワークスペース  (プラグインを入れた Eclipse IDE を起動します)
set -e
H=$(cd "$(dirname "$0")" && pwd); P=$H/target/eclipse; C=$H/target/config; B=$P/org.apache.batik.css
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-2*-jdk-* | tail -n 1)}
mvn -q -f "$H/pom.xml" -DskipTests package
if [ ! -d "$B" ]; then
  mvn -q -f "$H/pom.xml" dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory="$P"
  # batik の jar を、e4.ui.css.core が求めるバンドルに包みます。
  mkdir -p "$B/META-INF"; mv "$P"/batik-*.jar "$P"/xml-apis-ext-*.jar "$P"/xmlgraphics-commons-*.jar "$B"; cd "$B"
  PK=$(for j in *.jar; do unzip -Z1 "$j"; done | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | sed 's/$/;version=1.19/' | paste -sd,)
  printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19\nBundle-ClassPath: %s\nExport-Package: %s\nDynamicImport-Package: *\n' "$(ls *.jar | paste -sd,)" "$PK" > META-INF/MANIFEST.MF
fi
L=""
for f in "$P"/* "$H"/target/*.jar; do
  case "${f##*/}" in
    org.eclipse.osgi-[0-9]*) continue;;
    org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.eclipse.core.runtime-*) f="$f@start";;
  esac
  L="$L${L:+,}reference:file:$f"
done
rm -rf "$C"; mkdir -p "$C"; echo "osgi.bundles=$L" > "$C/config.ini"
exec "$JAVA_HOME/bin/java" -cp "$P"/org.eclipse.osgi-[0-9]*.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
  -configuration "$C" -data "$1" -application org.eclipse.ui.ide.workbench -consoleLog
