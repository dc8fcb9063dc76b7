/*
 * Maps a flat JSON object onto thirteen public string fields with Gson, key for key by field name;
 * any key absent from the JSON leaves its field null.
 */
package kr.fenlenor.samsungcardmall.vo;

import com.google.gson.Gson;

public class RealVo {
    public String mbruid;
    public String name;
    public String mobile;
    public String email;
    public String address;
    public String select1;
    public String select2;
    public String select3;
    public String select4;
    public String select5;
    public String age;
    public String height;
    public String weight;


    public static RealVo fromJson(String sJson) {
        RealVo vo = null;
        try {
            vo = new Gson().fromJson(sJson, RealVo.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return vo;
    }
}
