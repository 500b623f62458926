package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.JsonObject;

/**
 * A fixed-price route (nego) that a signing company agreed for the passenger.
 */
public class SigningNegoBean {
    private final int negoSn;
    private final String companyId;
    private final String onAddr;
    private final String offAddr;
    private final int price;
    private final String memo;

    public SigningNegoBean(JsonObject o) {
        negoSn = o.has("NegoSn") ? o.get("NegoSn").getAsInt() : -1;
        companyId = SigningBean.text(o, "PpeComid");
        onAddr = SigningBean.text(o, "OnAddr");
        offAddr = SigningBean.text(o, "OffAddr");
        price = o.has("Price") ? o.get("Price").getAsInt() : 0;
        memo = SigningBean.text(o, "Memo");
    }

    public int getNegoSn() {
        return negoSn;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getOnAddr() {
        return onAddr;
    }

    public String getOffAddr() {
        return offAddr;
    }

    public int getPrice() {
        return price;
    }

    public String getMemo() {
        return memo;
    }
}
