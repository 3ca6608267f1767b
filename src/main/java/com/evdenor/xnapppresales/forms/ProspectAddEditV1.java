package com.evdenor.xnapppresales.forms;

/**
 * The prospect form with the customised fields of ADD_EDIT_PROSPECT (form version above 0).
 */
public class ProspectAddEditV1 extends ProspectAddEdit {

    @Override
    public String getFormCode() {
        return "ADD_EDIT_PROSPECT";
    }
}
