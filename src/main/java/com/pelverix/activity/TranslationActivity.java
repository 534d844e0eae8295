/*
 * Shows a piece of text and its translation from the app's server. onCreate displays the source
 * text and a waiting message, then starts a BaseTask whose execute posts the text to the
 * "/Translate/Translate" API. onSuccess replaces the waiting message with the returned string or a
 * no-result message, and onException replaces it with a network error message.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Result;

import java.util.Map;

import api.BaseApi;
import api.DefaultApi;
import roboguice.inject.InjectView;

/**
 * 翻译选中的文字（由本应用的服务器翻译，需要网络）
 */
public class TranslationActivity extends SupperActivity {

    @InjectView(R.id.act_translation_source)
    TextView sourceText;

    @InjectView(R.id.act_translation_result)
    TextView resultText;

    public static Intent createIntent(Context context, String text) {
        Intent intent = new Intent(context, TranslationActivity.class);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_translation;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("翻译");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous task can read it inside execute.
        final String text = getIntent().getStringExtra("text");
        sourceText.setText(text);
        // Placeholder text that one of the task callbacks always overwrites.
        resultText.setText("正在翻译...");
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                DefaultApi api = new DefaultApi();
                // The base parameters come from BaseApi; the text is added under the "text" key.
                Map<String, String> params = BaseApi.createBaseParams();
                // A missing extra is sent as an empty string rather than omitted.
                params.put("text", text == null ? "" : text);
                // The anonymous TypeToken subclass keeps the generic type Result<String>, so Gson
                // can parse the reply into a Result whose payload is a String.
                Result<String> result = api.doPost(api.buildApiUrl("/Translate/Translate"), params,
                        new TypeToken<Result<String>>() {}.getType());
                // Only the payload is returned; a null Result becomes null, which onSuccess shows
                // as no result.
                return result == null ? null : result.getReturnJSON();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // A null result, from a missing reply or payload, shows the no-result text instead
                // of "null".
                resultText.setText(result == null ? "暂无翻译结果" : result.toString());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Every exception, whatever its cause, is reported as a network failure.
                resultText.setText("翻译失败，请检查网络");
            }
        }.start();
    }
}
