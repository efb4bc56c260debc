// Stand-in for the maker's common library (not served by any registry): the request error bean.
package com.common.android.library_common.http.bean;

/** A failed request, with a text for the user. */
public class BN_Exception extends Exception {

    private final String errorDesc;

    public BN_Exception(String errorDesc) {
        super(errorDesc);
        this.errorDesc = errorDesc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
