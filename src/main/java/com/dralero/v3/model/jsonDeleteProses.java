/*
 * Holds kodeCabang, urlDelete and status as plain strings, each read and written through a
 * get_/set_ accessor pair that stores and returns the value with no check or conversion.
 */
package com.dralero.v3.model;

public class jsonDeleteProses {
    private String kodeCabang;
    private String urlDelete;
    private String status;

    public String get_kodeCabang() {
        return kodeCabang;
    }

    public void set_kodeCabang(String kode_cabang) {
        this.kodeCabang = kode_cabang;
    }

    public String get_urlDelete() {
        return urlDelete;
    }

    public void set_urlDelete(String urlDelete) {
        this.urlDelete = urlDelete;
    }

    public String get_status() {
        return status;
    }

    public void set_status(String status) {
        this.status = status;
    }
}
