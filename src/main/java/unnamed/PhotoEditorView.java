package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.synetro.photokeypadlock.Imageviewneew;

/**
 * Shows a photo, first scaled to fit and centred. One finger moves it, two fingers zoom it, as in
 * the key-photo preview.
 */
public class PhotoEditorView extends Imageviewneew {

    public PhotoEditorView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
    }
}
