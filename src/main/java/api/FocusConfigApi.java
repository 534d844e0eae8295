package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.Result;

import java.lang.reflect.Type;

public class FocusConfigApi extends BaseApi {


    private final Type resultType=new TypeToken<Result<AdvertLocation>>(){}.getType();

    /**
     * Returns null when the body is empty or is just "1", or when the envelope carries no config;
     * otherwise the config is read from the Result envelope.
     */
    public AdvertLocation fetchFocusConfig(String ver)throws Exception{
        StringBuffer sb=new StringBuffer();
        sb.append(buildApiUrl("GetFocusConfig"));
        sb.append("?");
        sb.append("type=all_android");
        sb.append("&");
        sb.append("ver="+ver);

        AdvertLocation result=null;
        String respStr=doGet(sb.toString(),String.class);

        if(!StringUtil.isEmpty(respStr)){
            // A bare "1" reply means no config and is never parsed as JSON.
            if("1".equals(respStr.trim())){
                return result;
            }
            Result<AdvertLocation> envelope=GsonUtil.getGson().fromJson(respStr,resultType);
            if(envelope!=null&&envelope.getReturnJSON()!=null){
                result=envelope.getReturnJSON();
                // The version comes from the envelope and is copied onto the returned config.
                result.setVer(envelope.getVer());
            }
        }
        return result;
    }

}
