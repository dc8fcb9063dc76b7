/*
 * Turns a JSON object into two public string fields with Gson; JSON keys must match the field
 * names exactly.
 */
package kr.fenlenor.samsungcardmall.vo;

import com.google.gson.Gson;

public class NotiVo {
    public String noti;
    public String paper;


    public static NotiVo fromJson(String sJson) {
        NotiVo vo = null;
        try {
            vo = new Gson().fromJson(sJson, NotiVo.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return vo;
    }
}
