// Stand-in for ChatKit (com.stfalcon.chatkit, not served): the image loader the app hands to
// MessagesListAdapter, which calls it for each avatar it shows.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
