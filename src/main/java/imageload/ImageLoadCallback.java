/*
 * Adapts UIL's ImageLoadingListener to shorter method names: each listener callback has a default
 * body that forwards its arguments unchanged to the matching onLoad method. Implementers write
 * only the four short methods, and the object can still be handed to UIL as a listener.
 */
package imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * UIL 加载回调，方法名更短。
 */
public interface ImageLoadCallback extends ImageLoadingListener {

    void onLoadStarted(String imageUri, View view);

    void onLoadFailed(String imageUri, View view, FailReason failReason);

    void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadCancelled(String imageUri, View view);

    @Override
    default void onLoadingStarted(String imageUri, View view) {
        onLoadStarted(imageUri, view);
    }

    @Override
    default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadFailed(imageUri, view, failReason);
    }

    @Override
    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onLoadComplete(imageUri, view, loadedImage);
    }

    @Override
    default void onLoadingCancelled(String imageUri, View view) {
        onLoadCancelled(imageUri, view);
    }
}
