/*
 * Reads a license file whose lines are base64 with each 6-character group's halves swapped,
 * restores and decodes it, then pulls "key->value" lines out of the text. licenseValidate checks
 * the user and product names against MelneTix, and for a demo license also checks the date range.
 * It writes its results into MelneTix's static fields and into this object's fields. getStartDate
 * and getEndDate return null until a validation of a demo license has parsed the dates.
 */
package com.melnetix.util;

import com.pelbevia.MelneTix;
import com.pelbevia.util.Base64Encoder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

/**
 * 授权文件解码与校验。
 * 授权文件解码后的内容：
 * username->用户名
 * productname->产品名称
 * startdate->开始日期（试用版）
 * enddate->结束日期（试用版）
 */
public class LicenseDecoder {
    private String username = "";
    private String productName = "";
    private String startDate = "";
    private String endDate = "";
    private String fn;
    /**
     * Compared ignoring case, so any capitalisation of this name turns on demo mode.
     */
    private static final String TRIALUSERNAME="Evaluation";
    public LicenseDecoder(String fn) {
        this.fn = fn;
    }
    
    public void setLicenseFile(String fn) {
        this.fn = fn;
    }
    
    public String getLicenseFile() {
        return fn;
    }
    
    public int licenseValidate() {
        return licenseValidate(fn);
    }
    public String getStartDate() {
        // Dates are stored as eight digits (year, month, day) and are only formatted on the way
        // out.
        if ("".equalsIgnoreCase(startDate)) {
            return null;
        }
    	return formatDate(startDate);
    }
    public String getEndDate() {
        if ("".equalsIgnoreCase(endDate)) {
            return null;
        }
    	return formatDate(endDate);
    }
    
    /**
     * Splits the first eight characters as 4+2+2 digits and joins them with dashes. A shorter
     * string throws StringIndexOutOfBoundsException.
     */
    public static String formatDate(String date) {
    	String year=date.substring(0,4);
    	String month=date.substring(4,6);
    	String day=date.substring(6,8);
    	return new StringBuffer().append(year).append("-").append(month).append("-").append(day).toString();
    	
    }
    /**
     * 读取并解码授权文件，校验用户名和产品名称；试用版还校验起止日期。
     * 返回1表示有效，0表示不在有效期内，-1表示无效。
     */
    public int licenseValidate(String fileName) {
        String str = base64Decode(fileName, null);
        // base64Decode returns "" when the file cannot be read or holds no lines, so both cases
        // give -1.
        if ("".equalsIgnoreCase(str) || str == null) return -1;

        username = parseString(str, "username->");
        if (username == null || "".equalsIgnoreCase(username)) return -1;
        MelneTix.customerName=username;
        // The flag is only ever set to true here, and the date checks below run whenever it is
        // true.
        if(TRIALUSERNAME.equalsIgnoreCase(username)){
        	MelneTix.isDemoVersion=true;
        }

        productName = parseString(str, "productname->");
        if (productName == null || "".equalsIgnoreCase(productName)) return -1;
        // The product name must match the running product's name, ignoring case.
        if(!productName.equalsIgnoreCase(MelneTix.getMelneTixName())){
        	return -1;
        }
        if(MelneTix.isDemoVersion){
        	startDate= parseString(str,"startdate->");
        	if (startDate== null || "".equalsIgnoreCase(startDate)) return -1;
        	// The fixed-width digit strings compare the same way as dates, so lexicographic
        	// compareTo gives the right order for range checks.
        	if(startDate.compareTo("20020801")<0||startDate.compareTo("29990101")>0) return -1;
        	
        	endDate = parseString(str, "enddate->");
            if (endDate == null || "".equalsIgnoreCase(endDate)) return -1;
        	if(endDate.compareTo(startDate)<0||endDate.compareTo("29990101")>0) return -1;
        	
            String cDate = getCurrentDate();
            // Returns 0, outside the valid period, without storing the dates in MelneTix. The demo
            // flag and customer name have already been set.
            if(cDate.compareTo(startDate) < 0 || cDate.compareTo(endDate) > 0) return 0;
            MelneTix.startDate = startDate;
            MelneTix.expireDate = endDate;
        }
        return 1;
    } 

    public static String getCurrentDate() {
        Calendar cd = Calendar.getInstance();
        int day = cd.get(Calendar.DATE);
        int month = cd.get(Calendar.MONTH) + 1;
        int year = cd.get(Calendar.YEAR);
        String date="";
        // Month and day are zero-padded to two digits (for example, 3 becomes "03"), so the result
        // matches the eight-digit license date format.
        date = date + year;
        if (month > 9) {
            date += month;
        }else {
            date += "0" + month;
        }
        if (day > 9) {
            date += day;
        }else {
            date += "0" + day;
        }
        return date;
    }
    
    public String parseString(String str, String key)
    {
        String temp = "";
        int n1 = 0;
        int n2 = 0;
        
        // Only the first occurrence of the key counts. The value runs up to the next "\n", so a
        // preceding "\r" stays in the value.
        if ((n1 = str.indexOf(key)) >= 0) {
            temp = str.substring(n1 + key.length());
            n2 = temp.indexOf("\n");
            // A value not ended by a line break is not a value.
            if (n2 < 0) return null;
            temp = temp.substring(0, n2);
            return temp;
        }
        return null;
    }

    /**
     * 每行按6个字符一组处理，组内前后两个3字符段互换位置后再进行base64解码。
     * 解码数据在各行之间累积。
     */
    public String base64Decode(String infileName, String outfileName)
    {
        String outStr = "";
        try {
            BufferedReader fr = new BufferedReader(new FileReader(infileName));
            BufferedOutputStream fo = null;

            if (outfileName != null)
                fo = new BufferedOutputStream(new FileOutputStream 
                                              (outfileName));

            String str, tb, rest, b64data = "";
            byte[] byteArray0;
            int count = 3;
            int step = count * 2;
        
            while ((str = fr.readLine()) != null) {
                // For "ABCDEF" the group is stored as "DEFABC". When fewer than four characters
                // remain, all of them go to tb and rest is empty, so they are copied unswapped.
                for (int j = 0; j < str.length(); j += step) {
                    if ((j + count) >= str.length()) {
                        tb = str.substring(j, str.length());
                        rest = "";
                    }else {
                        tb = str.substring(j, j + count); 
                        if ((j + step) >= str.length()) {
                            rest = str.substring(j + count, str.length());
                        }else {
                            rest = str.substring(j + count, j + step);
                        }
                    }
                    b64data = b64data + rest + tb;
                }
                // Each line decodes everything accumulated so far. outStr therefore ends up as the
                // decode of the whole file, and an empty file leaves it "".
                byteArray0 = Base64Encoder.fromBase64String(b64data);
                outStr = new String(byteArray0);
                if (fo != null){
                    fo.write(byteArray0, 0, byteArray0.length);
                }
            }
            
            fr.close();
            if (fo != null)
                fo.close();
        }catch (IOException ie) {
            System.out.println("Cannot read license file!!!");
            return "";
        }
        return outStr;
    }
 
}
