// Build step run by gmavenplus in generate-sources: Maven puts no AAR on a class path, so this copies each
// AAR's classes into the output folders, runs Debian's aapt over the app's resources (with the runtime AARs'
// res/ as overlays) to make R and the resource apk Robolectric reads, and adds the source roots.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def base = project.basedir
def target = new File(project.build.directory)
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources/piyue-resources.apk')
def aarRes = new File(target, 'aar-res')
[gen, apk.parentFile, aarRes, new File(project.build.outputDirectory), new File(project.build.testOutputDirectory)]*.mkdirs()

def unzip = { InputStream input, File dir ->
    def zip = new ZipInputStream(input)
    for (def e = zip.nextEntry; e != null; e = zip.nextEntry) {
        def out = new File(dir, e.name)
        if (e.directory) { out.mkdirs(); continue }
        out.parentFile.mkdirs()
        out.withOutputStream { it << zip }
    }
}

def overlays = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def test = a.scope == 'test'
    def zip = new ZipFile(a.file)
    def classes = zip.getEntry('classes.jar')
    if (classes != null) {
        unzip(zip.getInputStream(classes), new File(test ? project.build.testOutputDirectory : project.build.outputDirectory))
    }
    if (!test) {
        def res = new File(aarRes, a.artifactId)
        zip.entries().findAll { !it.directory && it.name.startsWith('res/') }.each { e ->
            def out = new File(res, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
        def manifest = zip.getEntry('AndroidManifest.xml')
        if (manifest != null && new File(res, 'res').isDirectory()) {
            overlays << new File(res, 'res').path
            packages << (zip.getInputStream(manifest).getText("UTF-8") =~ /package="([^"]+)"/)[0][1]
        }
    }
    zip.close()
}

def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
overlays.each { cmd += ['-S', it] }
cmd += ['-A', new File(base, 'src/main/assets').path,
        '-I', project.properties['android.jar'],
        '-J', gen.path, '-F', apk.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
apk.delete()
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(System.out, err)
def code = proc.waitFor()
if (code != 0 || !apk.exists()) {
    throw new RuntimeException("aapt failed (" + code + "): " + err)
}

project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server/java').path)
