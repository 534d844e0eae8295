/*
 * Exposes one eagerly built shared instance; applySkin passes the view straight to
 * GlobalViewManager.applyView and keeps no skin state here.
 */
package skin;

import android.view.View;

/**
 * 皮肤：把当前皮肤应用到视图上(由 GlobalViewManager 完成)。
 */
public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    public void applySkin(View view) {
        GlobalViewManager.getInstance().applyView(view);
    }
}
