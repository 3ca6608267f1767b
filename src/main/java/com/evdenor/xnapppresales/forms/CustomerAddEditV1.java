package com.evdenor.xnapppresales.forms;

/**
 * The customer form with the customised fields of ADD_EDIT_CUSTOMER (form version above 0).
 */
public class CustomerAddEditV1 extends CustomerAddEdit {

    @Override
    public String getFormCode() {
        return "ADD_EDIT_CUSTOMER";
    }
}
