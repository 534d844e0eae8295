/*
 * Task that asks UserApi for the home-screen dialog activities of the current user and app
 * channel. The result is cast to a list of HuoDongModel and passed to the typed onSuccess overload
 * for subclasses.
 */
package promo;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HuoDongModel;
import com.pelverix.task.TaskApi;

import java.util.List;

import api.UserApi;

/**
 * 首页弹窗活动（GET_DIALOG_ACTIVITY）
 */
public class ReadPointStore extends BaseTask {

    public ReadPointStore(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        return UserApi.getInstance().getDialogActivities(TaskApi.currentUserId(), SupperApplication.getChannelId());
    }

    @Override
    protected boolean shouldShowDialog() {
        // Tells the base task not to show a dialog for this request.
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<HuoDongModel>) result);
    }

    protected void onSuccess(List<HuoDongModel> models) throws Exception {
        super.onSuccess(models);
    }
}
