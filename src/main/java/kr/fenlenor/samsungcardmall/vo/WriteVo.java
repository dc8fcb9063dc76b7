/*
 * Parses a JSON object into twelve public string fields with Gson, matched by exact field name;
 * unknown keys are skipped and absent ones stay null.
 */
package kr.fenlenor.samsungcardmall.vo;

import com.google.gson.Gson;

public class WriteVo {
    public String div;
    public String catid;
    public String mbruid;
    public String uid;
    public String name_hidden;
    public String content;
    public String svcknd;
    public String send_info1;
    public String send_info2;
    public String send_info3;
    public String send_info4;
    public String upload;


    public static WriteVo fromJson(String sJson) {
        WriteVo vo = null;
        try {
            vo = new Gson().fromJson(sJson, WriteVo.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return vo;
    }
}
