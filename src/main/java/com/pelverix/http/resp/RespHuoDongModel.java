package com.pelverix.http.resp;

import com.pelverix.model.HuoDongModel;

import java.util.List;

/**
 * ResponseModel data of the GET_DIALOG_ACTIVITY (promo dialogs) call.
 */
public class RespHuoDongModel {

    private List<HuoDongModel> acivities;

    public List<HuoDongModel> getAcivities() {
        return acivities;
    }

    public void setAcivities(List<HuoDongModel> acivities) {
        this.acivities = acivities;
    }
}
