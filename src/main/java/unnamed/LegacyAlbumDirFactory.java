package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Keeps albums under /dcim on external storage, as older devices did.
 */
public class LegacyAlbumDirFactory extends AlbumDirFactory {
    @Override
    public File getAlbumDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
    }
}
