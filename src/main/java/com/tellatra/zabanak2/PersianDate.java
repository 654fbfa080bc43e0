/*
 * Converts Gregorian dates to Solar Hijri (Shamsi) strings in the form yyyy/MM/dd. todayShamsi
 * reads the device's current date and passes it to Shamsi. Shamsi shifts the year by 621 or 622,
 * then maps month and day using fixed boundaries for each month.
 */
package com.tellatra.zabanak2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersianDate {

    public String todayShamsi() {
        // The yyyyMMdd pattern gives fixed-width fields, so year, month and day are cut out by
        // position.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String curentDateandTime = sdf.format(new Date());
        String year = curentDateandTime.substring(0, 4);
        String month = curentDateandTime.substring(4, 6);
        String day = curentDateandTime.substring(6, 8);
        int Y = Integer.valueOf(year);
        int M = Integer.valueOf(month);
        int D = Integer.valueOf(day);
        return Shamsi(Y, M, D);
    }

    /**
     * Expects a Gregorian year, a month from 1 to 12 and a day; a month outside 1 to 12 skips the
     * switch, so only the year is shifted.
     */
    public String Shamsi(int Y,int M,int D) {

        // Year 0 becomes 2000 and two-digit years get 1900 added, so Y=5 becomes 1905.
        if(Y==0)Y=2000;
        if(Y<100)Y+=1900;
        // Year 2000 with a month after February is replaced by today's date, so Shamsi(0, 5, 1)
        // returns today's date in Shamsi.
        if(Y==2000 && M>2){
            SimpleDateFormat temp = new SimpleDateFormat("yyyyMMdd");
            String curentDateandTime = temp.format(new Date());
            String year = curentDateandTime.substring(0, 4);
            String month = curentDateandTime.substring(4, 6);
            String day = curentDateandTime.substring(6, 8);
            Y = Integer.valueOf(year);
            M = Integer.valueOf(month);
            D = Integer.valueOf(day);
        }
        // The Shamsi year turns over around 21 March: 2024-03-25 gives 2024 - 621 = 1403, while
        // 2024-01-10 gives 2024 - 622 = 1402.
        if ((M >= 3) && (M != 3 || D >= 21)) Y=Y-621; else Y=Y-622;
        // Each case gives the Shamsi month and day; M=4, D=5 gives M=1, D=16.
        switch (M){
            // 10 January falls before the 21st, giving month 10, day 20, so 2024-01-10 returns
            // "1402/10/20".
            case 1:
                if (D<21){
                    M=10;
                    D=D+10;
                }
                else {
                    M=11;
                    D=D-20;
                }
                break;
            case 2:
                if (D<20){
                    M=11;
                    D=D+11;
                }
                else {
                    M=12;
                    D=D-19;
                }
                break;
            // 25 March is past the 20th, giving month 1, day 5, so 2024-03-25 returns
            // "1403/01/05".
            case 3:
                if (D<21){
                    M=12;
                    D=D+9;
                }
                else {
                    M=1;
                    D=D-20;
                }
                break;
            case 4:
                if (D<21){
                    M=1;
                    D=D+11;
                }
                else {
                    M=2;
                    D=D-20;
                }
                break;
            case 5:
                if (D<22){
                    M=M-3;
                    D=D+10;
                }
                else {
                    M=M-2;
                    D=D-21;
                }
                break;
            case 6:
                if (D<22){
                    M=M-3;
                    D=D+10;
                }
                else {
                    M=M-2;
                    D=D-21;
                }
                break;
            case 7:
                if (D<23){
                    M=M-3;
                    D=D+9;
                }
                else {
                    M=M-2;
                    D=D-22;
                }
                break;
            case 8:
                if (D<23){
                    M=M-3;
                    D=D+9;
                }
                else {
                    M=M-2;
                    D=D-22;
                }
                break;
            case 9:
                if (D<23){
                    M=M-3;
                    D=D+9;
                }
                else {
                    M=M-2;
                    D=D-22;
                }
                break;
            case 10:
                if (D<23){
                    M=7;
                    D=D+8;
                }
                else {
                    M=8;
                    D=D-22;
                }
                break;
            case 11:
                if (D<22){
                    M=M-3;
                    D=D+9;
                }
                else {
                    M=M-2;
                    D=D-21;
                }
                break;
            case 12:
                if (D<22){
                    M=M-3;
                    D=D+9;
                }
                else {
                    M=M-2;
                    D=D-21;
                }
                break;
        }

        // Month and day are padded to two digits; the year is not padded.
        String month="";
        if (M<10)
            month="0"+M;
        else
            month=String.valueOf(M);

        String day="";
        if (D<10)
            day="0"+D;
        else
            day=String.valueOf(D);

        return String.valueOf(Y)+"/"+month+"/"+day;
    }
}
