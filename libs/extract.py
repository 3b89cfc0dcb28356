"""Unzips each AAR of target/aars: classes.jar (and libs/*.jar) into target/classes, res/ into
target/aar-res/NAME/res (without the -v31 folders that aapt 1 can't read, nor Material's time-picker layouts that
need ConstraintLayout 2, and with <id> tags written as <item type="id">), and the library's package name into
target/aar-res/NAME/package."""
import io, os, re, shutil, sys, zipfile

target = sys.argv[1]
classes, res_root = os.path.join(target, 'classes'), os.path.join(target, 'aar-res')
shutil.rmtree(res_root, ignore_errors=True)
for aar in sorted(os.listdir(os.path.join(target, 'aars'))):
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(target, 'aars', aar)) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', entry):
                zipfile.ZipFile(io.BytesIO(z.read(entry))).extractall(classes)
            elif entry.startswith('res/') and not entry.endswith('/'):
                folder = entry.split('/')[1]
                if re.search(r'-v(3[1-9]|[4-9][0-9])\b', folder) or re.match(
                        r'res/layout[^/]*/material_(clock|time|radial|textinput_timepicker)', entry):
                    continue
                data = z.read(entry)
                if folder.startswith('values'):
                    data = re.sub(rb'<id\s+name=', b'<item type="id" name=', data)
                out = os.path.join(res_root, name, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(data)
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        os.makedirs(os.path.join(res_root, name), exist_ok=True)
        with open(os.path.join(res_root, name, 'package'), 'w') as f:
            f.write(package)
