"""Links the app's resources with every library's (libs/target/aar-res) through Debian's aapt: writes the R
classes of com.melnerio and of each library package to target/generated-sources/r, the resource apk to
target/resources.ap_, and the test_config.properties by which Robolectric finds them."""
import os, subprocess, sys

app, root = sys.argv[1], os.path.dirname(sys.argv[1])
target = os.path.join(app, 'target')
aar_res = os.path.join(root, 'libs', 'target', 'aar-res')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
        '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', os.path.join(target, 'generated-sources', 'r'), '-F', os.path.join(target, 'resources.ap_'),
        '-S', os.path.join(root, 'src', 'main', 'res')]
packages = set()
for name in sorted(os.listdir(aar_res)):
    with open(os.path.join(aar_res, name, 'package')) as f:
        packages.add(f.read().strip())
    if os.path.isdir(os.path.join(aar_res, name, 'res')):
        args += ['-S', os.path.join(aar_res, name, 'res')]
packages.discard('com.melnerio')
args += ['--extra-packages', ':'.join(sorted(packages))]
os.makedirs(os.path.join(target, 'generated-sources', 'r'), exist_ok=True)
subprocess.run(args, check=True)
config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
            'android_custom_package=com.melnerio\n' % (os.path.join(target, 'resources.ap_'), manifest,
                                                      os.path.join(root, 'src', 'main', 'assets')))
