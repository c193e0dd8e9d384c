/*
 * Holds one request record as plain fields, each exposed through a getter and setter that store
 * and return the value unchanged. All pairs use the get_/set_ prefix except getId and setId. Flags
 * and URLs are kept as strings and the two sizes as boxed Long values. The class does no parsing,
 * validation or conversion of its own, so any meaning given to the values lives in the code that
 * fills and reads it.
 */
package com.dralero.v3.model;

public class jsonRequest {
    private String kodeCabang;
    /**
     * Yes/no style values such as isDelete, isDownload, isMidNightDownload and byPass are strings,
     * so callers compare text rather than booleans.
     */
    private String isDelete;
    private String urlDelete;
    private String midNightDelete;
    /**
     * This field is read and written through get_statusDel and set_statusDel, so searching for the
     * accessor name will not find the field name.
     */
    private String ststusDel;
    private String statusDownload;
    private String delProses;
    private String isDownload;
    private String urlDownload;
    private String id;
    /**
     * A boxed Long starts as null, so unboxing get_fileSize() into a primitive long before
     * set_fileSize has run throws NullPointerException; fileSizeMidnight behaves the same way.
     */
    private Long fileSize;
    private Long fileSizeMidnight;
    private String isMidNightDownload;
    private String byPass;
    private String urlByPass;
    private String byPassProses;

    private String playMidNight;
    private String urlMidNight;

    /**
     * The only accessor pair without the underscore prefix, so code that builds accessor names
     * from the get_ pattern will not match id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get_kodeCabang() {
        return kodeCabang;
    }

    public void set_kodeCabang(String kode_cabang) {
        this.kodeCabang = kode_cabang;
    }

    public String get_isDelete() {
        return isDelete;
    }

    public void set_isDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String get_urlDelete() {
        return urlDelete;
    }

    public void set_urlDelete(String urlDelete) {
        this.urlDelete = urlDelete;
    }

    public String get_midNightDelete() {
        return midNightDelete;
    }

    public void set_midNightDelete(String midNightDelete) {
        this.midNightDelete = midNightDelete;
    }

    public String get_statusDel() {
        return ststusDel;
    }

    public void set_statusDel(String ststusDel) {
        this.ststusDel = ststusDel;
    }

    public String get_statusDownload() {
        return statusDownload;
    }

    public void set_statusDownload(String statusDownload) {
        this.statusDownload = statusDownload;
    }

    public String get_delProses() {
        return delProses;
    }

    public void set_delProses(String delProses) {
        this.delProses= delProses;
    }

    public String get_isDownload() {
        return isDownload;
    }

    public void set_isDownload(String isDownload) {
        this.isDownload= isDownload;
    }

    public String get_urlDownload() {
        return urlDownload;
    }

    public void set_urlDownload(String urlDownload) {
        this.urlDownload= urlDownload;
    }

    /**
     * Returns the stored object itself, which stays null until set_fileSize is called.
     */
    public Long get_fileSize() {
        return fileSize;
    }

    public void set_fileSize(Long fileSize) {
        this.fileSize= fileSize;
    }

    public Long get_fileSizeMidnight() {
        return fileSizeMidnight;
    }

    public void set_fileSizeMidnight(Long fileSizeMidnight) {
        this.fileSizeMidnight= fileSizeMidnight;
    }

    public String get_isMidNightDownload() {
        return isMidNightDownload;
    }

    public void set_isMidNightDownload(String isMidNightDownload) {
        this.isMidNightDownload = isMidNightDownload;
    }


    public String get_byPass() {
        return byPass;
    }

    public void set_byPass(String byPass) {
        this.byPass = byPass;
    }

    public String get_urlByPass() {
        return urlByPass;
    }

    public void set_urlByPass(String urlByPass) {
        this.urlByPass = urlByPass;
    }

    public String get_byPassProses() {
        return byPassProses;
    }

    public void set_byPassProses(String byPassProses) {
        this.byPassProses = byPassProses;
    }


    public String get_playMidNight()
    {
        return playMidNight;
    }

    public void set_playMidNight(String playMidNight)
    {
        this.playMidNight = playMidNight;
    }

    public String get_urlMidNight()
    {
        return urlMidNight;
    }

    public void set_urlMidNight(String urlMidNight)
    {
        this.urlMidNight = urlMidNight;
    }
}
