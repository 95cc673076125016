package qsbk.app.feed.widget.imagepicker;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * A picked picture, passed between the picker and the publish/edit screens. url is its file:// URI
 * (path characters encoded, so readers decode it); two infos of the same url are the same picture.
 */
public class ImageInfo implements Serializable {
    public String url;

    public ImageInfo(String filePath) {
        url = Uri.fromFile(new File(filePath)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageInfo && url != null && url.equals(((ImageInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
