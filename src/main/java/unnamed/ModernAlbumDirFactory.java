package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Keeps albums in the shared Pictures directory.
 */
public class ModernAlbumDirFactory extends AlbumDirFactory {
    @Override
    public File getAlbumDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
