package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.synetro.photokeypadlock.Imageviewneew;

/**
 * Shows a photo over the whole of its container, first scaled to fit and centred. One finger moves
 * it, two fingers zoom it, as in the key-photo preview.
 */
public class PhotoEditorView extends Imageviewneew {

    public PhotoEditorView(Context context, Bitmap bitmap) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setImageBitmap(bitmap);
    }
}
