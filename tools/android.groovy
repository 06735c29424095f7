// Build step run by gmavenplus in generate-sources (see pom.xml):
// 1. puts each AAR's classes.jar on the class path in place of the .aar,
// 2. unpacks each AAR's res/ and manifest for aapt,
// 3. links the build's sources (src/main/java less the README's left-out list, plus stubs/) into target/build-src,
// 4. runs tools/resources.py: aapt makes R for the app and each library, and the resource APK.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def aarDir = target.resolve('aar')
Files.createDirectories(aarDir)
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
def current = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = aarDir.resolve("${a.groupId}-${a.artifactId}-${a.version}")
    def jar = dir.resolve('classes.jar')
    if (!Files.exists(dir.resolve('.done'))) {
        Files.createDirectories(dir)
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                if (!(e.name == 'classes.jar' || e.name == 'AndroidManifest.xml' || e.name == 'R.txt' || e.name.startsWith('res/') || e.name.startsWith('assets/') || (e.name.startsWith('libs/') && e.name.endsWith('.jar')))) return
                def out = dir.resolve(e.name)
                Files.createDirectories(out.parent)
                zip.getInputStream(e).withCloseable { Files.copy(it, out, StandardCopyOption.REPLACE_EXISTING) }
            }
        }
        if (!Files.exists(jar)) Files.copy(new ByteArrayInputStream(new byte[22].with { it[0] = 0x50; it[1] = 0x4b; it[2] = 5; it[3] = 6; it }), jar)
        Files.createFile(dir.resolve('.done'))
    }
    current << dir.fileName.toString()
    a.file = jar.toFile()
    a.artifactHandler = handler
}

Files.write(aarDir.resolve('current.txt'), current)

// The README's list of first-commit files left out of the build: lines "- `path` — reason" between the markers.
// With -Dscratch, the entries "not yet joined" are compiled too (to see their errors while joining them).
def readme = base.resolve('README.md').toFile().text
def section = readme.find(/(?s)<!-- left-out -->(.*?)<!-- \/left-out -->/) { all, body -> body } ?: ''
def scratch = session.userProperties['scratch'] != null || System.getProperty('scratch') != null
def leftOut = section.readLines().collect { line ->
    def m = line =~ /^- `([^`]+)` — (.*)$/
    m.find() && !(scratch && m.group(2).startsWith('not yet joined')) ? m.group(1) : null
}.findAll { it }
def isLeftOut = { String rel -> leftOut.any { p -> p.endsWith('/') ? rel.startsWith(p) : (rel == p) } }

def buildSrc = Paths.get(project.properties['build.src'])
if (Files.exists(buildSrc)) buildSrc.toFile().deleteDir()
[base.resolve('src/main/java'), base.resolve('stubs')].each { root ->
    if (!Files.exists(root)) return
    Files.walk(root).filter { Files.isRegularFile(it) && (it.toString().endsWith('.kt') || it.toString().endsWith('.java')) }.each { f ->
        def rel = base.relativize(f).toString()
        def inJava = root.endsWith('java') ? root.relativize(f).toString() : null
        if (inJava != null && isLeftOut(inJava)) return
        def link = buildSrc.resolve(root.fileName.toString()).resolve(root.relativize(f))
        Files.createDirectories(link.parent)
        Files.createSymbolicLink(link, f)
    }
}

def rDir = target.resolve('generated-sources/r')
project.addCompileSourceRoot(rDir.toString())
def p = new ProcessBuilder('python3', base.resolve('tools/resources.py').toString(), base.toString(), target.toString()).inheritIO().start()
if (p.waitFor() != 0) throw new RuntimeException('tools/resources.py failed')
Files.write(target.resolve('classpath.txt'), [project.compileClasspathElements.join(File.pathSeparator)])
