package com.elsavex.salepoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

public class Config {
    /**
     * Paths relative to the server root, each starting with "/" so getURL can append it straight
     * after the port; the entries ending in "?file=" expect the caller to append a file name.
     */
    public static class URL {
        public static String RecDocT = "/sync/RecDoc.php";
        public static String RecDocDetT = "/sync/RecDocDet.php";
        public static String Acc_Stat = "/json/Acc_Stat.php";
        public static String DetAcc_Stat = "/json/CATESINVDOCDETV.php";
        public static String AccountT = "/json/AccountT.php";// عملاء و موردين
        public static String AreaT = "/json/AreaT.php";// بيانات المناطق
        public static String BankT = "/json/BankT.php";// بيانات البنوك
        public static String BankBranchT = "/json/BankBranchT.php";// فروع البنوك
        public static String CatPriceT = "/json/CatPriceT.php";// قوائم الاسعار
        public static String CurT = "/json/CurT.php";// بيانات العملات
        public static String CatBasicSetsT = "/sale_point/catBasicSetT.php";// مجموعات الاصناف الرئيسية
        public static String CategoryT = "/sale_point/CategoryT.php";// بيانات الاصناف
        public static String CATESINVDOCT = "/sale_point/CATESINVDOCT.php";// فواتير البيع
        public static String CATSETST = "/sale_point/CATSETST.php";// بيانات القطع في المجموعات
        public static String CATSETSCLASST = "/sale_point/CATSETSCLASST.php";// بيانات تصنيف القطع في المجموعات
        public static String CateSInvDocDetT = "/sale_point/CateSInvDocDetT.php";// بيانات تفاصيل فواتير البيع
        public static String ResalerPIN = "/sale_point/ResalerPIN.php";// بيانات الرقم السري
        public static String ImageFile = "/sale_point/view_category_image.php?file=";// مسار الصوور
        public static String SetImages = "/sale_point/readSetImages.php";// بيانات الصور للصيوان
        public static String Images = "/sale_point/readImages.php";// بيانات جميع الصور
        public static String viewset_image = "/sale_point/viewset_image.php?file=";// مسار الصور للطاولة
        public static String NewOrder = "/sale_point/newOrder.php";// معلومات الفاتورة الاساسية
        public static String sendOrderItems = "/sale_point/sendOrderItems.php";// ارسال الاصناف لللفاتوره
        public static String TabelsStatus = "/sale_point/TabelsStatus.php";// بيانات الطاولات
        public static String TabelsGroup = "/sale_point/TabelsGroup.php";// بيانات مجموعات الطاولات
        public static String viewInv = "/sale_point/viewInv.php";// بيانات التقارير
        public static String getMAX_PQTY = "/sale_point/getMaxOrderPQTY.php";// عدد الاصناف داخل الطاوله
        public static String MoveTable = "/sale_point/move_table.php";// ارسال حركة الطاولة
        public static String MergeTable = "/sale_point/merge_table.php";// ارسال دمج طاولتين
        public static String Inv = "/sync/Inv.php";
    }

    public static String getURL(Context context, String MethodName) {
        String devPort = getDevPort(context);
        String url = "http://" + getIP(context) + ":" + devPort + MethodName;
        Log.d("URL", url);
        return url;
    }

    /**
     * Empty string when no host has been saved yet.
     */
    public static String getIP(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("IP", "");
    }

    /**
     * commit writes synchronously, so a getURL call made right after sees the new host.
     */
    public static void setIP(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("IP", value);
        editor.commit();
    }

    public static String getResaler(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("ResalerID", "");
    }

    public static void setResaler(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ResalerID", value);
        editor.commit();
    }

    /**
     * False until setloadAccstat stores true, so a fresh install reads as not yet loaded.
     */
    public static boolean getloadAccstat(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("loadAccstat", false);
    }

    public static void setloadAccstat(Context context, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("loadAccstat", value);
        editor.commit();
    }

    /**
     * Generic access to the same "APP" file, so a key such as "IP" or "PORT" read or written here
     * is the same entry the dedicated accessors use; a missing key reads as an empty string.
     */
    public static String getValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Independent of the loadAccstat flag; each has its own key and both default to false.
     */
    public static boolean getloadDetAccstat(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("loadDetAccstat", false);
    }

    public static void setloadDetAccstat(Context context, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("loadDetAccstat", value);
        editor.commit();
    }

    public static boolean getloadBalance(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("loadBalance", false);
    }

    public static void setloadBalance(Context context, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("loadBalance", value);
        editor.commit();
    }

    /**
     * Falls back to a fixed port string when none is stored, and this value is what getURL
     * inserts.
     */
    public static String getDevPort(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("PORT", "8888");
    }

    /**
     * Stored and returned as text, "0" when unset, so callers must parse it, for example with
     * toInt.
     */
    public static String getTabelsCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("TABELS", "0");
    }

    public static void setTabelsCount(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("TABELS", value);
        editor.commit();
    }

    /**
     * Same text storage as the table count, defaulting to "0" when no sale point has been chosen.
     */
    public static String getSalePoint(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("SALEPOINT", "0");
    }

    public static void setSalePoint(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SALEPOINT", value);
        editor.commit();
    }

    public static void setDevPort(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PORT", value);
        editor.commit();
    }

    /**
     * Returns a fixed built-in value until setSettingPassword stores another one.
     */
    public static String getSettingPassword(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("passwordSetting", "123");
    }

    public static void setSettingPassword(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("passwordSetting", value);
        editor.commit();
    }

    /**
     * Text value, "0" when unset.
     */
    public static String getSetNo(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        return sharedPref.getString("setNo", "0");
    }

    public static void setSetNo(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("setNo", value);
        editor.commit();
    }

    public static String getValueDecemal(String valueTxt) {
        String returnValue = valueTxt;
        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            double value = toDouble(valueTxt);
            returnValue = nf.format(value);
        } catch (Exception ee) {
        }
        return returnValue;
    }

    /**
     * Tries a decimal parse first and falls back to an integer parse, which yields 0 when that
     * also fails.
     */
    public static double toDouble(String valueTxt) {
        double value = 0.0;
        try {
            value = Double.parseDouble(valueTxt);
        } catch (NumberFormatException e) {
            // Integer.parseInt accepts Unicode decimal digits through Character.digit, such as
            // Arabic-Indic digits, which Double.parseDouble rejects, so "١٢" still becomes 12.0
            // here; ASCII text that fails as a double also fails here and gives 0.
            value = toInt(valueTxt);
        } catch (Exception e) {
            // Covers a null argument, where parseDouble throws NullPointerException; toInt then
            // also fails and the result is 0.0.
            value = toInt(valueTxt);
        }
        return value;
    }

    /**
     * Returns 0 for null, empty, decimal text such as "1.5", or values outside the int range,
     * because every exception is swallowed.
     */
    public static int toInt(String valueTxt) {
        int value = 0;
        try {
            value = Integer.parseInt(valueTxt);
        } catch (Exception e) {
        }
        return value;
    }
}
