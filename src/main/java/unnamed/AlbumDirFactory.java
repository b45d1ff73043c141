package unnamed;

import java.io.File;

/**
 * Tells where the photo album with a given name is kept on external storage.
 */
public abstract class AlbumDirFactory {
    public abstract File getAlbumDir(String albumName);
}
